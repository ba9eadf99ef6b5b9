/*
 * Response data listing release rows, each with an id, type, title, status, user, date and picture
 * URL, all strings read through getters.
 */
package com.beldarel.eyesapp.entity;

import java.util.ArrayList;
import java.util.List;

public class ReleaseListEntity extends DataEntity {
    private List<ReleaseEntity> newsList;

    public List<ReleaseEntity> getNewsList() {
        // An absent list gives a new empty list on each call, so callers never get null.
        return newsList == null ? new ArrayList<ReleaseEntity>() : newsList;
    }

    /**
     * Static nested and not a DataEntity, so rows carry no error code of their own.
     */
    public static class ReleaseEntity {
        private String id;
        private String type;
        private String title;
        private String status;
        private String user;
        private String date;
        private String picurl;

        public String getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public String getStatus() {
            return status;
        }

        public String getUser() {
            return user;
        }

        public String getDate() {
            return date;
        }

        public String getPicurl() {
            return picurl;
        }
    }
}
