/*
 * Public fields only; Boundaries stays null until assigned.
 */
package com.lanrivia.track.model;

public class FenceModel {
    public int Area; //围栏的轨迹id
    public String[] Boundaries; //围栏的轨迹点数组
}
