/*
 * Home screen for the signed-in user. On creation it starts RygkService and reads id, name and
 * type from UserService; those fields then feed every later request, so init must run before the
 * menu, config and version calls that use them. Tiles open other screens. Requests made with
 * startActivityForResult (scanner, leave list, install settings, notice dialog) come back through
 * onActivityResult, which uploads scans over SOAP, refreshes the pending-count badge or starts
 * OnezAPI. Banner images are downloaded in the background and their local paths are kept in the
 * imagepath3 preference. loadBanner reads that preference synchronously, so a fresh download shows
 * up on a later launch.
 */
package com.lanrivia.track.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrivia.track.R;
import com.lanrivia.track.RygkApplication;
import com.lanrivia.track.common.PicassoImageLoader;
import com.lanrivia.track.dialog.LoadDialog;
import com.lanrivia.track.model.APPConfig;
import com.lanrivia.track.model.Data;
import com.lanrivia.track.model.Person;
import com.lanrivia.track.model.UserService;
import com.lanrivia.track.service.RygkService;
import com.lanrivia.track.utils.CommonUtil;
import com.lanrivia.track.utils.SharedPreferencesUtils;
import com.lanrivia.track.utils.UpdateAppManager;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.okhttplib.HttpInfo;
import com.youth.banner.Banner;
import com.znq.zbarcode.CaptureActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import onez.api.Onez;
import onez.api.OnezAPI;
import onez.api.RemoteData;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

