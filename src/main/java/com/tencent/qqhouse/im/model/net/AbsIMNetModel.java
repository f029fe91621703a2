/*
 * Abstract base joining IM network responses to BaseResponse and Java serialization.
 */
package com.tencent.qqhouse.im.model.net;

import com.tencent.qqhouse.model.BaseResponse;

import java.io.Serializable;

public abstract class AbsIMNetModel extends BaseResponse implements Serializable {
}
