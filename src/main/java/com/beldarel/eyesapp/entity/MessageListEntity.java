/*
 * Response data with a list of messages, each an id, title, time and URL string with getters and
 * setters.
 */
package com.beldarel.eyesapp.entity;

import java.util.ArrayList;
import java.util.List;

public class MessageListEntity extends DataEntity {
    private List<MessageEntity> newsList;

    /**
     * A null list comes back as a new empty list on each call; adding to it does not change the
     * entity.
     */
    public List<MessageEntity> getNewsList() {
        return newsList == null ? new ArrayList<MessageEntity>() : newsList;
    }

    /**
     * Static nested, so a message can be made and filled on its own.
     */
    public static class MessageEntity {
        private String id;
        private String title;
        private String time;
        private String url;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
