/*
 * HTTP verbs a request may use; the request builder defaults to GET.
 */
package com.tencent.qqhouse.network.base;

public enum HttpMethod {
    GET,
    POST,
    HEAD,
    DELETE,
    PUT,
    OPTIONS,
    TRACE,
    CONNECT
}
