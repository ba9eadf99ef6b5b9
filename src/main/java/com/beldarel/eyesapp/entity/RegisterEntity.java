/*
 * Registration result data: a user id string beside DataEntity's code and info.
 */
package com.beldarel.eyesapp.entity;

public class RegisterEntity extends DataEntity {
    private String userid;

    public String getUserid() {
        return userid;
    }
}
