/*
 * Plain holder for a list record with titleIconId, a numeric Id and twelve string fields, all set
 * by one constructor.
 */
package com.lanrivia.track.model;

public class WeiGui {
	public int titleIconId;
	public int Id;
	public String name;
	public String type;
	public String time;
	public String police;
	public String state;
	public String stime;
	public String cuoshi;
	public String phone;
	public String bananren;
	public String bananren2;
	public String zhixingpolice;
	public String qubaofangshi;
	/**
	 * Assigns every field from the argument in the same position; Id is capitalised and differs
	 * from the parameter id, so it needs no this prefix.
	 */
	public WeiGui(int titleIconId, int id, String name, String type,
			String time, String police, String state, String stime,
			String cuoshi, String phone, String bananren, String bananren2,
			String zhixingpolice, String qubaofangshi) {
		this.titleIconId = titleIconId;
		Id = id;
		this.name = name;
		this.type = type;
		this.time = time;
		this.police = police;
		this.state = state;
		this.stime = stime;
		this.cuoshi = cuoshi;
		this.phone = phone;
		this.bananren = bananren;
		this.bananren2 = bananren2;
		this.zhixingpolice = zhixingpolice;
		this.qubaofangshi = qubaofangshi;
	}

}