public class MinjingActivity extends BaseActivity implements View.OnClickListener {
    private Context mContext;
    /**
     * User id copied from UserService in init; sent with every server request and passed as a
     * string extra to two screens.
     */
    int id;
    String name;
    /**
     * User type from UserService; sent with the config, version-check and LoadData requests.
     */
    int type;
    /**
     * Last scanned text that was not all digits; UploadDataTask reads it when it builds its SOAP
     * call.
     */
    String extra;
    /**
     * Request code for the QR scanner; onActivityResult matches on it.
     */
    private int QR_CODE = 10000;
    private static final int INSTALL_PERMISS_CODE = 10086;
    /**
     * Request code for the leave list; when that screen returns RESULT_CANCELED, onActivityResult
     * reloads the badge count.
     */
    public static final int QJ_CODE = 10012;
    private boolean isNeedDeleteCache = true;
    /**
     * Most recently downloaded image. The download thread writes it and runnableUiFront reads it.
     */
    private Bitmap bitmap;
    /**
     * Path of the file most recently written by saveImageToGallery. The download loop reads it
     * right after each save.
     */
    String localImage;
    private Handler handler;
    SlidingMenu slidingMenu;
    LoadDataTask mTask;
    UploadDataTask uTask;
    ImageView iv_mj_qj;
    QBadgeView badgeView;
    List<Badge> badges;
    private ArrayList<Integer> imagesLocal;
    private ArrayList<String> imageTitle, images;
    int screenWidth;
    /**
     * Incremented for each saved image and never reset while this activity instance lives.
     */
    private int imageCount;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_minjing;
    }

    /**
     * Call order matters. init fills id, name and type before initSlidingMenu shows the name and
     * starts loadImageData, and before checkInstallPermission builds its URL from id and type.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        badges = new ArrayList<>();
        mContext = this;
        handler = new Handler(Looper.getMainLooper());
        iv_mj_qj = (ImageView)findViewById(R.id.img_mj_qingjialiebiao);
        // The badge is attached to the leave-list icon; initNotification later sets its number or
        // hides it.
        badgeView = new QBadgeView(this);
        badgeView.bindTarget(iv_mj_qj);


        init();
        initSlidingMenu();
        loadBanner();
        checkInstallPermission();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * On Android O and later, the service is started with startForegroundService, which the
     * platform requires for a service started in the background. Each tile then gets a click
     * listener that opens its screen, and the first LoadDataTask fetches the pending count for the
     * badge.
     */
    private void init(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(new Intent(mContext, RygkService.class));
        }
        else
            startService(new Intent(mContext, RygkService.class));

       Person user = UserService.getUser();
       id = user.id;
       name = user.name;
       type = user.type;

        LinearLayout layout_mj_cc = (LinearLayout)findViewById(R.id.layout_mj_cc);
        layout_mj_cc.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v){
                Intent intent = new Intent();
                intent.setClass(mContext, ChouchaUserActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout layout_mj_wz = (LinearLayout)findViewById(R.id.layout_mj_wz);
        layout_mj_wz.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v){
                Intent intent = new Intent();
                intent.setClass(mContext, EntityQueryActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout layout_mj_gj = (LinearLayout)findViewById(R.id.layout_mj_gj);
        layout_mj_gj.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v){
                Intent intent = new Intent();
                intent.setClass(mContext, TrackQueryActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout layout_mj_qj = (LinearLayout)findViewById(R.id.layout_mj_qj);
        layout_mj_qj.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v){
                Intent intent = new Intent();
                intent.setClass(mContext, QingjiaListAuditActivity.class);
                // Started for a result so that the leave count is reloaded when the list closes;
                // see the QJ_CODE branch in onActivityResult.
                startActivityForResult(intent, QJ_CODE);
            }
        });

        LinearLayout layout_mj_qd = (LinearLayout)findViewById(R.id.layout_mj_qd);
        layout_mj_qd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v){
                Intent intent = new Intent();
                intent.setClass(mContext, QiandaoListActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout layout_mj_wg = (LinearLayout)findViewById(R.id.layout_mj_wg);
        layout_mj_wg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v){
                Intent intent = new Intent();
                intent.setClass(mContext, WeiguiActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout layout_mj_tz = (LinearLayout)findViewById(R.id.layout_mj_tz);
        layout_mj_tz.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v){
                Intent intent = new Intent();
                intent.setClass(mContext, ReportActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout layout_mj_sfz = (LinearLayout)findViewById(R.id.layout_mj_sfz);
        layout_mj_sfz.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v){
                Intent intent = new Intent();
                intent.setClass(mContext, UsersIDCardActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout layout_mj_sms = (LinearLayout)findViewById(R.id.layout_mj_sms);
        layout_mj_sms.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v){
                Intent intent = new Intent();
                intent.setClass(mContext, UsersSmsActivity.class);
                intent.putExtra("id", String.valueOf(id));
                startActivity(intent);
            }
        });

        LinearLayout layout_mj_sm = (LinearLayout)findViewById(R.id.layout_mj_sm);
        layout_mj_sm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v){
                Intent intent = new Intent();
                intent.setClass(mContext, CaptureActivity.class);
                // The scanner returns its text under the extra_string key, which onActivityResult
                // reads.
                startActivityForResult(intent, QR_CODE);
            }
        });

        LinearLayout layout_mj_yzx = (LinearLayout)findViewById(R.id.layout_mj_yzx);
        layout_mj_yzx.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v){
                Intent intent = new Intent();
                intent.setClass(mContext, YunZhiXingActivity.class);
                intent.putExtra("id", String.valueOf(id));
                startActivity(intent);
            }
        });

        // The task reads params[0], so it must be given an argument; the value itself does not
        // reach the request.
        mTask = new LoadDataTask();
        mTask.execute("0");
    }

    private void loadBanner(){
        imagesLocal = new ArrayList<>();
        images = new ArrayList<>();

        WindowManager wm = this.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        String imagepath = SharedPreferencesUtils.getString("user", "imagepath3", "");
        if(imagepath.equals("")){
            imagesLocal.add(R.drawable.top_mj);
            Banner banner = findViewById(R.id.bannerMJ);
            banner.setImages(imagesLocal).setImageLoader(new PicassoImageLoader()).start();
            LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) banner.getLayoutParams();
            // The banner height is a fixed fraction of the screen width; a 1080 px wide screen
            // gives (int)(0.49697703 × 1080) = 536 px.
            para.height = (int)(0.49697703f * screenWidth);
            banner.setLayoutParams(para);
        }
        else {
            String[] arr = imagepath.split(",");
            if (arr.length > 0) {
                for (int i = 0; i < arr.length; i++) {
                    if (fileIsExists(arr[i])) {
                        images.add("file://" + arr[i]);
                    }
                }
            }
            if (images.size() > 0) {
                Banner banner = findViewById(R.id.bannerMJ);
                banner.setImages(images).setImageLoader(new PicassoImageLoader()).start();
                LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) banner.getLayoutParams();
                para.height = (int)(0.49697703f * screenWidth);
                banner.setLayoutParams(para);
            }
            else {
                imagesLocal.add(R.drawable.top_mj);
                Banner banner = findViewById(R.id.bannerMJ);
                banner.setImages(imagesLocal).setImageLoader(new PicassoImageLoader()).start();
                LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) banner.getLayoutParams();
                para.height = (int)(0.49697703f * screenWidth);
                banner.setLayoutParams(para);
            }
        }
    }


    /**
     * Returns false when the file is missing, and also when building the File throws (for example
     * File(null) throws NullPointerException); otherwise returns true.
     */
    public boolean fileIsExists(String strFile){
        try
        {
            File f=new File(strFile);
            if(!f.exists())
            {
                return false;
            }
        }
        catch (Exception e)
        {
            return false;
        }

        return true;
    }
    /**
     * Builds a right-side menu that opens from a full-screen swipe and attaches it to this
     * activity. It fills in the user name and version, wires the rules and privacy entries to
     * RegulationActivity, and finally starts loadImageData.
     */
    private void initSlidingMenu() {
        slidingMenu = new SlidingMenu(this);
        try {
            slidingMenu.setMode(SlidingMenu.RIGHT);
            slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
            slidingMenu.setBehindOffsetRes(R.dimen.sliding_menu_offset);
            slidingMenu.setMenu(R.layout.slidingmenu);
            slidingMenu.setFadeDegree(0.35f);
            slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        } catch (Exception ex) {
            // Any failure while configuring the menu is swallowed, so the lookups and listeners
            // below still run.
            ex.getMessage();
        }
        TextView tvName = (TextView) findViewById(R.id.person_name);
        // name is only set after init has run, which onCreate guarantees by calling init first.
        tvName.setText(name);
        TextView btnXiZe = (TextView) findViewById(R.id.slidingmenu_xize);
        btnXiZe.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(MinjingActivity.this, RegulationActivity.class);
                startActivity(intent);
            }
        });
        TextView btnYinSi = (TextView) findViewById(R.id.slidingmenu_yinsi);
        btnYinSi.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v)
            {
                // Both entries open RegulationActivity; only this one passes a url extra.
                Intent intent = new Intent(MinjingActivity.this, RegulationActivity.class);
                intent.putExtra("url", "https://app.example/security.html");
                startActivity(intent);
            }
        });
        TextView tvBanben = (TextView)findViewById(R.id.slidingmenu_banbenno);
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

        loadImageData();
    }
    /**
     * Asks the server for the app configuration with the user id and type. The response decides
     * whether the banner images are downloaded again and whether a notice screen is shown.
     */
    private void loadImageData(){
        String strRand = "";
        for (int i = 0; i < 5; i++) {
            strRand += String.valueOf((int) (Math.random() * 10));
        }

        String url = "https://server.example/api/common/getconfig/";
        doHttpAsync(HttpInfo.Builder()
                .setUrl(url).setRequestType(2)
                .addParam("id", String.valueOf(id))
                .addParam("type", String.valueOf(type))
                .build(), new com.okhttplib.callback.Callback() {
            @Override
            public void onFailure(HttpInfo info) throws IOException {
                // Only a tip is shown on failure; the cached banner paths and preferences are left
                // as they were.
                CommonUtil.showTips(mContext, "服务器错误，请稍后再试");
            }

            @Override
            public void onSuccess(HttpInfo info) throws IOException  {
                String result = info.getRetDetail();
                Log.d("MinjingActivity", result);
                final APPConfig jsonModel = info.getRetDetail(APPConfig.class);
                String id3 = jsonModel.id3;
                String url3 = jsonModel.url3;
                String tip3 = jsonModel.tip3;
                String title3 = jsonModel.title3;
                String detail3 = jsonModel.detail3;
                String content3 = jsonModel.content3;
                String time3 = jsonModel.time3;

                String imageid3 = SharedPreferencesUtils.getString("user", "imageid3", "");
                String imageurl3 = SharedPreferencesUtils.getString("user", "imageurl3", "");
                String imagepath3 = SharedPreferencesUtils.getString("user", "imagepath3", "");
                Log.d("id3", jsonModel.id3);
                Log.d("imageid3", imageid3);

                // Images are downloaded again when the server id is empty, when it differs from
                // the cached imageid3, or when no local paths are stored. Otherwise the cached
                // files are kept and only the notice check runs.
                if(id3.equals("") || !id3.equals(imageid3) || imagepath3.equals("")) {
                    Log.d("id3", jsonModel.id3);
                    Log.d("url3", jsonModel.url3);
                    // The new id and URL list are stored before the download finishes. If the
                    // download then fails, imagepath3 keeps its old value until a later run.
                    SharedPreferencesUtils.putString("user", "imageid3", jsonModel.id3);
                    SharedPreferencesUtils.putString("user", "imageurl3", jsonModel.url3);
                    if (!url3.equals("")) {

                        // Network and file work run on a separate thread because both block. Any
                        // exception ends the whole loop, skips the preference write, and skips the
                        // notice.
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String[] arr = jsonModel.url3.split(",");
                                    String localPath = "";
                                    for (int i = 0; i < arr.length; i++) {
                                        URL url = new URL(arr[i]);
                                        InputStream inputStream = url.openStream();
                                        bitmap = BitmapFactory.decodeStream(inputStream);
                                        inputStream.close();
                                        // Only images saved with result 2 add to localPath.
                                        // Example: for URLs u1,u2,u3 where u2 fails to save, the
                                        // result is "p1,p3". If instead u3 fails, the result is
                                        // "p1,p2,"; String.split drops the trailing empty piece,
                                        // so loadBanner still reads two paths.
                                        int saveResult = saveImageToGallery(bitmap);
                                        if (saveResult == 2) {
                                            if (i < arr.length - 1)
                                                localPath += localImage+",";
                                            else localPath += localImage;
                                        }

                                        Log.d("saveImageToGallery", "saveImageToGallery:" + String.valueOf(saveResult));
                                        Log.d("imagepath1_", "localImage:" + localImage);
                                    }
                                    SharedPreferencesUtils.putString("user", "imagepath3", localPath);

                                    // A tip3 value of "1" opens the notice screen with the
                                    // config's title, detail, content and time. It uses
                                    // INSTALL_PERMISS_CODE, so its result is handled in the
                                    // install branch of onActivityResult.
                                    if(tip3.equals("1")) {
                                        Intent intent = new Intent(mContext, DialogActivity.class);
                                        intent.putExtra("title", title3);
                                        intent.putExtra("detail", detail3);
                                        intent.putExtra("content", content3);
                                        intent.putExtra("time", time3);
                                        startActivityForResult(intent, INSTALL_PERMISS_CODE);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        thread.start();
                    }
                    else
                    {
                        // With no image URLs the preference is not rewritten, but the notice check
                        // still runs.
                        if(tip3.equals("1")) {
                            Intent intent = new Intent(mContext, DialogActivity.class);
                            intent.putExtra("title", title3);
                            intent.putExtra("detail", detail3);
                            intent.putExtra("content", content3);
                            intent.putExtra("time", time3);
                            startActivityForResult(intent, INSTALL_PERMISS_CODE);
                        }
                    }
                }
                else {
                    if(tip3.equals("1")) {
                        Intent intent = new Intent(mContext, DialogActivity.class);
                        intent.putExtra("title", title3);
                        intent.putExtra("detail", detail3);
                        intent.putExtra("content", content3);
                        intent.putExtra("time", time3);
                        startActivityForResult(intent, INSTALL_PERMISS_CODE);
                    }
                }
            }
        });
        // This runs right after the request is queued, not after its response arrives.
        needDeleteCache(true);
    }
    /**
     * Writes the bitmap as a quality-100 JPEG into a folder under the external storage root,
     * creating the folder if needed. The file name is a second-resolution timestamp plus the
     * counter. Returns 2 on success and -1 on any write error.
     */
    public int saveImageToGallery(Bitmap bmp) {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();//获取sd卡目录
        String dirName = "rygk688";
        File appDir = new File(root, dirName);
        if (!appDir.exists()) {
            appDir.mkdirs();
        }

        long timeStamp = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String sd = sdf.format(new Date(timeStamp));
        // The counter keeps the images saved within the same second apart.
        String fileName = sd + "_" + (++imageCount) + ".jpg";
        File file = new File(appDir, fileName);

        FileOutputStream fos = null;
        try {
            // localImage is set before the write, so after a failure it still names the new file.
            // The caller only uses it when the result is 2.
            localImage = file.getPath();
            fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            return 2;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }
    /**
     * Only records the flag.
     */
    private void needDeleteCache(boolean bool) {
        isNeedDeleteCache = bool;
    }

    /**
     * The outer check lets results carrying an Intent through, plus any install-permission result
     * even without one, because the settings screen usually returns none. A scan whose text is all
     * digits gets a retry tip. Any other text is stored in extra and uploaded. Example: "12a" is
     * uploaded; "123" and the empty string are rejected.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null || requestCode == INSTALL_PERMISS_CODE) {
            // 处理二维码扫描结果
            if (requestCode == QR_CODE && resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                //如果是普通文本
                String scanResult = bundle.getString("extra_string");
                if(!isNumeric(scanResult)) {
                    extra = scanResult;
                    CommonUtil.showTips(mContext, extra);
                    uTask = new UploadDataTask();
                    uTask.execute("0");
                }
                else CommonUtil.showTips(mContext, "识别失败，请重新扫码");

            }
            else if (requestCode == INSTALL_PERMISS_CODE && (resultCode == RESULT_OK || data == null && getPackageManager().canRequestPackageInstalls())) {
                // INSTALL_PERMISS_CODE is shared by the settings screen opened in
                // toInstallPermissionSettingIntent and by DialogActivity in loadImageData. A
                // RESULT_OK from either one starts OnezAPI, and so does the settings screen's
                // return (no Intent, often RESULT_CANCELED) once installs from this app are allowed.
                OnezAPI.onCreate(this);
            }
            // Sits beside the scan/install chain rather than inside it, and is reached only when
            // the leave list returned an Intent, because of the enclosing check.
            if(requestCode == QJ_CODE && resultCode == RESULT_CANCELED){
                mTask = new LoadDataTask();
                mTask.execute("0");
                Log.d("MinjingActivity", "QJ_CODE:"+String.valueOf(QJ_CODE));
            }
        }
    }

    /**
     * Back sends the whole task to the background instead of finishing this screen. Returning
     * false leaves every key, back included, unmarked as handled here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
        }
        return false;
    }
    /**
     * Walks backward from the last character and returns false at the first non-digit. Returns
     * true when every character is a digit, which includes the empty string. A null argument
     * throws NullPointerException from length().
     */
    public static boolean isNumeric(String str)
    {
        int i = str.length();
        do
        {
            if (--i < 0)
                return true;
        } while (Character.isDigit(str.charAt(i)));
        return false;
    }

    /**
     * Shows the pending leave count stored in RygkApplication on the badge at the icon's top end;
     * a count of zero hides the badge with an animation.
     */
    private void initNotification(){
        badgeView.setBadgeGravity(Gravity.END | Gravity.TOP);
        if(RygkApplication.msgcount_mj_qingjia == 0)
            badgeView.hide(true);
        badgeView.setBadgeNumber(RygkApplication.msgcount_mj_qingjia);
    }
    /**
     * Reports the installed OnezAPI package version (or "1.0" if that package is not found),
     * together with the user id and type, to the version service. A response with a non-empty
     * update url on Android O and later either starts OnezAPI directly, or first sends the user to
     * grant install permission.
     */
    private void checkInstallPermission() {
        RemoteData http = new RemoteData();
        String version = "1.0";
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(Onez.packageName, 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        String req = "https://service.example/admin/app/CheckVersion/" + id + "?v=" + version+"&type="+type;
        // The Handler is created on the calling thread, here the main thread, so the dialog below
        // is built on the UI thread.
        http.load(req, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A message with what == 2 carries the response body as bytes under the key data;
                // a message with what == 3 is ignored.
                if (msg.what == 2) {
                    try {
                        String str = new String(msg.getData().getByteArray("data"));
                        JSONObject json = new JSONObject(str);
                        if (json.has("update")) {
                            JSONObject json2 = json.getJSONObject("update");
                            String version = "", message = "", url = "", force = "";
                            if (json2.has("version"))
                                version = json2.getString("version");
                            if (json2.has("message"))
                                message = json2.getString("message");
                            if (json2.has("url"))
                                url = json2.getString("url");
                            if (json2.has("force"))
                                force = json2.getString("force");
                            // Below Android O this branch is skipped, so OnezAPI is not started
                            // from here.
                            if (!url.equals("") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                //此为8.0新增的安装其他来源APP的权限判断方法
                                boolean haveInstallPermission = mContext.getPackageManager().canRequestPackageInstalls();
                                if (!haveInstallPermission) {
                                    // The dialog cannot be dismissed without pressing its button,
                                    // which opens the settings screen; the permission is then
                                    // checked again in onActivityResult.
                                    AlertDialog.Builder dlg = new AlertDialog.Builder(MinjingActivity.this.mContext);
                                    dlg.setIcon(R.drawable.icon_app);
                                    dlg.setTitle("权限不可用");
                                    dlg.setMessage("安装应用需要打开未知来源权限；\n请去设置中开启权限");
                                    dlg.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @RequiresApi(api = Build.VERSION_CODES.O)
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            toInstallPermissionSettingIntent();

                                        }
                                    });
                                    dlg.setCancelable(false);
                                    // This second setIcon replaces the icon set above.
                                    dlg.setIcon(R.mipmap.ic_launcher);
                                    AlertDialog patchDialog = dlg.create();
                                    patchDialog.show();

                                } else {
                                    OnezAPI.onCreate(MinjingActivity.this);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed response is only logged, so no update flow starts.
                        Onez.Log(e.getMessage());
                    }
                } else if (msg.what == 3) {
                }
            }
        });
    }

    //开启安装未知来源权限
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void toInstallPermissionSettingIntent() {
        // Opens the per-app unknown-sources settings page for this package. It uses
        // INSTALL_PERMISS_CODE so that onActivityResult can check canRequestPackageInstalls after
        // the user returns.
        Uri packageURI = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        startActivityForResult(intent, INSTALL_PERMISS_CODE);
    }

    /**
     * Sends the scanned text and user id to the UploadScanData SOAP operation while a loading
     * dialog is shown. The dialog is dismissed and the server's reply, or a generic error tip, is
     * shown when the task finishes.
     */
    private class UploadDataTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            LoadDialog.show(mContext);
        }


        @Override
        protected String doInBackground(String... params) {
            SoapObject soapObject = new SoapObject("http://tempuri.org/", "UploadScanData");
            String[] parameterList = params[0].split("\\.");
            if (parameterList != null) {
                soapObject.addProperty("id", String.valueOf(id));
                soapObject.addProperty("extra", extra);
            }
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.bodyOut = soapObject;
            // With dotNet set, ksoap2 encodes the envelope for a .NET-style service; the envelope
            // is SOAP 1.1.
            envelope.dotNet = true;
            HttpTransportSE ht = new HttpTransportSE(Data.getUrl());
            try {
                // The same service URL serves as both the endpoint and the SOAPAction argument.
                ht.call(Data.getUrl(), envelope);
                if (envelope.getResponse() != null) {
                    return envelope.getResponse().toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println(e.getMessage());
            }
            // null means either the call threw or there was no response; onPostExecute shows the
            // same error tip for both.
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progresses) {

        }

        @Override
        protected void onPostExecute(String result) {
            LoadDialog.dismiss(mContext);
            if (result == null || result.equals("") || result.length() == 0) {
                CommonUtil.showTips(mContext, "数据异常");
            } else {
                CommonUtil.showTips(mContext, result);
            }
        }

        @Override
        protected void onCancelled() {
        }
    }
    /**
     * Calls the LoadData SOAP operation with the user id and type. The JSON reply must contain
     * integer result and qjcount fields. When result is 0, the count updates the badge; other
     * values leave it as it is.
     */
    private class LoadDataTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            SoapObject soapObject = new SoapObject("http://tempuri.org/", "LoadData");
            String[] parameterList = params[0].split("\\.");
            if (parameterList != null) {
                soapObject.addProperty("id", String.valueOf(id));
                soapObject.addProperty("type", String.valueOf(type));
            }

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.bodyOut = soapObject;
            envelope.dotNet = true;
            HttpTransportSE ht = new HttpTransportSE(Data.getUrl());
            try {
                ht.call(Data.getUrl(), envelope);
                // The response object is returned as its string form, which onPostExecute parses
                // as JSON.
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
        protected void onProgressUpdate(Integer... progresses) {

        }

        @Override
        protected void onPostExecute(String result) {
            Log.d("XianyirenActivity", "获取用户消息数1");
            if (result == null || result.equals("") || result.length() == 0) {
                CommonUtil.showTips(mContext, "数据异常");
            }
            else {
                JSONTokener jsonTokener = new JSONTokener(result);
                try {
                    JSONObject jo = (JSONObject) jsonTokener.nextValue();//创建JSONObject对象
                    // getInt throws JSONException when a key is missing. The exception is caught
                    // below, so the badge stays unchanged.
                    int resultValue = jo.getInt("result");
                    int msgcount = jo.getInt("qjcount");

                    if (resultValue == 0) {
                        // A positive count is stored as is; zero or a negative count is stored as
                        // 0. For example, qjcount -1 becomes 0 and hides the badge.
                        if(msgcount > 0)
                        {
                            RygkApplication.msgcount_mj_qingjia = msgcount;
                            initNotification();
                        }
                        else{
                            RygkApplication.msgcount_mj_qingjia = 0;
                            initNotification();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onCancelled() {
        }
    }
    /**
     * Sets the downloaded bitmap as the top layout's background and applies the same width-based
     * height as the banner. It touches views, so it must run on the UI thread, and bitmap must
     * already be set.
     */
    Runnable runnableUiFront = new Runnable() {
        @Override
        public void run() {
            LinearLayout layout_top = (LinearLayout)findViewById(R.id.layout_top);
            layout_top.setBackground(new BitmapDrawable(bitmap));
            LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) layout_top.getLayoutParams();
            para.height = (int)(0.49697703f * screenWidth);
            layout_top.setLayoutParams(para);
        }
    };
}
