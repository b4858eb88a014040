/*
 * Lets a user photograph both sides of an ID card, checks the front against the person record the
 * server holds, and uploads each accepted photo. On create, the activity starts the OCR token
 * fetch and a SOAP load of the record for the "id" extra. The load fills name and idcard, then
 * either downloads the stored image for each side or shows that side's capture button. A capture
 * button opens the scan activity; onActivityResult hands the saved file to recIDCard, which runs
 * OCR, checks the front against the record and starts UploadIDCardTask. The side and file path
 * pass between these steps in shared fields, so a task sends whichever side was captured last; a
 * failed token fetch is reported through PutIDCardErrorDataTask.
 */
package com.lanrivia.track.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.baidu.aip.fp.utils.FileUtil;
import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;
import com.baidu.ocr.sdk.model.Word;
import com.lanrivia.track.R;
import com.lanrivia.track.dialog.LoadDialog;
import com.lanrivia.track.model.Data;
import com.lanrivia.track.utils.CommonUtil;
import com.lanrivia.track.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import kale.ui.view.dialog.EasyDialog;

import org.json.JSONException;
import org.json.JSONTokener;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class IDCardInfoActivity extends BaseActivity{
    public static final String TAG = IDCardInfoActivity.class.getSimpleName();
    /**
     * Used for both the front and back captures; onActivityResult tells them apart by the
     * "contentType" extra, not by this code.
     */
    public static final int REQUEST_CODE_CAMERA = 102;
    private static final int REQUEST_CODE_PICK_IMAGE = 100;
    Button buttonFront;
    Button buttonBack;
    ImageView imgFront;
    ImageView imgBack;

    /**
     * Message of the last failed token fetch, sent by PutIDCardErrorDataTask in place of a photo.
     */
    String ocrError;
    String IDCardFilePath;
    /**
     * Side chosen in onActivityResult just before recIDCard; the OCR callback reads it to pick the
     * front or back branch.
     */
    String IDCardType;
    /**
     * Set only once OCR has returned a result for a side; UploadIDCardTask sends it as "Position"
     * and its onPostExecute uses it to choose which side to reset on refusal.
     */
    String idcardType;
    /**
     * Path of the latest camera output; it is decoded again for the preview and again for the
     * upload.
     */
    String finalFilePath;
    /**
     * Both values persist across captures, so a result that lacks a field keeps the value from the
     * previous recognition.
     */
    private String idnumber = "";//识别到的身份证号码
    private String username = "";//识别到的用户名
    private Bitmap bitmapFront;
    private Bitmap bitmapBack;
    private String image_url_front;
    private String image_url_back;
    private Handler handler;
    private boolean mannulInput = false;
    /**
     * Posted through the main-looper handler by the download thread, because views may only be
     * touched on the UI thread; it swaps the front button for the downloaded image.
     */
    Runnable runnableUiFront=new Runnable(){
        @Override
        public void run() {
            //调用数据更新这个UI
            imgFront.setImageBitmap(bitmapFront);
            imgFront.setVisibility(View.VISIBLE);
            buttonFront.setVisibility(View.INVISIBLE);
        }
    };
    Runnable runnableUiBack=new Runnable(){
        @Override
        public void run() {
            //调用数据更新这个UI
            imgBack.setImageBitmap(bitmapBack);
            imgBack.setVisibility(View.VISIBLE);
            buttonBack.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * name and idcard come from the server record loaded by LoadDataTask; the recognized front
     * must match both before it is uploaded.
     */
    String name;
    String idcard;
    /**
     * Record key from the launching intent, sent to the SOAP load and as "FID" in both upload
     * bodies.
     */
    String id;
    private static final int PERMISSIONS_REQUEST_CAMERA = 800;
    private static final int PERMISSIONS_EXTERNAL_STORAGE = 801;
    /**
     * Each field holds the most recent task of its kind; a new task replaces the reference without
     * cancelling the old one.
     */
    private LoadDataTask loadDataTask;
    private UploadIDCardTask uploadTask;
    private PutIDCardErrorDataTask putIDCardErrorDataTask;
    @Override
    protected int getContentViewId() {
        return R.layout.activity_idcard_info;
    }

    Context mContext;

    private AlertDialog.Builder alertDialog; //初始化AlertDialog的模板
    private TextView tipTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setTitle(R.string.idcard_title);
        setOptionsButtonInVisible();
        alertDialog = new AlertDialog.Builder(this);
        imgFront=findViewById(R.id.idcard_img_front);
        imgBack=findViewById(R.id.idcard_img_back);
        buttonFront=findViewById(R.id.idcard_front);
        buttonBack=findViewById(R.id.idcard_back);
        // The token fetch is asynchronous, so it starts first and is usually ready by the time the
        // user taps a capture button.
        initOCRSDK();
        // init wires the buttons and hides them; LoadDataTask later shows only the sides with no
        // stored image.
        init();
        id=getIntent().getStringExtra("id");
        // The handler must exist before LoadDataTask starts, because its download threads post UI
        // updates through it.
        handler=new Handler(Looper.getMainLooper());
        image_url_front="";
        image_url_back="";
        bitmapFront=null;
        bitmapBack=null;
        loadDataTask=new LoadDataTask();
        // The "0" argument is only split in doInBackground; its content does not change the
        // request.
        loadDataTask.execute("0");
    }

    void init() {
        tipTv = (TextView) findViewById(R.id.tip_tv);

        buttonFront.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap re-initialises the OCR singleton and reads the cached token; with no
                // token it restarts the fetch and asks the user to retry instead of opening the
                // camera.
                OCR.getInstance().init(mContext);
                final AccessToken accessToken = OCR.getInstance().getAccessToken();
                if (accessToken == null || TextUtils.isEmpty(accessToken.getAccessToken())) {
                    initOCRSDK();
                    Toast.makeText(mContext, "OCR token 正在拉取，请稍后再试 ", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(mContext, CameraScanIDCardActivity.class);
                // 设置临时保存图片的文件路径
                intent.putExtra("outputFilePath", FileUtil.getSaveFile(getApplication()).getAbsolutePath());
                // 设置识别身份证正反面的模式
                intent.putExtra("contentType", "IDCardFront");
                // 设置本地鉴权Token
                intent.putExtra("nativeToken", OCR.getInstance().getLicense());
                // 开启本地质量控制
                intent.putExtra("nativeEnable", true);
                startActivityForResult(intent, REQUEST_CODE_CAMERA);
            }
        });

        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OCR.getInstance().init(mContext);
                final AccessToken accessToken = OCR.getInstance().getAccessToken();
                if (accessToken == null || TextUtils.isEmpty(accessToken.getAccessToken())) {
                    initOCRSDK();
                    Toast.makeText(mContext, "OCR token 正在拉取，请稍后再试 ", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(mContext, CameraScanIDCardActivity.class);
                // 设置临时保存图片的文件路径
                intent.putExtra("outputFilePath", FileUtil.getSaveFile(getApplication()).getAbsolutePath());
                // 设置识别身份证正反面的模式
                intent.putExtra("contentType", "IDCardBack");
                // 设置本地鉴权Token
                intent.putExtra("nativeToken", OCR.getInstance().getLicense());
                // 开启本地质量控制
                intent.putExtra("nativeEnable", true);
                startActivityForResult(intent, REQUEST_CODE_CAMERA);
            }
        });

        // Both stay hidden until the record has loaded, so no capture can begin before name and
        // idcard are known.
        buttonFront.setVisibility(View.INVISIBLE);
        buttonBack.setVisibility(View.INVISIBLE);
    }

    /**
     * Requests an OCR access token; the SDK keeps it, and the click handlers read it back through
     * OCR.getInstance().getAccessToken().
     */
    private void initOCRSDK(){
        OCR.getInstance().initAccessToken(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken accessToken) {
                String token = accessToken.getAccessToken();
            }

            @Override
            public void onError(OCRError error) {
                // displayToastTip hops to the UI thread, so this toast works even if the SDK calls
                // back on a worker thread.
                displayToastTip("接口调用失败");
                ocrError = error.getMessage();
                // Sends the error text to the server, then hides both capture buttons so no
                // capture can start without a token.
                putIDCardErrorDataTask = new PutIDCardErrorDataTask();
                putIDCardErrorDataTask.execute("0");
                buttonFront.setVisibility(View.INVISIBLE);
                buttonBack.setVisibility(View.INVISIBLE);
            }
        }, getApplicationContext());
    }

    /**
     * Wraps the toast in runOnUiThread so it can be called from any thread, including SDK
     * callbacks.
     */
    private void displayToastTip(final String tip) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, tip, Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Shows a loading dialog that both result callbacks dismiss, then asks the OCR SDK to read the
     * card image at filePath for the given side, with orientation detection on.
     */
    private void recIDCard(final String idCardSide, final String filePath) {
        LoadDialog.show(mContext, "识别中...");
        IDCardParams param = new IDCardParams();
        param.setImageFile(new File(filePath));
        // 设置身份证正反面
        param.setIdCardSide(idCardSide);
        // 设置方向检测
        param.setDetectDirection(true);
        OCR.getInstance().recognizeIDCard(param, new OnResultListener<IDCardResult>() {
            @Override
            public void onResult(IDCardResult result) {
                LoadDialog.dismiss(mContext);
                // A null result just closes the dialog; nothing is shown and nothing is uploaded.
                if (result != null) {
                    Word idnumberWord = result.getIdNumber();
                    Word nameWord = result.getName();
                    if(idnumberWord != null){
                        idnumber = idnumberWord.getWords();
                    }
                    if(nameWord != null){
                        username = nameWord.getWords();
                    }
                    // Branches on the IDCardType field, which onActivityResult sets to the same
                    // value it passes as idCardSide.
                    if(IDCardType.equals("front")){
                        //正面识别成功
                        idcardType = "front";
                        // Both the number and the name must equal the record exactly. For example,
                        // a matching number with an empty recognized name shows the mismatch
                        // dialog and uploads nothing; if the record never loaded, idcard is null
                        // and equals returns false, which has the same effect.
                        if(idnumber.equals(idcard)&&username.equals(name)){
                            // The preview appears before the upload finishes; UploadIDCardTask
                            // hides it again if the server refuses the photo.
                            Bitmap bmap = BitmapFactory.decodeFile(finalFilePath);
                            imgFront.setImageBitmap(bmap);
                            imgFront.setVisibility(View.VISIBLE);
                            buttonFront.setVisibility(View.INVISIBLE);
                            //提交到服务器
                            uploadTask = new UploadIDCardTask();
                            uploadTask.execute("0");
                        }else{
                            EasyDialog dialog = EasyDialog.builder(mContext)
                                    .setTitle("认证失败")
                                    .setMessage("身份证和人员身份不符！")
                                    .setPositiveButton("确定", null)
                                    .build();
                            dialog.setCancelable(false);
                            dialog.show(getSupportFragmentManager(), TAG);
                        }
                    }else{
                        //反面识别成功
                        //提交到服务器
                        idcardType = "back";
                        Bitmap bmap = BitmapFactory.decodeFile(finalFilePath);
                        imgBack.setImageBitmap(bmap);
                        imgBack.setVisibility(View.VISIBLE);
                        buttonBack.setVisibility(View.INVISIBLE);
                        uploadTask = new UploadIDCardTask();
                        uploadTask.execute("0");
                    }
                }
            }

            @Override
            public void onError(OCRError error) {
                LoadDialog.dismiss(mContext);
                CommonUtil.showTips(mContext, error.getMessage());
            }
        });
    }

    /**
     * 拍照返回后识别身份证
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns early when the scan activity gives back no intent, so a cancelled capture
        // changes nothing.
        if (data == null) {
            return;
        }
        // 识别成功回调，身份证识别
        if (resultCode == RESULT_OK && data != null) {
            Bundle b = data.getExtras();
            // Recomputes the save-file path and stores it in finalFilePath, where the preview code
            // and the upload tasks read it later.
            String filePath = FileUtil.getSaveFile(getApplicationContext()).getAbsolutePath();
            finalFilePath = filePath;
            String contentType = b.getString("contentType");
            if (contentType.equals("IDCardFront")) {
                // 身份证正面拍照成功回调
            } else if (contentType.equals("IDCardBack")) {
                // 身份证反面拍照成功回调
            }
            // A contentType other than the two known values starts no recognition.
            if ("IDCardFront".equals(contentType)) {
                IDCardType = "front";
                recIDCard("front", filePath);
            } else if ("IDCardBack".equals(contentType)) {
                IDCardType = "back";
                recIDCard("back", filePath);
            }
        }
    }

    /**
     * 图片转为base64
     *
     * @param bitmap bitmap
     * @return base64字符串
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        // A null bitmap, or an IOException, leaves result null, and the upload body then carries a
        // null photo.
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                // Quality 100 keeps full JPEG detail, at the cost of a larger base64 payload.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                baos.flush();
                // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
                // bytes here, and the second close in finally does no harm.
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                // Base64.DEFAULT breaks the text into lines of 76 characters.
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * base64转为bitmap
     *
     * @param base64Data base64Data
     * @return bitmap
     */
    public static Bitmap base64ToBitmap(String base64Data) {
        // Base64.decode throws IllegalArgumentException on malformed input, and decodeByteArray
        // returns null when the bytes are not an image.
        byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Loads the person record over SOAP on a background thread, then on the UI thread shows the
     * stored card images or the capture buttons.
     */
    private class LoadDataTask extends AsyncTask<String, Integer, String> {
        protected void onPreExecute() {
            LoadDialog.show(mContext);
        }

        protected String doInBackground(String... params) {
            // Calls the LoadCaseInfo operation in the tempuri.org namespace with a single "id"
            // property.
            SoapObject request = new SoapObject("http://tempuri.org/", "LoadCaseInfo");
            String[] parameterList = params[0].split("\\."); // .分割
            if (parameterList != null) {
                request.addProperty("id",String.valueOf(id));
            }
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            envelope.bodyOut = request;
            // dotNet makes ksoap2 encode the call in the style a .NET web service expects.
            envelope.dotNet = true;
            HttpTransportSE ht = new HttpTransportSE(Data.getUrl()); // 连接服务器
            try {
                ht.call(Data.getUrl(), envelope);
                if (envelope.getResponse() != null) {
                    // The SOAP response is turned into a string with toString and parsed as JSON
                    // in onPostExecute.
                    return envelope.getResponse().toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println(e.getMessage());
            }
            // Any transport or SOAP error ends up here as null, which onPostExecute reports as
            // "数据异常".
            return null;
        }

        protected void onProgressUpdate(Integer... progresses) {

        }

        protected void onPostExecute(String result) {
            LoadDialog.dismiss(mContext);
            // Null or empty text shows an error tip and leaves both capture buttons hidden.
            if(result==null||result.equals("")||result.length()==0){
                CommonUtil.showTips(mContext, "数据异常");
            }else {
                org.json.JSONObject jsonPerson;
                JSONTokener tokener = new JSONTokener(result);
                try {
                    jsonPerson = (org.json.JSONObject) tokener.nextValue();
                    // getString throws JSONException if "name", "idcard", "front" or "back" is
                    // missing; that exception is caught below, and no button is shown in that
                    // case.
                    name = jsonPerson.getString("name");
                    idcard = jsonPerson.getString("idcard");
                    String front = jsonPerson.getString("front");
                    String back = jsonPerson.getString("back");
                    // For example, with front "" and back set to an image address, the front
                    // button becomes visible while the back image is downloaded and shown, and the
                    // back button stays hidden.
                    if (!front.equals("")) {
                        image_url_front = front;
                        // The download runs on a plain thread because network access is not
                        // allowed on the main thread; the thread reads image_url_front, which is
                        // assigned just above.
                        new Thread(new Runnable(){
                            public void run() {
                                try {
                                    URL url=new URL(image_url_front);
                                    InputStream inputStream=url.openStream();
                                    bitmapFront=BitmapFactory.decodeStream(inputStream);
                                    inputStream.close();
                                    // If decodeStream returned null, the runnable shows an empty
                                    // image view and still hides the button; an exception skips
                                    // the post, so neither the image nor the button appears.
                                    handler.post(runnableUiFront);
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    } else {
                        buttonFront.setVisibility(View.VISIBLE);
                    }

                    if (!back.equals("")) {
                        image_url_back = back;
                        new Thread(new Runnable(){
                            public void run() {
                                try {
                                    URL url=new URL(image_url_back);
                                    InputStream inputStream=url.openStream();
                                    bitmapBack=BitmapFactory.decodeStream(inputStream);
                                    inputStream.close();
                                    handler.post(runnableUiBack);
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    } else {
                        buttonBack.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        protected void onCancelled() {

        }
    }

    /**
     * Posts the latest captured image to the upload endpoint as JSON and resets that side when the
     * server refuses it.
     */
    private class UploadIDCardTask extends AsyncTask<String, Integer, String> {
        protected void onPreExecute() {
            LoadDialog.show(mContext, "正在上传，请稍候");
        }

        protected String doInBackground(String... params) {
            HttpsURLConnection conn = null;
            InputStream inputStream = null;
            ByteArrayOutputStream bos = null;
            try {
                String srcUrl = "https://api.tracking.example/api/face/UploadIDCard";
                conn = (HttpsURLConnection) new URL(srcUrl).openConnection();
                // Both the connect and read timeouts are 20 seconds.
                conn.setReadTimeout(20 * 1000);
                conn.setConnectTimeout(20 * 1000);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type",
                        "application/json");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                // The connection is opened before the body is built; the base64 image is made from
                // a fresh decode of finalFilePath.
                conn.connect();
                String bestimageBase64 = bitmapToBase64(
                        BitmapFactory.decodeFile(finalFilePath));
                com.alibaba.fastjson.JSONObject object = new com.alibaba.fastjson.JSONObject();
                object.put("FID", id);
                object.put("Name", name);
                object.put("IDCard", idcard);
                object.put("Photo", bestimageBase64);
                // "Score" and "Time" are always sent as "0"; "Position" is "front" or "back",
                // taken from idcardType.
                object.put("Score", "0");
                object.put("Position", idcardType);
                object.put("Time", "0");

                String paramsString = object.toJSONString();

                OutputStream outputStream = conn.getOutputStream();
                // getBytes uses the platform charset, which is UTF-8 on Android.
                outputStream.write(paramsString.getBytes());

                //得到服务器响应
                conn.getResponseCode();

                // Any Content-Encoding header at all is taken to mean gzip.
                if (conn.getHeaderField("Content-Encoding") != null) {
                    //判断服务器端是否支持gzip
                    inputStream = new GZIPInputStream(conn.getInputStream());
                } else {
                    inputStream = conn.getInputStream();
                }
                bos = new ByteArrayOutputStream();
                // The body is read in 10240-byte chunks until end of stream and collected in
                // memory.
                byte[] buffer = new byte[10240];
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                }
                bos.flush();
                byte[] resultByte = bos.toByteArray();
                LogUtils.d(resultByte.length + "");
                return new String(resultByte);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    // The connection and streams are closed whether the request succeeded or
                    // failed; a close failure only prints a stack trace.
                    conn.disconnect();
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
            return null;
        }

        protected void onProgressUpdate(Integer... progresses) {

        }

        protected void onPostExecute(String result) {
            LoadDialog.dismiss(mContext);
            // Null or empty text, from any network or stream error, shows "数据异常".
            if(result==null||result.equals("")||result.length()==0){
                CommonUtil.showTips(mContext, "数据异常");
            }else {
                if(result!=null){
                    try {
                        // A body that is not valid JSON also shows "数据异常". A reply with no "state"
                        // gives null, which is not "0", so it counts as a refusal.
                        com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSONObject.parseObject(result);
                        String state = json.getString("state");
                        String message = json.getString("message");
                        // Any state but "0" is a refusal: its message is shown and the side goes
                        // back to its capture button, as before the photo.
                        if (!"0".equals(state)) {
                            CommonUtil.showTips(mContext, message);
                            if (idcardType.equals("front")) {
                                imgFront.setVisibility(View.INVISIBLE);
                                buttonFront.setVisibility(View.VISIBLE);
                            } else {
                                imgBack.setVisibility(View.INVISIBLE);
                                buttonBack.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (com.alibaba.fastjson.JSONException e) {
                        CommonUtil.showTips(mContext, "数据异常");
                    }
                }
            }
        }

        protected void onCancelled() {

        }
    }

    /**
     * Sends the OCR token error to the server with the same body shape as an upload, but with the
     * error text in "Photo".
     */
    private class PutIDCardErrorDataTask extends AsyncTask<String, Integer, String> {
        protected void onPreExecute() {
        }

        protected String doInBackground(String... params) {
            HttpsURLConnection conn = null;
            InputStream inputStream = null;
            ByteArrayOutputStream bos = null;
            try {
                String srcUrl = "https://api.tracking.example/api/face/PutIDCardErrorMessage";
                conn = (HttpsURLConnection) new URL(srcUrl).openConnection();
                conn.setReadTimeout(20 * 1000);
                conn.setConnectTimeout(20 * 1000);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type",
                        "application/json");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.connect();
                // The decoded image is not placed in the body; "Photo" carries ocrError instead.
                String bestimageBase64 = bitmapToBase64(
                        BitmapFactory.decodeFile(finalFilePath));
                com.alibaba.fastjson.JSONObject object = new com.alibaba.fastjson.JSONObject();
                object.put("FID", id);
                object.put("Name", name);
                object.put("IDCard", idcard);
                // Fields that are still null, such as "Position" before any side has been
                // recognized, are left out of toJSONString, because fastjson skips null map values
                // by default.
                object.put("Photo", ocrError);
                object.put("Score", "0");
                object.put("Position", idcardType);
                object.put("Time", "0");

                String paramsString = object.toJSONString();

                OutputStream outputStream = conn.getOutputStream();
                outputStream.write(paramsString.getBytes());

                //得到服务器响应
                conn.getResponseCode();

                if (conn.getHeaderField("Content-Encoding") != null) {
                    //判断服务器端是否支持gzip
                    inputStream = new GZIPInputStream(conn.getInputStream());
                } else {
                    inputStream = conn.getInputStream();
                }
                bos = new ByteArrayOutputStream();
                byte[] buffer = new byte[10240];
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                }
                bos.flush();
                byte[] resultByte = bos.toByteArray();
                LogUtils.d(resultByte.length + "");
                return new String(resultByte);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
            return null;
        }

        protected void onProgressUpdate(Integer... progresses) {

        }

        /**
         * The reply does not change the screen; a body that is not JSON only prints a stack trace.
         */
        protected void onPostExecute(String result) {
            if(result!=null){
                try {
                    com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSONObject.parseObject(result);
                    String state = json.getString("state");
                    String message = json.getString("message");
                } catch (com.alibaba.fastjson.JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        protected void onCancelled() {

        }
    }

}
