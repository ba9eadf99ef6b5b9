/*
 * Response data: a type string and a list of PersonalDataEntity rows.
 */
package com.beldarel.eyesapp.entity;

import java.util.ArrayList;
import java.util.List;

public class PersonalListEntity extends DataEntity {
    private String type;
    private List<PersonalDataEntity> newsList;

    public String getType() {
        return type;
    }

    public List<PersonalDataEntity> getNewsList() {
        // Never null: an absent list gives a new empty one.
        return newsList == null ? new ArrayList<PersonalDataEntity>() : newsList;
    }
}
