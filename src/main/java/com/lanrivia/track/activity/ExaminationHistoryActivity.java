/*
 * Lists a user's past exam times and opens the records for the one chosen. init reads id and name
 * from the intent, wires the list click and calls loadData, which fetches the times and shows them
 * as plain rows. A click passes that row's time to loadList, which fetches the History records for
 * that id and time and opens TestHistoryActivity with them as a serializable extra. histories is
 * filled by loadData and read by the click handler, so rows only become clickable once it exists.
 */
package com.lanrivia.track.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lanrivia.track.R;
import com.lanrivia.track.model.History;
import com.lanrivia.track.model.ResponseHistoryListModel;
import com.lanrivia.track.model.ResponseHistoryModel;
import com.lanrivia.track.utils.CommonUtil;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashSet;
import java.util.List;

public class ExaminationHistoryActivity extends BaseActivity {
    private String TAG = getClass().getName();
    Context mContext;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_examination_history;
    }

    /**
     * histories holds the times shown as rows and indexed by the click position; historyList holds
     * the last records fetched for one time.
     */
    private HashSet<String> historySet;
    private List<String> histories;
    private List<History> historyList;
    private ListView listView;
    private String usrId;
    String id = "0";
    String name = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setTitle(R.string.title_kszx_ls);
        setOptionsButtonInVisible();
        init();
    }

    private void init() {
        Intent i = getIntent();
        id = i.getStringExtra("id");
        name = i.getStringExtra("name");
        usrId = id;
        listView = (ListView) findViewById(R.id.listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Rows exist only after loadData set the adapter from histories, so the index
                // always refers to a loaded time.
                final String time = histories.get(i);
                ExaminationHistoryActivity.this.loadList(time);
            }
        });

        loadData();
    }

    private void loadList(String time) {
        final String url = "https://server.exam.example/api/learning/GetHistoryList";
        // Sends the user id and the chosen time; on failure only a tip is shown and no screen
        // opens.
        doHttpAsync(HttpInfo.Builder().setUrl(url).setRequestType(2)
                .addParam("id",id)
                .addParam("time",time)
                .build(), new Callback() {
            @Override
            public void onFailure(HttpInfo info) throws IOException {
                String result = info.getRetDetail();
                CommonUtil.showTips(mContext, "服务器错误，请稍后再试");
            }

            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                String result = info.getRetDetail();
                Log.d("MainActivity", result);
                ResponseHistoryListModel res = info.getRetDetail(ResponseHistoryListModel.class);
                historyList = res.getData();
                Intent intent = new Intent(mContext, TestHistoryActivity.class );
                // The record list travels as a Serializable extra, so its runtime type has to be
                // serializable.
                intent.putExtra("history", (Serializable) historyList);
                startActivity(intent);

            }
        });


        needDeleteCache(true);

    }

    private void loadData() {
        final String url = "https://server.exam.example/api/histories/get";
        doHttpAsync(HttpInfo.Builder().setUrl(url).setRequestType(2)
                .addParam("id",id)
                .build(), new Callback() {
            @Override
            public void onFailure(HttpInfo info) throws IOException {
                String result = info.getRetDetail();
                CommonUtil.showTips(mContext, "服务器错误，请稍后再试");
            }

            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                String result = info.getRetDetail();
                Log.d("MainActivity", result);
                ResponseHistoryModel res = info.getRetDetail(ResponseHistoryModel.class);
                histories = res.getData();
                // An ArrayAdapter built only from a layout id needs that layout to be a TextView,
                // which shows each time string as is.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.item_chapter, histories);
                listView.setAdapter(adapter);
            }
        });

        needDeleteCache(true);

    }

    private boolean isNeedDeleteCache = true;

    /**
     * Only records the flag; loadData and loadList set it to true after queuing their requests.
     */
    private void needDeleteCache(boolean isNeedDeleteCache) {
        this.isNeedDeleteCache = isNeedDeleteCache;
    }
}
