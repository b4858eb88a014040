/*
 * Takes the package id, person name, mjid and amount from the starting intent, shows the name and
 * amount, and waits for one of two pay buttons. pay stores the chosen method in the payType field
 * and calls BillingClient.pay. Only when that returns true does it run AddSMSBuyDataTask, which
 * sends id, mjid, amount and payType to the SOAP method AddSMSBuyData and reads a JSON reply. The
 * caller learns the outcome from the result: RESULT_CANCELED when the payment call fails,
 * RESULT_OK once the server answers with result "0".
 */
package com.lanrivia.track.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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

import billing.BillingClient;

/**
 * Order screen for one SMS package. It shows the person and the amount, pays through the payment
 * service with the chosen method (alipay or wxpay) and records the purchase at the server. It
 * returns the "state" extra: "SUCCESS" once the purchase is recorded, "FAIL" when unpaid.
 */
public class SmsOrderActivity extends BaseActivity implements View.OnClickListener {

    /**
     * id, name, mjid and amount come from the starting intent. payType is set by pay just before
     * the task starts, and the task reads it on its worker thread.
     */
    String id;
    String name;
    String mjid;
    String amount;
    String payType;

    Context mContext;
    AddSMSBuyDataTask addTask;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_sms_order;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setTitle(R.string.sms_order_title);
        setOptionsButtonInVisible();
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        name = intent.getStringExtra("name");
        mjid = intent.getStringExtra("mjid");
        amount = intent.getStringExtra("amount");
        TextView tv_name = (TextView) findViewById(R.id.sms_order_name);
        tv_name.setText("姓名：" + name);
        TextView tv_amount = (TextView) findViewById(R.id.sms_order_amount);
        tv_amount.setText("金额：￥" + amount);
        Button alipay = (Button) findViewById(R.id.sms_order_alipay);
        alipay.setOnClickListener(this);
        Button wxpay = (Button) findViewById(R.id.sms_order_wxpay);
        wxpay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each button id maps to the method string that is sent both to BillingClient and to the
        // server; clicks on any other view are ignored.
        switch (v.getId()) {
            case R.id.sms_order_alipay:
                pay("alipay");
                break;
            case R.id.sms_order_wxpay:
                pay("wxpay");
                break;
            default:
                break;
        }
    }

    private void pay(String payType) {
        this.payType = payType;
        // When pay returns false, no server call is made and the screen closes at once with state
        // FAIL.
        if (new BillingClient().pay(payType, amount)) {
            addTask = new AddSMSBuyDataTask();
            // The "0" parameter is never read by doInBackground.
            addTask.execute("0");
        } else {
            CommonUtil.showTips(mContext, "支付未完成");
            Intent data = new Intent();
            data.putExtra("state", "FAIL");
            setResult(RESULT_CANCELED, data);
            finish();
        }
    }

    /*addTask:记录短信套餐购买的异步任务*/
    private class AddSMSBuyDataTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            // The dialog stays up until onPostExecute dismisses it, whatever the outcome.
            LoadDialog.show(mContext);
        }

        @Override
        protected String doInBackground(String... params) {
            SoapObject request = new SoapObject("http://tempuri.org/", "AddSMSBuyData");
            request.addProperty("id", String.valueOf(id));
            request.addProperty("mjid", String.valueOf(mjid));
            request.addProperty("amount", String.valueOf(amount));
            request.addProperty("paytype", payType);
            // Uses SOAP 1.1 with the dotNet flag, as ksoap2 needs for .NET-style services. The
            // address from Data.getUrl serves as both the endpoint and the SOAPAction in call.
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.bodyOut = request;
            envelope.dotNet = true;
            HttpTransportSE ht = new HttpTransportSE(Data.getUrl());
            try {
                ht.call(Data.getUrl(), envelope);
                // Any exception or null response falls through to return null, which onPostExecute
                // reports as a data error.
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
        protected void onPostExecute(String result) {
            LoadDialog.dismiss(mContext);
            // A null or empty reply shows the data-error tip and keeps the screen open with no
            // result set.
            if (result != null && !result.equals("") && result.length() != 0) {
                JSONObject json = JSONObject.parseObject(result);
                String message = json.getString("message");
                // Only the string "0" in result counts as recorded. For any other value the server
                // message is shown and the screen stays open without setting a result.
                if ("0".equals(json.getString("result"))) {
                    CommonUtil.showTips(mContext, message);
                    Intent data = new Intent();
                    data.putExtra("state", "SUCCESS");
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    CommonUtil.showTips(mContext, message);
                }
            } else {
                CommonUtil.showTips(mContext, "数据异常");
            }
        }
    }
}
