/*
 * Lists a user's mark history. The id passed in the intent is sent as a query parameter to
 * GetMarksList, and the reply is parsed into a ResponseHistoryModel. Its list of strings is shown
 * in the ListView, one item_chapter row per entry.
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

public class MarksListActivity extends BaseActivity {
    Context mContext;
    private String TAG = getClass().getName();
    private boolean isNeedDeleteCache = true;
    private String usrId;
    String id = "0";
    String name = "";

    private ListView listView ;

    private List<String> histories;

    private HashSet<String> historySet;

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

        // getStringExtra returns null when the extra is absent, which replaces the "0" default.
        id = intent.getStringExtra("id");
        name = intent.getStringExtra("name");
        usrId = id;

        loadData();
    }

    private void loadData()
    {
        String url = "https://server.track.example/api/learning/GetMarksList";
        // get请求
        HttpInfo info = HttpInfo.Builder().setUrl(url)
                .setRequestType(2)
                .addParam("id",id).build();
        // The request runs asynchronously, so loadData returns before either callback fires.
        doHttpAsync(info, new Callback() {
            @Override
            public void onFailure(HttpInfo info) throws IOException {
                // On failure, only a tip is shown and the list stays empty.
                CommonUtil.showTips(mContext, "服务器错误，请稍后再试");
            }

            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                String ret = info.getRetDetail();
                Log.d("MainActivity", ret);
                ResponseHistoryModel res = info.getRetDetail(ResponseHistoryModel.class);

                // The adapter is built directly on this list, so each successful load replaces the
                // whole content with the server's data.
                histories = res.getData();

                listView = (ListView)findViewById(R.id.listview);
                //创建朴素适配器。参数：上下文、布局文件、数据list集合
                ArrayAdapter<String> adapter=new ArrayAdapter<>(mContext,R.layout.item_chapter,histories);
                //给listview设置适配器
                listView.setAdapter(adapter);
            }
        });
        // This runs right after the request is queued, without waiting for its result.
        needDeleteCache(true);
    }

    private void needDeleteCache(boolean delete) {
        isNeedDeleteCache = delete;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_marks_list;
    }
}
