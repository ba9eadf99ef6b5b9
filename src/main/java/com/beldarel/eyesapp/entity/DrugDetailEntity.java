/*
 * Drug detail response data: a page URL, a share URL, a title and a picture URL, read through
 * getters; the error code and info come from DataEntity.
 */
package com.beldarel.eyesapp.entity;

public class DrugDetailEntity extends DataEntity {
    private String url;
    private String shareurl;
    private String title;
    private String picurl;

    public String getUrl() {
        return url;
    }

    public String getShareurl() {
        return shareurl;
    }

    public String getTitle() {
        return title;
    }

    public String getPicurl() {
        return picurl;
    }
}
