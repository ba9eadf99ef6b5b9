/*
 * Pairs an image URL and a description with the Bitmap decoded for it and a loading flag, all
 * settable.
 */
package com.beldarel.eyesapp.entity;

import android.graphics.Bitmap;

/**
 * A picture row built on the client.
 */
public class OperativeEntity {
    /**
     * Holds the decoded Bitmap in memory, so a held list of these rows keeps every bitmap that was
     * set on it alive.
     */
    private Bitmap bitmap;
    private String description;
    private String imageUrl;
    /**
     * Starts false and changes only through setLoading.
     */
    private boolean loading;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }
}
