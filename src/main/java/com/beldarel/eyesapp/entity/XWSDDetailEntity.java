/*
 * Detail data of one item: id, type, title, page URL, share URL, picture URL, count, collection
 * value and video URL, all strings read through getters.
 */
package com.beldarel.eyesapp.entity;

/**
 * Detail page data; the picture key is "piclurl".
 */
public class XWSDDetailEntity extends DataEntity {
    private String id;
    private String type;
    private String title;
    private String url;
    private String shareurl;
    private String piclurl;
    /**
     * count and collection are strings, so they must be parsed before use as numbers, or else they
     * are compared as text.
     */
    private String count;
    private String collection;
    private String videourl;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getShareurl() {
        return shareurl;
    }

    public String getPiclurl() {
        return piclurl;
    }

    public String getCount() {
        return count;
    }

    public String getCollection() {
        return collection;
    }

    public String getVideourl() {
        return videourl;
    }
}
