/*
 * Binds six tiles of the supervised person's home layout: check-in, leave, location, learning,
 * feedback and SafeActivity. Every tile starts an explicit intent. Only the learning tile adds
 * extras, passing the inherited id and name to LearningActivity.
 */
package com.lanrivia.track.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.lanrivia.learning.ui.activity.LearningActivity;
import com.lanrivia.track.R;

/**
 * Home screen of the supervised person (type 1): check-in, leave, own location and fences,
 * learning, feedback and the keep-alive guide. It starts RygkService and checks for updates.
 */
public class XianyirenActivity extends HomeActivity {

    @Override
    protected void initTiles() {
        // Tile ids share the layout_xyr_ prefix in activity_xianyiren. An id missing from the
        // layout gives null here, and setOnClickListener on it then fails.
        LinearLayout layout_xyr_qd = (LinearLayout) findViewById(R.id.layout_xyr_qd);
        layout_xyr_qd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(XianyirenActivity.this, QiandaoActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout layout_xyr_qj = (LinearLayout) findViewById(R.id.layout_xyr_qj);
        layout_xyr_qj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(XianyirenActivity.this, QingjiangActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout layout_xyr_wz = (LinearLayout) findViewById(R.id.layout_xyr_wz);
        layout_xyr_wz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(XianyirenActivity.this, LocationActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout layout_xyr_xx = (LinearLayout) findViewById(R.id.layout_xyr_xx);
        layout_xyr_xx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(XianyirenActivity.this, LearningActivity.class);
                // Whatever type the inherited id has, it is sent as text, e.g. 12 arrives as "12".
                intent.putExtra("id", String.valueOf(id));
                intent.putExtra("name", name);
                startActivity(intent);
            }
        });

        LinearLayout layout_xyr_yj = (LinearLayout) findViewById(R.id.layout_xyr_yj);
        layout_xyr_yj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(XianyirenActivity.this, SuggestionActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout layout_xyr_bh = (LinearLayout) findViewById(R.id.layout_xyr_bh);
        layout_xyr_bh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(XianyirenActivity.this, SafeActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Supplies the layout that contains all six tile ids used by initTiles.
     */
    protected int getContentViewId() {
        return R.layout.activity_xianyiren;
    }
}
