/*
 * Lets the user pick one of six SMS packages for the person named in the starting Intent, and
 * shows that person's current SMS count. init wires the clicks and starts LoadSMSDataTask, which
 * calls LoadSMSData in the background and writes the reply's count into tv_xyr_sms_count. Each
 * tile sets amount and restyles all six tiles so that just the tapped one is highlighted. The buy
 * button needs the agreement box ticked and a nonzero amount before it opens SmsOrderActivity for
 * a result. A returned state of SUCCESS reloads the count with a fresh task.
 */
package com.lanrivia.track.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lanrivia.track.R;
import com.lanrivia.track.dialog.LoadDialog;
import com.lanrivia.track.model.Data;
import com.lanrivia.track.utils.CommonUtil;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SMSActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code that onActivityResult matches to recognise the order screen's reply.
     */
    private static final int REQUEST_CODE_PAY_SMS = 0x33;

    String id;
    String name;
    String mjid;
    /**
     * Chosen package size. 0 means no tile has been picked, and the buy button then refuses to
     * continue.
     */
    Integer amount;
    TextView sms_xieyi;
    TextView tv_xyr_sms_list;
    Button sms_buy;
    TextView tv_xyr_sms_count;

    LinearLayout sms_layout_select_item_1;
    LinearLayout sms_layout_select_item_2;
    LinearLayout sms_layout_select_item_3;
    LinearLayout sms_layout_select_item_4;
    LinearLayout sms_layout_select_item_5;
    LinearLayout sms_layout_select_item_6;

    /**
     * Holds the latest load task. A new instance is made for each load because an AsyncTask
     * instance can be executed only once.
     */
    LoadSMSDataTask loadTask;

    Context mContext;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_sms;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        this.setOptionsButtonInVisible();
        init();
    }

    //初始化
    private void init() {
        Intent intent = getIntent();
        //接收传过来的参数
        this.id = intent.getStringExtra("id");
        this.name = intent.getStringExtra("name");
        this.mjid = intent.getStringExtra("mjid");
        // Starting at 0 makes the buy button show the package tip until a tile is tapped.
        this.amount = 0;
        TextView tv_name = (TextView) findViewById(R.id.tv_xyr_sms_body);
        tv_name.setText(name);
        sms_xieyi = (TextView) findViewById(R.id.sms_xieyi);
        sms_xieyi.setOnClickListener(this);
        tv_xyr_sms_list = (TextView) findViewById(R.id.tv_xyr_sms_list);
        tv_xyr_sms_list.setOnClickListener(this);
        sms_buy = (Button) findViewById(R.id.sms_buy);
        sms_buy.setOnClickListener(this);
        tv_xyr_sms_count = (TextView) findViewById(R.id.tv_xyr_sms_count);
        sms_layout_select_item_1 = (LinearLayout) findViewById(R.id.sms_layout_select_item_1);
        sms_layout_select_item_2 = (LinearLayout) findViewById(R.id.sms_layout_select_item_2);
        sms_layout_select_item_3 = (LinearLayout) findViewById(R.id.sms_layout_select_item_3);
        sms_layout_select_item_4 = (LinearLayout) findViewById(R.id.sms_layout_select_item_4);
        sms_layout_select_item_5 = (LinearLayout) findViewById(R.id.sms_layout_select_item_5);
        sms_layout_select_item_6 = (LinearLayout) findViewById(R.id.sms_layout_select_item_6);
        sms_layout_select_item_1.setOnClickListener(this);
        sms_layout_select_item_2.setOnClickListener(this);
        sms_layout_select_item_3.setOnClickListener(this);
        sms_layout_select_item_4.setOnClickListener(this);
        sms_layout_select_item_5.setOnClickListener(this);
        sms_layout_select_item_6.setOnClickListener(this);
        loadTask = new LoadSMSDataTask();
        // The id is passed as a parameter, but doInBackground reads the activity's id field rather
        // than params.
        loadTask.execute(this.id);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sms_xieyi:
                Intent intent = new Intent(this, RegulationActivity.class);
                //向参数中存放数据
                intent.putExtra("url", "https://service.example/sms.html");
                //启动
                startActivity(intent);
                break;
            case R.id.tv_xyr_sms_list:
                Intent i = new Intent();
                i.setClass(this, SmsBuyListActivity.class);
                // The purchase list screen receives the same id and name.
                i.putExtra("id", String.valueOf(this.id));
                i.putExtra("name", this.name);
                startActivity(i);
                break;
            // Tile amounts are 1 → 50, 2 → 100, 3 → 200, 4 → 300, 5 → 500 and 6 → 1000. Each case
            // highlights its own tile and resets the other five, so one tile looks selected at a
            // time.
            case R.id.sms_layout_select_item_1:
                this.amount = 50;
                setCurrentStyle(sms_layout_select_item_1);
                setStyle(sms_layout_select_item_2);
                setStyle(sms_layout_select_item_3);
                setStyle(sms_layout_select_item_4);
                setStyle(sms_layout_select_item_5);
                setStyle(sms_layout_select_item_6);
                break;
            case R.id.sms_layout_select_item_2:
                this.amount = 100;
                setStyle(sms_layout_select_item_1);
                setCurrentStyle(sms_layout_select_item_2);
                setStyle(sms_layout_select_item_3);
                setStyle(sms_layout_select_item_4);
                setStyle(sms_layout_select_item_5);
                setStyle(sms_layout_select_item_6);
                break;
            case R.id.sms_layout_select_item_3:
                this.amount = 200;
                setStyle(sms_layout_select_item_1);
                setStyle(sms_layout_select_item_2);
                setCurrentStyle(sms_layout_select_item_3);
                setStyle(sms_layout_select_item_4);
                setStyle(sms_layout_select_item_5);
                setStyle(sms_layout_select_item_6);
                break;
            case R.id.sms_layout_select_item_4:
                this.amount = 300;
                setStyle(sms_layout_select_item_1);
                setStyle(sms_layout_select_item_2);
                setStyle(sms_layout_select_item_3);
                setCurrentStyle(sms_layout_select_item_4);
                setStyle(sms_layout_select_item_5);
                setStyle(sms_layout_select_item_6);
                break;
            case R.id.sms_layout_select_item_5:
                this.amount = 500;
                setStyle(sms_layout_select_item_1);
                setStyle(sms_layout_select_item_2);
                setStyle(sms_layout_select_item_3);
                setStyle(sms_layout_select_item_4);
                setCurrentStyle(sms_layout_select_item_5);
                setStyle(sms_layout_select_item_6);
                break;
            case R.id.sms_layout_select_item_6:
                this.amount = 1000;
                setStyle(sms_layout_select_item_1);
                setStyle(sms_layout_select_item_2);
                setStyle(sms_layout_select_item_3);
                setStyle(sms_layout_select_item_4);
                setStyle(sms_layout_select_item_5);
                setCurrentStyle(sms_layout_select_item_6);
                break;
            case R.id.sms_buy:
                CheckBox sms_xieyi_select = (CheckBox) findViewById(R.id.sms_xieyi_select);
                // The agreement check comes first, so with the box clear the agreement tip shows
                // even when no package is picked.
                if (sms_xieyi_select.isChecked()) {
                    // amount is an Integer, so equals(0) compares values. The break leaves the
                    // switch without opening the order screen.
                    if (this.amount.equals(0)) {
                        CommonUtil.showTips(mContext, "请选择套餐");
                        break;
                    }
                    Intent intent_sms_order = new Intent();
                    intent_sms_order.setClass(SMSActivity.this, SmsOrderActivity.class);
                    intent_sms_order.putExtra("id", String.valueOf(this.id));
                    intent_sms_order.putExtra("name", this.name);
                    intent_sms_order.putExtra("mjid", this.mjid);
                    // All extras are sent as strings. For example, tile 3 sends amount "200" along
                    // with the id, name and mjid from the starting Intent.
                    intent_sms_order.putExtra("amount", String.valueOf(this.amount));
                    startActivityForResult(intent_sms_order, REQUEST_CODE_PAY_SMS);
                } else {
                    CommonUtil.showTips(mContext, "请勾选协议");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If the order screen returns no data, for example when the user backs out, the count is
        // not refreshed.
        if (requestCode == REQUEST_CODE_PAY_SMS && data != null) {
            String errorReason = data.getExtras().getString("state");
            if (errorReason.equals("SUCCESS")) {
                // Only a "SUCCESS" state refetches the count from the server, so the count shown
                // reflects the finished order.
                loadTask = new LoadSMSDataTask();
                loadTask.execute(this.id);
            }
        }
    }

    /**
     * Highlight style: blue background and white text on the first two children, which must both
     * be TextViews.
     */
    private void setCurrentStyle(LinearLayout layout) {
        layout.setBackgroundColor(getResources().getColor(R.color.back_blue));
        TextView tv0 = (TextView) layout.getChildAt(0);
        tv0.setTextColor(getResources().getColor(R.color.white));
        TextView tv1 = (TextView) layout.getChildAt(1);
        tv1.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Resets a tile to the bordered drawable with black text. Padding is set after the drawable
     * because applying a background drawable can change a view's padding.
     */
    private void setStyle(LinearLayout layout) {
        layout.setBackground(getResources().getDrawable(R.drawable.all_border));
        layout.setPadding(10, 30, 10, 30);
        TextView tv0 = (TextView) layout.getChildAt(0);
        tv0.setTextColor(getResources().getColor(R.color.black));
        TextView tv1 = (TextView) layout.getChildAt(1);
        tv1.setTextColor(getResources().getColor(R.color.black));
    }

    /*loadTask:加载短信数据的异步任务*/
    private class LoadSMSDataTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            // The loading dialog opened here is dismissed at the start of onPostExecute, on both
            // the success and the failure path.
            LoadDialog.show(mContext);
        }

        @Override
        protected String doInBackground(String... params) {
            // Sends LoadSMSData as SOAP 1.1 with .NET-style encoding, using the shared URL from
            // Data as both endpoint and action.
            SoapObject request = new SoapObject("http://tempuri.org/", "LoadSMSData");
            request.addProperty("id", String.valueOf(SMSActivity.this.id));
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.bodyOut = request;
            envelope.dotNet = true;
            HttpTransportSE ht = new HttpTransportSE(Data.getUrl());
            try {
                ht.call(Data.getUrl(), envelope);
                // Any exception or a null response falls through to return null, which
                // onPostExecute turns into the tip.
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

        @Override
        protected void onPostExecute(String result) {
            LoadDialog.dismiss(mContext);
            if (result != null && !result.equals("") && result.length() != 0) {
                // The reply must be a JSON object. Its count is read as text and shown as is, so a
                // numeric count appears as its decimal string.
                JSONObject json = JSONObject.parseObject(result);
                String count = json.getString("count");
                tv_xyr_sms_count.setText(count);
            } else {
                CommonUtil.showTips(mContext, "数据异常");
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

}
