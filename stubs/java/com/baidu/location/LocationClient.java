// Stand-in for the Baidu location SDK's LocationClient: locates through the host's LocationManager (GPS, then network; last known fix, else one update) and calls the listeners on the main looper.
package com.baidu.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final List<BDAbstractLocationListener> abstractListeners = new ArrayList<>();
    private final List<LocationListener> pendingUpdates = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private volatile boolean started;
    /** A locate step is posted and has not run yet: further requests join it. */
    private volatile boolean queued;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * The option is stored but never read here, so its scan interval, coordinate type and address
     * settings have no effect. Each start or requestLocation gives one result, whereas the SDK
     * keeps locating at the scan interval it is given.
     */
    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        synchronized (this) {
            listeners.add(listener);
        }
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        synchronized (this) {
            abstractListeners.add(listener);
        }
    }

    public boolean isStarted() {
        return started;
    }

    /** Starts the client; it locates once. */
    public void start() {
        if (!started) {
            started = true;
            locate();
        }
    }

    public void stop() {
        started = false;
        main.post(new Runnable() {
            @Override
            public void run() {
                cancelUpdates();
            }
        });
    }

    /** Asks a started client for one more location (requests made before it runs count once). Returns 0 when asked, 1 when not started. */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        locate();
        return 0;
    }

    private void locate() {
        synchronized (this) {
            if (queued) {
                return;
            }
            queued = true;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                queued = false;
                if (!started) {
                    return;
                }
                // A new request replaces a single update still awaited.
                cancelUpdates();
                LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                try {
                    List<String> enabled = new ArrayList<>();
                    for (String provider : PROVIDERS) {
                        if (manager != null && permitted() && manager.isProviderEnabled(provider)) {
                            enabled.add(provider);
                        }
                    }
                    for (String provider : enabled) {
                        Location last = manager.getLastKnownLocation(provider);
                        if (last != null) {
                            deliver(fromLocation(last));
                            return;
                        }
                    }
                    if (!enabled.isEmpty()) {
                        for (String provider : enabled) {
                            LocationListener update = new SingleUpdate();
                            pendingUpdates.add(update);
                            manager.requestSingleUpdate(provider, update, Looper.getMainLooper());
                        }
                        return;
                    }
                } catch (SecurityException e) {
                    cancelUpdates();
                }
                deliver(criteriaError());
            }
        });
    }

    private boolean permitted() {
        return context.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED
                || context.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    private class SingleUpdate implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            if (pendingUpdates.contains(this)) {
                cancelUpdates();
                deliver(fromLocation(location));
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }

    private void cancelUpdates() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (LocationListener update : pendingUpdates) {
            try {
                manager.removeUpdates(update);
            } catch (RuntimeException ignored) {
                // Nothing to remove.
            }
        }
        pendingUpdates.clear();
    }

    private static BDLocation fromLocation(Location location) {
        BDLocation result = new BDLocation();
        // The coordinates are the platform fix's own, unconverted, and any provider other than GPS
        // is reported as a network fix. The SDK instead returns coordinates in the type the option
        // asks for.
        boolean gps = LocationManager.GPS_PROVIDER.equals(location.getProvider());
        result.setLatitude(location.getLatitude());
        result.setLongitude(location.getLongitude());
        result.setRadius(location.getAccuracy());
        result.setLocType(gps ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
        result.setLocTypeDescription(gps ? "gps定位成功" : "网络定位成功");
        return result;
    }

    private static BDLocation criteriaError() {
        BDLocation result = new BDLocation();
        result.setLocType(BDLocation.TypeCriteriaException);
        result.setLocTypeDescription("无法获取有效定位依据导致定位失败，请检查定位服务和定位权限");
        return result;
    }

    /** Runs on the main looper. */
    private void deliver(BDLocation location) {
        List<BDLocationListener> plain;
        List<BDAbstractLocationListener> abstracts;
        synchronized (this) {
            plain = new ArrayList<>(listeners);
            abstracts = new ArrayList<>(abstractListeners);
        }
        for (BDLocationListener listener : plain) {
            listener.onReceiveLocation(location);
        }
        for (BDAbstractLocationListener listener : abstracts) {
            listener.onReceiveLocation(location);
        }
    }
}
