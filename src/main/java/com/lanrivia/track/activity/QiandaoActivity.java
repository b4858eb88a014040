/*
 * Runs a location-stamped check-in with face capture for the stored user, and lists that user's
 * past check-ins. onCreate reads the face mode from preferences and starts one Baidu location fix.
 * The fix's callback fills the shared location fields, and GetQianDaoTask loads the list. The
 * submit button requires camera permission and a fix, then asks the HasAvatar service whether to
 * enrol first. After that it launches FaceLivenessActivity or the camera library. onActivityResult
 * uploads the returned image as multipart data; a reply of "0" reruns GetQianDaoTask with add flag
 * 1, which sends the location fields and the upload's random name, then redraws the list.
 */
package com.lanrivia.track.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.idl.face.Config;
import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.utils.BitmapUtils;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;
import com.lanrivia.track.R;
import com.lanrivia.track.RygkApplication;
import com.lanrivia.track.dialog.LoadDialog;
import com.lanrivia.track.model.Data;
import com.lanrivia.track.model.FaceModel;
import com.lanrivia.track.model.Person;
import com.lanrivia.track.model.QiandaoInfo;
import com.lanrivia.track.model.UserService;
import com.lanrivia.track.utils.CommonUtil;
import com.lanrivia.track.utils.LogUtils;
import com.lanrivia.track.utils.SnackbarUtils;
import com.google.gson.Gson;
import com.maning.cameralibrary.utils.CameraUtil;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import kale.ui.view.dialog.EasyDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * The layout comes from getContentViewId. Each network call runs in an AsyncTask whose
 * onPostExecute touches views, and these tasks read and write the activity's fields directly
 * instead of taking them as parameters.
 */
