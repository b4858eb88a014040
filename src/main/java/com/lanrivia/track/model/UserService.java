/*
 * Reads the stored user profile from the user preferences file and caches it on RygkApplication.
 * Every read first tries typed int access and, if that throws, repeats the read treating id and
 * type as strings parsed to int. existsUser checks only the stored id, getUser rebuilds a full
 * Person, and getTopUserID prefers the id already cached in RygkApplication.id.
 */
package com.lanrivia.track.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanrivia.track.RygkApplication;
import com.lanrivia.track.SQLite.DatabaseHelper;
import com.lanrivia.track.utils.SharedPreferencesUtils;

public class UserService {	
	/**
	 * Static, so each new UserService replaces the helper for every instance.
	 */
	private static DatabaseHelper dbHelper ;
	SharedPreferences preferences;
	
	public UserService(Context context) {
		dbHelper = DatabaseHelper.getInstance(context);
	}
	/**
	 * 判断是是否需要登录
	 */
	public static boolean existsUser(){
		// A stored id above 0 means a user is saved; if the int read throws, the id is read as a
		// string and parsed, and a non-numeric string throws NumberFormatException out of the
		// catch block.
		try {
			int id=SharedPreferencesUtils.getInt("user","id", 0);
			if(id>0){
				return true;
			}
		} catch (Exception e) {
			int id=Integer.valueOf(SharedPreferencesUtils.getString("user","id","0"));
			if(id>0){
				return true;
			}
		}
		return false;
	}

	/**
	 * 获取用户信息
	 */
	public static Person getUser() {
		Person p=null;
		try {
			System.out.println("获取文件数据");
			// Defaults are 0 for id and type, 1 for locspacing and empty strings for text fields,
			// so a missing profile yields a Person with id 0 rather than null.
			p=new Person();
			p.id=SharedPreferencesUtils.getInt("user","id", 0);
			p.type=SharedPreferencesUtils.getInt("user","type", 0);
			p.locspacing=SharedPreferencesUtils.getInt("user","locspacing", 1);
			p.name=SharedPreferencesUtils.getString("user", "name", "");
			p.idcard=SharedPreferencesUtils.getString("user", "idcard", "");
			p.idlist=SharedPreferencesUtils.getString("user","idlist", "");
			p.namelist=SharedPreferencesUtils.getString("user", "namelist", "");
			p.channellist=SharedPreferencesUtils.getString("user", "channellist", "");
			p.minjingzx=SharedPreferencesUtils.getString("user", "minjingzx", "");
			p.minjingba1=SharedPreferencesUtils.getString("user", "minjingba1", "");
			p.minjingba2=SharedPreferencesUtils.getString("user", "minjingba2", "");
			p.guanlidanwei=SharedPreferencesUtils.getString("user", "guanlidanwei", "");
			p.casetype=SharedPreferencesUtils.getString("user", "casetype", "");		
			// Caches the rebuilt Person globally, replacing any earlier one.
			RygkApplication.person=p;
		} catch (Exception e) {
				System.out.println("获取文件数据");
				p=new Person();
				// The fallback parses id and type from strings but still reads locspacing as an
				// int.
				p.id=Integer.valueOf(SharedPreferencesUtils.getString("user", "id", "0"));
				p.type=Integer.valueOf(SharedPreferencesUtils.getString("user", "type", "0"));
				p.locspacing=SharedPreferencesUtils.getInt("user","locspacing", 1);
				p.name=SharedPreferencesUtils.getString("user", "name", "");
				p.idcard=SharedPreferencesUtils.getString("user", "idcard", "");
				p.idlist=SharedPreferencesUtils.getString("user", "idlist", "");
				p.namelist=SharedPreferencesUtils.getString("user", "namelist", "");
				p.channellist=SharedPreferencesUtils.getString("user", "channellist", "");
				p.minjingzx=SharedPreferencesUtils.getString("user", "minjingzx", "");
				p.minjingba1=SharedPreferencesUtils.getString("user", "minjingba1", "");
				p.minjingba2=SharedPreferencesUtils.getString("user", "minjingba2", "");
				p.guanlidanwei=SharedPreferencesUtils.getString("user", "guanlidanwei", "");
				p.casetype=SharedPreferencesUtils.getString("user", "casetype", "");
				RygkApplication.person=p;
		}
		return p;
	}

	/**
	 * 获取用户ID
	 */
	public static int getTopUserID() {
		int id=0;
		try {
			// A cached id above 0 skips preferences; 0 counts as not cached, so with no stored
			// user every call rereads preferences. Example: a stored id of 12 is read once,
			// cached, then returned directly.
			if(RygkApplication.id>0){
				System.out.println("获取程序数据id:"+RygkApplication.id);
				id=RygkApplication.id;
			}else{
				id=SharedPreferencesUtils.getInt("user","id", 0);
				RygkApplication.id=id;
			}
		} catch (Exception e) {
			if(RygkApplication.id>0){
				System.out.println("获取程序数据id:"+RygkApplication.id);
				id=RygkApplication.id;
			}else{
				id=Integer.valueOf(SharedPreferencesUtils.getString("user","id","0"));
				RygkApplication.id=id;
			}			
		}
		return id;
	}

}
