// Stand-in for the Baidu map SDK's LatLngBounds: the box around the points included. Nothing is rendered, so it holds nothing.
package com.baidu.mapapi.model;

public class LatLngBounds {

    public static final class Builder {

        /**
         * Ignores the point, unlike the Baidu SDK.
         */
        public Builder include(LatLng point) {
            return this;
        }

        public LatLngBounds build() {
            return new LatLngBounds();
        }
    }
}
