// Stand-in for the Baidu map SDK's Text: the overlay a TextOptions adds to the map.
package com.baidu.mapapi.map;

public final class Text extends Overlay {
}
