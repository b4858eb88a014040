/*
 * Public string fields holding remote app settings: control codes, titles, polling frequencies,
 * app and public-account addresses and ids, prompt texts and a service phone number. Every value,
 * including the frequencies, is kept as text, with no parsing, defaults or validation here.
 */
package com.lanrivia.track.model;

public class APPConfig {
    public String content1; //警务通控制码
    public String title1; //警务通显示名称
    public String time1; //警务通采集频率
    public String id1; //警务通微信对应的url1
    public String url1; //警务通微信对应的应用跳转地址
    public String url2; //警务通公众号对应的url
    public String id2; //警务通公众号对应的url
    public String detail1; //危化品经营场所采集频率
    public String id3; //警务通设备采集频率
    public String url3; //警务通后台基础数据应用地址
    public String id4; //警务通公众号对应的id
    public String url4; //工单应用地址
    public String detail3; //工单-广告轮循
    public String tip1; //警务通警情提示
    public String tip3; //工单-强制提示
    public String servicecenterphone; //服务中心电话
    public String title3; //工单标题
    public String time3; //工单轮询模式
    public String content3; //工单-设备控制码
}
