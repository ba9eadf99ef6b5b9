/*
 * Response data with the invited doctors, each a read-only row of user id, name, unit, duty and
 * face picture URL.
 */
package com.beldarel.eyesapp.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The list key is "newslist" (lower-case l).
 */
public class InvitedDoctorEntity extends DataEntity {
    private List<DoctorEntity> newslist;

    public List<DoctorEntity> getNewslist() {
        // A missing list gives a new empty list on each call, never null.
        return newslist == null ? new ArrayList<DoctorEntity>() : newslist;
    }

    /**
     * Static nested and not a DataEntity, so a row carries no error code of its own.
     */
    public static class DoctorEntity {
        private String userid;
        private String realname;
        private String unit;
        private String duty;
        private String userfaceurl;

        public String getUserid() {
            return userid;
        }

        public String getRealname() {
            return realname;
        }

        public String getUnit() {
            return unit;
        }

        public String getDuty() {
            return duty;
        }

        public String getUserfaceurl() {
            return userfaceurl;
        }
    }
}
