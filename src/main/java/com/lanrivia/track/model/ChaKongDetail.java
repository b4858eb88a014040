/*
 * Detail bean that holds the same fields as ChaKong plus Cym, Nl, Sfzh, Lxdh, Tmtz, Detail and
 * Photo. It does not extend ChaKong, so the shared fields are separate copies and any change to
 * one class's shared fields has to be repeated in the other. Every value except Id is a String,
 * and each accessor only stores or returns it.
 */
package com.lanrivia.track.model;

public class ChaKongDetail {
    /**
     * Defaults to 0 and is reached only through getID/setID.
     */
    private int Id;
    private String Ajmc;
    private String Ajbh;
    private String Xm;
    private String Xb;
    //类型/性质
    private String Type;
    private String Cym;
    /**
     * Kept as text; no numeric range or format is enforced.
     */
    private String Nl;
    private String Sfzh;
    private String Lxdh;
    private String Tmtz;
    private String Detail;
    //涉及金额（赔偿金额）
    private String Xsje;
    private String AddUserName;
    private String CreatedS;
    /**
     * Stored and returned unchanged; its encoding is not interpreted here.
     */
    private String Photo;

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

    public String getCym() {
        return Cym;
    }

    /**
     * From here on, several setters take upper-case parameter names and assign without this.; that
     * works because Java names are case-sensitive, so CYM and Cym are different variables.
     */
    public void setCym(String CYM) {
        Cym = CYM;
    }

    public String getNl() {
        return Nl;
    }

    public void setNl(String NL) {
        Nl = NL;
    }

    public String getSfzh() {
        return Sfzh;
    }

    public void setSfzh(String SFZH) {
        Sfzh = SFZH;
    }


    public String getLxdh() {
        return Lxdh;
    }

    public void setLxdh(String LXDH) {
        Lxdh = LXDH;
    }

    public String getTmtz() {
        return Tmtz;
    }

    public void setTmtz(String TMTZ) {
        Tmtz = TMTZ;
    }

    public String getDetail() {
        return Detail;
    }

    public void setDetail(String detail) {
        Detail = detail;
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


    public String getPhoto() {
        return Photo;
    }

    public void setPhoto(String photo) {
        this.Photo = photo;
    }

    public String getAddUserName() {
        return AddUserName;
    }

    /**
     * Assigns without this. because the parameter addUserName and the field AddUserName differ in
     * case.
     */
    public void setAddUserName(String addUserName) {
        AddUserName = addUserName;
    }

    public String getCreatedS() {
        return CreatedS;
    }

    public void setCreatedS(String createdS) {
        CreatedS = createdS;
    }


}
