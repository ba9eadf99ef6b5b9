/*
 * Response data carrying a single id string beside DataEntity's code and info.
 */
package com.beldarel.eyesapp.entity;

public class IdEntity extends DataEntity {
    private String id;

    public String getId() {
        return id;
    }
}
