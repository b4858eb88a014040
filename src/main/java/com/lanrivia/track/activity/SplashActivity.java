/*
 * Gates app start behind a fixed chain of checks, then syncs the saved user with a server and
 * opens the screen for that user's type. checkPermission tests phone-state permission, then
 * storage, then location permissions, then system notifications, then notification-listener
 * access, and stops at the first that fails by showing a request or a dialog. Each answer comes
 * back through onRequestPermissionsResult or onActivityResult, and most of those branches call
 * checkPermission again, so the chain restarts from the top until every gate passes and main()
 * runs. main() either opens LoginActivity or starts GetUserTask, which sends a SOAP request on a
 * worker thread. The task then parses the JSON reply, writes the user into shared preferences and
 * the static fields of RygkApplication, and navigates.
 */
package com.lanrivia.track.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lanrivia.track.R;
import com.lanrivia.track.RygkApplication;
import com.lanrivia.track.dialog.LoadDialog;
import com.lanrivia.track.model.Data;
import com.lanrivia.track.model.Person;
import com.lanrivia.track.model.PullBuildXMLService;
import com.lanrivia.track.model.UpdateManager;
import com.lanrivia.track.model.UserService;
import com.lanrivia.track.utils.CommonUtil;
import com.lanrivia.track.utils.FingerprintUtil;
import com.lanrivia.track.utils.NetUtil;
import com.lanrivia.track.utils.SharedPreferencesUtils;
import com.lanrivia.track.utils.UpdateAppManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kale.ui.view.dialog.EasyDialog;

import onez.api.OnezAPI;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Implementing the permission callback routes every permission answer to
 * onRequestPermissionsResult, which is how the check chain resumes after a system prompt.
 */
public class SplashActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback{
    private Context mContext;
    private static final String TAG = SplashActivity.class.getSimpleName();

    /**
     * A new GetUserTask is created on each main() run, because an AsyncTask instance can only be
     * executed once.
     */
    private GetUserTask mTask;
    private RygkApplication trackApp;
    /**
     * main() copies id and type from the saved Person before the task starts, and doInBackground
     * reads them on the worker thread.
     */
    Integer id = null;
    Integer type = null;
    /**
     * main() sets imei and imeis to an empty string; imeis is later sent together with GetSN() and
     * stored on the parsed Person.
     */
    String imei;
    String imei1;
    String imei2;
    String imeis;
    SharedPreferences.Editor editor;
    SharedPreferences preferences;
    /**
     * main() builds this device description, and GetUserTask sends it as the "phoneinfo" property.
     */
    String phoneInfo;
    private AlertDialog dialog;
    Boolean ExistsFile = false;
    private UpdateAppManager manager;
    String VersionName;
    /**
     * The REQUEST_* codes go to requestPermissions and come back in onRequestPermissionsResult;
     * the RETURN_* codes and REQUEST_CODE_LOCATION_SETTINGS go to startActivityForResult and come
     * back in onActivityResult. Their values differ so each callback can tell its sources apart.
     */
    private static final int PRIVATE_CODE = 1315;
    private static final int REQUEST_READ_PHONE_STATE = 0;
    private static final int REQUEST_STORAGE_STATE = 11;
    private static final int REQUEST_LOCATION_STATE = 15;

    private static final int RETURN_PHONE_STATE = 13;
    private static final int RETURN_STORAGE_STATE = 12;
    private static final int RETURN_LOCATION_STATE = 16;
    private static final int RETURN_NOTIFICATION_STATE = 14;
    private static final int RETURN_TONGZHI_STATE = 112;
    /**
     * Filled from the reply's "v" field, then passed to UpdateManager and copied into
     * RygkApplication.v.
     */
    private int version = 0;
    private static final int REQUEST_CODE_LOCATION_SETTINGS = 211;

