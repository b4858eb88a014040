/*
 * Holds titleIconId, name and imei; the constructor stores title as name and description as imei.
 */
package com.lanrivia.track.model;

public class User {
	public int titleIconId;
	public String name;
	public String imei;
	public User(int titleIconId, String title, String description) {
		this.titleIconId = titleIconId;
		this.name = title;
		this.imei = description;
	}
}
