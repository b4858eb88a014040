// Stand-in for the Baidu map SDK's Marker: the overlay a MarkerOptions adds to the map.
package com.baidu.mapapi.map;

public final class Marker extends Overlay {
}
