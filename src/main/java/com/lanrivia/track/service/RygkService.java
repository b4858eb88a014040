package com.lanrivia.track.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.service.notification.NotificationListenerService;
import android.support.v4.app.NotificationCompat;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.trace.LBSTraceClient;
import com.baidu.trace.Trace;
import com.lanrivia.track.R;
import com.lanrivia.track.activity.SplashActivity;
import com.lanrivia.track.model.CurrentLocation;
import com.lanrivia.track.model.Person;
import com.lanrivia.track.model.UserService;

/**
 * 后台常驻服务：前台通知保活，同时作为本程序的通知监听服务；
 * 每隔 locspacing 分钟定位一次，保存到 CurrentLocation 并上传到轨迹服务。
 */
public class RygkService extends NotificationListenerService {
    private static final String CHANNEL_ID = "rygk_service";
    private static final int NOTIFICATION_ID = 1001;
    /** 轨迹服务 ID */
    private static final long SERVICE_ID = 0;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClient locationClient;
    private LBSTraceClient traceClient;
    private Trace trace;
    private boolean running = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(NOTIFICATION_ID, buildNotification());
        if (!running) {
            running = true;
            initLocation();
            handler.post(locateTask);
        }
        return START_STICKY;
    }

    private Notification buildNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "后台服务", NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
        }
        Intent open = new Intent(this, SplashActivity.class);
        int piFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
        PendingIntent pi = PendingIntent.getActivity(this, 0, open, piFlags);
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("正在后台运行")
                .setContentIntent(pi)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .build();
    }

    private void initLocation() {
        locationClient = new LocationClient(getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setScanSpan(0);
        locationClient.setLocOption(option);
        locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                int locType = location.getLocType();
                if (locType != BDLocation.TypeGpsLocation && locType != BDLocation.TypeNetWorkLocation
                        && locType != BDLocation.TypeOffLineLocation) {
                    return;
                }
                CurrentLocation.latitude = location.getLatitude();
                CurrentLocation.longitude = location.getLongitude();
                CurrentLocation.locTime = System.currentTimeMillis() / 1000;
                uploadLocation();
            }
        });
    }

    /** 定时定位，间隔为用户的 locspacing（分钟） */
    private final Runnable locateTask = new Runnable() {
        @Override
        public void run() {
            Person person = UserService.getUser();
            int spacing = person.locspacing > 0 ? person.locspacing : 1;
            if (person.id > 0) {
                startTrace(String.valueOf(person.id));
                if (locationClient.isStarted()) {
                    locationClient.requestLocation();
                } else {
                    locationClient.start();
                }
            }
            handler.postDelayed(this, spacing * 60 * 1000L);
        }
    };

    /** 设置轨迹，实体名为用户 id */
    private void startTrace(String entityName) {
        if (trace != null && trace.getEntityName().equals(entityName)) {
            return;
        }
        if (traceClient == null) {
            traceClient = new LBSTraceClient(getApplicationContext());
        }
        trace = new Trace(SERVICE_ID, entityName);
    }

    /** 上传当前位置 */
    private void uploadLocation() {
        if (trace != null) {
            traceClient.addPoint(trace.getEntityName(), CurrentLocation.latitude, CurrentLocation.longitude,
                    CurrentLocation.locTime);
        }
    }

    @Override
    public void onDestroy() {
        running = false;
        handler.removeCallbacks(locateTask);
        if (locationClient != null) {
            locationClient.stop();
        }
        super.onDestroy();
    }
}
