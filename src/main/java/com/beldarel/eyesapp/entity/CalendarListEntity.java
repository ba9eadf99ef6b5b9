/*
 * Holds the list of calendar meetings that a response's data carries. The outer class and each
 * meeting both extend DataEntity, so each carries an error code and info beside its own fields,
 * and every field is a string read through a getter.
 */
package com.beldarel.eyesapp.entity;

import java.util.ArrayList;
import java.util.List;

public class CalendarListEntity extends DataEntity {
    private List<CalendarEntity> newsList;

    public List<CalendarEntity> getNewsList() {
        // A missing list gives a new empty list on each call, so callers can loop without a null
        // check, but items added to that list are not kept in the entity.
        return newsList == null ? new ArrayList<CalendarEntity>() : newsList;
    }

    /**
     * A meeting of the calendar; also the data of Other/getRemindInfo (rmdate, phone, content).
     */
    public static class CalendarEntity extends DataEntity {
        private String id;
        private String fullname;
        private String englishname;
        private String address;
        /**
         * Start and end dates stay raw strings; any date arithmetic is left to the caller.
         */
        private String startdate;
        private String enddate;
        private String status;
        private String over;
        private String detail;
        private String rmdate;
        private String phone;
        private String content;

        public String getId() {
            return id;
        }

        public String getFullname() {
            return fullname;
        }

        public String getEnglishname() {
            return englishname;
        }

        public String getAddress() {
            return address;
        }

        public String getStartdate() {
            return startdate;
        }

        public String getEnddate() {
            return enddate;
        }

        public String getStatus() {
            return status;
        }

        public String getOver() {
            return over;
        }

        public String getDetail() {
            return detail;
        }

        public String getRmdate() {
            return rmdate;
        }

        public String getPhone() {
            return phone;
        }

        public String getContent() {
            return content;
        }
    }
}
