// Stand-in for the Tencent location search SDK's BaseObject (com.tencent.lbssearch.httpresponse):
// the base of every answer; status 0 means success, as in the service's replies.
package com.tencent.lbssearch.httpresponse;

public class BaseObject {

    public int status;
    public String message;
}
