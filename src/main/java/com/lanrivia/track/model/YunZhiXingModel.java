/*
 * Plain holder of five public string fields with no constructor or behaviour.
 */
package com.lanrivia.track.model;

public class YunZhiXingModel {
	
	public String zxid;
	public String pid;
	public String type;
	public String text;
	public String images;

}
