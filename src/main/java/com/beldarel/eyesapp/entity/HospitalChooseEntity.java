package com.beldarel.eyesapp.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * type is "provice", "city" or "hospital"; newsList is read directly.
 */
public class HospitalChooseEntity extends DataEntity {
    private String type;
    public List<MeetingSearchItemEntity> newsList = new ArrayList<MeetingSearchItemEntity>();

    public String getType() {
        return type;
    }
}
