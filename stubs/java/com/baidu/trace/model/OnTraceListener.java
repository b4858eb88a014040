// Stand-in for the Baidu track SDK's OnTraceListener: answers to starting/stopping the trace and to adding a point (status 0 = success), on the main looper.
package com.baidu.trace.model;

public abstract class OnTraceListener {

    public void onStartTraceCallback(int status, String message) {
    }

    public void onStopTraceCallback(int status, String message) {
    }

    public void onAddPointCallback(int status, String message) {
    }
}
