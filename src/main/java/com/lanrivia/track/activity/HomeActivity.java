/*
 * Shared start-up for the home screens. onCreate starts RygkService, as a foreground service from
 * API 26. It reads the stored user into id, name and type, lets the subclass wire its tiles, and
 * builds the right-hand sliding menu. It then asks the server whether an update exists. If the
 * reply names an update URL on API 26 or later, OnezAPI.onCreate runs at once when the app may
 * install packages. Otherwise a dialog sends the user to the unknown-sources settings, and
 * onActivityResult calls OnezAPI.onCreate when they return with the permission. Back keeps the
 * task alive in the background.
 */
package com.lanrivia.track.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrivia.track.R;
import com.lanrivia.track.model.Person;
import com.lanrivia.track.model.UserService;
import com.lanrivia.track.service.RygkService;
import com.lanrivia.track.utils.UpdateAppManager;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import onez.api.Onez;
import onez.api.OnezAPI;
import onez.api.RemoteData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the supervised person's and the community's home screens share, in the pattern of the
 * other homes: RygkService started, the sliding menu with the name, rules link and version, the
 * update check, and Back keeping the app.
 */
public abstract class HomeActivity extends BaseActivity {

    private Context mContext;
    /**
     * Request code for the unknown-sources settings page, matched in onActivityResult.
     */
    private final static int INSTALL_PERMISS_CODE = 10086;

    SlidingMenu slidingMenu;

    String name;
    int id;
    int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        // init fills id, name and type, which the menu header and the version check read.
        init();
        initSlidingMenu();
        checkInstallPermission();
    }

    private void init() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 a service started from here must be a foreground service, which must
            // then call startForeground soon after.
            this.startForegroundService(new Intent(mContext, RygkService.class));
        } else {
            this.startService(new Intent(mContext, RygkService.class));
        }

        // The values are copied once, so later changes to the stored user do not reach this
        // screen.
        Person person = UserService.getUser();

        id = person.id;
        name = person.name;
        type = person.type;

        // Called last so subclasses see id, name and type already set.
        initTiles();
    }

    /** Wires the home's tiles; id, name and type are set. */
    protected abstract void initTiles();

    /**
     * Same update check as the other home screens. It acts only on a non-empty "update.url" on
     * API 26 or later.
     */
    private void checkInstallPermission() {

        RemoteData remote = new RemoteData();
        // Sent to the server when looking up the package named by Onez.packageName fails.
        String version = "1.0";
        try {
            version = mContext.getPackageManager().getPackageInfo(Onez.packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        // Sends user id, installed version and user type; id 12, version 2.3 and type 1 end the
        // request in 12?v=2.3&type=1.
        String req = "https://service.tracking.example/admin/app/CheckVersion/" + id + "?v=" + version + "&type=" + type;
        remote.load(req, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only messages with what equal to 2 are acted on; the rest are ignored.
                if (msg.what == 2) {
                    try {
                        // The reply bytes are decoded with the platform's default charset.
                        String data = new String(msg.getData().getByteArray("data"));

                        JSONObject json = new JSONObject(data);
                        if (json.has("update")) {
                            JSONObject obj = json.getJSONObject("update");
                            // An update object without url leaves url empty, so nothing happens.
                            String url = "";
                            if (obj.has("url")) {
                                url = obj.getString("url");
                            }
                            // canRequestPackageInstalls exists only from API 26, so older versions
                            // skip the update entirely.
                            if (!url.equals("") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                if (mContext.getPackageManager().canRequestPackageInstalls()) {
                                    OnezAPI.onCreate(HomeActivity.this);
                                } else {
                                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mContext);
                                    builder.setIcon(R.mipmap.ic_launcher);
                                    builder.setTitle("权限不可用");
                                    builder.setMessage("安装应用需要打开未知来源权限；\n请去设置中开启权限");
                                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        @RequiresApi(api = Build.VERSION_CODES.O)
                                        public void onClick(DialogInterface dialog, int which) {
                                            toInstallPermissionSettingIntent();
                                        }
                                    });
                                    // The dialog cannot be dismissed; its only button leads to the
                                    // settings page.
                                    builder.setCancelable(false);
                                    builder.create().show();
                                }
                            }
                        }
                    } catch (JSONException ex) {
                        // A malformed reply is only logged, and the home screen carries on.
                        Onez.Log(ex.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Back sends the task to the background instead of finishing this screen.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // true lets the task move back even when this activity is not the task's root.
            moveTaskToBack(true);
        }
        return false;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void toInstallPermissionSettingIntent() {
        Uri packageURI = Uri.parse("package:" + getPackageName());
        // The package URI opens the settings page for this app directly.
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        startActivityForResult(intent, INSTALL_PERMISS_CODE);
    }

    private void initSlidingMenu() {
        slidingMenu = new SlidingMenu(this);
        // The menu slides in from the right and can be dragged open from anywhere on the screen.
        slidingMenu.setMode(SlidingMenu.RIGHT);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        // A dimension resource sets how much of the content stays visible beside the open menu.
        slidingMenu.setBehindOffsetRes(R.dimen.sliding_menu_offset);
        slidingMenu.setMenu(R.layout.slidingmenu);
        slidingMenu.setFadeDegree(0.35f);
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);

        TextView tvName = (TextView) findViewById(R.id.person_name);
        // name is already set by init at this point.
        tvName.setText(name);

        TextView btnXiZe = (TextView) findViewById(R.id.slidingmenu_xize);
        btnXiZe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, RegulationActivity.class);
                startActivity(intent);
            }
        });

        TextView tvBanben = (TextView) findViewById(R.id.slidingmenu_banbenno);
        UpdateAppManager manager = new UpdateAppManager(this);
        tvBanben.setText(manager.getCurrentVersionName());

        // The base title bar's options button opens the menu here; the cast requires the layout to
        // declare it as a LinearLayout.
        LinearLayout ll = (LinearLayout) findViewById(R.id.btn_main_activity_options);
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidingMenu.showMenu();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The unknown-sources settings page returns no Intent, and on many devices RESULT_CANCELED.
        if (data != null || requestCode == INSTALL_PERMISS_CODE) {
            // Permission is checked again instead of trusting the result code, so returning after
            // enabling it proceeds even with RESULT_CANCELED.
            if (requestCode == INSTALL_PERMISS_CODE && (resultCode == RESULT_OK || getPackageManager().canRequestPackageInstalls())) {
                OnezAPI.onCreate(this);
            }
        }
    }
}
