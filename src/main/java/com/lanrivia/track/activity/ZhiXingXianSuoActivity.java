package com.lanrivia.track.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lanrivia.track.R;
import com.lanrivia.track.model.Person;
import com.lanrivia.track.model.SuggestionResponse;
import com.lanrivia.track.model.UserService;
import com.lanrivia.track.model.YunZhiXingModel;
import com.lanrivia.track.utils.CommonUtil;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;

import java.io.IOException;

/**
 * Clue form for one wanted person. The typed text is sent as JSON with the person's zxid and type
 * and the current user's id; the screen closes once the server accepts it (status 0).
 */
public class ZhiXingXianSuoActivity extends BaseActivity {
    Context mContext;
    String zxid;
    String xm;
    String xb;
    String type;
    Person person;
    EditText xiansuo_text;
    Button xiansuo_submit;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_zhi_xing_xian_suo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setTitle(R.string.zhixing_xiansuo_title);
        setOptionsButtonInVisible();

        Intent intent = getIntent();
        zxid = intent.getStringExtra("zxid");
        xm = intent.getStringExtra("xm");
        xb = intent.getStringExtra("xb");
        type = intent.getStringExtra("type");
        person = UserService.getUser();

        TextView tv_xm = (TextView) findViewById(R.id.xiansuo_xm);
        tv_xm.setText("姓名：" + xm);
        TextView tv_xb = (TextView) findViewById(R.id.xiansuo_xb);
        tv_xb.setText("性别：" + xb);
        xiansuo_text = (EditText) findViewById(R.id.xiansuo_text);
        xiansuo_submit = (Button) findViewById(R.id.xiansuo_submit);
        xiansuo_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                YunZhiXingModel model = new YunZhiXingModel();
                model.zxid = zxid;
                model.pid = String.valueOf(person.id);
                model.type = type;
                model.text = xiansuo_text.getText().toString();
                model.images = "";
                postData(model);
            }
        });
    }

    private void postData(YunZhiXingModel model) {
        String json = new Gson().toJson(model);
        String url = "https://api.company.example/api/yunzhixing/xiansuo/";
        doHttpAsync(HttpInfo.Builder()
                        .setUrl(url)
                        .setRequestType(1)
                        .addParamJson(json)
                        .build()
                , new Callback() {
                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        CommonUtil.showTips(mContext, "服务器错误，请稍后再试");
                    }

                    @Override
                    public void onSuccess(HttpInfo info) throws IOException {
                        SuggestionResponse res = info.getRetDetail(SuggestionResponse.class);
                        if (res.status == 0) {
                            Toast.makeText(mContext, "提交成功", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(mContext, res.message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
