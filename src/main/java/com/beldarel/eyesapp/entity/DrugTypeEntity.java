/*
 * A drug type: an id and a field name, both read-only strings.
 */
package com.beldarel.eyesapp.entity;

public class DrugTypeEntity {
    private String id;
    private String specialname;

    public String getId() {
        return id;
    }

    public String getSpecialname() {
        return specialname;
    }
}
