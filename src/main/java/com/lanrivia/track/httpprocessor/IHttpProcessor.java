/*
 * Contract for GET and POST requests that take a parameter map and report results through
 * ICallBack.
 */
package com.lanrivia.track.httpprocessor;

import java.util.Map;

public interface IHttpProcessor {
    void get(String url, Map<String ,Object> params, ICallBack callBack);
    void post(String url, Map<String,Object> params, ICallBack callBack);
}
