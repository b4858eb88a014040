/*
 * Summary bean with private, capitalized fields, each exposed through a getter/setter pair that
 * only stores or returns the value. The integer id is reached through getID/setID rather than
 * getId/setId. All other values are Strings, so the amount and the creation value are never parsed
 * or checked here.
 */
package com.lanrivia.track.model;

public class ChaKong {
    /**
     * Defaults to 0 until setID is called.
     */
    private int Id ;
    private String Ajmc;
    private String Ajbh;
    private String Xm;
    private String Xb;
    //类型/性质
    private String Type;
    //涉及金额（赔偿金额）
    private String Xsje;
    private String AddUserName;
    /**
     * Creation value held as a String, so no date parsing or formatting happens in this class.
     */
    private String CreatedS;

    public int getID() {
        return Id;
    }

    public void setID(int id) {
        this.Id = id;
    }

    public String getAjmc() {
        return Ajmc;
    }

    public void setAjmc(String ajmc) {
        this.Ajmc = ajmc;
    }

    public String getAjbh() {
        return Ajbh;
    }

    public void setAjbh(String ajbh) {
        this.Ajbh = ajbh;
    }

    public String getXm() {
        return Xm;
    }

    public void setXm(String xm) {
        this.Xm = xm;
    }

    public String getXb() {
        return Xb;
    }

    public void setXb(String xb) {
        this.Xb = xb;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        this.Type = type;
    }

    public String getXsje() {
        return Xsje;
    }

    public void setXsje(String xsje) {
        this.Xsje = xsje;
    }

    public String getAddUserName() {
        return AddUserName;
    }

    public void setAddUserName(String addUserName) {
        this.AddUserName = addUserName;
    }

    public String getCreatedS() {
        return CreatedS;
    }

    public void setCreatedS(String createdS) {
        this.CreatedS = createdS;
    }


}
