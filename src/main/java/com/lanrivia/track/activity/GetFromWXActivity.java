/*
 * Shows the activity_get_from_wx layout and adds no behaviour beyond the standard activity
 * creation step.
 */
package com.lanrivia.track.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lanrivia.track.R;

public class GetFromWXActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_from_wx);
    }
}
