/*
 * Builds the list of settings screens a user may need to visit to keep the app running in the
 * background. On Android 6.0 and later the list starts with the system battery-optimization
 * exemption request; several vendor auto-start or background-management screens follow, each
 * reached by an explicit component name. Each entry carries a type code, its intent, and the
 * title, device label and message to show. init must run first, because both static methods read
 * the stored application context. Entries are added on every device, so doesActivityExists is how
 * a caller learns whether an entry's screen exists on this one.
 */
package com.lanrivia.track.wrapper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;


import java.util.ArrayList;
import java.util.List;

/**
 * 后台保活设置：电池优化白名单与各厂商的自启动/白名单页面
 */
public class IntentWrapper {

    /**
     * These codes identify which screen an entry opens; they are all distinct.
     */
    public static final int DOZE = 98;
    public static final int HUAWEI = 99;
    public static final int XIAOMI = 100;
    public static final int OPPO = 101;
    public static final int VIVO = 102;
    public static final int MEIZU = 103;
    public static final int SAMSUNG = 104;

    private static Context sContext;

    public static void init(Context context) {
        // The application context is kept instead of the given one, so this static reference does
        // not hold an Activity in memory.
        sContext = context.getApplicationContext();
    }

    public int type;
    public Intent intent;
    public String title;
    public String device;
    public String message;

    public IntentWrapper(int type, Intent intent, String title, String device, String message) {
        this.type = type;
        this.intent = intent;
        this.title = title;
        this.device = device;
        this.message = message;
    }

    private static Intent component(String pkg, String cls) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(pkg, cls));
        // NEW_TASK lets the intent be started from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static List<IntentWrapper> getIntentWrapperList() {
        List<IntentWrapper> list = new ArrayList<IntentWrapper>();
        String pkg = sContext.getPackageName();
        // The battery-optimization request action exists only from API 23 (M), so older versions
        // get no such entry.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent doze = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            // The request names this app through a package: URI built from its own package name.
            doze.setData(Uri.parse("package:" + pkg));
            list.add(new IntentWrapper(DOZE, doze, "电池优化", "所有设备",
                    "请将本程序加入电池优化白名单（忽略电池优化），以保证定位和签到提醒在后台正常运行。"));
        }
        list.add(new IntentWrapper(HUAWEI,
                component("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
                "自启动管理", "华为",
                "请在自启动管理中允许本程序自动启动、关联启动和后台活动。"));
        list.add(new IntentWrapper(XIAOMI,
                component("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
                "自启动管理", "小米",
                "请在自启动管理中允许本程序自启动，并在省电策略中设为“无限制”。"));
        list.add(new IntentWrapper(OPPO,
                component("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
                "自启动管理", "OPPO",
                "请在自启动管理中允许本程序自动启动。"));
        list.add(new IntentWrapper(VIVO,
                component("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager"),
                "后台启动管理", "vivo",
                "请在后台启动管理中允许本程序后台运行。"));
        list.add(new IntentWrapper(MEIZU,
                component("com.meizu.safe", "com.meizu.safe.permission.SmartBGActivity"),
                "后台管理", "魅族",
                "请在后台管理中允许本程序后台运行。"));
        list.add(new IntentWrapper(SAMSUNG,
                component("com.samsung.android.sm_cn", "com.samsung.android.sm.ui.ram.AutoRunActivity"),
                "自动运行应用程序", "三星",
                "请在自动运行应用程序中打开本程序的开关。"));
        return list;
    }

    public static boolean doesActivityExists(Intent intent) {
        PackageManager pm = sContext.getPackageManager();
        // MATCH_DEFAULT_ONLY counts only activities that accept the default category, which
        // startActivity requires. An empty result means starting the intent would throw
        // ActivityNotFoundException.
        List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list != null && list.size() > 0;
    }
}