public class QiandaoActivity extends BaseActivity {
    /**
     * Holds the runtime class name with a "class " prefix; it serves as the fragment tag for each
     * EasyDialog.
     */
    private final String TAG = getClass().toString();
    private QiandaoAdapter qdAdapter = null;
    private ListView mListView;
    /**
     * Replaced with a fresh list by GetQianDaoTask on every non-empty reply; the adapter is then
     * built on that new list.
     */
    List<QiandaoInfo> itemInfos = null;
    /**
     * User id copied from the stored Person; it stays null when no user exists, and CheckLiveness
     * calls id.toString(), so the face paths assume a stored user.
     */
    private Integer id = null;
    private String name = null;
    private String idcard = null;
    private GetQianDaoTask mTask;
    /**
     * Counts accepted location fixes; being static, the count survives across instances of this
     * activity for the life of the process.
     */
    private static int LOCATION_COUTNS = 0;
    /**
     * Set to true by CheckLiveness through needDeleteCache right after the liveness request is
     * dispatched.
     */
    private boolean isNeedDeleteCache = true;
    protected Camera mCameraDevice = null;
    private Camera camera;
    /**
     * Read from the "user" preferences under "facemodel" with default 0; 1 selects
     * FaceLivenessActivity, any other value selects the camera library with request code 100.
     */
    int facemodel;
    private long mScanBeginTime = 0;
    private long mScanEndTime = 0;
    private long mSpecPreviewTime = 0;
    View snackBarRootView;
    int numberOfFaceDetected;
    private int orientionOfCamera;
    CoordinatorLayout container;
    Button qiandao_submit;
    PopupWindow popupWindow;
    private LocationClient locationClient = null;
    /**
     * 0 for the list load from onCreate, 1 for the load that follows a successful upload;
     * GetQianDaoTask shows its success tip only when this is 1.
     */
    int loadType;
    /**
     * onActivityResult branches on 211, REQUEST_CODE_OP (0x1f, 31), REQUEST_CODE_REG_OLD (0x33,
     * 51) and the literal 100 used with CameraUtil; SELECT_PIC_BY_TACK_PHOTO and
     * REQUEST_CODE_IMAGE_CAMERA share the value 11.
     */
    public static final int SELECT_PIC_BY_TACK_PHOTO = 11;
    public static final int TO_SELECT_PHOTO = 3;
    protected static final int TO_UPLOAD_FILE = 1;
    protected static final int UPLOAD_FILE_DONE = 2;
    private static final int UPLOAD_INIT_PROCESS = 4;
    private static final int UPLOAD_IN_PROCESS = 5;
    private final static int REQUEST_CODE_IMAGE_OP = 0x15;
    private final static int REQUEST_CODE_OP = 0x1f;
    private final static int REQUEST_CODE_REG = 0x29;
    private final static int REQUEST_CODE_REG_OLD = 0x33;
    private final static int REQUEST_CODE_IMAGE_CAMERA = 11;
    private final static int REQUEST_CODE_LOCATION_SETTINGS = 211;
    private LivenessFaceTask livenessTask;
    private DetectFaceTask detectFaceTask;
    TestLivenessSingleTask taskTest;
    private String picPath = null;
    private SnackbarUtils instance = null;
    private LocationManager lm;
    private File dir;
    Map<String, String> fileParams;
    Map<String, File> files;
    String fileResult;
    String regPath;
    /**
     * Suffix made by getRandomFileName inside uploadDetecterFile. GetQianDaoTask sends it as
     * "random", so the check-in after an upload carries the uploaded file's suffix; the load from
     * onCreate sends the current value, null on a fresh instance.
     */
    String random;
    private ImageView imageView;
    private Button selectButton;
    private Button uploadButton;
    private TextView uploadImageResult;
    private ProgressBar progressBar;
    private ProgressDialog progressDialog;
    private SurfaceView surfaceview;
    protected File photoFile;
    private Uri photoUri;
    private String httpUrl = "https://uploads.example/UploadImage.ashx";
    /**
     * Created on the main thread during construction, so handleMessage runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Closes any loading dialog before logging fileResult.
            LoadDialog.dismiss(mContext);
            Log.e("result", fileResult);
        }
    };
    /**
     * 相机权限
     */
    private String[] permissionsCamera = {Manifest.permission.CAMERA};
    /**
     * The dialog cannot be cancelled by tapping outside it; only its positive button asks for the
     * permission. The click handler that showed it has already returned, so after granting the
     * user must tap submit again.
     */
    public void showDialogCameraPermissionDialog() {
        final EasyDialog dialog = EasyDialog.builder(this)
                .setTitle("相机权限不可用")
                .setMessage("本软件需要获取相机权限；\n否则，您将无法正常使用本软件")
                .setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        startRequestCameraPermission();
                    }
                })
                .setNegativeButton("取消", null).build();
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), TAG);
    }
    //请求权限
    private void startRequestCameraPermission() {
        // The outcome arrives under REQUEST_CAMERA (121) in the permission-result callback, not in
        // onActivityResult.
        ActivityCompat.requestPermissions(this, permissionsCamera, REQUEST_CAMERA);
    }
    private Context mContext;
    /**
     * Location snapshot written by the listener registered in initLocation and read by
     * GetQianDaoTask; latitude stays 0.0 until the first accepted fix, which the checks in
     * showLocationMsg and addQiandaoNew rely on.
     */
    double latitude;
    double lontitude;
    boolean isGetLocation;
    float radius;
    Integer locType;
    String locTypeName;
    String addr;
    String CountryCode;
    String Country;
    String citycode;
    String city;
    String District;
    String Street;
    /**
     * Joined POI names; inside the listener the declaration "Poi poi" still resolves to the Baidu
     * Poi type, since a type position never looks up fields.
     */
    String Poi;
    String locationdescribe;
    /**
     * Status text chosen from the fix type; the name matches the imported android.os.Message, but
     * Java keeps field and type names apart, so the handler's parameter type still resolves to the
     * class.
     */
    String Message;
    Integer UserIndoorState;
    protected String photo_path;
    /**
     * Base64 JPEG of the last captured face; reset to empty in onCreate and filled only in the
     * request-code-100 branch of onActivityResult, then read by the liveness and match requests.
     */
    String base64Code;
    private Uri mPath;
    private final static int REQUEST_CAMERA = 121;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOptionsButtonInVisible();
        setTitle(R.string.qd_title);
        mListView = (ListView) findViewById(android.R.id.list);
        itemInfos = new ArrayList<QiandaoInfo>();
        mContext = this;
        SharedPreferences mySharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        facemodel = mySharedPreferences.getInt("facemodel", 0);
        // Must exist before initLocation runs, because its background task configures and starts
        // this client; onDestroy stops it.
        locationClient = new LocationClient(getApplicationContext());
        isGetLocation = false;

        // Either opens the settings dialog or starts one fix in the background; the fix lands
        // later, so the location fields are usually still empty when the list load below is sent.
        initLocation();



        // Without a stored user, the submit button gets no listener and no list is loaded.
        if(UserService.existsUser()) {
            try{
                Person person=UserService.getUser();
                id=person.id;
                name=person.name;
                idcard=person.idcard;


                showLocationMsg();


                loadType=0;
                mTask = new GetQianDaoTask();
                // Two comma-separated parts, id and add flag; for id 42 this is "42,0", while the
                // upload path later sends "42,1".
                final String params = id +","+ "0";
                mTask.execute(params);
            }catch (Exception ex){
                try{
                    ex.printStackTrace();
                }catch (Exception ex2){
                    ex2.printStackTrace();
                }
            }
        }
        base64Code="";
        // The face SDK is initialized with the license from Config and configured here;
        // setFaceConfig runs again before each liveness launch.
        initLib();
    }
    /**
     * Reads the SDK's current FaceConfig, overwrites its liveness actions and quality limits, and
     * stores it back. The action list and random flag come from RygkApplication statics, so
     * re-running this picks up any change to them before FaceLivenessActivity starts.
     */
    private void setFaceConfig() {
        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();
        //设置活体动作，通过设置list LivenessTypeEunm.Eye, LivenessTypeEunm.Mouth,
        // LivenessTypeEunm.HeadUp, LivenessTypeEunm.HeadDown, LivenessTypeEunm.HeadLeft,
        // LivenessTypeEunm.HeadRight
        config.setLivenessTypeList(RygkApplication.livenessList);
        // 设置动作活体是否随机
        config.setLivenessRandom(RygkApplication.isLivenessRandom);
        config.setBlurnessValue(0.5f);
        config.setBrightnessValue(40f);
        config.setCropFaceValue(400);
        config.setHeadPitchValue(10);
        config.setHeadRollValue(10);
        config.setHeadYawValue(10);
        config.setMinFaceSize(200);
        config.setNotFaceValue(0.6f);
        config.setOcclusionValue(0.5f);
        config.setCheckFaceQuality(true);
        config.setFaceDecodeNumberOfThreads(2);
        FaceSDKManager.getInstance().setFaceConfig(config);
    }

    /**
     * initialize must run before setFaceConfig, which reads the config from the same singleton.
     */
    private void initLib() {
        FaceSDKManager.getInstance().initialize(this, Config.licenseID, Config.licenseFileName);
        setFaceConfig();
    }
    /**
     * Wires the submit button: camera permission is checked first, then latitude must exceed 10.0.
     */
    private void showLocationMsg(){
        qiandao_submit=(Button) findViewById(R.id.qiandao_submit);
        qiandao_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int permissionCamera = ContextCompat.checkSelfPermission(QiandaoActivity.this, permissionsCamera[0]);
                if (permissionCamera != PackageManager.PERMISSION_GRANTED) {
                    showDialogCameraPermissionDialog();
                    return;
                }

                // The listener stores fixes with latitude above 1, so a stored fix at latitude 5.0
                // still gets the waiting tip here.
                if(latitude>10.0){
                    addQiandaoNew();
                }else {
                    CommonUtil.showTips(mContext, "定位异常或者位置服务启动中，请稍后再试");
                }


            }
        });

    }
    /**
     * From API 19, any location mode other than off counts as enabled, and a missing setting
     * counts as off. Below 19, a non-empty list of allowed providers counts as enabled.
     * initLocation uses this looser test.
     */
    private boolean isLocationEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //API 19及以上，读取系统定位模式
            try {
                int locationMode = Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE);
                return locationMode != Settings.Secure.LOCATION_MODE_OFF;
            }catch (Settings.SettingNotFoundException e){
                e.printStackTrace();
                return false;
            }
        }else{
            //API 19以下，读取允许的定位提供者
            String locationProviders = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }
    /**
     * Stricter test used after the settings screen returns. Turning on GPS alone is reported as
     * off here, even though isLocationEnabled would pass.
     */
    private boolean isLocationEnable(Context context) {

        // 首先解读一下, Context.getSystemService 这个方法,
        // 返回一个系统级服务的句柄,取决于参数name的值.
        // 比如 Context.LAYOUT_INFLATER_SERVICE 返回的是 LayoutInflater,
        // 而 Context.LOCATION_SERVICE 返回 LocationManager,它是用来管理定位的.
        String str = Context.LOCATION_SERVICE;

        lm = (LocationManager) context
                .getSystemService(str);

        // 返回一个布尔数,表示给定名字的定位提供者是否可用.
        // 这里是GPS卫星定位
        boolean gpsIsEnable = lm
                .isProviderEnabled(LocationManager.GPS_PROVIDER);

        lm = (LocationManager) context
                .getSystemService(str);

        // 返回一个布尔数,表示给定名字的定位提供者是否可用.
        // 这里是基站和WIFI定位
        boolean networkIsEnable = lm
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);


        // True only when both the GPS and the network provider are enabled.
        if (!networkIsEnable || !gpsIsEnable) {
            return false;
        } else {
            return true;
        }
    }
    /**
     * Asks the HasAvatar SOAP method about the user, then routes to face capture. A JSON reply
     * with result 0 goes straight to capture; any other value first shows a one-time enrolment
     * dialog. Guarded by latitude > 0.0, a looser bound than the caller's.
     */
    private void addQiandaoNew(){
        if(!(latitude>0.0)){
            CommonUtil.showTips(mContext, "定位异常或者位置服务启动中，请稍后再试");
        }else {


            class mAsyncTask extends AsyncTask<String, Integer, String> {
                @Override
                protected void onPreExecute() {}
                @Override
                protected String doInBackground(String... params) {

                    // The id sent comes from the activity field; the string passed to execute is
                    // only split.
                    SoapObject request = new SoapObject("http://tempuri.org/", "HasAvatar");
                    String paramStr=params[0];
                    String[] paramArr = paramStr.split("\\.");
                    if(paramArr!=null){
                        request.addProperty("id", String.valueOf(id));
                    }
                    // SOAP 1.1 envelope in ksoap2's .NET mode; Data.getUrl() serves as both the
                    // endpoint and the SOAPAction.
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    envelope.bodyOut = request;
                    envelope.dotNet = true;
                    HttpTransportSE ht = new HttpTransportSE(Data.getUrl());
                    try {
                        ht.call(Data.getUrl(), envelope);
                        if (envelope.getResponse() != null) {
                            return envelope.getResponse().toString();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        System.out.println(e.getMessage());
                    }
                    // Null covers transport errors, SOAP faults and an empty response;
                    // onPostExecute treats it like an empty string and shows the data error tip.
                    return null;
                }
                @Override
                protected void onPostExecute(String result) {
                    if (result == null || result.equals("") || result.length()==0) {
                        CommonUtil.showTips(mContext, "数据异常");
                    } else {
                        JSONTokener jsonParser = new JSONTokener(result);
                        try {
                            JSONObject jsonPerson = (JSONObject) jsonParser.nextValue();

                            // getInt throws JSONException when "result" is missing or not numeric;
                            // the catch prints it and nothing further happens.
                            Integer resultValue = jsonPerson.getInt("result");
                            if(resultValue==0){
                                // facemodel 1 runs liveness detection in "detect" mode; otherwise
                                // the camera library returns under request code 100.
                                if(facemodel==1){
                                    startDetector();
                                }else {

                                    CameraUtil.getInstance().startCamera(QiandaoActivity.this, 100);
                                }
                            }else{

                                // Enrolment dialog that tapping outside cannot dismiss; its cancel
                                // button does nothing further. The positive button registers with
                                // code "regist" under REQUEST_CODE_REG_OLD, whose result is
                                // handled like detection.
                                final EasyDialog dialog = EasyDialog.builder(mContext)
                                        .setTitle("签到")
                                        .setMessage("您是首次使用本功能；\n本次识别的人脸将作为基础数据录入\n今后签到将参考本次人脸数据\n下次不再提示")
                                        .setPositiveButton("签到", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                if(facemodel==1) {
                                                    setFaceConfig();
                                                    Intent intent = new Intent(QiandaoActivity.this, FaceLivenessActivity.class);
                                                    intent.putExtra("id", String.valueOf(id));
                                                    intent.putExtra("name", name);
                                                    intent.putExtra("idcard", idcard);
                                                    intent.putExtra("code", "regist");
                                                    startActivityForResult(intent, REQUEST_CODE_REG_OLD);
                                                }else{
                                                    CameraUtil.getInstance().startCamera(QiandaoActivity.this, 100);
                                                }
                                            }
                                        })
                                        .setNegativeButton("取消", null)
                                        .build();
                                dialog.setCancelable(false);
                                dialog.show(getSupportFragmentManager(), TAG);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            mAsyncTask task = new mAsyncTask();
            String params = String.valueOf(id);
            task.execute(params);
        }
    }
    /**
     * Re-applies the face config, then starts liveness; the result comes back under
     * REQUEST_CODE_OP with extras imagePath, state and message.
     */
    private void startDetector(){
        setFaceConfig();
        Intent intent = new Intent(mContext, FaceLivenessActivity.class);
        intent.putExtra("id", String.valueOf(id));
        intent.putExtra("name", name);
        intent.putExtra("idcard", idcard);
        intent.putExtra("code", "detect");
        startActivityForResult(intent, REQUEST_CODE_OP);
    }
    /**
     * If this is cancelled, no fix is requested, latitude stays 0.0 and the submit button keeps
     * showing its waiting tip.
     */
    private void showLocationSettting(){

        final EasyDialog dialog = EasyDialog.builder(this)
                .setTitle("定位服务不可用")
                .setMessage("本软件需要启动定位服务，否则您将无法使用签到功能")
                .setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        setLocationService();
                    }
                })
                .setNegativeButton("取消", null).build();
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), TAG);

    }
    /**
     * Returns under REQUEST_CODE_LOCATION_SETTINGS, where onActivityResult rechecks both providers
     * and restarts location.
     */
    private void setLocationService(){
        Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(locationIntent,REQUEST_CODE_LOCATION_SETTINGS);
    }
    /**
     * Dispatches on request code only; resultCode is logged in one branch but never tested, so a
     * cancelled screen is recognised solely by missing data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Calling initLocation again registers one more listener on the same client; each
        // registered listener writes the same fields.
        if (requestCode == REQUEST_CODE_LOCATION_SETTINGS ) {
            boolean islocationEnable = isLocationEnable(this);
            if(islocationEnable){
                initLocation();
            }else{
                CommonUtil.showTips(mContext, "没有打开定位服务，您将无法使用签到功能");
            }
        }else if (requestCode == REQUEST_CODE_OP) {
            Log.i(TAG,"RESULT ="+resultCode );
            if (data != null) {
                Bundle bundle = data.getExtras();
                String imagePath = bundle.getString("imagePath");
                String state = bundle.getString("state");
                String message = bundle.getString("message");
                // Only state "OK" uploads the image; any other state shows the message from the
                // liveness screen. The REQUEST_CODE_REG_OLD branch below behaves the same way.
                if (state.equals("OK")) {
                    File originalBitmapPath = new File(imagePath);
                    uploadDetecterFile(originalBitmapPath, Data.getUrlDetecterAvatarUpload());
                }else{
                    CommonUtil.showTips(mContext, message);
                }

            }
        }else if (requestCode == REQUEST_CODE_REG_OLD) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                String imagePath = bundle.getString("imagePath");
                String state = bundle.getString("state");
                String message = bundle.getString("message");
                if (state.equals("OK")) {
                    File originalBitmapPath = new File(imagePath);
                    uploadDetecterFile(originalBitmapPath, Data.getUrlDetecterAvatarUpload());
                }else{
                    CommonUtil.showTips(mContext, message);
                }
            }
        }
        else if (requestCode == 100 ) {
            // 拍照被取消时没有返回数据
            if (data != null) {
                // The camera library returns the saved photo's path in the "imagePath" extra.
                String imagePath = data.getExtras().getString("imagePath");

                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(imagePath);
                    // The file is decoded here for the base64 copy and read again from disk by the
                    // upload below.
                    Bitmap faceImage = BitmapFactory.decodeStream(fis);
                    fis.close();
                    // JPEG at quality 80, then base64; a null or empty result skips the liveness
                    // call and the upload.
                    String faceBase64 = BitmapUtils.bitmapToJpegBase64(faceImage, 80);
                    if (faceBase64 != null && faceBase64.length() > 0) {
                        // Turns every backslash-slash pair into a plain slash, removing JSON-style
                        // escaping from the encoded text.
                        faceBase64 = faceBase64.replace("\\/", "/");
                        base64Code= faceBase64;
                        // Both calls are asynchronous and start together; the liveness post does
                        // not gate the upload, and the check-in proceeds on the upload's reply
                        // alone.
                        CheckLiveness();
                        uploadDetecterFile(new File(imagePath), Data.getUrlDetecterAvatarUpload());
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }
    /**
     * Posts {id, image} as JSON through doHttpAsync. A failed request shows a tip; a success
     * prints the reply and shows a toast.
     */
    private void CheckLiveness(){
        FaceModel model = new FaceModel();
        Gson gson = new Gson();


        // Throws NullPointerException if no user was loaded in onCreate.
        model.id=id.toString();
        model.image=base64Code;
        String json = gson.toJson(model);
        String url = "https://face-service.example/api/learning/Liveness/";

        HttpInfo info = HttpInfo.Builder()
                .setUrl(url)
                .setRequestType(1)
                .setRequestEncoding("UTF-8")
                .setContentType("application/json")
                .addParamJson(json)
                .build();

        doHttpAsync(info, new Callback() {

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                CommonUtil.showTips(mContext, "提交失败");
            }

            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                String result = info.getRetDetail();
                System.out.println("检测结果:" + result);
                Toast.makeText(QiandaoActivity.this, "提交成功",
                        Toast.LENGTH_SHORT).show();

            }
        });



        // Runs right after dispatch, before any reply arrives.
        needDeleteCache(true);

    }
    private void needDeleteCache(boolean isNeedDeleteCache) {
        this.isNeedDeleteCache = isNeedDeleteCache;
    }
    /**
     * Encodes the bitmap as PNG, a lossless format that ignores the quality argument. Base64
     * DEFAULT flags then wrap the output every 76 characters.
     */
    public String bitmaptoString(Bitmap bitmap) {

        String string = null;
        ByteArrayOutputStream bStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bStream);
        byte[] bytes = bStream.toByteArray();
        string = Base64.encodeToString(bytes, Base64.DEFAULT);
        return string;

    }
    /**
     * Sends the same liveness request as LivenessFaceTask but with an empty id, under a progress
     * dialog that onPostExecute dismisses.
     */
    private void CheckLivenessFaceTask(String msg){
        class mAsyncTask extends AsyncTask<String, Void, String> {
            @Override
            protected void onPreExecute() {
                System.out.println("开始执行");
                LoadDialog.show(mContext, "正在检测活体，请稍候");
            }

            @Override
            protected String doInBackground(String... params) {
                HttpURLConnection http = null;
                InputStream is = null;

                OutputStream os = null;
                ByteArrayOutputStream bos = null;

                //设置http连接属性 防止SocketTimeout
                System.setProperty("http.keepAlive", "false");
                // The keep-alive property set just above is process-wide, so later
                // HttpURLConnection requests anywhere in the app also stop reusing connections.
                try {
                    // 创建URL
                    String srcUrl = "https://face-service.example/api/face/CheckLiveness/";
                    // The cast on the next step needs an https URL; any other scheme would throw,
                    // be caught, and make the task return null.
                    URL url = new URL(srcUrl);
                    // 建立http连接
                    http = (HttpsURLConnection) url.openConnection();

                    //设置连接属性
                    http.setReadTimeout(20 * 1000);//Socket读取超时设置
                    http.setConnectTimeout(20 * 1000);//Socket连接超时设置
                    http.setRequestMethod("POST");// 设置以Post方式提交数据
                    http.setRequestProperty("Content-Type", "application/json");

                    // 设置是否使用缓存
                    http.setDoInput(true);
                    http.setDoOutput(true);
                    http.setUseCaches(false);
                    //建立连接
                    http.connect();

                    com.alibaba.fastjson.JSONObject user = new com.alibaba.fastjson.JSONObject();
                    //传递参数
                    user.put("id", "");
                    user.put("image", base64Code);

                    //这里必须要写toJSONString()方法 因为在传输的过程中需要的是字符串类型 所以需要转成字符串
                    String paramsString = user.toJSONString();

                    //传输的数据类型根据服务器要求更改
                    //根据连接输出流对象，建立输出流写入数据
                    os = http.getOutputStream();
                    os.write(paramsString.getBytes());

                    // Forces the request to be sent and the status read. The status is discarded;
                    // an error status makes getInputStream throw, so the task returns null.
                    http.getResponseCode();

                    // 字节输入流
                    if (http.getHeaderField("Content-Encoding") != null) {
                        //判断返回内容是否为gzip 压缩类型用来节约网络流量 能够达到理想状态
                        is = new GZIPInputStream(http.getInputStream());
                    } else {
                        is = http.getInputStream();
                    }
                    // 获取字节输出流
                    bos = new ByteArrayOutputStream();
                    // Any Content-Encoding header, whatever its value, was treated as gzip above;
                    // the body is copied in 10 KB chunks.
                    byte[] buf = new byte[10240];
                    int len;
                    while ((len = is.read(buf)) != -1) {
                        bos.write(buf, 0, len);
                    }
                    bos.flush();
                    // 将返回的输入流转换成字符串
                    byte[] byteArray = bos.toByteArray();
                    LogUtils.d("" + byteArray.length);
                    // Decoded with the platform default charset, which is UTF-8 on Android.
                    return new String(byteArray);
                } catch (Exception e) {
                    System.out.println("错误" + e.getMessage());
                    e.printStackTrace();
                } finally {
                    // 释放http连接
                    if (http != null)
                        http.disconnect();
                    // 释放输入输出流
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (bos != null) {
                        try {
                            bos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                LoadDialog.dismiss(mContext);
                // fastjson's getInteger returns an Integer, so unboxing into int throws if
                // liveness or match is absent.
                if (result != null) {
                    com.alibaba.fastjson.JSONObject js = com.alibaba.fastjson.JSONObject.parseObject(result);
                    String code = js.getString("code");
                    int liveness = js.getInteger("liveness");
                    int match = js.getInteger("match");
                    if (liveness == 1) {
                        System.out.println("检测成功:");
                        Toast toast = Toast.makeText(mContext, "检测成功", Toast.LENGTH_LONG);
                    }
                }

            }
        }
        mAsyncTask task = new mAsyncTask();
        task.execute("");
    }
    /**
     * Posts the user's id with base64Code to the liveness endpoint and reads the same liveness and
     * match fields; unlike CheckLivenessFaceTask it leaves the keep-alive property untouched.
     */
    private class LivenessFaceTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            LoadDialog.show(mContext, "正在检测活体，请稍候");
        }
        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection http = null;
            InputStream is = null;

            OutputStream os=null;
            ByteArrayOutputStream bos=null;
            try {
                // 创建URL
                String srcUrl = "https://face-service.example/api/face/CheckLiveness/";
                URL url = new URL(srcUrl);
                // 建立http连接
                http = (HttpsURLConnection) url.openConnection();

                //设置连接属性
                http.setReadTimeout(20 * 1000);//Socket读取超时设置
                http.setConnectTimeout(20 * 1000);//Socket连接超时设置
                http.setRequestMethod("POST");// 设置以Post方式提交数据
                http.setRequestProperty("Content-Type", "application/json");

                // 设置是否使用缓存
                http.setDoInput(true);
                http.setDoOutput(true);
                http.setUseCaches(false);

                //建立连接
                http.connect();

                // id is an Integer, so fastjson writes it as a JSON number rather than a string.
                com.alibaba.fastjson.JSONObject user = new com.alibaba.fastjson.JSONObject();
                //传递参数
                user.put("id", id);
                user.put("image", base64Code);

                //这里必须要写toJSONString()方法 因为在传输的过程中需要的是字符串类型 所以需要转成字符串
                String paramsString = user.toJSONString();
                os = http.getOutputStream();
                os.write(paramsString.getBytes());

                http.getResponseCode();

                // 字节输入流
                if (http.getHeaderField("Content-Encoding") != null) {
                    //判断返回内容是否为gzip 压缩类型用来节约网络流量 能够达到理想状态
                    is = new GZIPInputStream(http.getInputStream());
                } else {
                    is = http.getInputStream();
                }
                // 获取字节输出流
                bos = new ByteArrayOutputStream();
                byte[] buf = new byte[10240];
                int len;
                while ((len = is.read(buf)) != -1) {
                    bos.write(buf, 0, len);
                }
                bos.flush();
                // 将返回的输入流转换成字符串
                byte[] byteArray = bos.toByteArray();
                LogUtils.d("" + byteArray.length);
                return new String(byteArray);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // 释放http连接
                if(http != null)
                    http.disconnect();
                // 释放输入输出流
                if(is != null)
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                if(bos != null)
                    try {
                        bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }

            return null;
        }
        @Override
        protected void onProgressUpdate(Integer... values) {

        }
        @Override
        protected void onPostExecute(String result) {
            LoadDialog.dismiss(mContext);
            if(result!=null){
                com.alibaba.fastjson.JSONObject js = com.alibaba.fastjson.JSONObject.parseObject(result);
                String code = js.getString("code");
                int liveness = js.getInteger("liveness");
                int match = js.getInteger("match");
                if(liveness==1){
                    System.out.println("检测成功:");
                    Toast toast = Toast.makeText(mContext, "检测成功", Toast.LENGTH_LONG);
                }

            }

        }
        @Override
        protected void onCancelled() {

        }
    }
    /**
     * Shows the settings dialog when location is off. Otherwise it sets a placeholder text and, on
     * a background thread, configures the client for high-accuracy bd09ll coordinates with
     * address, description and POI list, then registers the listener and requests a fix.
     */
    private void initLocation(){


        boolean locationIsEnabled = isLocationEnabled();

        if(!locationIsEnabled){
            showLocationSettting();
        }else {
            TextView tv_location = (TextView)findViewById(R.id.qiandao_location);
            tv_location.setText("位置获取中");

            class mAsyncTask extends AsyncTask<String, Integer, String> {
                @Override
                protected String doInBackground(String... params) {
                    LocationClientOption option = new LocationClientOption();
                    option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
                    option.setCoorType("bd09ll");
                    option.setScanSpan(0);
                    option.setIsNeedAddress(true);
                    option.setIsNeedLocationDescribe(true);
                    option.setIgnoreKillProcess(false);

                    option.setIsNeedLocationDescribe(true);//可选，设置是否需要地址描述
                    option.setIsNeedLocationPoiList(true);//可选，设置是否需要POI列表
                    option.SetIgnoreCacheException(false);//可选，设置是否收集Crash信息，默认收集，即参数为false
                    locationClient.setLocOption(option);
                    locationClient.registerLocationListener(new BDLocationListener() {
                        @Override
                        public void onReceiveLocation(BDLocation location) {
                            if (location != null) {
                                // Accepts a fix only when both coordinates exceed 1, so (0, 0) is
                                // refused, and so is any point with a negative latitude or
                                // longitude.
                                if(location.getLatitude()>1 && location.getLongitude()>1){
                                    isGetLocation = true;
                                    latitude= location.getLatitude();
                                    lontitude = location.getLongitude();
                                    locType = location.getLocType();
                                    locTypeName = location.getLocTypeDescription();
                                    radius = location.getRadius();
                                    CountryCode = location.getCountryCode();
                                    Country = location.getCountry();
                                    citycode = location.getCityCode();
                                    city = location.getCity();
                                    District = location.getDistrict();
                                    Street = location.getStreet();
                                    addr = location.getAddrStr();
                                    UserIndoorState = location.getUserIndoorState();
                                    locationdescribe = location.getLocationDescribe();
                                    Poi = "";
                                    // Each name is followed by ";", so POIs A and B give "A;B;";
                                    // with none, Poi stays empty.
                                    if(location.getPoiList()!=null && !location.getPoiList().isEmpty()){
                                        for(int i=0; i<location.getPoiList().size(); i++){
                                            Poi poi = location.getPoiList().get(i);
                                            Poi+= (poi.getName() + ";");
                                        }
                                    }else{
                                        Poi="";
                                    }
                                    // Location types outside these six leave Message at its
                                    // previous value.
                                    if(location.getLocType() == BDLocation.TypeGpsLocation){
                                        Message = "gps定位成功";
                                    }else if(location.getLocType() == BDLocation.TypeNetWorkLocation){
                                        Message = "网络定位成功";
                                    }else if(location.getLocType() == BDLocation.TypeOffLineLocation){
                                        Message = "离线定位成功，离线定位结果也是有效的";
                                    }else if(location.getLocType() == BDLocation.TypeServerError){
                                        Message = "服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因";
                                    }else if(location.getLocType() == BDLocation.TypeNetWorkException){
                                        Message = "网络不同导致定位失败，请检查网络是否通畅";
                                    }else if(location.getLocType() == BDLocation.TypeCriteriaException){
                                        Message = "无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机";
                                    }
                                    LOCATION_COUTNS++;
                                    try {
                                        // View lookup errors are swallowed; the fields above are
                                        // already stored by then.
                                        TextView tv_location = (TextView)findViewById(R.id.qiandao_location);
                                        tv_location.setText(addr);
                                    }catch (Exception e){
                                        String msg = e.getMessage();
                                    }
                                }else{
                                    // The tip shows only before the first good fix; later rejected
                                    // fixes are silent and the last good values stay in place.
                                    if(!isGetLocation){
                                        CommonUtil.showTips(mContext, "位置服务未开启或定位异常，请稍后再试");
                                    }
                                }
                            }
                        }
                    });

                    // A client that is not running is started before the request; one left running
                    // by an earlier call only needs the request.
                    if(locationClient.isStarted()){
                        locationClient.requestLocation();
                    }else{
                        locationClient.start();
                        locationClient.requestLocation();
                    }
                    return null;
                }
                @Override
                protected void onPostExecute(String result) {

                }
            }
            mAsyncTask task = new mAsyncTask();
            task.execute("1");
        }

    }
    @Override
    protected void onDestroy() {
        // locationClient is created in onCreate, so it is set by the time the activity is
        // destroyed.
        locationClient.stop();
        super.onDestroy();
    }
    /**
     * Posts the image as one multipart part named Filedata, then acts on the reply. "0" starts
     * GetQianDaoTask with add flag 1; null or empty shows a data error; anything else shows a
     * failure tip.
     */
    private void uploadDetecterFile(File file, String urlStr) {
        class mAsyncTask extends AsyncTask<String, Void, String> {
            @Override
            protected void onPreExecute() {
                System.out.println("开始执行");
                LoadDialog.show(mContext);
            }

            @Override
            protected String doInBackground(String... params) {
                String result = null;
                String lineEnd = "\r\n";
                String twoHyphens = "--";

                try {
                    // Each delimiter is "--" plus this boundary; the closing one also ends with
                    // "--".
                    String boundary = "***********";
                    URL url = new URL(urlStr);
                    HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();

                    httpURLConnection.setDoInput(true);
                    httpURLConnection.setDoOutput(true);
                    httpURLConnection.setUseCaches(false);

                    httpURLConnection.setRequestMethod("POST");
                    httpURLConnection.setRequestProperty("Connection", "keep-Alive");
                    httpURLConnection.setRequestProperty("Charset", "utf-8");
                    httpURLConnection.setRequestProperty("Content-Type",
                            "multipart/form-data;boundary=" + boundary);

                    DataOutputStream dataOutputStream = new DataOutputStream(httpURLConnection.getOutputStream());
                    dataOutputStream.writeBytes(twoHyphens + boundary + lineEnd);

                    int personId = UserService.getTopUserID();
                    random = getRandomFileName();
                    // Part file name is the top user id, an underscore and the random suffix; it
                    // uses UserService.getTopUserID rather than the id field.
                    String filenameTemp = personId + "_" + random;
                    dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"Filedata\";filename=\"" + filenameTemp + "\"" + lineEnd);


                    dataOutputStream.writeBytes(lineEnd);
                    FileInputStream fStream = new FileInputStream(file);
                    int bufferSize = 1024;
                    byte[] buffer = new byte[bufferSize];
                    // Copies the file in 1024-byte chunks straight into the request body, between
                    // the blank header line and the closing delimiter.
                    int length = -1;

                    while ((length = fStream.read(buffer)) != -1) {
                        dataOutputStream.write(buffer, 0, length);
                    }
                    dataOutputStream.writeBytes(lineEnd);
                    dataOutputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
                    fStream.close();
                    dataOutputStream.flush();

                    InputStream is = httpURLConnection.getInputStream();
                    StringBuffer b = new StringBuffer();
                    int ch;
                    // Each byte becomes one char, which suits short ASCII replies such as "0".
                    while ((ch = is.read()) != -1) {
                        b.append((char) ch);
                    }
                    System.err.println(b.toString());
                    dataOutputStream.close();
                    return b.toString();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Reached only after an IOException; result is still null, which onPostExecute
                // reports as a data error.
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                // The loading dialog shown in onPreExecute is closed on every path.
                LoadDialog.dismiss(mContext);
                if (result == null || result.equals("") || result.length() == 0) {
                    CommonUtil.showTips(mContext, "数据异常");
                }else if (result.equals("0")) {
                    mTask = new GetQianDaoTask();
                    loadType=1;
                    // loadType is set before execute so the reload shows the success tip; with id
                    // 42 the task receives "42,1".
                    mTask.execute(String.valueOf(id) + "," +"1");
                } else {
                    CommonUtil.showTips(mContext, "签到失败");
                }
                super.onPostExecute(result);
            }
        }
        mAsyncTask task = new mAsyncTask();
        task.execute("");
    }
    /**
     * Builds a suffix of a five-digit random number followed by today's date as yyyyMMdd, 13
     * characters in all.
     */
    public static String getRandomFileName() {
        SimpleDateFormat simpleDateFormat;
        simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        Date date = new Date();
        String str = simpleDateFormat.format(date);
        Random random = new Random();
        // nextDouble is below 1, so the product is below 90000 and the result ranges from 10000 to
        // 99999; 0.5 gives 45000 + 10000 = 55000.
        int rannum = (int) (random.nextDouble() * (99999 - 10000 + 1)) + 10000;
        return rannum + str;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_qiandao;
    }
    /**
     * Binds each QiandaoInfo to a row with the view-holder pattern: a new row is inflated once and
     * its views cached in the tag, and recycled rows reuse them.
     */
    public class QiandaoAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
        private List<QiandaoInfo> itemList = null;

        public QiandaoAdapter(List<QiandaoInfo> itemList) {
            this.itemList = itemList;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }

        @Override
        public int getCount() {
            return itemList.size();
        }

        @Override
        public Object getItem(int position) {
            return itemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, so ids change when the list is reloaded.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolderQD viewHolderQD;
            if (convertView != null) {
                viewHolderQD = (ViewHolderQD) convertView.getTag();
            } else {
                // Inflated without a parent, so layout params on the row layout's root are not
                // applied.
                convertView = View.inflate(QiandaoActivity.this, R.layout.qiandao_list, null);
                viewHolderQD = new ViewHolderQD();
                viewHolderQD.titleIcon = (ImageView) convertView.findViewById(R.id.iv_all_qiandao);
                viewHolderQD.time = (TextView) convertView.findViewById(R.id.tv_all_qiandao);
                convertView.setTag(viewHolderQD);
            }
            // setBackground exists from API 16; older devices use the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                viewHolderQD.titleIcon.setBackground(ResourcesCompat.getDrawable(getResources(), itemList.get(position).titleIconId, null));
            } else {
                viewHolderQD.titleIcon.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), itemList.get(position).titleIconId, null));
            }
            viewHolderQD.time.setText(itemList.get(position).time);
            return convertView;
        }

        public class ViewHolderQD {
            ImageView titleIcon;
            TextView title;
            TextView time;
            TextView audit;
        }
    }
    /**
     * Calls the GetQiandaoNew SOAP method with id, add flag, the current location snapshot and
     * random, then replaces the list with the returned rows.
     */
    private class GetQianDaoTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            System.out.println("开始执行");
            // onPostExecute closes this dialog whether or not the reply is usable.
            LoadDialog.show(mContext);
        }
        @Override
        protected String doInBackground(String... params) {
            SoapObject request = new SoapObject("http://tempuri.org/", "GetQiandaoNew");
            String paramStr=params[0];
            // paramArr[1] needs the comma-separated second part that every caller in this class
            // supplies.
            String[] paramArr = paramStr.split("\\,");
            if(paramArr.length>0){
                request.addProperty("id", paramArr[0]);
                request.addProperty("add", paramArr[1]);
                request.addProperty("locType", locType);
                request.addProperty("locTypeName", locTypeName);
                // Numeric values go as strings; before any fix, latitude, longitude and radius are
                // each sent as "0.0".
                request.addProperty("latitude", String.valueOf(latitude));
                request.addProperty("lontitude", String.valueOf(lontitude));
                request.addProperty("radius", String.valueOf(radius));
                request.addProperty("CountryCode", CountryCode);
                request.addProperty("Country", Country);
                request.addProperty("citycode", citycode);
                request.addProperty("city", city);
                request.addProperty("District", District);
                request.addProperty("Street", Street);
                request.addProperty("addr", addr);
                request.addProperty("UserIndoorState", UserIndoorState);
                request.addProperty("Poi", Poi);
                request.addProperty("locationdescribe", locationdescribe);
                request.addProperty("Message", Message);
                request.addProperty("random", random);
            }
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.bodyOut = request;
            envelope.dotNet = true;
            HttpTransportSE ht = new HttpTransportSE(Data.getUrl());
            try {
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
        protected void onProgressUpdate(Integer... values) {

        }
        @Override
        protected void onPostExecute(String result) {
            // A null or empty reply only shows a tip and leaves the current list on screen.
            LoadDialog.dismiss(mContext);
            if (result == null || result.equals("") || result.length()==0) {
                CommonUtil.showTips(mContext, "数据异常");
            } else {
                // The success tip appears before the reply is parsed, so it shows even if parsing
                // then fails.
                if(loadType==1){
                    CommonUtil.showTips(mContext, "签到成功");
                }
                System.out.println("返回结果");
                Log.i(String.valueOf(QiandaoActivity.class),"onPostExecute() called");
                JSONTokener jsonParser = new JSONTokener(result);
                try {
                    // The reply must be a JSON array of objects with ID, CaseID, Name and
                    // sCreated, and ID must parse as an integer.
                    JSONArray jsonPerson = (JSONArray) jsonParser.nextValue();
                    // A fresh list is assigned before parsing; if a row fails, the caught
                    // exception leaves the ListView on its old adapter while itemInfos holds the
                    // partial list.
                    itemInfos = new ArrayList<QiandaoInfo>();
                    for (int i = 0; i < jsonPerson.length(); i++) {
                        JSONObject temp = (JSONObject) jsonPerson.get(i);
                        String ID = temp.getString("ID");
                        String CaseID = temp.getString("CaseID");
                        String Name = temp.getString("Name");
                        String sCreated = temp.getString("sCreated");
                        QiandaoInfo qiandaoItem = new QiandaoInfo(R.mipmap.icon_tracing, Integer.parseInt(ID),Name,sCreated);
                        itemInfos.add(qiandaoItem);
                    }
                    qdAdapter = new QiandaoAdapter(itemInfos);
                    qdAdapter.notifyDataSetChanged();
                    mListView.setAdapter(qdAdapter);
                } catch (JSONException | ClassCastException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        @Override
        protected void onCancelled() {

        }
    }

    /**
     * Posts base64Code as Photo, with fixed values in the other fields, to the match endpoint; any
     * non-null reply, whatever it says, reloads the list with add flag 0.
     */
    private class DetectFaceTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            LoadDialog.show(mContext, "正在识别，请稍候");
        }

        @Override
        protected String doInBackground(String... params) {


            HttpURLConnection http = null;
            InputStream is = null;
            OutputStream os=null;
            ByteArrayOutputStream bos=null;
            try {

                // 创建URL
                String srcUrl = "https://match-api.example/api/face/match";
                URL url = new URL(srcUrl);
                // 建立http连接
                http = (HttpsURLConnection) url.openConnection();

                //设置连接属性
                http.setReadTimeout(20 * 1000);//Socket读取超时设置
                http.setConnectTimeout(20 * 1000);//Socket连接超时设置
                http.setRequestMethod("POST");// 设置以Post方式提交数据
                http.setRequestProperty("Content-Type", "application/json");

                // 设置是否使用缓存
                http.setDoInput(true);
                http.setDoOutput(true);
                http.setUseCaches(false);

                //建立连接
                http.connect();

                com.alibaba.fastjson.JSONObject user = new com.alibaba.fastjson.JSONObject();
                //传递参数
                user.put("FID", 1412);
                user.put("Name", "testin");
                user.put("IDCard", "1");
                user.put("Photo", base64Code);
                user.put("Score", "0");
                user.put("Position", "0");
                user.put("Time", "0");
                //这里必须要写toJSONString()方法 因为在传输的过程中需要的是字符串类型 所以需要转成字符串
                String paramsString = user.toJSONString();

                //传输的数据类型根据服务器要求更改
                //根据连接输出流对象，建立输出流写入数据
                os = http.getOutputStream();
                // Writing only buffers the body; the request goes out when getResponseCode runs,
                // and an error status makes getInputStream throw, so the task returns null.
                os.write(paramsString.getBytes());
                // 获取返回结果
                int resp = http.getResponseCode();


                // 字节输入流
                if (http.getHeaderField("Content-Encoding") != null) {
                    //判断返回内容是否为gzip 压缩类型用来节约网络流量 能够达到理想状态
                    is = new GZIPInputStream(http.getInputStream());
                } else {
                    is = http.getInputStream();
                }
                // 获取字节输出流
                bos = new ByteArrayOutputStream();
                byte[] buf = new byte[10240];
                int len;
                while ((len = is.read(buf)) != -1) {
                    bos.write(buf, 0, len);
                }
                bos.flush();
                // 将返回的输入流转换成字符串
                byte[] byteArray = bos.toByteArray();
                LogUtils.d("" + byteArray.length);
                return new String(byteArray);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // 释放http连接
                if(http != null)
                    http.disconnect();
                // 释放输入输出流
                if(is != null)
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                if(bos != null)
                    try {
                        bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(String result) {
            LoadDialog.dismiss(mContext);
            if(result!=null){

                // loadType is left as it is, so this reload shows the success tip only if an
                // earlier upload already set it to 1.
                mTask = new GetQianDaoTask();
                String params = String.valueOf(id) +","+ "0";
                mTask.execute(params);
            }

        }
        @Override
        protected void onCancelled() {

        }
    }


    /**
     * Sends id and base64Code to the CheckFaceLiveness SOAP method; the transport targets a fixed
     * endpoint while the SOAPAction is still Data.getUrl().
     */
    private class TestLivenessSingleTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            LoadDialog.show(mContext, "正在检测");
        }

        @Override
        protected String doInBackground(String... params) {
            SoapObject request = new SoapObject("http://tempuri.org/", "CheckFaceLiveness");
            request.addProperty("id", id);
            request.addProperty("image", base64Code);


            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.bodyOut = request;
            envelope.dotNet = true;
            HttpTransportSE ht = new HttpTransportSE("https://soap-test.example/QbhsService.asmx");

            try {
                // A non-empty reply is printed; null or empty shows the data error tip.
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
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(String result) {
            LoadDialog.dismiss(mContext);
            if (result == null || result.equals("") || result.length() == 0) {
                CommonUtil.showTips(mContext, "数据异常");
            } else {
                System.out.println(result);
                if(result.equals("1")){
                }
            }
        }

        @Override
        protected void onCancelled() {

        }
    }
}
