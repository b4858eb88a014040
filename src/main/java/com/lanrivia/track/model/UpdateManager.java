package com.lanrivia.track.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.lanrivia.track.dialog.LoadDialog;
import com.lanrivia.track.utils.CommonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 程序更新：服务器版本高于本机 versionCode 时提示下载 Data.apk_path 并安装
 */
public class UpdateManager {
    private Context mContext;

    public UpdateManager(Context context, int serverVersion) {
        this.mContext = context;
        if (serverVersion > getVersionCode()) {
            showNoticeDialog();
        }
    }

    private int getVersionCode() {
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    private void showNoticeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("发现新版本");
        builder.setMessage("检测到新版本，请更新后使用");
        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                downloadApk();
            }
        });
        builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void downloadApk() {
        LoadDialog.show(mContext, "正在下载");
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                File apk = null;
                try {
                    File dir = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                    if (dir == null) {
                        dir = mContext.getCacheDir();
                    }
                    dir.mkdirs();
                    apk = new File(dir, "qbhs.apk");
                    HttpURLConnection conn = (HttpURLConnection) new URL(Data.apk_path).openConnection();
                    InputStream is = conn.getInputStream();
                    FileOutputStream out = new FileOutputStream(apk);
                    byte[] buf = new byte[4096];
                    int n;
                    while ((n = is.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                    out.close();
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    apk = null;
                }
                final File file = apk;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        LoadDialog.dismiss(mContext);
                        if (file == null) {
                            CommonUtil.showTips(mContext, "下载失败");
                        } else {
                            installApk(mContext, file);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 打开系统安装界面
     */
    public static void installApk(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
