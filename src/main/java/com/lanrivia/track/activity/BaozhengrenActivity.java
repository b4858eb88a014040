/*
 * Serves as the home screen for this role: it starts RygkService, shows the user's name and
 * person.namelist, and wires three tiles to EntityQueryActivity, QingjiaListAuditActivity and
 * QiandaoListActivity. onCreate runs init, then initSlidingMenu, which ends by starting
 * LoadDataTask, then the same update check as BananrenActivity. LoadDataTask asks the SOAP
 * operation LoadData for a count and, when it is positive, stores it in
 * RygkApplication.msgcount_mj_qingjia and draws it as a badge on a tile. The unknown-sources
 * settings page returns to onActivityResult, where the install resumes.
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrivia.track.R;
import com.lanrivia.track.RygkApplication;
import com.lanrivia.track.dialog.LoadDialog;
import com.lanrivia.track.model.Data;
import com.lanrivia.track.model.Person;
import com.lanrivia.track.model.UserService;
import com.lanrivia.track.service.RygkService;
import com.lanrivia.track.utils.CommonUtil;
import com.lanrivia.track.utils.UpdateAppManager;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.List;

import onez.api.Onez;
import onez.api.OnezAPI;
import onez.api.RemoteData;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

public class BaozhengrenActivity extends BaseActivity {

    private Context mContext;
    private final static int INSTALL_PERMISS_CODE = 10086;

    SlidingMenu slidingMenu;
    /**
     * Started once per creation of the screen, at the end of initSlidingMenu.
     */
    LoadDataTask mTask;

    List<Badge> badges;

    /**
     * Copied from the user in init; id and type go into the update URL and the LoadData request,
     * and name into the menu header.
     */
    String name;
    int id;
    int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        init();
        // init must run first so that name, id and type are set before the menu shows the name,
        // LoadDataTask sends id and type, and the update check builds its URL.
        initSlidingMenu();
        checkInstallPermission();
    }

    private void init() {

        // From Android 8.0 a background app must start the service as a foreground service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.startForegroundService(new Intent(mContext, RygkService.class));
        } else {
            this.startService(new Intent(mContext, RygkService.class));
        }

        Person person = UserService.getUser();

        id = person.id;
        name = person.name;
        type = person.type;

        TextView bzr_name = (TextView) findViewById(R.id.bzr_name);
        bzr_name.setText(person.name);

        TextView bzr_xyr = (TextView) findViewById(R.id.bzr_xyr);
        // person.namelist is shown after a fixed label exactly as the stored user holds it.
        bzr_xyr.setText("保证对象："+person.namelist);
        LinearLayout layout_bzr_wz = (LinearLayout) findViewById(R.id.layout_bzr_wz);
        layout_bzr_wz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(BaozhengrenActivity.this, EntityQueryActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout layout_bzr_qj = (LinearLayout) findViewById(R.id.layout_bzr_qj);
        layout_bzr_qj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(BaozhengrenActivity.this, QingjiaListAuditActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout layout_bzr_qd = (LinearLayout) findViewById(R.id.layout_bzr_qd);
        layout_bzr_qd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(BaozhengrenActivity.this, QiandaoListActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Sends the user id, this build's version name and the user type to the update endpoint; on
     * Android 8.0 and later with a non-empty url, it either hands off to OnezAPI or shows the
     * settings dialog.
     */
    private void checkInstallPermission() {

        RemoteData remote=new RemoteData();
        String version="1.0";
        try {
            // "1.0" is sent when the package named by Onez.packageName cannot be found.
            version= mContext.getPackageManager().getPackageInfo(Onez.packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        String req="https://service.tracking.example/admin/app/CheckVersion/"+id+"?v="+version+"&type="+type;
        // Created on the main thread during onCreate, so replies and the dialog are handled on the
        // UI thread.
        remote.load(req, new Handler() {
            //在handler中处理消息
            @Override
            public void handleMessage(Message msg) {

                // Only what 2 is parsed, as bytes under "data"; what 3 and other codes change
                // nothing.
                if (msg.what == 2) {
                    try {
                        String data = new String(msg.getData().getByteArray("data"));

                        JSONObject json = new JSONObject(data);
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

                            // A non-empty url on Android 8.0 or later starts the install path; an
                            // empty or missing url, or an older device, ends here with nothing
                            // shown.
                            if(!url.equals("") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    if (mContext.getPackageManager().canRequestPackageInstalls()) {
                                        OnezAPI.onCreate(BaozhengrenActivity.this);//可以安装APK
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

                                        // Not cancelable, so the positive button, which opens
                                        // settings, is the only way out.
                                        builder.setCancelable(false);
                                        builder.setIcon(R.mipmap.ic_launcher);

                                        android.app.AlertDialog dialog=builder.create();
                                        dialog.show();
                                    }
                                }
                            }

                        }
                    } catch (JSONException ex) {
                        // A malformed body is only logged and no prompt appears.
                        Onez.Log(ex.getMessage());
                    }
                } else if(msg.what== 3) {
                }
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
     * Opens the unknown-sources settings page for this package; the return arrives in
     * onActivityResult under INSTALL_PERMISS_CODE.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void toInstallPermissionSettingIntent() {
        Uri packageURI = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        startActivityForResult(intent, INSTALL_PERMISS_CODE);
    }

    private void initSlidingMenu() {
        // SlidingMenu
        slidingMenu = new SlidingMenu(this);
        slidingMenu.setMode(SlidingMenu.RIGHT);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        slidingMenu.setBehindOffsetRes(R.dimen.sliding_menu_offset);
        slidingMenu.setMenu(R.layout.slidingmenu);
        slidingMenu.setFadeDegree(0.35f);
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);

        TextView tvName = (TextView) findViewById(R.id.person_name);
        tvName.setText(name);

        TextView btnXiZe = (TextView) findViewById(R.id.slidingmenu_xize);
        btnXiZe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BaozhengrenActivity.this, RegulationActivity.class);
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
                slidingMenu.showMenu();
            }
        });

        // Started after the menu is set up, so the loading dialog covers the finished screen until
        // the reply arrives; the "0" argument is only split in doInBackground.
        mTask = new LoadDataTask();
        mTask.execute("0");
    }

    /**
     * Only the settings page is launched for a result here, so results carrying an Intent pass the
     * first test but act only when the request code is INSTALL_PERMISS_CODE.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null || requestCode == INSTALL_PERMISS_CODE) {
            // The install flow resumes when settings returns with installs from this app allowed;
            // it returns no Intent, and on many devices RESULT_CANCELED.
            if (requestCode == INSTALL_PERMISS_CODE && (resultCode == RESULT_OK || getPackageManager().canRequestPackageInstalls())) {
                OnezAPI.onCreate(this);
            }
        }
    }

    /**
     * Binds a badge to the bottom end of the tv_bzr_qj view showing
     * RygkApplication.msgcount_mj_qingjia, so the count must be stored before this is called; each
     * call binds a new QBadgeView.
     */
    private void initNotification() {
        TextView tv_bzr_qj = (TextView) findViewById(R.id.tv_bzr_qj);
        Badge badge= new QBadgeView(this).bindTarget(tv_bzr_qj)
                .setBadgeGravity(Gravity.END | Gravity.BOTTOM)
                .setBadgeNumber(RygkApplication.msgcount_mj_qingjia);

    }

    protected int getContentViewId()
    {
        return R.layout.activity_baozhengren;
    }

    /**
     * Fetches the count for this user through the SOAP operation LoadData and turns a positive
     * value into a badge, keeping the loading dialog up meanwhile.
     */
    private class LoadDataTask extends AsyncTask<String, Integer, String> {//三个参数分别是后台任务参数类型、进度指示器类型、任务执行结果的类型

        @Override
        //运行在UI线程中，在调用doInBackground()之前执行
        protected void onPreExecute() {
            LoadDialog.show(mContext);
        }

        @Override
        //后台任务的运行方法，可以调用publishProgress()方法更新任务的进度
        protected String doInBackground(String... params) {

            // The namespace and operation name must match the service; id and type are sent as
            // string parameters.
            SoapObject request = new SoapObject("http://tempuri.org/", "LoadData");
            String[] parameterList = params[0].split("\\.");
            if(parameterList!=null){

                request.addProperty("id", String.valueOf(id));
                request.addProperty("type", String.valueOf(type));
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
            // A null or empty reply shows the generic error tip and no badge.
            if (result != null && !result.equals("") && result.length() != 0) {

                JSONTokener tokener = new JSONTokener(result);

                try {
                    // The reply must be a JSON object with integer "result" and "qjcount"; a
                    // missing key throws JSONException, which is printed and leaves the badge off.
                    JSONObject jsonPerson = (JSONObject) tokener.nextValue();

                    int resultValue=jsonPerson.getInt("result");
                    int qjcount=jsonPerson.getInt("qjcount");
                    // Only result 0 with a positive count shows a badge: {"result":0,"qjcount":3}
                    // stores 3 and shows it, while a zero count or a non-zero result leaves the
                    // stored count and the screen unchanged.
                    if(resultValue==0 && qjcount>0){

                        RygkApplication.msgcount_mj_qingjia=qjcount;

                        initNotification();
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }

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
