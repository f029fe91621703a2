// Stand-in for the Tencent location search SDK's HttpResponseListener
// (com.tencent.lbssearch.httpresponse): the caller's callback for one request.
package com.tencent.lbssearch.httpresponse;

import org.apache.http.Header;

public interface HttpResponseListener {

    void onSuccess(int statusCode, Header[] headers, BaseObject object);

    void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable);
}
