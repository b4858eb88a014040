package com.lanrivia.track.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 加载中提示框：同一时间只显示一个，可在任意线程调用
 */
public class LoadDialog {
    private static ProgressDialog dialog;

    public static void show(Context context) {
        show(context, "加载中...");
    }

    public static void show(final Context context, final String text) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                hide();
                if (context instanceof Activity && ((Activity) context).isFinishing()) {
                    return;
                }
                dialog = new ProgressDialog(context);
                dialog.setMessage(text);
                dialog.setCancelable(false);
                dialog.show();
            }
        });
    }

    public static void dismiss(Context context) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                hide();
            }
        });
    }

    private static void hide() {
        if (dialog != null) {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog = null;
        }
    }

    private static void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
