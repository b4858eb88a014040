/*
 * Holds int request codes for dialog actions: cancel, OK and a general request code.
 */
package com.lanrivia.track.common;

public class Constants {

    /**
     * Dialog 关闭/取消(Cancel)动作请求码
     */
    public static final int DIALOG_CANCEL_CODE = 0;

    /**
     * Dialog 确认(Ok)动作请求码
     */
    public static final int DIALOG_OK_CODE = 1;

    /**
     * Dialog 简单请求码
     */
    public static final int DIALOG_REQUEST_CODE = 10086;

}
