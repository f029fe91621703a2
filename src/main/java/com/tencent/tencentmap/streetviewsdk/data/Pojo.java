/*
 * An empty abstract base class shared by the data records.
 */
package com.tencent.tencentmap.streetviewsdk.data;

public abstract class Pojo {
}
