/*
 * A read-only pair of an image URL and its description text.
 */
package com.beldarel.eyesapp.entity;

public class SrcEntity {
    private String imageUrl;
    private String description;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDescription() {
        return description;
    }
}
