/*
 * Plain holder for a list item whose constructor sets all six fields: titleIconId, id, name, time,
 * title and type.
 */
package com.lanrivia.track.model;

public class SmsSendItem {
	public int titleIconId;
	public int id;
	public String name;
	public String time;
	public String title;
	public String type;
	public SmsSendItem(int titleIconId, int id, String name, String time,
			String title, String type) {
		this.titleIconId = titleIconId;
		this.id = id;
		this.name = name;
		this.time = time;
		this.title = title;
		this.type = type;
	}	
}
