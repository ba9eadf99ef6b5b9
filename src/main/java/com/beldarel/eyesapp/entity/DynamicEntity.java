/*
 * Response data holding a list of feed items, each with an id, type, picture, title, content, date
 * and operation string, all read-only.
 */
package com.beldarel.eyesapp.entity;

import java.util.ArrayList;
import java.util.List;

public class DynamicEntity extends DataEntity {
    private List<Dynamic> newsList;

    /**
     * A null list gives a new empty list on each call, so anything added to it is lost.
     */
    public List<Dynamic> getNewsList() {
        return newsList == null ? new ArrayList<Dynamic>() : newsList;
    }

    /**
     * Static nested, so an item can exist without an outer DynamicEntity.
     */
    public static class Dynamic {
        private String id;
        private String type;
        private String picurl;
        private String title;
        private String content;
        private String date;
        private String operation;

        public String getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public String getPicurl() {
            return picurl;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getDate() {
            return date;
        }

        public String getOperation() {
            return operation;
        }
    }
}
