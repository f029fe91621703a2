// Stand-in for the Tencent location search SDK's CoordTypeEnum (com.tencent.lbssearch.object.param):
// the coordinate system of the points to translate.
package com.tencent.lbssearch.object.param;

public enum CoordTypeEnum {
    BAIDU
}
