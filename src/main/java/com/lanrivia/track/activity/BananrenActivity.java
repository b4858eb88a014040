/*
 * Serves as the home screen for the logged-in person of this role. It starts RygkService, shows
 * the user's name, and wires seven tiles that open other screens, one of them the CaptureActivity
 * scanner. onCreate must run init before initSlidingMenu and checkInstallPermission, because those
 * read the name, id and type that init copies from UserService. A scan comes back through
 * onActivityResult and, unless it is all digits, is sent to the SOAP service by UploadDataTask.
 * The update check may send the user to the unknown-sources settings page, whose return also
 * reaches onActivityResult and resumes the install through OnezAPI.
 */
package com.lanrivia.track.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.lanrivia.track.R;
import com.lanrivia.track.dialog.LoadDialog;
import com.lanrivia.track.model.Data;
import com.lanrivia.track.model.Person;
import com.lanrivia.track.model.UserService;
import com.lanrivia.track.service.RygkService;
import com.lanrivia.track.utils.CommonUtil;
import com.lanrivia.track.utils.UpdateAppManager;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.znq.zbarcode.CaptureActivity;

import onez.api.Onez;
import onez.api.OnezAPI;
import onez.api.RemoteData;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class BananrenActivity extends BaseActivity {

    private Context mContext;
    private final static int INSTALL_PERMISS_CODE = 10086;
    private static final int REQUEST_CODE_PICK_IMAGE = 100;

    /**
     * Request code for the CaptureActivity launch; onActivityResult matches it to pick out scan
     * results.
     */
    private int QR_CODE = 10000;

    public static final int REQUEST_CODE_CAMERA = 102;

    // 申请相机权限的requestCode
    private static final int PERMISSIONS_REQUEST_CAMERA = 800;
    // 申请读写内存卡内容的requestCode
    private static final int PERMISSIONS_EXTERNAL_STORAGE = 801;

    SlidingMenu slidingMenu;
    /**
     * Holds the latest upload task; a new instance is made for each accepted scan, since an
     * AsyncTask can be executed only once.
     */
    UploadDataTask uTask;

    /**
     * Copied from the user in init; id and type go into the version-check URL, id also into the
     * SMS screen extra and the upload, and name into the menu header.
     */
    String name;
    /**
     * Last accepted scan text, set on the UI thread just before the upload starts and read by
     * doInBackground as the "extra" SOAP property.
     */
    String extra;
    int id;
    int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        // Order matters: init fills id, name and type first, initSlidingMenu then shows name, and
        // checkInstallPermission puts id and type into its request URL.
        init();
        initOCRSDK();
        initSlidingMenu();
        checkInstallPermission();
    }

    private void init() {

        // From Android 8.0 a background app must start the service as a foreground service, and
        // the service then has to call startForeground within the system's time limit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.startForegroundService(new Intent(mContext, RygkService.class));
        } else {
            this.startService(new Intent(mContext, RygkService.class));
        }

        Person person = UserService.getUser();

        id = person.id;
        name = person.name;
        type = person.type;

        TextView bar_name = (TextView) findViewById(R.id.bar_name);
        bar_name.setText(person.name);

        LinearLayout layout_bar_wz = (LinearLayout) findViewById(R.id.layout_bar_wz);
        layout_bar_wz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(BananrenActivity.this, EntityQueryActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout layout_bar_gj = (LinearLayout) findViewById(R.id.layout_bar_gj);
        layout_bar_gj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(BananrenActivity.this, TrackQueryActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout layout_bar_qj = (LinearLayout) findViewById(R.id.layout_bar_qj);
        layout_bar_qj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(BananrenActivity.this, QingjiaListAuditActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout layout_bar_wg = (LinearLayout) findViewById(R.id.layout_bar_wg);
        layout_bar_wg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(BananrenActivity.this, WeiguiActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout layout_bar_sms = (LinearLayout) findViewById(R.id.layout_bar_sms);
        layout_bar_sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(BananrenActivity.this, UsersSmsActivity.class);
                // The id is passed as a String extra under "id", so the receiving screen must read
                // it as a string, not an int.
                intent.putExtra("id", String.valueOf(id));
                startActivity(intent);
            }
        });
        LinearLayout layout_bar_sfz = (LinearLayout) findViewById(R.id.layout_bar_sfz);
        layout_bar_sfz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(BananrenActivity.this, UsersIDCardActivity.class);
                startActivity(intent);
            }
        });
        LinearLayout layout_bar_sm = (LinearLayout) findViewById(R.id.layout_bar_sm);
        layout_bar_sm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(BananrenActivity.this, CaptureActivity.class);
                // Launched for a result so the scanned text returns to onActivityResult under
                // QR_CODE.
                startActivityForResult(intent,QR_CODE);
            }
        });
    }

    /**
     * Asks the update endpoint about a newer build and, on Android 8.0 and later, either hands off
     * to OnezAPI when installs from this app are allowed or shows a dialog leading to the settings
     * page that allows them.
     */
    private void checkInstallPermission() {

        RemoteData remote=new RemoteData();
        // Fallback sent as v when the package named by Onez.packageName cannot be found.
        String version="1.0";
        try {
            version= mContext.getPackageManager().getPackageInfo(Onez.packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        // The query carries the user id in the path, then this build's version name and the user
        // type; for example id 42, version 2.3 and type 1 give CheckVersion/42?v=2.3&type=1.
        String req="https://service.tracking.example/admin/app/CheckVersion/"+id+"?v="+version+"&type="+type;
        // The Handler is created on the main thread during onCreate, so it binds to the main
        // looper and handleMessage runs there, which is what allows it to show a dialog.
        remote.load(req, new Handler() {
            //在handler中处理消息
            @Override
            public void handleMessage(Message msg) {

                // Only what 2 is acted on, its bundle read as response bytes under "data"; what 3
                // and any other code leave the screen unchanged.
                if (msg.what == 2) {
                    try {
                        // The bytes are decoded with the platform default charset, which is UTF-8
                        // on Android.
                        String data = new String(msg.getData().getByteArray("data"));

                        JSONObject json = new JSONObject(data);
                        // Without an "update" object nothing happens; inside it, missing keys fall
                        // back to empty strings or "0", and of these only url decides what
                        // follows.
                        if (json.has("update")) {
                            JSONObject obj= json.getJSONObject("update");

                            String strversion="";
                            if (obj.has("version")) {
                                strversion=obj.getString("version");
                            }
                            String message="";
                            if (obj.has("message")) {
                                message=obj.getString("message");
                            }
                            String url="";
                            if (obj.has("url")) {
                                url=obj.getString("url");
                            }
                            String isforce="0";
                            if (obj.has("force")) {
                                isforce=obj.getString("force");
                            }

                            // An empty url, or a device below Android 8.0, ends the check
                            // silently; for example {"update":{"url":""}} leads to no dialog and
                            // no install.
                            if(!url.equals("") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    // When this app may already install packages, OnezAPI takes
                                    // over at once; otherwise the user must visit settings first.
                                    if (mContext.getPackageManager().canRequestPackageInstalls()) {
                                        OnezAPI.onCreate(BananrenActivity.this);//可以安装APK
                                    } else {
                                        //请求安装APK包的权限

                                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mContext);
                                        builder.setIcon(R.drawable.icon_app);
                                        builder.setTitle("权限不可用");
                                        builder.setMessage("安装应用需要打开未知来源权限；\n请去设置中开启权限");
                                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                            @Override
                                            @RequiresApi(api = Build.VERSION_CODES.O)
                                            public void onClick(DialogInterface dialog, int which) {

                                                toInstallPermissionSettingIntent();
                                            }
                                        });

                                        // Not cancelable, so back and outside taps do nothing and
                                        // the positive button, which opens settings, is the only
                                        // way out.
                                        builder.setCancelable(false);
                                        builder.setIcon(R.mipmap.ic_launcher);

                                        android.app.AlertDialog dialog=builder.create();
                                        dialog.show();
                                    }
                                }
                            }

                        }
                    } catch (JSONException ex) {
                        // A malformed body is only logged; the screen carries on without an update
                        // prompt.
                        Onez.Log(ex.getMessage());
                    }
                } else if(msg.what== 3) {
                }
            }
        });
    }

    /**
     * Opens the unknown-sources settings page for this package; the return reaches
     * onActivityResult with INSTALL_PERMISS_CODE, where the install resumes if now allowed.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void toInstallPermissionSettingIntent() {
        Uri packageURI = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        startActivityForResult(intent, INSTALL_PERMISS_CODE);
    }

    /**
     * Requests an OCR access token asynchronously with the application context; success needs no
     * further step here, and failure only shows the error text as a toast.
     */
    private void initOCRSDK() {
        OCR.getInstance().initAccessToken(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken result) {
                // 调用成功，返回AccessToken对象
                String token = result.getAccessToken();
            }
            @Override
            public void onError(OCRError error) {
                // 调用失败，返回OCRError对象
                displayToastTip(error.getMessage());
            }
        }, getApplicationContext());
    }

    private void displayToastTip(final String tip){
        // runOnUiThread lets the OCR callback call this from another thread; when already on the
        // UI thread the toast is shown at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, tip, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initSlidingMenu() {
        // SlidingMenu
        slidingMenu = new SlidingMenu(this);
        // The menu slides in from the right, opens on a swipe anywhere on the screen, and leaves
        // the sliding_menu_offset dimension of content visible.
        slidingMenu.setMode(SlidingMenu.RIGHT);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        slidingMenu.setBehindOffsetRes(R.dimen.sliding_menu_offset);
        slidingMenu.setMenu(R.layout.slidingmenu);
        slidingMenu.setFadeDegree(0.35f);
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);

        TextView tvName = (TextView) findViewById(R.id.person_name);
        // name was set by init, which onCreate runs before this method.
        tvName.setText(name);

        TextView btnXiZe = (TextView) findViewById(R.id.slidingmenu_xize);
        btnXiZe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BananrenActivity.this, RegulationActivity.class);
                startActivity(intent);
            }
        });

        //显示当前版本
        TextView tvBanben = (TextView) findViewById(R.id.slidingmenu_banbenno);
        UpdateAppManager manager = new UpdateAppManager(this);
        String VersionName = manager.getCurrentVersionName();
        tvBanben.setText(VersionName);

        LinearLayout ll = (LinearLayout) findViewById(R.id.btn_main_activity_options);
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The options button opens the same menu a swipe would.
                slidingMenu.showMenu();
            }
        });
    }


    /**
     * Back moves the whole task to the background instead of leaving this screen; super is not
     * called and false is returned for every key.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            moveTaskToBack(true);
        }
        return false;
    }

    /**
     * Scans backwards from the last character and returns false at the first non-digit; an empty
     * string has no characters and returns true, so "0731" and "" give true while "A12" gives
     * false.
     */
    public static boolean isNumeric(String str){
        for (int i = str.length();--i>=0;){
            if (!Character.isDigit(str.charAt(i))){
                return false;
            }
        }
        return true;
    }

    /**
     * Handles two returns: scanner results, which carry an Intent, and the settings page, which
     * carries none; the install branch also checks the live permission so a RESULT_CANCELED return
     * can still resume.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The unknown-sources settings page returns no Intent, and on many devices RESULT_CANCELED.
        if (data != null || requestCode == INSTALL_PERMISS_CODE) {
            // Scan results count only when the scanner finished with RESULT_OK.
            if ((requestCode == QR_CODE) && (resultCode == RESULT_OK)) {
                    if (data != null) {
                        String result = data.getExtras().getString("extra_string");
                    // Only text that is not purely digits is accepted: "A12" is stored and
                    // uploaded, while "0731" or an empty result shows the rescan tip.
                    if (!isNumeric(result)) {
                        extra = result;

                        uTask = new UploadDataTask();
                        uTask.execute("0");
                    }else{
                        CommonUtil.showTips(mContext, "识别失败，请重新扫码");

                    }
                }
            } else if (requestCode == INSTALL_PERMISS_CODE && (resultCode == RESULT_OK || getPackageManager().canRequestPackageInstalls())) {
                // Resumes the install through OnezAPI once installs from this app are allowed.
                OnezAPI.onCreate(this);
            }
        }
    }

    /**
     * Layout resource for this screen.
     */
    protected int getContentViewId()
    {
        return R.layout.activity_bananren;
    }

    /**
     * Sends the latest scan to the SOAP operation UploadScanData and shows the server's reply as a
     * tip, keeping the loading dialog up while the call runs.
     */
    private class UploadDataTask extends AsyncTask<String, Integer, String> {//三个参数分别是后台任务参数类型、进度指示器类型、任务执行结果的类型

        @Override
        //运行在UI线程中，在调用doInBackground()之前执行
        protected void onPreExecute() {
            LoadDialog.show(mContext);
        }

        @Override
        //后台任务的运行方法，可以调用publishProgress()方法更新任务的进度
        protected String doInBackground(String... params) {

            // The namespace and operation name must match the service definition; the properties
            // added below become the operation's parameters.
            SoapObject request = new SoapObject("http://tempuri.org/", "UploadScanData");
            String[] parameterList = params[0].split("\\.");
            if(parameterList!=null){

                // id and extra are read from the activity fields on the worker thread; extra was
                // set just before execute, so it holds the scan that started this task.
                request.addProperty("id",String.valueOf(id));
                request.addProperty("extra",extra);

            }
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            envelope.bodyOut = request;
            envelope.dotNet = true; //.net 开发的务必要写这个
            HttpTransportSE ht = new HttpTransportSE(Data.getUrl());
            try {
                // The service URL also serves as the SOAPAction; any network or parse failure is
                // printed and ends in a null result.
                ht.call(Data.getUrl(), envelope);
                if (envelope.getResponse() != null) {
                    return envelope.getResponse().toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println(e.getMessage());
            }

            // null stands for no response or a failure; onPostExecute turns it into the generic
            // error tip.
            return null;
        }

        @Override
        //更新进度条，在调用publishProgress()时该方法被执行
        protected void onProgressUpdate(Integer... progresses) {
        }

        @Override
        //doInBackground返回时触发，在运行在UI线程中，可以对UI空间进行设置
        protected void onPostExecute(String result) {
            LoadDialog.dismiss(mContext);
            // Any non-empty reply text is shown as it is; null or "" shows the generic error tip
            // instead.
            if (result != null && !result.equals("") && result.length() != 0) {

                CommonUtil.showTips(mContext, result);


            } else {
                CommonUtil.showTips(mContext, "数据异常");
            }

        }

        @Override
        //运行在ui线程中，在doInBackground()被取消时
        protected void onCancelled() {
        }
    }


}
