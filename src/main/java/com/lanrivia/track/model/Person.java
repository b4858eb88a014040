/*
 * Public-field account record returned by PullBuildXMLService.getPersons. Data reads only id,
 * name, latest and type, and hands out id or name only when type equals 1.
 */
package com.lanrivia.track.model;

public class Person {
    public int id;
    public String name;//警号
    public String latest;
    public int type;
    public int xx;
    public String namelist;//visiblename
    public String idcard;//visibleid
    public String sublist;// 型号是否屏蔽
    public int locspacing;
    public String imei;//警务通的设备码
    public String channellist;
    public String qdlist;
    public String idlist;//jcjlist
    public int titleIconId;
    public String minjingba1;//警务通警情提示用户账号
    public String minjingba2;//警务通公众号警情提示用户账号
    public String minjingzx;//警务通中心警情提示用户账号
    public String channelId;
    public String casetype;
    public String guanlidanwei;

}
