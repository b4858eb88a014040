package com.lanrivia.track.model;

/**
 * 报表一行：姓名与六项统计
 */
public class ReportDataMinJing {
    private String name;
    private String yueJie;
    private String liXian;
    private String chouCha;
    private String chouChaXiangYing;
    private String qingJia;
    private String weiQianDao;

    public ReportDataMinJing(String name, String yueJie, String liXian, String chouCha,
                             String chouChaXiangYing, String qingJia, String weiQianDao) {
        this.name = name;
        this.yueJie = yueJie;
        this.liXian = liXian;
        this.chouCha = chouCha;
        this.chouChaXiangYing = chouChaXiangYing;
        this.qingJia = qingJia;
        this.weiQianDao = weiQianDao;
    }

    public String getName() {
        return name;
    }

    public String getYueJie() {
        return yueJie;
    }

    public String getLiXian() {
        return liXian;
    }

    public String getChouCha() {
        return chouCha;
    }

    public String getChouChaXiangYing() {
        return chouChaXiangYing;
    }

    public String getQingJia() {
        return qingJia;
    }

    public String getWeiQianDao() {
        return weiQianDao;
    }
}
