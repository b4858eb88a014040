// Stand-in for the Baidu map SDK's BaiduMap: keeps the overlays and the my-location data it is given, readable back; map status changes are taken and dropped, as nothing is rendered but the MapView's plain background.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    private final List<Overlay> overlays = new ArrayList<>();
    private MyLocationData locationData;

    BaiduMap() {
    }

    /**
     * Empty here; the Baidu SDK turns the my-location layer on or off.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
    }

    public MyLocationData getLocationData() {
        return locationData;
    }

    /**
     * Empty here; the Baidu SDK moves the map's view.
     */
    public void animateMapStatus(MapStatusUpdate update) {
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
