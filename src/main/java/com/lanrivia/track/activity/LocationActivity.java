/*
 * Shows the signed-in user's position on a Baidu map and draws the user's fence polygons around
 * it. onCreate reads the user, then initLocation2 starts a one-shot location client whose
 * MyLocationListener handles each fix. A usable fix fetches the map, marks the position through
 * navigateTo and then calls GetFenceList. GetFenceList turns the returned boundaries into polygons
 * and fits the camera to every point collected in LatLngList. baiduMap and mapView are only
 * assigned inside the listener, so navigateTo and GetFenceList depend on that step having run
 * first. A fix with an unusable coordinate restarts the client while locationFlag is still true.
 */
package com.lanrivia.track.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.Toast;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polygon;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.lanrivia.track.R;
import com.lanrivia.track.RygkApplication;
import com.lanrivia.track.model.Person;
import com.lanrivia.track.model.ResponseFenceModel;
import com.lanrivia.track.model.UserService;
import com.lanrivia.track.utils.BitmapUtil;
import com.lanrivia.track.utils.CommonUtil;
import com.lanrivia.track.utils.MapUtil;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationActivity extends BaseActivity {

    private RygkApplication trackApp = null;
    private MapUtil mapUtil = null;
    /**
     * Lets only the first navigateTo call recenter and zoom the map.
     */
    boolean ifFrist = true;
    private LocationClient locationClient = null;
    private MapStatus mapStatus = null;
    private Polygon polygon;
    private Map<String, LatLng> latlngs = new HashMap<String, LatLng> ();
    private Map<String, Polygon> polygonMap = new HashMap<String, Polygon> ();
    List<String> areas = new ArrayList<String> ();
    MapView mapView;
    BaiduMap baiduMap;
    private LocationManager locationManager;
    private String provider;
    private boolean polygonContainsPoint;
    private Context mContext;
    private boolean isNeedDeleteCache = true;
    double latitude;
    double lontitude;
    private double lo;
    private double la;
    int id;
    int type;
    Person person;
    /**
     * Collects the user's fix plus every fence vertex so GetFenceList can frame them all in one
     * bounds.
     */
    List<LatLng> LatLngList;
    MarkerOptions markerOptions;
    /**
     * Stays true until a fix has been drawn; while true, the listener's invalid-fix branch
     * restarts location.
     */
    boolean locationFlag = true;

    @Override
    protected int getContentViewId () {
        return R.layout.activity_location;
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setTitle (R.string.mylocation);
        setOptionsButtonInVisible ();
        mContext = this;
        locationClient = new LocationClient (this);
        BitmapUtil.init ();
        person = UserService.getUser ();
        id = person.id;
        type = person.type;
        LatLngList = new ArrayList<LatLng> ();
        initLocation2 ();
    }

    /**
     * Configures the shared locationClient from an AsyncTask background thread with a listener
     * that only stores the coordinates. It then starts the client if it is not already running and
     * requests a fix; the task's result is always null.
     */
    private void initLocation () {
        class mAsyncTask extends AsyncTask<String, Integer, String> {
            @Override
            protected void onPostExecute (String s) {
            }
            @Override
            protected String doInBackground (String... params) {
                LocationClientOption option = new LocationClientOption ();
                option.setLocationMode (LocationClientOption.LocationMode.Hight_Accuracy);
                option.setCoorType ("bd09ll");
                option.setScanSpan (0);
                option.setIsNeedAddress (true);
                option.setIsNeedLocationDescribe (true);
                option.setIgnoreKillProcess (false);
                option.setIsNeedLocationDescribe (true);//设置是否需要地址描述
                option.setIsNeedLocationPoiList (true);//设置是否需要POI结果
                option.SetIgnoreCacheException (false);//设置是否收集CRASH信息
                locationClient.setLocOption (option);
                locationClient.registerLocationListener (new BDLocationListener () {
                    @Override
                    public void onReceiveLocation (BDLocation location) {
                        if (location != null) {
                            latitude = location.getLatitude ();
                            lontitude = location.getLongitude ();
                            if (latitude > 1 && lontitude > 1) {
                            }
                        }
                    }
                });
                if (locationClient.isStarted ()) {
                    locationClient.requestLocation ();
                } else {
                    locationClient.start ();
                    locationClient.requestLocation ();
                }
                return null;
            }
        }
        mAsyncTask task = new mAsyncTask ();
        task.execute ("1");
    }

    public class MyLocationListener extends BDAbstractLocationListener {

        @Override
        public void onReceiveLocation (BDLocation location) {

            // Fixes with either coordinate exactly 0.0 are dropped here, so the else branch below
            // only sees values that are non-zero but at most 1.
            if (location == null || location.getLatitude () == 0.0 || location.getLongitude () == 0.0) {
                return;
            }
            latitude = location.getLatitude ();
            lontitude = location.getLongitude ();
            if (latitude > 1 && lontitude > 1) {
                Log.d ("LocationActivity", "latitude:" + String.valueOf (latitude) + ",lontitude:" + String.valueOf (lontitude));
                try {
                    //将当前位置加入LatLngList，用于计算地图显示范围
                    LatLngList.add (new LatLng (latitude, lontitude));
                    // mapView and baiduMap are assigned here, and navigateTo, GetFenceList and
                    // onDestroy rely on them.
                    mapView = (MapView) findViewById (R.id.entity_query_mapView);
                    baiduMap = mapView.getMap ();
                    baiduMap.setMyLocationEnabled (true);
                    locationManager = (LocationManager) getSystemService (Context.LOCATION_SERVICE);
                    List<String> list = locationManager.getProviders (true);
                    // GPS is preferred over the network provider; with neither enabled, a toast is
                    // shown and the fix is not drawn.
                    if (list.contains (LocationManager.GPS_PROVIDER)) {
                        provider = LocationManager.GPS_PROVIDER;
                    } else if (list.contains (LocationManager.NETWORK_PROVIDER)) {
                        provider = LocationManager.NETWORK_PROVIDER;
                    } else {
                        Toast.makeText (mContext, "当前不能提供位置信息", Toast.LENGTH_LONG).show ();
                        return;
                    }
                    // Either fine or coarse permission is enough; with neither, nothing is drawn
                    // and locationFlag stays true.
                    if (ActivityCompat.checkSelfPermission (mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission (mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        if (location != null) {
                            navigateTo (latitude, lontitude);
                            // Cleared before the fence request, so later invalid fixes no longer
                            // restart location.
                            locationFlag = false;
                            // The inner catch logs fence failures separately from the outer catch,
                            // which discards any other exception.
                            try {
                                GetFenceList ();
                            } catch (Exception e) {
                                Log.d ("LocationActivity", "获取围栏失败:" + e.getMessage ());
                            }
                        }
                    }
                } catch (Exception e) {
                    e.getMessage ();
                }
            } else {
                Log.d ("LocationActivity", "latitude:" + String.valueOf (latitude) + ",lontitude:" + String.valueOf (lontitude));
                // Example: latitude 4.9E-324 (Double.MIN_VALUE) triggers a restart, but latitude
                // -33.8 with longitude 151.2 is only logged, because neither value is 0.0 or
                // MIN_VALUE.
                if ((latitude == Double.MIN_VALUE || lontitude == Double.MIN_VALUE || latitude == 0.0 || lontitude == 0.0) && locationFlag) {
                    initLocation2 ();
                }
            }
        }
    }

    private void initLocation2 () {
        // Each call stops the previous client and builds a new client and listener on the
        // application context.
        locationClient.stop ();
        LocationClient mLocationClient = new LocationClient (getApplicationContext ());
        locationClient = mLocationClient;
        LocationClientOption option = new LocationClientOption ();
        MyLocationListener myListener = new MyLocationListener ();
        mLocationClient.registerLocationListener (myListener);
        option.setLocationMode (LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式，高精度
        option.setCoorType ("bd09ll");//设置返回的定位结果坐标系
        option.setScanSpan (0);//0，即仅定位一次
        option.setIsNeedAddress (true);//设置是否需要地址信息
        option.setIsNeedLocationDescribe (true);//设置是否需要地址描述
        option.setNeedDeviceDirect (false);//设置是否需要设备方向结果
        option.setLocationNotify (false);//设置是否当gps有效时按照1S1次频率输出GPS结果
        option.setIgnoreKillProcess (false);//设置是否在stop的时候杀死定位SDK的service进程
        option.setIsNeedLocationDescribe (true);//设置是否需要地址描述
        option.setIsNeedLocationPoiList (true);//设置是否需要POI结果
        option.SetIgnoreCacheException (false);//设置是否收集CRASH信息
        option.setOpenGps (true);//设置是否开启Gps定位
        option.setIsNeedAltitude (false);//设置定位时是否需要海拔信息
        mLocationClient.setLocOption (option);
        // With scan span 0 the client reports one fix, delivered to MyLocationListener.
        mLocationClient.start ();
    }

    @Override
    protected void onDestroy () {
        // Stops whichever client initLocation2 created last.
        locationClient.stop ();
        // mapView stays null when no usable fix arrived, so the map teardown is skipped; baiduMap
        // is set in the same step as mapView.
        if (mapView != null) {
            baiduMap.setMyLocationEnabled (false);
            mapView.onDestroy ();
        }
        super.onDestroy ();
    }

    private void navigateTo (double la, double lo) {
        if (ifFrist) {
            LatLng ll = new LatLng (la, lo);
            MapStatusUpdate update = MapStatusUpdateFactory.newLatLng (ll);
            baiduMap.animateMapStatus (update);
            // zoomBy is relative, so the first fix zooms five levels in from the current level.
            update = MapStatusUpdateFactory.zoomBy (5f);
            baiduMap.animateMapStatus (update);
            ifFrist = false;
        }
        // Runs on every call, moving the my-location marker even after the first recentering.
        MyLocationData.Builder locationBuilder = new MyLocationData.Builder ();
        locationBuilder.latitude (la);
        locationBuilder.longitude (lo);
        MyLocationData locationData = locationBuilder.build ();
        baiduMap.setMyLocationData (locationData);
    }

    void GetFenceList () {
        String url = "https://server.example/api/fence/get";
        HttpInfo info = HttpInfo.Builder ().setUrl (url)
                .setRequestType (2)
                .addParam ("id", String.valueOf (id))
                .addParam ("type", "1")
                .build ();
        doHttpAsync (info, new Callback () {
            @Override
            public void onFailure (HttpInfo info) throws IOException {
                info.getRetDetail ();
                CommonUtil.showTips (mContext, "服务器错误，请稍后再试");
            }

            @Override
            public void onSuccess (HttpInfo info) throws IOException {
                String result = info.getRetDetail ();
                Log.d ("MainActivity", "jieguo");
                Log.d ("MainActivity", result);
                ResponseFenceModel res = info.getRetDetail (ResponseFenceModel.class);
                // With no fences, the camera stays where navigateTo left it.
                if (res.Data.length > 0) {
                    for (int ii = 0; ii < res.Data.length; ii++) {
                        String Boundaries[] = res.Data[ii].Boundaries;
                        List<LatLng> pts = new ArrayList<LatLng> ();
                        for (int i = 0; i < Boundaries.length; i++) {
                            String s = Boundaries[i];
                            // 边界点格式为 "经度,纬度"
                            String[] sArr = s.split (",");
                            // Boundary strings put longitude first, so "116.40,39.91" becomes
                            // LatLng(39.91, 116.40).
                            LatLng ll = new LatLng (Double.valueOf (sArr[1]), Double.valueOf (sArr[0]));
                            pts.add (ll);
                            // A separate copy of each vertex goes into LatLngList for the bounds
                            // below, while pts builds this fence's polygon.
                            LatLngList.add (new LatLng (Double.valueOf (sArr[1]), Double.valueOf (sArr[0])));
                        }
                        // One polygon overlay is added per fence, drawn with a 5-pixel stroke.
                        OverlayOptions ooPolygon = new PolygonOptions ().points (pts).stroke (new Stroke (5, 0xAAFF0000)).fillColor (0xAAFFFFFF);
                        baiduMap.addOverlay (ooPolygon);
                    }

                    LatLngBounds.Builder builder = new LatLngBounds.Builder ();
                    for (LatLng p : LatLngList) {
                        builder = builder.include (p);
                    }
                    LatLngBounds latlngBounds = builder.build ();
                    // Fits the bounds of the user's fix and all vertices into the map view's
                    // current pixel width and height.
                    MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds (latlngBounds, mapView.getWidth (), mapView.getHeight ());
                    baiduMap.animateMapStatus (u);
                }
            }
        });
        // Set right after the request is queued, before its callbacks run.
        needDeleteCache (true);
    }

    private void needDeleteCache (boolean isNeedDeleteCache) {
        this.isNeedDeleteCache = isNeedDeleteCache;
    }

}
