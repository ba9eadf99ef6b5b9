/*
 * A meeting row of strings: id, name, picture, field name, start time, type and year. The year and
 * the start time are strings, not numbers or dates, so they compare as text.
 */
package com.beldarel.eyesapp.entity;

public class MeetingItemData {
    private String id;
    private String name;
    private String pic;
    private String specialname;
    private String starttime;
    private String type;
    private String year;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public String getSpecialname() {
        return specialname;
    }

    public String getStarttime() {
        return starttime;
    }

    public String getType() {
        return type;
    }

    public String getYear() {
        return year;
    }
}
