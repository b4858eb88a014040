/*
 * Shows one record's details. It reads zxid, xm, xb and type from the starting intent, loads a web
 * page for the record into a WebView, and fetches the record's data to refill the name and sex
 * bars and load a photo. The photo is downloaded on a worker thread by getURLimage and handed to
 * handler as a GET_DATA_SUCCESS message, which sets it on civ. Tapping the photo opens
 * ScaleImageView over urls, which gains the photo address only once the detail response arrives.
 * The submit button passes the same four extras on to ZhiXingXianSuoActivity.
 */
package com.lanrivia.track.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrivia.track.R;
import com.lanrivia.track.model.ChaKongDetail;
import com.lanrivia.track.model.Person;
import com.lanrivia.track.model.ResponseChaKongDetailModel;
import com.lanrivia.track.model.UserService;
import com.lanrivia.track.utils.CommonUtil;
import com.lanrivia.track.view.ScaleImageView;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ZhiXingInfoActivity extends BaseActivity {
    Context mContext;
    private boolean isNeedDeleteCache = true;
    //悬赏人员
    String xm;
    String xb;

    WebView wv_detail;
    /**
     * Taken from the signed-in user's Person, not from the intent, and used as the second path
     * segment of the detail page address.
     */
    int id;
    String type;
    String zxid;

    List<String> urls;
    Button btn_cancel;
    Button btn_submit;

    ImageView civ;
    public static final int GET_DATA_SUCCESS = 1;
    public static final int NETWORK_ERROR = 2;
    public static final int SERVER_ERROR = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setTitle(R.string.yunzhixingneirong);
        setOptionsButtonInVisible();

        civ =(ImageView)findViewById(R.id.ciAvatar);

        // Created before loadData, because both the photo click listener and the response callback
        // use this list.
        urls = new ArrayList<>();

        btn_cancel = (Button)findViewById(R.id.btn_cancel);
        btn_submit = (Button)findViewById(R.id.btn_submit);

        // Runs after civ and the two buttons are found, since loadData attaches listeners to them.
        loadData();
    }

    private void loadData(){
        Intent intent = getIntent();
        zxid = intent.getStringExtra("zxid");
        xm = intent.getStringExtra("xm");
        xb = intent.getStringExtra("xb");
        type = intent.getStringExtra("type");

        Person person = UserService.getUser();
        TextView bar_name = (TextView) findViewById(R.id.bar_xm);
        // These bars first show the values from the intent. A successful response later overwrites
        // them with the server's values.
        bar_name.setText("姓名："+xm);

        TextView bar_xb = (TextView) findViewById(R.id.bar_xyr);
        bar_xb.setText("性别："+xb);

        this.id = person.id;

        wv_detail = (WebView) findViewById(R.id.wv_detail);

        // random suffix so the detail page isn't served from cache
        String strRand = "";
        // Each pass adds one digit from 0 to 9. For example, Math.random() of 0.73 gives 7.3, cast
        // to 7, so strRand can end up as "07315", leading zero included.
        for(int i=0;i<5;i++)
        {
            strRand = strRand + String.valueOf((int)(Math.random()*10));
        }

        String url1 = "https://web.company.example/admin/chakong/detail/";
        // With zxid "12", id 5, type "A" and strRand "07315", this appends "12/5?type=A&t=07315".
        // type is appended without URL encoding.
        url1 += zxid+"/"+id+"?type="+type+"&t="+strRand;

        wv_detail.loadUrl(url1);

        civ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScaleImageView scaleImageView = new ScaleImageView(ZhiXingInfoActivity.this);
                // Index 0 is the first address. The list is empty until a response with a
                // non-empty photo has been handled.
                scaleImageView.setUrls(urls,0);
                scaleImageView.create();
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ZhiXingXianSuoActivity.class);
                // String.valueOf on a null String yields the text "null", so the next screen
                // receives that text instead of null.
                intent.putExtra("zxid", String.valueOf(zxid));
                intent.putExtra("xm", xm);
                intent.putExtra("xb", xb);
                intent.putExtra("type", type);
                startActivity(intent);

            }
        });

        //用okhttplib去网络请求数据
        String url = "https://api.company.example/api/yunzhixing/get/";
        // Fetches the same record by zxid and type. The UI changes below happen only in the
        // success callback.
        doHttpAsync(HttpInfo.Builder().setUrl(url).setRequestType(2)
                        .addParam("id", zxid)
                        .addParam("type", type)
                        .build(),
                new Callback() {
                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        CommonUtil.showTips(mContext,"服务器错误，请稍后再试");
                    }

                    @Override
                    public void onSuccess(HttpInfo info) throws IOException {
                        String str = info.getRetDetail();
                        Log.d("YunZhiXingInfoActivity",str);

                        ResponseChaKongDetailModel res = info.getRetDetail(ResponseChaKongDetailModel.class);
                        ChaKongDetail detail = res.getData();

                        TextView bar_name = (TextView) findViewById(R.id.bar_xm);
                        bar_name.setText("姓名："+ detail.getXm());

                        TextView bar_xyr =(TextView) findViewById(R.id.bar_xyr);
                        bar_xyr.setText("性别："+detail.getXb());

                        final String Photo=detail.getPhoto();
                        // An empty photo path skips both the address entry and the download, which
                        // leaves civ as the layout defines it.
                        if (!Photo.equals("")) {

                            // The address is stored before the download starts, so tapping the
                            // photo can open the viewer even if the download fails.
                            urls.add("https://web.company.example"+Photo);
                            // The download runs on its own thread because Android forbids network
                            // access on the main thread.
                            new Thread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            Bitmap bmp = getURLimage("https://web.company.example"+Photo);
                                            Message msg = new Message();
                                            msg.what = GET_DATA_SUCCESS;
                                            // bmp is null when getURLimage caught an exception,
                                            // and handler then passes that null to setImageBitmap.
                                            msg.obj = bmp;
                                            System.out.println("000");
                                            handler.sendMessage(msg);
                                        }
                                    }).start();
                        }
                        Log.d("XM", res.getData().getXm());
                    }
                });

        needDeleteCache(true);
    }

    public void setImageURL(final String path)
    {
        new Thread()
        {
            @Override
            public void run() {
                try {
                    URL url = new URL(path);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(10000);
                    // Only an HTTP 200 reply posts a message, so any other status or an
                    // IOException leaves the image as it was.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
                    {
                        InputStream inputStream = connection.getInputStream();
                        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                        // views may only be touched on the UI thread
                        Message msg = new Message();
                        msg.what = GET_DATA_SUCCESS;
                        msg.obj = bitmap;
                        // The bitmap is fully decoded before this send, so closing the stream
                        // afterwards does not affect it.
                        handler.sendMessage(msg);
                        inputStream.close();
                    }
                }catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * A Handler built with no arguments binds to the Looper of the thread that creates it, here
     * the thread constructing the activity, so handleMessage runs where views may be changed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Codes other than the three constants fall through the switch and are ignored.
            switch (msg.what) {
                case GET_DATA_SUCCESS:
                    Bitmap bitmap = (Bitmap) msg.obj;
                    civ.setImageBitmap(bitmap);
                    break;
                case NETWORK_ERROR:
                    Toast.makeText(mContext, "网络连接失败", Toast.LENGTH_SHORT).show();
                    break;
                case SERVER_ERROR:
                    Toast.makeText(mContext, "服务器发生错误", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Blocks until the image is read or fails, so it must run off the main thread. It waits up to
     * 6 seconds to connect, and any exception is printed and turns into a null return.
     */
    public Bitmap getURLimage(String url) {
        Bitmap bmp = null;
        try {
            URL myurl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) myurl.openConnection();
            conn.setConnectTimeout(6000);
            conn.setDoInput(true);
            // Allows the connection to answer from an HTTP cache, which the random suffix used for
            // the WebView address does not do here.
            conn.setUseCaches(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bmp = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bmp;
    }

    private void needDeleteCache(boolean b)
    {
        isNeedDeleteCache = b;
    }

    @Override
    protected int getContentViewId() {
        // This layout must contain ciAvatar, bar_xm, bar_xyr, wv_detail and both buttons, since
        // onCreate and loadData look them up by id.
        return R.layout.activity_zhi_xing_info;
    }
}
