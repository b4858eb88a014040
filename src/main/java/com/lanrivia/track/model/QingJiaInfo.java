/*
 * Mutable holder for one record with titleIconId, a numeric Id and string fields, all set through
 * a single constructor.
 */
package com.lanrivia.track.model;

public class QingJiaInfo {
	public int titleIconId;
	public int Id;
	public String title;
	public String time;
	public String process;
	public String audit;
	public String name;
	public String stime;
	public String etime;
	public String reason;
	public String created;
	public String state;
	public String BZRstate;
	public String QuBaoFangShi;
	public String police;
	public String needbzr;
	/**
	 * Copies each argument into the matching field; process is never assigned here and stays null
	 * until set directly. Id is capitalised and differs from the parameter id, so its assignment
	 * needs no this prefix.
	 */
	public QingJiaInfo(int titleIconId, int id, String title, String time,
			String audit, String name, String stime, String etime,
			String reason, String created, String state,String BZRstate,
			String QuBaoFangShi,
			String police,String needbzr) {
		this.titleIconId = titleIconId;
		Id = id;
		this.title = title;
		this.time = time;
		this.audit = audit;
		this.name = name;
		this.stime = stime;
		this.etime = etime;
		this.reason = reason;
		this.created = created;
		this.state = state;
		this.BZRstate = BZRstate;
		this.QuBaoFangShi = QuBaoFangShi;
		this.police = police;	
		this.needbzr=needbzr;
	}
	
}
