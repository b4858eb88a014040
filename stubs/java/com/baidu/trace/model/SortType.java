// Stand-in for the Baidu track SDK's SortType: the order of the track points by time.
package com.baidu.trace.model;

public enum SortType {
    asc,
    desc
}
