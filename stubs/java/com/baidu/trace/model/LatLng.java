// Stand-in for the Baidu track SDK's LatLng: a latitude/longitude pair of a track point.
package com.baidu.trace.model;

public class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
