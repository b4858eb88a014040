/*
 * Callback pair that reports a request's outcome as JSON text or an error message.
 */
package com.lanrivia.track.httpprocessor;

public interface ICallBack {
    public void onSuccess(String json);
    public void onFailed(String error);
}
