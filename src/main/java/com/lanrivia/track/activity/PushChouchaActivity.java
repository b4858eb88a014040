/*
 * Pushes a random sign-in code to a device. The edit box is pre-filled with a five-digit code.
 * Tapping the button captures the current text and starts PushChouChaTask, which sends the officer
 * id, the IMEI from the intent and the code to PushQiandaoNew. A loading dialog covers the call; a
 * non-empty reply closes the screen, and an empty or failed one shows a tip.
 */
package com.lanrivia.track.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lanrivia.track.R;
import com.lanrivia.track.dialog.LoadDialog;
import com.lanrivia.track.model.Data;
import com.lanrivia.track.model.UserService;
import com.lanrivia.track.utils.CommonUtil;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import java.security.SecureRandom;

public class PushChouchaActivity extends BaseActivity {

    private Context mContext;
    EditText et_sn = null;
    private String imei = null;
    String name = null;
    private Integer type = null;
    String sn = null;
    Button btn_push = null;
    int policeid;
    private PushChouChaTask mTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        et_sn = (EditText) findViewById(R.id.et_push_qiandao_sn);
        Intent intent = getIntent();

        imei = intent.getStringExtra("imei");
        intent.getStringExtra("name");
        String strRand = "";
        SecureRandom random = new SecureRandom();
        // Appends five independent digits from 0 to 9. The result is a string, so leading zeros
        // are kept; for example, digits 0, 4, 7, 1, 9 give "04719".
        for (int i = 0; i < 5; i++) {
            strRand += String.valueOf(random.nextInt(10));
        }
        mContext = this;
        et_sn.setText(strRand.toCharArray(), 0, strRand.length());
        btn_push = (Button) findViewById(R.id.btn_qiandao_push);
        btn_push.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The code is read at tap time, so any edit the user makes to the generated value
                // is what gets sent.
                sn = et_sn.getText().toString();
                mTask = new PushChouChaTask();
                mTask.execute(new String[]{String.valueOf(imei)});
            }
        });
        // Set after the listener is registered but before any click can be handled, since clicks
        // are only delivered once onCreate has returned.
        policeid = UserService.getTopUserID();


    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_push_choucha;
    }


    // 异步推送抽查
    private class PushChouChaTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            LoadDialog.show(mContext);

        }

        @Override
        protected String doInBackground(String... params) {
            String METHOD_NAME = "PushQiandaoNew";
            SoapObject soapObject = new SoapObject("http://tempuri.org/", METHOD_NAME);

            // The task ignores the contents of params and reads policeid, imei and sn from the
            // activity fields.
            if (params != null) {
                soapObject.addProperty("policeid", String.valueOf(policeid));
                soapObject.addProperty("imei", imei);
                soapObject.addProperty("sn", sn);
            }
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            envelope.bodyOut = soapObject;
            envelope.dotNet = true;

            // The service URL serves as both the endpoint and the SOAPAction.
            HttpTransportSE ht = new HttpTransportSE(Data.getUrl());

            try {

                ht.call(Data.getUrl(), envelope);

                // A null response or any exception ends in a null return, which onPostExecute
                // reports as "数据异常".
                if (envelope.getResponse() != null)

                    return envelope.getResponse().toString();

            } catch (Exception e) {

                e.printStackTrace();

                System.out.println(e.getMessage());
            }
            return null;

        }

        @Override
        protected void onProgressUpdate(Integer... progresses) {

        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is dismissed before the result is checked, so it closes on both success
            // and failure.
            LoadDialog.dismiss(mContext);
            if ((result == null) || (result.equals("")) || (result.length() == 0))
                CommonUtil.showTips(mContext, "数据异常");
            else {

                System.out.println(result);
                // The reply is only printed; any non-empty response counts as success and returns
                // to the previous screen.
                onBackPressed();

            }
        }


        @Override
        protected void onCancelled() {

        }
    }
}
