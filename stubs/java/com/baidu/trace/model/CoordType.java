// Stand-in for the Baidu track SDK's CoordType: the coordinate system of the points returned.
package com.baidu.trace.model;

public enum CoordType {
    wgs84,
    gcj02,
    bd09ll
}
