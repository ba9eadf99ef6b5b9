/*
 * Strings for the user's id, mobile, face picture URL, unit, duty, real name and auth, read
 * through getters beside DataEntity's code and info; any field left unset stays null.
 */
package com.beldarel.eyesapp.entity;

/**
 * Login result.
 */
public class UserInfoEntity extends DataEntity {
    private String userid;
    private String mobile;
    private String userfaceurl;
    private String unit;
    private String duty;
    private String realname;
    private String auth;

    public String getUserid() {
        return userid;
    }

    public String getMobile() {
        return mobile;
    }

    public String getUserfaceurl() {
        return userfaceurl;
    }

    public String getUnit() {
        return unit;
    }

    public String getDuty() {
        return duty;
    }

    public String getRealname() {
        return realname;
    }

    public String getAuth() {
        return auth;
    }
}
