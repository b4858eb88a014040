// Stand-in for the Baidu map SDK's MapStatusUpdate: a change of the map status, applied by BaiduMap.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {

    final LatLng target;
    final float zoomBy;
    final LatLngBounds bounds;

    MapStatusUpdate(LatLng target, float zoomBy, LatLngBounds bounds) {
        this.target = target;
        this.zoomBy = zoomBy;
        this.bounds = bounds;
    }

    MapStatus applyTo(MapStatus status) {
        LatLng newTarget = bounds != null ? bounds.getCenter() : target != null ? target : status.target;
        float zoom = status.zoom + zoomBy;
        zoom = Math.max(3f, Math.min(21f, zoom));
        return new MapStatus(newTarget, zoom, bounds != null ? bounds : status.bound);
    }
}
