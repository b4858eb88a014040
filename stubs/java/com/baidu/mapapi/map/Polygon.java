// Stand-in for the Baidu map SDK's Polygon: the overlay a PolygonOptions adds to the map.
package com.baidu.mapapi.map;

public final class Polygon extends Overlay {
}
