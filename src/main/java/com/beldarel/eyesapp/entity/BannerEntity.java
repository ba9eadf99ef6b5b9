/*
 * A banner of MeetingListEntity: picture, link, type, field id and title, all strings with getters
 * only, so callers can read them but not change them.
 */
package com.beldarel.eyesapp.entity;

public class BannerEntity {
    private String pic;
    private String url;
    private String type;
    private String specialId;
    private String title;

    public String getPic() {
        return pic;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    public String getSpecialId() {
        return specialId;
    }

    public String getTitle() {
        return title;
    }
}
