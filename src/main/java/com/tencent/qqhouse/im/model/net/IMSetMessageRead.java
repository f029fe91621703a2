/*
 * Declares nothing beyond AbsIMNetModel except its own fixed serialVersionUID.
 */
package com.tencent.qqhouse.im.model.net;

public class IMSetMessageRead extends AbsIMNetModel {
    private static final long serialVersionUID = 5681579447539651682L;
}
