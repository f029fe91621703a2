// Stand-in for the Tencent location search SDK's TranslateResultObject
// (com.tencent.lbssearch.object.result): the translated points, in the order they were given.
package com.tencent.lbssearch.object.result;

import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.object.Location;

import java.util.List;

public class TranslateResultObject extends BaseObject {

    public List<Location> locations;
}
