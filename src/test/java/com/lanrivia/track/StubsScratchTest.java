package com.lanrivia.track;

import android.os.Looper;

import com.lanrivia.track.model.Data;
import com.okhttplib.HttpInfo;
import com.okhttplib.OkHttpUtil;
import com.okhttplib.callback.Callback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StubsScratchTest {

    private String soap(String method, Object... kv) throws Exception {
        SoapObject o = new SoapObject("http://tempuri.org/", method);
        for (int i = 0; i < kv.length; i += 2) o.addProperty((String) kv[i], kv[i + 1]);
        SoapSerializationEnvelope env = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        env.bodyOut = o;
        env.dotNet = true;
        new HttpTransportSE(Data.getUrl()).call(Data.getUrl(), env);
        return env.getResponse() == null ? "NULL" : env.getResponse().toString();
    }

    private List<String> http(HttpInfo info) throws Exception {
        final List<String> out = new ArrayList<>();
        OkHttpUtil.getDefault(this).doAsync(info, new Callback() {
            public void onSuccess(HttpInfo i) throws IOException { out.add("OK " + Thread.currentThread().getName() + " " + i.getRetDetail()); }
            public void onFailure(HttpInfo i) throws IOException { out.add("FAIL " + Thread.currentThread().getName() + " " + i.getRetDetail()); }
        });
        for (int i = 0; i < 200 && out.isEmpty(); i++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle(); }
        return out;
    }

    @Test
    public void trace() throws Exception {
        final List<String> out = new ArrayList<>();
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        com.baidu.trace.LBSTraceClient c = new com.baidu.trace.LBSTraceClient(app);
        long now = System.currentTimeMillis() / 1000;
        c.addPoint("scratch-1", 30.5, 114.3, now - 10, new com.baidu.trace.model.OnTraceListener() {
            public void onAddPointCallback(int st, String m) { out.add("add " + st + " " + m); }
        });
        c.addPoint("scratch-1", 30.6, 114.4, now - 5, new com.baidu.trace.model.OnTraceListener() {
            public void onAddPointCallback(int st, String m) { out.add("add " + st + " " + m); }
        });
        for (int i = 0; i < 200 && out.size() < 2; i++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle(); }
        com.baidu.trace.api.track.HistoryTrackRequest r = new com.baidu.trace.api.track.HistoryTrackRequest(1, 0, "scratch-1");
        r.setStartTime(now - 60); r.setEndTime(now); r.setSortType(com.baidu.trace.model.SortType.desc);
        c.queryHistoryTrack(r, new com.baidu.trace.api.track.OnTrackListener() {
            public void onHistoryTrackCallback(com.baidu.trace.api.track.HistoryTrackResponse h) {
                StringBuilder sb = new StringBuilder("hist " + h.getStatus() + " " + h.getMessage() + " " + h.getSize());
                for (com.baidu.trace.api.track.TrackPoint p : h.getTrackPoints()) sb.append(" ").append(p.getLocation().latitude).append("@").append(p.getLocTime());
                out.add(sb.toString());
            }
        });
        for (int i = 0; i < 200 && out.size() < 3; i++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle(); }
        // gathering
        android.location.LocationManager lm = (android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        android.location.Location loc = new android.location.Location("gps");
        loc.setLatitude(31.1); loc.setLongitude(121.2); loc.setAccuracy(8); loc.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation("gps", loc);
        c.setInterval(5, 10);
        c.startTrace(new com.baidu.trace.Trace(0, "scratch-2"), new com.baidu.trace.model.OnTraceListener() {
            public void onStartTraceCallback(int st, String m) { out.add("startTrace " + st + " " + m); }
            public void onAddPointCallback(int st, String m) { out.add("gathered " + st + " " + m); }
        });
        c.startGather(null);
        for (int i = 0; i < 200 && out.size() < 5; i++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle(); }
        c.stopGather(null);
        // location client
        com.baidu.location.LocationClient lc = new com.baidu.location.LocationClient(app);
        lc.registerLocationListener(new com.baidu.location.BDLocationListener() {
            public void onReceiveLocation(com.baidu.location.BDLocation l) { out.add("loc " + l.getLocType() + " " + l.getLatitude() + "," + l.getLongitude() + " r=" + l.getRadius() + " " + l.getLocTypeDescription()); }
        });
        lc.start(); lc.requestLocation();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        lc.requestLocation();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(lm).setLastKnownLocation("gps", null);
        shadowOf(lm).setProviderEnabled("gps", false);
        shadowOf(lm).setProviderEnabled("network", false);
        lc.requestLocation();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(lm).setProviderEnabled("network", true);
        lc.requestLocation();
        shadowOf(Looper.getMainLooper()).idle();
        android.location.Location n = new android.location.Location("network");
        n.setLatitude(22.2); n.setLongitude(113.3); n.setAccuracy(40);
        shadowOf(lm).simulateLocation(n);
        shadowOf(Looper.getMainLooper()).idle();
        com.baidu.ocr.sdk.OCR.getInstance().initAccessToken(new com.baidu.ocr.sdk.OnResultListener<com.baidu.ocr.sdk.model.AccessToken>() {
            public void onResult(com.baidu.ocr.sdk.model.AccessToken t) { out.add("token!"); }
            public void onError(com.baidu.ocr.sdk.exception.OCRError e) { out.add("ocr " + e.getMessage()); }
        }, app);
        com.baidu.idl.face.platform.FaceSDKManager.getInstance().initialize(app, "a", "b", new com.baidu.idl.face.platform.listener.IInitCallback() {
            public void initSuccess() { out.add("face ok!"); }
            public void initFailure(int c, String m) { out.add("face " + c + " " + m); }
        });
        shadowOf(Looper.getMainLooper()).idle();
        for (String o : out) System.out.println("T " + o);
    }

    @Test
    public void scratch() throws Exception {
        System.out.println("URL " + Data.getUrl());
        System.out.println("S1 " + soap("LoadData", "id", "2001"));
        System.out.println("S1b " + soap("GetSingleUserNew3", "id", "1001", "type", Integer.valueOf(1)));
        System.out.println("S2 " + soap("GetSMSUser", "id", "3", "type", 3));
        System.out.println("S3 " + soap("LoadSMSData", "id", null));
        System.out.println("S4 " + soap("GetSingleUserNew3", "id", "1", "type", "1", "x", "<&>\"中文"));
        try { System.out.println("S5 " + soap("NoSuchMethod")); } catch (Exception e) { System.out.println("S5 threw " + e); }
        try {
            SoapObject o = new SoapObject("http://tempuri.org/", "LoadData");
            SoapSerializationEnvelope env = new SoapSerializationEnvelope(110);
            env.bodyOut = o;
            new HttpTransportSE("https://server.example/nosuchpath").call("x", env);
            System.out.println("S6 " + env.getResponse());
        } catch (Exception e) { System.out.println("S6 threw " + e); }
        System.out.println("H1 " + http(HttpInfo.Builder().setUrl("https://server.example/api/qingjia/getzrpolice").setRequestType(2).addParam("id", "1").build()));
        System.out.println("H2 " + http(HttpInfo.Builder().setUrl("https://server.example/api/common/suggestion").setRequestType(1)
                .setRequestEncoding("UTF-8").setContentType("application/json").addParamJson("{\"id\":\"1\",\"content\":\"测试\"}").build()));
        System.out.println("H3 " + http(HttpInfo.Builder().setUrl("https://server.example/nosuch").setRequestType(2).build()));
        System.out.println("H4 " + http(HttpInfo.Builder().setUrl("https://unknown-host-xyz.example/x").setRequestType(2).build()));
    }
}
