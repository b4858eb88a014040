// Stand-in for the Baidu map SDK's Polyline: the overlay a PolylineOptions adds to the map.
package com.baidu.mapapi.map;

public final class Polyline extends Overlay {
}
