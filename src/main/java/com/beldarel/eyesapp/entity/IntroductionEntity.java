/*
 * A user's introduction: name, sex and bio strings, plus that user's XWSDEntity article rows.
 */
package com.beldarel.eyesapp.entity;

import java.util.ArrayList;
import java.util.List;

public class IntroductionEntity extends DataEntity {
    private String realname;
    private String usersex;
    private String userbio;
    private List<XWSDEntity> newsList;

    public String getRealname() {
        return realname;
    }

    public String getUsersex() {
        return usersex;
    }

    public String getUserbio() {
        return userbio;
    }

    public List<XWSDEntity> getNewsList() {
        // Returns a new empty list when none came, so loops need no null check.
        return newsList == null ? new ArrayList<XWSDEntity>() : newsList;
    }
}
