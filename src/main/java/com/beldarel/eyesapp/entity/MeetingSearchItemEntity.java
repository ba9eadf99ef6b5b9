/*
 * An id with a field name, both settable; HospitalChooseEntity also uses it for its province, city
 * and hospital rows.
 */
package com.beldarel.eyesapp.entity;

public class MeetingSearchItemEntity {
    private String id;
    private String specialname;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSpecialname() {
        return specialname;
    }

    public void setSpecialname(String specialname) {
        this.specialname = specialname;
    }
}
