/*
 * Shows one leave request passed in through Intent extras and lets the current user approve or
 * reject it. onCreate fills the text views, then uses needbzr, QuBaoFangShi, BZRstate, state,
 * type, police and uid to decide whether the agree and deny buttons appear and which SOAP
 * operation name goes into setMethod. A click sets state to the decision and starts QingjiaTask,
 * which sends id, uid, type and state to that operation. On a non-empty reply the activity hands
 * the reply back as its result and closes.
 */
package com.lanrivia.track.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanrivia.track.R;
import com.lanrivia.track.RygkApplication;
import com.lanrivia.track.dialog.LoadDialog;
import com.lanrivia.track.model.Data;
import com.lanrivia.track.utils.CommonUtil;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class QingjiaInfoActivity extends BaseActivity implements View.OnClickListener {
    private Context mContext;
    private QingjiaTask mTask;
    Button btn_agree;
    Button btn_deny;

    TextView tv_qingjia_reason = null;
    TextView tv_qingjia_name = null;
    TextView tv_qingjia_time = null;
    TextView tv_qingjia_created = null;

    String type = null;
    String id = null;
    String uid = null;
    /**
     * Starts as the request's current state from the extras; a button click overwrites it with the
     * decision that gets sent.
     */
    String state = null;
    String stateSet = null;

    /**
     * Name of the SOAP operation to call; null until one of the branches in onCreate sets it.
     */
    String setMethod = null;

    String BZRstate = null;
    String QuBaoFangShi = null;

    private Intent resultIntent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setTitle(R.string.qingjia_audit);
        setOptionsButtonInVisible();

        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        uid = intent.getStringExtra("uid");
        type = intent.getStringExtra("type");

        String name = intent.getStringExtra("name");
        String police = intent.getStringExtra("police");
        String needbzr = intent.getStringExtra("needbzr");
        String reason = intent.getStringExtra("reason");
        String stime = intent.getStringExtra("stime");
        String etime = intent.getStringExtra("etime");
        String created = intent.getStringExtra("created");
        state = intent.getStringExtra("state");
        // needbzr is always compared below, so it must be present; BZRstate and QuBaoFangShi are
        // dereferenced only when needbzr is "1", and police only otherwise. A missing extra on a
        // tested branch throws NullPointerException in onCreate.
        BZRstate = intent.getStringExtra("BZRstate");
        QuBaoFangShi = intent.getStringExtra("QuBaoFangShi");

        tv_qingjia_name = (TextView) findViewById(R.id.tv_qingjia_name);
        tv_qingjia_reason = (TextView) findViewById(R.id.tv_qingjia_reason);
        tv_qingjia_time = (TextView) findViewById(R.id.tv_qingjia_time);
        tv_qingjia_created = (TextView) findViewById(R.id.tv_qingjia_created);

        tv_qingjia_name.setText(name);
        tv_qingjia_reason.setText(reason);
        tv_qingjia_time.setText(stime + "-" + etime);
        tv_qingjia_created.setText(created);

        btn_deny = (Button) findViewById(R.id.btn_deny);
        btn_agree = (Button) findViewById(R.id.btn_agree);

        btn_deny.setOnClickListener(this);
        btn_agree.setOnClickListener(this);

        // Both buttons start hidden and are shown only on branches that also set setMethod, so any
        // click that can happen has an operation name.
        btn_deny.setVisibility(View.INVISIBLE);
        btn_agree.setVisibility(View.INVISIBLE);

        System.out.println("type:" + type + ",police:" + police + ",uid:" + uid);

        // Two-stage approval: with QuBaoFangShi "1", type "2" and BZRstate "0" use
        // SetQingJiaBZRState. With BZRstate "1", state "0" and type "3" (or "4"), the request goes
        // to SetQingJiaStateNew instead.
        if (needbzr.equals("1")) {
            if (QuBaoFangShi.equals("1")) {
                if (BZRstate.equals("0") && type.equals("2")) {
                    setMethod = "SetQingJiaBZRState";
                    btn_deny.setVisibility(View.VISIBLE);
                    btn_agree.setVisibility(View.VISIBLE);
                } else if (state.equals("0") && BZRstate.equals("1") && (type.equals("3") || type.equals("4"))) {
                    setMethod = "SetQingJiaStateNew";
                    btn_deny.setVisibility(View.VISIBLE);
                    btn_agree.setVisibility(View.VISIBLE);
                }
            } else {
                // For any other QuBaoFangShi the operation is always SetQingJiaStateNew, but the
                // buttons appear only while state is "0".
                setMethod = "SetQingJiaStateNew";
                if (state.equals("0")) {
                    btn_deny.setVisibility(View.VISIBLE);
                    btn_agree.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Without needbzr only pending requests (state "0") of type "3" or "4" can be decided.
            // Type "4" needs police to be "", "-1" or "0"; type "3" needs police equal to uid,
            // e.g. both "17".
            if (state.equals("0") && (type.equals("3") || type.equals("4"))) {
                if (type.equals("4") && (police.equals("") || police.equals("-1") || police.equals("0"))) {
                    setMethod = "SetQingJiaStateNew";
                    btn_deny.setVisibility(View.VISIBLE);
                    btn_agree.setVisibility(View.VISIBLE);
                }
                if (type.equals("3") && police.equals(uid)) {
                    setMethod = "SetQingJiaStateNew";
                    btn_deny.setVisibility(View.VISIBLE);
                    btn_agree.setVisibility(View.VISIBLE);
                }

            }
        }
    }

    @Override
    public void onClick(View v) {
        // Agree sends state "1" and deny sends "2"; stateSet gets the same value but only state
        // goes into the request.
        switch (v.getId()) {
            case R.id.btn_agree:
                state = "1";
                stateSet = "1";
                break;
            case R.id.btn_deny:
                state = "2";
                stateSet = "2";
                break;
        }
        mTask = new QingjiaTask();
        // The id argument is not read; doInBackground builds the request from the fields.
        mTask.execute(String.valueOf(id));

    }

    private class QingjiaTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            LoadDialog.show(mContext);
        }

        @Override
        protected String doInBackground(String... params) {
            // The operation name comes from setMethod as chosen in onCreate, and all four
            // properties are read from fields at send time.
            SoapObject request = new SoapObject("http://tempuri.org/", setMethod);
            request.addProperty("id", id);
            request.addProperty("uid", uid);
            request.addProperty("type", type);
            request.addProperty("state", state);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            envelope.bodyOut = request;
            envelope.dotNet = true;

            HttpTransportSE ht = new HttpTransportSE(Data.getUrl());

            try {
                ht.call(Data.getUrl(), envelope); // 使用call方法调用WebService方法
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

        protected void onPostExecute(String result) {
            LoadDialog.dismiss(mContext);
            // A reply of "0" counts as success and decrements the shared counter in
            // RygkApplication; any other non-empty reply shows the failure tip. Either way the
            // reply is returned to the caller and the screen closes, while a null or empty reply
            // keeps the screen open.
            if (result != null && !result.equals("") && result.length() != 0) {
                if (result.equals("0")) {
                    RygkApplication.msgcount_mj_qingjia--;
                    CommonUtil.showTips(mContext, "提交成功");
                } else {
                    CommonUtil.showTips(mContext, "提交失败");
                }
                resultIntent = new Intent();
                resultIntent.putExtra("result", result);
                // The result code 1 and its "result" extra are set before onBackPressed finishes
                // the activity, so the caller receives them.
                setResult(1, resultIntent);
                QingjiaInfoActivity.this.onBackPressed();
            } else {
                CommonUtil.showTips(mContext, "数据异常");
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_qingjia_info;
    }
}
