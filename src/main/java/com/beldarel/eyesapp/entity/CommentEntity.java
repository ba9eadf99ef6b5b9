/*
 * One comment held as strings: who wrote it (uid, auth, realname and face picture URL), its text
 * and its date-time. There are getters only, so a comment cannot be changed once built.
 */
package com.beldarel.eyesapp.entity;

public class CommentEntity {
    private String uid;
    private String auth;
    private String realname;
    private String content;
    private String datetime;
    private String userfaceurl;

    public String getUid() {
        return uid;
    }

    public String getAuth() {
        return auth;
    }

    public String getRealname() {
        return realname;
    }

    public String getContent() {
        return content;
    }

    public String getDatetime() {
        return datetime;
    }

    public String getUserfaceurl() {
        return userfaceurl;
    }
}
