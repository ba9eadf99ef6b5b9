/*
 * A drug row with an id, a full and a short name, and a company. The names and the company have
 * setters but the id does not, so code can edit a row's text but the class gives no way to change
 * its id.
 */
package com.beldarel.eyesapp.entity;

public class DrugListItemEntity {
    private String id;
    private String full_name;
    private String short_name;
    private String company;

    public String getId() {
        return id;
    }

    public String getFull_name() {
        return full_name;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public String getShort_name() {
        return short_name;
    }

    public void setShort_name(String short_name) {
        this.short_name = short_name;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }
}
