/*
 * Static fields shared by the whole process: last coordinates and fix time.
 */
package com.lanrivia.track.model;

//保存当前的时间信息、位置信息
public class CurrentLocation {
    public static double latitude, longitude; //经纬度
    public static long locTime; //定位时间
}
