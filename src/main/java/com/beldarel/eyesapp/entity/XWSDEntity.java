/*
 * An article row with an id, title, picture URL, hits, time, flag and type id; every field except
 * type has a setter, so rows can be built or copied on the client.
 */
package com.beldarel.eyesapp.entity;

/**
 * Article row. type defaults to "": rows copied on the client do not set it.
 */
public class XWSDEntity {
    private String id;
    /**
     * type has no setter, so a row made on the client keeps "" and getType() on it returns "",
     * never null.
     */
    private String type = "";
    private String title;
    private String picurl;
    /**
     * hits is a string, so it sorts as text: "9" comes after "10".
     */
    private String hits;
    private String time;
    private String flag;
    private String typeid;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPicurl() {
        return picurl;
    }

    public void setPicurl(String picurl) {
        this.picurl = picurl;
    }

    public String getHits() {
        return hits;
    }

    public void setHits(String hits) {
        this.hits = hits;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getTypeid() {
        return typeid;
    }

    public void setTypeid(String typeid) {
        this.typeid = typeid;
    }
}
