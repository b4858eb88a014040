// Stand-in for the Baidu map SDK's BaiduMap: keeps the overlays, the my-location data and the map status it is given, readable back (nothing is rendered but the MapView's plain background).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    private final List<Overlay> overlays = new ArrayList<>();
    private boolean myLocationEnabled;
    private MyLocationData locationData;
    // Baidu's default view: central Beijing at zoom level 12.
    private MapStatus mapStatus = new MapStatus(new LatLng(39.914935, 116.403119), 12f, null);

    BaiduMap() {
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
    }

    public MyLocationData getLocationData() {
        return locationData;
    }

    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update != null) {
            mapStatus = update.applyTo(mapStatus);
        }
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlay.options = options;
        overlays.add(overlay);
        return overlay;
    }

    /** The options of every overlay on the map, in the order they were added. */
    public List<OverlayOptions> getOverlayOptions() {
        List<OverlayOptions> result = new ArrayList<>();
        for (Overlay overlay : overlays) {
            result.add(overlay.options);
        }
        return result;
    }

    public void clear() {
        overlays.clear();
    }
}
