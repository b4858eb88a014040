/*
 * Plain holder for a list item with titleIconId, a numeric id and string fields.
 */
package com.lanrivia.track.model;

public class SmsBuyItem {
	public int titleIconId;
	public int id;
	public String name;
	public String time;
	public String amount;
	public String type;
	public String faqiren;
	public String faqirenname;
	public String faqishijian;
	public String xiangyingshijian;
	public String state;
	/**
	 * Sets only six fields; faqiren, faqirenname, faqishijian, xiangyingshijian and state stay
	 * null until assigned directly.
	 */
	public SmsBuyItem(int titleIconId, int id, String name, String time,
			String amount, String type) {
		this.titleIconId = titleIconId;
		this.id = id;
		this.name = name;
		this.time = time;
		this.amount = amount;
		this.type = type;
	}
	
}
