/*
 * Response data with a list of photo rows, each giving a title, an author name, a page, picture
 * and face URLs, and the picture's size.
 */
package com.beldarel.eyesapp.entity;

import java.util.ArrayList;
import java.util.List;

public class PhotographyListEntity extends DataEntity {
    private List<PhotographyEntity> newsList;

    public List<PhotographyEntity> getNewsList() {
        // Returns a new empty list when the list is absent, never null.
        return newsList == null ? new ArrayList<PhotographyEntity>() : newsList;
    }

    /**
     * width and height are the picture's size in pixels.
     */
    public static class PhotographyEntity {
        private String id;
        private String title;
        private String realname;
        private String page;
        private String picurl;
        private String userfaceurl;
        /**
         * These are ints, so a missing size reads as 0; a ratio such as height 600 / width 400 =
         * 1.5 needs both values above 0.
         */
        private int width;
        private int height;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getRealname() {
            return realname;
        }

        public String getPage() {
            return page;
        }

        public String getPicurl() {
            return picurl;
        }

        public String getUserfaceurl() {
            return userfaceurl;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
