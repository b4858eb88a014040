/*
 * onCreate reads the id and name extras, records a start time and asks the server for the material
 * list for that id. The reply fills the videos field and the ListView titles in the same order, so
 * a tapped row's position indexes straight into videos. The start time and id are shared with
 * reportDuration. Both back paths, the title bar and the Back key, call reportDuration, which
 * posts the elapsed seconds before the screen closes.
 */
package com.lanrivia.learning.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.lanrivia.learning.model.entity.ResponseVideoModel;
import com.lanrivia.learning.model.entity.Video;
import com.lanrivia.track.R;
import com.lanrivia.track.activity.BaseActivity;
import com.lanrivia.track.model.SuggestionResponse;
import com.lanrivia.track.utils.CommonUtil;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 在线学习：列出学习资料，点开的资料在本页的 WebView 中显示；离开时上报本次学习的秒数，
 * 返回学习首页后首页重新读取学习时长。
 */
public class LearningMainActivity extends BaseActivity {
    Context mContext;
    /**
     * These defaults are replaced in onCreate by the extras, and getStringExtra gives null when an
     * extra is absent.
     */
    String id = "0";
    String name = "";
    /**
     * Replaced wholesale by the reply's list, so row positions in the adapter match its indices.
     */
    private List<Video> videos = new ArrayList<>();
    private ListView listView;
    private WebView webView;
    /**
     * Taken from elapsedRealtime, which does not jump with wall-clock changes, so a clock
     * adjustment cannot skew the reported duration.
     */
    private long startTime;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_learning_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setTitle(R.string.title_zxxx);
        setOptionsButtonInVisible();

        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        name = intent.getStringExtra("name");

        webView = (WebView) findViewById(R.id.webview);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        listView = (ListView) findViewById(R.id.listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes videos directly because the adapter's titles were built from
                // videos in order.
                webView.loadUrl(videos.get(i).url);
            }
        });

        // Timing starts as the screen is created, before the list loads, so the load time counts
        // toward the duration.
        startTime = SystemClock.elapsedRealtime();
        loadData();
    }

    private void loadData() {
        String url = "https://server.example/api/learning/getvideos";
        doHttpAsync(HttpInfo.Builder().setUrl(url)
                .setRequestType(2)
                .addParam("id", id)
                .build(), new Callback() {
            @Override
            public void onFailure(HttpInfo info) throws IOException {
                CommonUtil.showTips(mContext, "服务器错误，请稍后再试");
            }

            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                String result = info.getRetDetail();
                Log.d("LearningMainActivity", result);
                ResponseVideoModel res = info.getRetDetail(ResponseVideoModel.class);
                // The list is replaced, not appended to, so videos and the adapter built below
                // stay index-aligned.
                videos = res.getData();
                List<String> titles = new ArrayList<>();
                for (Video video : videos) {
                    titles.add(video.title);
                }
                listView.setAdapter(new ArrayAdapter<String>(mContext, R.layout.item_chapter, titles));
            }
        });
    }

    @Override
    public void onBack(View v) {
        // Replaces the base class's immediate finish; the screen closes only from the report's
        // callback.
        reportDuration();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back does not close the screen by itself; reportDuration
        // finishes it on either reply.
        reportDuration();
    }

    /**
     * 上报本次学习的秒数，答复到后才关闭本页，学习首页返回时读到的已是新的时长。
     */
    private void reportDuration() {
        // Whole seconds, truncated: 95,400 ms elapsed gives 95.
        long duration = (SystemClock.elapsedRealtime() - startTime) / 1000;
        Map<String, Object> body = new HashMap<>();
        body.put("id", id);
        body.put("duration", duration);
        String url = "https://server.example/api/learning/addduration";
        doHttpAsync(HttpInfo.Builder().setUrl(url)
                .setRequestType(1)
                .addParamJson(new Gson().toJson(body))
                .build(), new Callback() {
            @Override
            public void onFailure(HttpInfo info) throws IOException {
                CommonUtil.showTips(mContext, "服务器错误，请稍后再试");
                // A failed report still closes the screen, but without RESULT_OK, so the caller
                // gets the default result.
                finish();
            }

            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                SuggestionResponse res = info.getRetDetail(SuggestionResponse.class);
                Log.d("LearningMainActivity", res.message);
                // RESULT_OK is the caller's sign that the duration was stored and should be read
                // again.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
