/*
 * Plain holder for a list entry with titleIconId, a numeric qdid and string fields, filled by one
 * of two constructors.
 */
package com.lanrivia.track.model;

public class QiandaoInfo {
	public int titleIconId;
	public int qdid;
	public String name;
	public String time;
	public String sn;
	public String faqiren;
	public String faqirenname;
	public String faqishijian;
	public String xiangyingshijian;
	public String state;
	public String type;
	/**
	 * Sets every field except type, which stays null; the parameter order puts xiangyingshijian
	 * before state, unlike the field order.
	 */
	public QiandaoInfo(int titleIconId, int qdid, String name, String time,String faqiren,String faqirenname,
			String faqishijian,String xiangyingshijian,String state,String sn){
		this.titleIconId = titleIconId;
		this.qdid = qdid;
		this.name = name;
		this.time = time;
		this.faqiren = faqiren;
		this.faqirenname = faqirenname;
		this.faqishijian = faqishijian;
		this.state = state;
		this.sn=sn;
		this.xiangyingshijian = xiangyingshijian;
	}
	/**
	 * Sets only the first four fields; sn, state and the other strings stay null.
	 */
	public QiandaoInfo(int titleIconId, int qdid, String name, String time){
		this.titleIconId = titleIconId;
		this.qdid = qdid;
		this.name = name;
		this.time = time;
	}
}
