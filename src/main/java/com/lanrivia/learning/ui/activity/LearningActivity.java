package com.lanrivia.learning.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrivia.learning.model.entity.LearningResponse;
import com.lanrivia.learning.model.entity.Message;
import com.lanrivia.track.R;
import com.lanrivia.track.activity.BaseActivity;
import com.lanrivia.track.activity.ExaminationActivity;
import com.lanrivia.track.activity.LearningListActivity;
import com.lanrivia.track.activity.MarksListActivity;
import com.lanrivia.track.activity.RulesActivity;
import com.lanrivia.track.utils.CommonUtil;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen showing marks and duration for the person given by the "id" and "name" extras. It opens
 * related screens with the same two extras.
 */
public class LearningActivity extends BaseActivity {
    Context mContext;
    private RecyclerView mRvMessages;
    private List<Message> mMessages = new ArrayList<>();
    String id = "0";
    String name = "";

    /**
     * Set to true by every loadData call.
     */
    private boolean isNeedDeleteCache = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        super.setTitle(R.string.title_jyxx);
        setOptionsButtonInVisible();

        init();

        loadData();
    }

    /**
     * The extras replace the defaults "0" and "", and they become null if absent. Each click
     * handler reads id and name when clicked.
     */
    private void init() {
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        name = intent.getStringExtra("name");

        TextView tv_name = (TextView) findViewById(R.id.tv_xyr_xx_body);
        tv_name.setText(name);

        TextView tv_guize = (TextView) findViewById(R.id.tv_xyr_guize);
        tv_guize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(mContext, RulesActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("name", name);
                startActivity(intent);
            }
        });

        LinearLayout tv_my_learning = (LinearLayout) findViewById(R.id.layout_my_learning);
        tv_my_learning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(mContext, LearningListActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("name", name);
                startActivity(intent);
            }
        });

        LinearLayout tv_my_marks = (LinearLayout) findViewById(R.id.layout_my_marks);
        tv_my_marks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(mContext, MarksListActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("name", name);
                startActivity(intent);
            }
        });

        LinearLayout tv_xyr_sms = (LinearLayout) findViewById(R.id.layout_xyr_learning);
        tv_xyr_sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(mContext, LearningMainActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("name", name);
                // Started for a result, so returning from it reaches onActivityResult, which
                // reloads the marks.
                startActivityForResult(intent, 1);
            }
        });

        LinearLayout tv_xyr_kaoshi = (LinearLayout) findViewById(R.id.layout_xyr_kaoshi);
        tv_xyr_kaoshi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(mContext, ExaminationActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("name", name);
                startActivity(intent);
            }
        });

    }

    /**
     * Posts id with request type 2 and returns at once. The marks and duration views change only
     * when onSuccess runs.
     */
    private void loadData() {

        String url = "https://server.example/api/learning/getmarks";

        doHttpAsync(HttpInfo.Builder()
                        .setUrl(url)
                        .setRequestType(2)
                        .addParam("id", id)
                        .build(),
                new Callback() {

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        // A failure leaves the views as they were.
                        CommonUtil.showTips(mContext, "服务器错误，请稍后再试");
                    }

                    @Override
                    public void onSuccess(HttpInfo info) throws IOException {
                        // The parsed marks and duration are shown as text in their views.
                        LearningResponse res = info.getRetDetail(LearningResponse.class);

                        TextView tv_my_marks = (TextView) findViewById(R.id.tv_xyr_my_marks);
                        tv_my_marks.setText(res.getMarks());

                        TextView tv_my_duration = (TextView) findViewById(R.id.tv_xyr_my_duration);
                        tv_my_duration.setText(res.getDuration());
                    }
                });

        // Runs right after the request is queued, not after the response arrives.
        needDeleteCache(true);
    }

    /**
     * Any returning screen reloads the data, whatever the request or result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        loadData();
    }

    /**
     * 设置是否需要删除缓存
     */
    private void needDeleteCache(boolean delete) {
        this.isNeedDeleteCache = delete;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_learning;
    }
}