    /**
     * Each array holds one permission, so the code reads element [0] both when checking and when
     * re-asking.
     */
    private String[] permissionsStorage = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private String[] permissionsPhoneState = {
            Manifest.permission.READ_PHONE_STATE
    };
    private String[] permissionsLocationState = {
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    @Override
    protected int getContentViewId() {
        return R.layout.activity_splash;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        Toast.makeText(mContext,"进入启动页面",Toast.LENGTH_LONG).show();
        System.out.print("进入启动页面");
        // Starts the check chain; the boolean result is ignored here because every later step
        // resumes through callbacks.
        checkPermission();
    }

    /**
     * 权限检查
     */
   private static final int BAIDU_READ_PHONE_STATE = 100;//定位权限请求
    private static final int DEFAULT_DIALOG = 0x204;
    private static final int CUSTOM_DIALOG = 0x242;

    /**
     * Returns true only on the path that calls main(); every other gate shows a prompt and returns
     * false. Each prompt later calls back into this method, so the chain restarts from phone state
     * each time. For example, once storage is granted, case REQUEST_STORAGE_STATE calls here
     * again; phone state and storage now pass, and the chain moves on to location.
     */
    private boolean checkPermission(){

        int permissionCheck = ContextCompat.checkSelfPermission(this,Manifest.permission.READ_PHONE_STATE);
        //如果没有获取读手机状态权限，重新申请
        if(permissionCheck != PackageManager.PERMISSION_GRANTED){
            System.out.println("检查读取本机权限");
            //请求获取手机状态权限
            ActivityCompat.requestPermissions(this,permissionsPhoneState,REQUEST_READ_PHONE_STATE);
            return false;
        }else{
            //如果获取手机状态权限，继续检查存储空间权限，
            int storagePermission = ContextCompat.checkSelfPermission(this,permissionsStorage[0]);
            boolean storagePermissionNotGranted = storagePermission != PackageManager.PERMISSION_GRANTED;
            //如果没有获取存储空间权限，提示用户开启存储空间权限对话框
            if(storagePermissionNotGranted){
                // Storage is not requested directly: the dialog's positive button makes the
                // request, while its cancel button leaves the chain stopped.
                showDialogStoragePermissionDialog();
                return false;
            }else{
                //如果都获取权限，继续检查位置权限
                boolean contacts = showContacts();
                if(!contacts)
                {
                    // The location-services dialog appears together with the permission request
                    // from showContacts; its positive button opens location settings, and
                    // returning from there restarts the chain.
                    showLocationSettting();
                }
                else
                {
                    // First notification gate: whether the app's notifications are enabled at the
                    // system level.
                    if(!NotificationManagerCompat.from(mContext).areNotificationsEnabled())
                    {
                        MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext)
                                .title("请手动将通知打开")
                                .positiveText("确定")
                                .negativeText("取消");
                        // onAny receives every button press, and the code tells them apart by
                        // DialogAction; only the positive button opens settings.
                        builder.onAny(new MaterialDialog.SingleButtonCallback(){
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // The builder sets no neutral text, so this branch only logs.
                                if (which == DialogAction.NEUTRAL) {
                                    Log.e("onClick", "更多信息: ");
                                } else if (which == DialogAction.POSITIVE) {
                                    // Picks the settings screen by API level. API 21 to 25 open
                                    // the app notification page, identified by the "app_package"
                                    // and "app_uid" extras. API 19 opens the app details page, and
                                    // every other level uses app details built with Uri.fromParts.
                                    // Each choice returns with RETURN_TONGZHI_STATE, which
                                    // restarts the chain.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {  // 5.0至8.0以下
                                        Intent intent = new Intent();
                                        intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                                        intent.putExtra("app_package", getPackageName());
                                        intent.putExtra("app_uid", getApplicationInfo().uid);
                                        startActivityForResult(intent,RETURN_TONGZHI_STATE);
                                    } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {// 4.4
                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                                        intent.setData(Uri.parse("package:" + getPackageName()));
                                        startActivityForResult(intent,RETURN_TONGZHI_STATE);
                                    } else {//其他版本
                                        Intent localIntent = new Intent();
                                        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                        localIntent.setData(Uri.fromParts("package", getPackageName(), null));
                                        startActivityForResult(localIntent,RETURN_TONGZHI_STATE);
                                    }
                                    Log.e("onClick", "同意: ");
                                } else if (which == DialogAction.NEGATIVE) {
                                    Log.e("onClick", "不同意: ");
                                }
                            }
                        }).show();
                    }
                    else
                    {
                        // Second notification gate: whether this package appears in the secure
                        // list of enabled notification listeners.
                        if(!isNotificationEnabled())
                        {
                            showNotificationDialogTipUserGoToAppSettting();
                        }
                        else
                        {
                            // Reached only after every gate has passed, and only on this path does
                            // the method return true.
                            main();
                            return true;
                        }
                    }
                }
            }
        }
        // All dialog and request paths fall through to here, so callers see false whenever a
        // prompt is pending.
        return false;
    }



    /**
     * 请求定位权限
     */
    public boolean showContacts() {
        // Android 6.0 申请权限
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getApplicationContext(), "没有权限,请手动开启定位权限", Toast.LENGTH_SHORT).show();
            // 申请一个（或多个）权限，并提供用于回调返回的获取码（用户定义）
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.READ_PHONE_STATE}, BAIDU_READ_PHONE_STATE);
            return false;
        }
        return true;
    }
    /**
     * Decides between syncing a saved user and logging in. The sync path fills the shared fields
     * that GetUserTask reads, so they must be set before execute(). Any exception from the lookup
     * or the task start is shown as a toast instead of crashing the splash screen.
     */
    private void main()
    {
        try
        {
            //获取本地保存的用户id和type，从服务器同步该用户数据

            if(UserService.existsUser()){

                // Builds "Key: value" pairs joined by ", ", such as "Product: X, CPU_ABI: Y, ...",
                // and ends with the app's VersionName.
                phoneInfo="Product: " + android.os.Build.PRODUCT;
                phoneInfo+=", CPU_ABI: " + android.os.Build.CPU_ABI;
                phoneInfo+=", TAGS: " + android.os.Build.TAGS;
                phoneInfo+=", VERSION_CODES.BASE: " + android.os.Build.VERSION_CODES.BASE;
                phoneInfo+=", MODEL: " + android.os.Build.MODEL;
                phoneInfo+=", SDK: " + android.os.Build.VERSION.SDK;
                phoneInfo+=", VERSION.RELEASE: " + android.os.Build.VERSION.RELEASE;
                phoneInfo+=", DEVICE: " + android.os.Build.DEVICE;
                phoneInfo+=", DISPLAY: " + android.os.Build.DISPLAY;
                phoneInfo+=", BRAND: " + android.os.Build.BRAND;
                phoneInfo+=", BOARD: " + android.os.Build.BOARD;
                phoneInfo+=", FINGERPRINT: " + android.os.Build.FINGERPRINT;
                phoneInfo+=", ID: " + android.os.Build.ID;
                phoneInfo+=", MANUFACTURER: " + android.os.Build.MANUFACTURER;
                phoneInfo+=", USER: " + android.os.Build.USER;

                // With imei empty, the "imeiold" value sent later consists of the GetSN() result
                // alone.
                imei = "";

                imeis = imei;
                // This local UpdateAppManager hides the field of the same name, so the field
                // manager stays unassigned here.
                UpdateAppManager manager = new UpdateAppManager(SplashActivity.this);
                VersionName = manager.getCurrentVersionName();
                phoneInfo+=", VersionName: "+manager.getCurrentVersionName();

                Person personModel = UserService.getUser();
                id = personModel.id;
                type = personModel.type;

                // The single empty string is split on dots in doInBackground; splitting "" gives a
                // one-element array, never null, so the request properties are always added.
                String[] parame = new String[]{""};

                // Without a network only a toast is shown: no task starts, nothing retries, and
                // the splash screen stays open.
                if (NetUtil.isNetworkAvailable(mContext)){
                    System.out.println("获取用户数据:id="+id+",type="+type);
                    mTask =  new GetUserTask();
                    mTask.execute(parame);

                }else{
                    Toast.makeText(SplashActivity.this, "无网络", Toast.LENGTH_LONG).show();
                }
            }else{
                //跳转至登录界面
                Intent it = new Intent(SplashActivity.this,LoginActivity.class);
                startActivity(it);
            }
        }catch(Exception e){
            System.out.print(e.toString());
            Toast.makeText(mContext, e.toString(), Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * Reads the versionCode of the hard-coded package name; if that package is not found it prints
     * the trace and returns 0.
     */
    public int getVersionCode(Context context)
    {
        int versionCode = 0;
        try {
            //获取软件版本号，对应AndroidManifest.xml下android:versionCode
            versionCode = context.getPackageManager().getPackageInfo("com.lanrivia.track",0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }
    /**
     * Returns an identifier kept in sn.txt under <external storage>/qbhs/cache so it survives
     * reinstalls. The first call creates it with FingerprintUtil and writes it; later calls read
     * the file back. If the write fails the freshly made value is still returned, and if the read
     * fails an empty string is returned. This needs storage permission, which the chain secures
     * before main() runs; the method is called from doInBackground, so the file work stays off the
     * UI thread.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private String GetSN(){
        String sn = "";
        String dirPath = Environment.getExternalStorageDirectory()+"/qbhs/cache";
        File f =new File(dirPath+"/sn.txt");
        if(f.exists() == false)
        {
            sn = FingerprintUtil.createFingerprint(mContext);
            File fdir = new File(dirPath);
            // mkdirs' result is not checked; if the directory cannot be made, the FileOutputStream
            // below throws FileNotFoundException, which is only printed.
            if (!fdir .exists()){
                fdir .mkdirs();
            }
            //写入文件
            f =new File(dirPath+"/sn.txt");
            FileOutputStream fos;
            try {
                fos = new FileOutputStream(f);
                // Written with the default charset and read back below with the default charset,
                // so the stored text matches the generated one.
                fos.write(sn.getBytes());
                fos.flush();
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        else
        {
            //读取文件
            try {
                FileInputStream inStream = new FileInputStream(f);
                // Reads in 1024-byte chunks and appends each decoded chunk, so a short identifier
                // is read in a single pass.
                byte[] buffer = new byte[1024];
                int length = -1;
                StringBuilder sb = new StringBuilder();
                while((length = inStream.read(buffer))!=-1){
                    sb.append(new String(buffer,0,length));
                }
                inStream.close();
                sn = sb.toString();
            } catch (FileNotFoundException e) {

                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sn;
    }
    /**
     * Dispatches by request code. Nearly every granting branch calls checkPermission, which
     * re-runs the whole chain rather than continuing from the gate that was just answered. Request
     * codes with no case fall to default and stop the chain.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An interrupted request brings empty arrays and counts as cancelled.
        if (grantResults.length == 0) {
            return;
        }
        switch (requestCode) {
            case REQUEST_STORAGE_STATE://存储空间权限回调
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//判断当前系统api是否不低于23，是则动态申请权限
                    // The variable first holds whether the permission was granted, and is then
                    // reused for the rationale result.
                    boolean showRequestPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;

                    if (!showRequestPermission)
                    {
                        // After a denial, a false rationale means the system will not show its
                        // prompt again, so the user is sent to app settings. A true rationale
                        // calls checkPermission, which shows the storage dialog again.
                        showRequestPermission = shouldShowRequestPermissionRationale(permissions[0]);
                        if(!showRequestPermission){
                            System.out.println("重新调用存储权限");
                            showDialogTipUserGoToAppStorageSettting();
                        }else{
                            System.out.println("存储权限已获取，发起检查权限");
                            checkPermission();
                        }
                    }
                    else
                    {
                        System.out.println("存储权限已获取，发起检查权限1");
                        checkPermission();
                    }
                } else {
                    System.out.println("存储权限已获取，发起检查权限2");
                    checkPermission();
                }
                break;
            case REQUEST_READ_PHONE_STATE://当获取手机状态权限回调
                // A denial or empty result here leaves the chain stopped with no dialog; only a
                // grant continues.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    //当获取手机状态权限时调用
                    final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {     //判断当前系统api是否不低于23，是则动态申请权限

                        // Re-checks the permission just reported as granted; if it is still
                        // missing, the explanatory dialog asks again.
                        boolean showRequestPermission=ContextCompat.checkSelfPermission(this,permissions[0]) != PackageManager.PERMISSION_GRANTED;
                        if(showRequestPermission){
                            //重新申请手机状态权限
                            System.out.println("重新调用手机状态权限");
                            showDialogPhoneStateRequestPermission();
                        }else{
                            System.out.println("手机状态权限已获取，发起检查权限");
                            checkPermission();
                        }
                    } else {
                        System.out.println("手机状态权限已获取，发起检查权限1");
                        checkPermission();
                    }
                }
                break;

            case REQUEST_LOCATION_STATE://当获取位置信息权限回调
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//判断当前系统api是否不低于23，是则动态申请权限
                    // Same pattern as the storage case: a grant or a true rationale re-runs the
                    // chain, and a false rationale points to settings.
                    boolean showRequestPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;

                    if (!showRequestPermission)
                    {
                        // Reads the rationale for the field's fine-location entry instead of
                        // permissions[0]; both name the permission that dialog requested.
                        showRequestPermission = shouldShowRequestPermissionRationale(permissionsLocationState[0]);
                        if(!showRequestPermission){
                            System.out.println("重新调用位置权限");
                            showDialogTipUserGoToAppLocationSettting();
                        }else{
                            System.out.println("位置权限已获取，发起检查权限");
                            checkPermission();
                        }
                    }
                    else
                    {
                        System.out.println("位置权限已获取，发起检查权限1");
                        checkPermission();
                    }
                } else {
                    System.out.println("位置权限已获取，发起检查权限2");
                    checkPermission();
                }
                break;

            // The request of showContacts: once all are granted the chain goes on, even if the
            // location-services dialog shown with it is cancelled.
            case BAIDU_READ_PHONE_STATE:
                // Combines every result; for example, [GRANTED, DENIED, GRANTED] yields false, and
                // the chain stops without any new prompt.
                boolean granted = true;
                for (int result : grantResults) {
                    granted &= result == PackageManager.PERMISSION_GRANTED;
                }
                if (granted) {
                    checkPermission();
                }
                break;

            default:
                break;
        }
    }
    /**
     * 跳转到应用的通知权限设置页面
     */
    private void goToAppNotificationSetting() {
        Intent intent = new Intent();
        intent.setAction("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        startActivityForResult(intent,RETURN_NOTIFICATION_STATE);
    }
    /**
     * 提示用户去应用设置界面手动开启通知权限
     */
    private void showNotificationDialogTipUserGoToAppSettting() {
        EasyDialog dialog = EasyDialog.builder(this)
                .setTitle("通知权限不可用")
                .setMessage("请在-应用设置-权限-中，允许本软件使用通知权限")
                .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        goToAppNotificationSetting();
                    }
                }).setNegativeButton("取消", null)
                .build();
        // Not cancelable, so back or an outside tap cannot dismiss it. Cancel closes it with no
        // action, which leaves the chain stopped until the activity is created again.
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), TAG);
    }
    /**
     *提示对话框，提示用户开启存储空间权限
     */
    public void showDialogStoragePermissionDialog(){
        EasyDialog dialog = EasyDialog.builder(this)
                .setTitle("存储权限")
                .setMessage("本软件需要获取存储空间；"+"\n" +
                        "否则，您将无法正常使用本软件")
                .setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        //直接调用存储空间权限
                        ActivityCompat.requestPermissions(SplashActivity.this,permissionsStorage,REQUEST_STORAGE_STATE);
                    }
                })
                .setNegativeButton("取消", null)
                .build();
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), TAG);
    }
    /**
     *提示对话框，提示用户开启位置权限
     */
    public void showDialogLocationPermissionDialog(){
        EasyDialog dialog = EasyDialog.builder(this)
                .setTitle("位置权限")
                .setMessage("本软件需要获取位置；"+"\n" +
                        "否则，您将无法正常使用本软件")
                .setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        //直接调用位置权限
                        ActivityCompat.requestPermissions(SplashActivity.this,permissionsLocationState,REQUEST_LOCATION_STATE);
                    }
                })
                .setNegativeButton("取消", null)
                .build();
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), TAG);
    }
    /**
     *提示对话框，提示用户开启手机状态权限
     */
    private void showDialogPhoneStateRequestPermission(){
        EasyDialog dialog = EasyDialog.builder(this)
                .setTitle("手机状态权限")
                .setMessage("本软件需要获取读取手机状态；"+"\n" +
                        "否则，您将无法正常使用本软件")
                .setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        //直接调用手机读取状态权限
                        ActivityCompat.requestPermissions(SplashActivity.this,permissionsPhoneState,321);
                    }
                })
                .setNegativeButton("取消", null)
                .build();
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), TAG);
    }
    /**
     * 跳转到应用的存储权限设置页面
     */
    private void goToAppStorageSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent,RETURN_STORAGE_STATE);
    }
    /**
     * 提示用户去应用设置界面手动开启存储权限
     */
    private void showDialogTipUserGoToAppStorageSettting() {
        EasyDialog dialog = EasyDialog.builder(this)
                .setTitle("存储权限不可用")
                .setMessage("请在-应用设置-权限-中，允许本软件使用存储权限")
                .setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        goToAppStorageSetting();
                    }
                }).setNegativeButton("取消", null)
                .build();
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), TAG);
    }

    /**
     * 跳转到位置服务设置页面
     */
    private void goToAppLocationSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent,RETURN_LOCATION_STATE);
    }
    /**
     * 提示用户去应用设置界面手动开启位置权限
     */
    private void showDialogTipUserGoToAppLocationSettting() {
        EasyDialog dialog = EasyDialog.builder(this)
                .setTitle("位置权限不可用")
                .setMessage("请在-应用设置-权限-中，允许本软件使用位置权限")
                .setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        goToAppLocationSetting();
                    }
                }).setNegativeButton("取消", null)
                .build();
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), TAG);
    }
    /**
     * 判断系统定位服务是否开启
     */
    private boolean isLocationEnabled() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                return Settings.Secure.getInt(this.getContentResolver(), Settings.Secure.LOCATION_MODE) != Settings.Secure.LOCATION_MODE_OFF;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            String locationProviders = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }
    /**
     * 跳转到系统定位服务设置页面
     */
    private void setLocationService() {
        Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        this.startActivityForResult(locationIntent, REQUEST_CODE_LOCATION_SETTINGS);
    }
    /**
     *提示对话框，提示用户开启位置服务
     */
    private void showLocationSettting(){
        EasyDialog dialog = EasyDialog.builder(this)
                .setTitle("定位服务不可用")
                .setMessage("本软件需要启动定位服务，否则您将无法使用签到功能")
                .setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        setLocationService();
                    }
                })
                .setNegativeButton("取消", null)
                .build();
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), TAG);
    }

    /**
     * Assigned on each call to isLocationEnable.
     */
    private LocationManager lm;//定位服务

    /**
     * 判断是gps定位是否开启和网络定位是否开启
     */
    private boolean isLocationEnable(Context context) {
        boolean isOpenGps;
        lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        isOpenGps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // 获取位置管理服务
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);//网络定位开启
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);//GPS定位开启
        return network && gps;
    }

    /**
     * Secure-settings key whose value lists enabled notification listeners as flattened component
     * names separated by colons.
     */
    private static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";

    /**
     * Splits the setting on ':' and unflattens each entry. Entries that fail to parse give null
     * and are skipped. The method returns true as soon as one entry's package equals this app's
     * package; for example, "a.b/.L:com.lanrivia.track/.S" matches on its second entry. An empty
     * or missing setting returns false.
     */
    private boolean isNotificationEnabled() {
        String pkgName = getPackageName();
        final String flat = Settings.Secure.getString(getContentResolver(), ENABLED_NOTIFICATION_LISTENERS);
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 打开设置界面后返回时回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_CODE_LOCATION_SETTINGS){
            // Both branches call checkPermission, so the chain re-evaluates every gate whatever
            // the provider state is.
            if(isLocationEnable(this)){
                checkPermission();
            }else{
                checkPermission();
            }
        }
        else if(requestCode == RETURN_TONGZHI_STATE || requestCode == RETURN_STORAGE_STATE || requestCode == RETURN_LOCATION_STATE)
        {
            checkPermission();
        }
        else if(requestCode == RETURN_NOTIFICATION_STATE)
        {
            if(isNotificationEnabled())
            {
                checkPermission();
            }

        }
    }
    /**
     * Takes one String argument and returns the raw SOAP response text, or null on failure. Fields
     * of the outer activity carry the inputs in and the parsed user out, and navigation happens in
     * onPostExecute on the UI thread.
     */
    private class GetUserTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            //打开进度框
            LoadDialog.show(mContext);
        }
        /**
         * 后台任务执行：向服务器请求用户数据
         */
        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        protected String doInBackground(String... params) {
            // Every property value comes from activity fields that main() filled before execute();
            // GetSN() does its file I/O on this worker thread.
            SoapObject request = new SoapObject("http://tempuri.org/", "GetSingleUserNew3");
            // params[0] is "" in practice, and split always returns an array, so this check always
            // passes.
            String[] parameterList = params[0].split("\\.");
            if(parameterList != null)
            {
                request.addProperty("id",String.valueOf(id));
                request.addProperty("type", String.valueOf(type));
                request.addProperty("phoneinfo", phoneInfo);
                request.addProperty("imeiold", imeis+GetSN());
                request.addProperty("versionname", VersionName);
            }

            // Builds a SOAP 1.1 envelope with ksoap2's .NET-style encoding enabled.
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.bodyOut = request;
            envelope.dotNet = true;
            // Data.getUrl() serves as both the endpoint and the SOAPAction.
            HttpTransportSE ht = new HttpTransportSE(Data.getUrl());
            try {
                ht.call(Data.getUrl(), envelope);
                // Any exception or null response falls through to return null, which onPostExecute
                // reports as a data error.
                if(envelope.getResponse()!=null){
                    return envelope.getResponse().toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println(e.getMessage());
            }
            return null;
        }
        @Override
        protected void onProgressUpdate(Integer... progresses) {}
        /**
         * 处理服务器返回的用户数据，保存后跳转到对应的主界面
         */
        @Override
        protected void onPostExecute(String result) {
            // The progress dialog is dismissed before any branch, so it closes on both success and
            // failure.
            LoadDialog.dismiss(mContext);
            // A null or empty result means the call failed or the reply was empty; only a tip is
            // shown, with no retry.
            if(result == null||result.equals("")||result.length()==0)
            {
                CommonUtil.showTips(mContext,"数据异常");
            }
            else
            {
                System.out.println(result);
                List<Person> mListPerson =new ArrayList<Person>();
                Person person = new Person();
                JSONTokener jParser = new JSONTokener(result);
                try
                {
                    // Every key read below is required: a missing key makes getInt or getString
                    // throw JSONException, which skips the rest of the parse and any navigation,
                    // even when "result" is nonzero.
                    JSONObject personJson = (JSONObject) jParser.nextValue();
                    Integer returnResult = personJson.getInt("result");
                    version = personJson.getInt("v");
                    String msg  = personJson.getString("message");

                    person.id = personJson.getInt("id");
                    person.name = personJson.getString("name");
                    person.channelId = personJson.getString("channelid");
                    // A JSON null read through getString comes back as the text "null", so it is
                    // normalised to an empty string. guanlidanwei and casetype are not normalised
                    // this way.
                    if(person.channelId.equals("null"))
                    {
                        person.channelId = "";
                    }

                    person.idcard = personJson.getString("idcard");
                    person.type = personJson.getInt("type");
                    person.idlist = personJson.getString("idlist");
                    if(person.idlist.equals("null"))
                    {
                        person.idlist = "";
                    }
                    person.namelist = personJson.getString("namelist");
                    if(person.namelist.equals("null"))
                    {
                        person.namelist = "";
                    }
                    person.channellist = personJson.getString("channellist");
                    if(person.channellist.equals("null"))
                    {
                        person.channellist = "";
                    }
                    person.minjingzx = personJson.getString("minjingzx");
                    if(person.minjingzx.equals("null"))
                    {
                        person.minjingzx = "";
                    }
                    person.minjingba1 = personJson.getString("minjingba1");
                    if(person.minjingba1.equals("null"))
                    {
                        person.minjingba1 = "";
                    }
                    person.minjingba2 = personJson.getString("minjingba2");
                    if(person.minjingba2.equals("null"))
                    {
                        person.minjingba2 = "";
                    }
                    person.locspacing = personJson.getInt("locspacing");
                    person.xx = personJson.getInt("xx");
                    person.guanlidanwei = personJson.getString("guanlidanwei");
                    person.casetype = personJson.getString("casetype");
                    person.qdlist = personJson.getString("qdlist");
                    if(person.qdlist.equals("null"))
                    {
                        person.qdlist = "";
                    }
                    // facemodel is only written to preferences; it is not kept on the Person.
                    int facemodel  = personJson.getInt("facemodel");
                    // The "user" preferences are overwritten before "result" is checked, so a
                    // reply with a nonzero result still replaces the stored values.
                    SharedPreferencesUtils.putInt("user","id",person.id);
                    SharedPreferencesUtils.putInt("user","type",person.type);
                    SharedPreferencesUtils.putInt("user","locspacing",person.locspacing);
                    SharedPreferencesUtils.putInt("user","xx",person.xx);
                    SharedPreferencesUtils.putString("user","name",person.name);
                    SharedPreferencesUtils.putString("user","idcard",person.idcard);
                    SharedPreferencesUtils.putString("user","idlist",person.idlist);
                    SharedPreferencesUtils.putString("user","namelist",person.namelist);
                    SharedPreferencesUtils.putString("user","channellist",person.channellist);
                    SharedPreferencesUtils.putString("user","minjingzx",person.minjingzx);
                    SharedPreferencesUtils.putString("user","minjingba1",person.minjingba1);
                    SharedPreferencesUtils.putString("user","minjingba2",person.minjingba2);
                    SharedPreferencesUtils.putString("user","guanlidanwei",person.guanlidanwei);
                    SharedPreferencesUtils.putString("user","casetype",person.casetype);
                    SharedPreferencesUtils.putString("user","qdlist",person.qdlist);
                    SharedPreferencesUtils.putInt("user","facemodel",facemodel);
                    // Stores imeis, which is empty, rather than the identifier that was sent as
                    // imeiold.
                    person.imei = imeis;
                    // Records the local time of this sync on the Person in a year-month-day,
                    // hour:minute:second pattern.
                    SimpleDateFormat formatter = new SimpleDateFormat ("yyyy年MM月dd日 HH:mm:ss");
                    Date curDate =   new Date(System.currentTimeMillis());//获取当前时间
                    person.latest = formatter.format(curDate);
                    // PullBuildXMLService.XmlFileCreator takes a list, so the single parsed person
                    // is wrapped in one.
                    mListPerson.add(person);
                    // A result of 0 means success; any other value shows the server's message and
                    // leaves the user on the splash screen.
                    if(returnResult.equals(0))
                    {
                        try
                        {
                            // The static fields on RygkApplication are set before navigation so
                            // that the next screen can read the signed-in user.
                            RygkApplication.id = person.id;
                            RygkApplication.type = person.type;
                            RygkApplication.person = person;
                            PullBuildXMLService.XmlFileCreator(mListPerson);
                            UpdateManager manager = new UpdateManager(mContext,version);
                            RygkApplication.v = version;
                            Intent intent = new Intent();
                            intent.putExtra("idcard", String.valueOf(person.idcard));
                            intent.putExtra("name", String.valueOf(person.name));
                            // Routes by user type: 1 goes to XianyirenActivity, 2 to
                            // BaozhengrenActivity, 3 and 4 to MinjingActivity, and 5 to
                            // ShequActivity. Any other type leaves the intent without a target
                            // class.
                            switch (person.type)
                            {
                                case 1:
                                    intent.setClass(SplashActivity.this, XianyirenActivity.class);
                                    break;
                                case 2:
                                    intent.setClass(SplashActivity.this, BaozhengrenActivity.class);
                                    break;
                                case 3:
                                    intent.setClass(SplashActivity.this, MinjingActivity.class);
                                    break;
                                case 4:
                                    intent.setClass(SplashActivity.this, MinjingActivity.class);
                                    break;
                                case 5:
                                    intent.setClass(SplashActivity.this, ShequActivity.class);
                                    break;
                            }
                            startActivity(intent);

                            // Called with the id and type as strings after the next screen has
                            // been started.
                            OnezAPI.Login(person.id+"", String.valueOf(person.type));

                            // The transition is overridden right after startActivity, which is
                            // when Android applies it.
                            SplashActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.keep);

                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        Toast.makeText(SplashActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                }catch (JSONException e)
                {
                    e.printStackTrace();
                    CommonUtil.showTips(mContext,"数据异常");
                }
            }
        }
        @Override
        protected void onCancelled() {}
    }
}
