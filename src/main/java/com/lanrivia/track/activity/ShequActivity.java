/*
 * Wires three tiles of the community home layout to the entity position query, the check-in list
 * and the leave audit list. initTiles fills the layout that getContentViewId supplies. The name
 * shown at the top is the inherited name field.
 */
package com.lanrivia.track.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrivia.track.R;

/**
 * Home screen of the community (type 5): the user's name, the positions of the supervised persons,
 * their check-in records and the leave list. It starts RygkService and checks for updates.
 */
public class ShequActivity extends HomeActivity {

    @Override
    protected void initTiles() {
        TextView sq_name = (TextView) findViewById(R.id.sq_name);
        sq_name.setText(name);

        // No extras are attached to any of these intents, so the target screens receive nothing
        // from this home screen.
        LinearLayout layout_sq_wz = (LinearLayout) findViewById(R.id.layout_sq_wz);
        layout_sq_wz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ShequActivity.this, EntityQueryActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout layout_sq_qd = (LinearLayout) findViewById(R.id.layout_sq_qd);
        layout_sq_qd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ShequActivity.this, QiandaoListActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout layout_sq_qj = (LinearLayout) findViewById(R.id.layout_sq_qj);
        layout_sq_qj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ShequActivity.this, QingjiaListAuditActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Supplies the layout that holds sq_name and the three tile ids looked up in initTiles.
     * Renaming one of those ids in the layout makes its findViewById return null, and the call on
     * it then fails.
     */
    protected int getContentViewId() {
        return R.layout.activity_shequ;
    }
}
