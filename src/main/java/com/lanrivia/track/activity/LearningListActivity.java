/*
 * Shows a list of learning records for one person: the launching intent supplies an id, which is
 * sent to the learning-list endpoint, and the strings in the parsed response become the rows of
 * the screen's ListView. If the request fails, a tip is shown instead and the list stays empty.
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

public class LearningListActivity extends BaseActivity {

    private String TAG = getClass().getName();
    private boolean isNeedDeleteCache = true;
    String id = "0";
    String name = "";
    private List<String> histories;
    private HashSet<String> historySet;
    private ListView listView;
    private String usrId;
    Context mContext;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_learning_list;
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        mContext = this;
        setTitle (R.string.title_xxjl_ls);
        setOptionsButtonInVisible ();
        init ();
     }

    private void init () {
        Intent intent = getIntent ();
        // getStringExtra returns null when the extra is absent, so the "0" default is replaced by
        // null in that case.
        id = intent.getStringExtra ("id");
        name = intent.getStringExtra ("name");
        // usrId only mirrors the intent id; the request below sends id itself.
        usrId = id;
        loadData ();
    }

    private void loadData () {
        String url = "https://server.example/api/learning/getLearnlist";
        HttpInfo info = HttpInfo.Builder ().setUrl (url)
                .setRequestType (2)
                .addParam ("id", id)
                .build ();
        doHttpAsync (info, new Callback () {
            @Override
            public void onFailure (HttpInfo info) throws IOException {
                info.getRetDetail ();
                CommonUtil.showTips (mContext, "服务器错误，请稍后再试");
            }

            @Override
            public void onSuccess (HttpInfo info) throws IOException {
                String result = info.getRetDetail ();
                Log.d ("MainActivity", result);
                // Parses the same response body into the model; getData supplies the row strings.
                ResponseHistoryModel res = info.getRetDetail (ResponseHistoryModel.class);
                histories = res.getData ();
                listView = (ListView) findViewById (R.id.listview);
                // Each string becomes one row inflated from item_chapter; this ArrayAdapter
                // constructor expects that layout's root to be a TextView.
                ArrayAdapter<String> adapter = new ArrayAdapter<String> (mContext, R.layout.item_chapter, histories);
                listView.setAdapter (adapter);
            }
        });
        // Runs right after the request is queued, before either callback fires.
        needDeleteCache (true);
    }

    private void needDeleteCache (boolean isNeedDeleteCache) {
        this.isNeedDeleteCache = isNeedDeleteCache;
    }

}
