/*
 * Fills four text views from the launching Intent's extras and waits for one of two buttons. Each
 * button sets a result with an empty Intent and finishes, so the caller tells the choice apart
 * only by the result code. An absent extra is null, which leaves that text view empty.
 */
package com.lanrivia.track.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanrivia.track.R;
import com.lanrivia.track.common.Constants;

/**
 * Notice shown over the home screen: the String extras title, detail, content and time. Its
 * buttons close it with RESULT_OK or Constants.DIALOG_CANCEL_CODE.
 */
public class DialogActivity extends BaseActivity {

    @Override
    protected int getContentViewId() {
        return R.layout.activity_dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        ((TextView) findViewById(R.id.tv_dialog_title)).setText(intent.getStringExtra("title"));
        ((TextView) findViewById(R.id.tv_dialog_detail)).setText(intent.getStringExtra("detail"));
        ((TextView) findViewById(R.id.tv_dialog_content)).setText(intent.getStringExtra("content"));
        ((TextView) findViewById(R.id.tv_dialog_time)).setText(intent.getStringExtra("time"));

        Button btnOk = (Button) findViewById(R.id.btn_dialog_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RESULT_OK marks the confirm button.
                setResult(RESULT_OK, new Intent());
                finish();
            }
        });

        Button btnCancel = (Button) findViewById(R.id.btn_dialog_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This code is the caller's signal for the cancel button; leaving with Back
                // instead returns the default RESULT_CANCELED.
                setResult(Constants.DIALOG_CANCEL_CODE, new Intent());
                finish();
            }
        });
    }
}
