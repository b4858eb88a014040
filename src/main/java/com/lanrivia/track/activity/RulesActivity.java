/*
 * Shows a list of text entries fetched for the id passed in the starting Intent. init copies the
 * id and name extras, then loadData sends one request through doHttpAsync. On success the reply is
 * mapped to ResponseHistoryModel and its data strings fill the ListView through a plain
 * ArrayAdapter. On failure only a tip is shown.
 */
package com.lanrivia.track.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lanrivia.track.R;
import com.lanrivia.track.model.ResponseHistoryModel;
import com.lanrivia.track.utils.CommonUtil;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;

public class RulesActivity extends BaseActivity {

    private ListView listView;
    /**
     * Set only in onSuccess, so it stays null until a request succeeds.
     */
    private List<String> histories;
    private HashSet<String> historySet;
    private String usrId;
    private String TAG = getClass().getName();
    Context mContext;
    private boolean isNeedDeleteCache = true;

    public RulesActivity() {

    }

    String id = "0";
    String name = "";

    @Override
    protected int getContentViewId() {
        return R.layout.activity_rules;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setTitle(R.string.title_xxjl_ls);
        setOptionsButtonInVisible();
        init();
    }

    private void init() {
        Intent intent = getIntent();
        // If the Intent lacks an id extra, getStringExtra returns null and replaces the default
        // "0".
        this.id = intent.getStringExtra("id");
        this.name = intent.getStringExtra("name");
        usrId = this.id;
        loadData();
    }

    //loadData
    private void loadData() {
        String url = "https://server.example/api/learning/getrules";
        HttpInfo info = HttpInfo.Builder().setUrl(url)
                .setRequestType(2)
                .addParam("id", id)
                .build();
        // The callback is asynchronous, so the lines after this call run before any reply arrives.
        doHttpAsync(info, new Callback() {
            @Override
            public void onFailure(HttpInfo info) throws IOException {
                CommonUtil.showTips(mContext, "服务器错误，请稍后再试");
            }

            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                // The raw body is logged before being mapped onto the model.
                String result = info.getRetDetail();
                Log.d("MainActivity", result);
                ResponseHistoryModel res = info.getRetDetail(ResponseHistoryModel.class);
                histories = res.getData();
                listView = (ListView) findViewById(R.id.listview);
                // With this constructor ArrayAdapter needs item_chapter to be a single TextView,
                // and it shows each string as one row.
                ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, R.layout.item_chapter, histories);
                listView.setAdapter(adapter);
            }
        });
        // The flag is set right after the request is queued, not after it completes.
        needDeleteCache(true);
    }

    private void needDeleteCache(boolean delete) {
        isNeedDeleteCache = delete;
    }
}
