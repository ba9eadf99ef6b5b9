package com.beldarel.eyesapp.entity;

/**
 * URL of an uploaded image.
 */
public class ImageEntity extends DataEntity {
    private String img;

    public String getImg() {
        return img;
    }
}
