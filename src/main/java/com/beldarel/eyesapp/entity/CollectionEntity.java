/*
 * A collected item as a row of plain string fields, each with a getter and a setter, so code can
 * read one or build and edit one by hand. It holds two ids, collection_id and id, and two times,
 * create_time and time, and nothing ties the two fields of either pair together.
 */
package com.beldarel.eyesapp.entity;

public class CollectionEntity {
    private String collection_id;
    private String create_time;
    private String id;
    private String picurl;
    private String time;
    private String title;
    private String type;

    public String getCollection_id() {
        return collection_id;
    }

    /**
     * The setters do no checks; null or empty strings are stored as given.
     */
    public void setCollection_id(String collection_id) {
        this.collection_id = collection_id;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPicurl() {
        return picurl;
    }

    public void setPicurl(String picurl) {
        this.picurl = picurl;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
