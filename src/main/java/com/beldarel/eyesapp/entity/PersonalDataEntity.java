/*
 * One user's profile held as strings and read through getters: name, face picture URL, duty, unit,
 * status, auth, birthday, contacts, bio, sex, score, fan and follow counts, and the zsimg and
 * zstype values.
 */
package com.beldarel.eyesapp.entity;

/**
 * User profile; also a row of the follow, fan and recommend lists.
 */
public class PersonalDataEntity extends DataEntity {
    private String uid;
    private String realname;
    private String userfaceurl;
    private String duty;
    private String unit;
    private String status;
    private String auth;
    private String atme;
    private String birthday;
    /**
     * fans and focus are strings, not numbers, so any count arithmetic needs a parse first, and
     * Integer.parseInt throws on a null or empty value.
     */
    private String fans;
    private String focus;
    private String mobile;
    private String score;
    private String userbio;
    private String useremail;
    private String usersex;
    private String zsimg;
    private String zstype;

    public String getUid() {
        return uid;
    }

    public String getRealname() {
        return realname;
    }

    public String getUserfaceurl() {
        return userfaceurl;
    }

    public String getDuty() {
        return duty;
    }

    public String getUnit() {
        return unit;
    }

    public String getStatus() {
        return status;
    }

    /**
     * status is the only field with a setter, so it alone can change after parsing.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public String getAuth() {
        return auth;
    }

    public String getAtme() {
        return atme;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getFans() {
        return fans;
    }

    public String getFocus() {
        return focus;
    }

    public String getMobile() {
        return mobile;
    }

    public String getScore() {
        return score;
    }

    public String getUserbio() {
        return userbio;
    }

    public String getUseremail() {
        return useremail;
    }

    public String getUsersex() {
        return usersex;
    }

    public String getZsimg() {
        return zsimg;
    }

    public String getZstype() {
        return zstype;
    }
}
