// Stand-in for the Baidu map SDK's MapStatusUpdate: a change of where the map looks. Nothing is rendered, so it holds nothing.
package com.baidu.mapapi.map;

public final class MapStatusUpdate {
}
