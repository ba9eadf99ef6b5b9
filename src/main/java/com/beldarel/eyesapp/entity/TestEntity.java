/*
 * Holds one text string that can be set but has no getter.
 */
package com.beldarel.eyesapp.entity;

public class TestEntity {
    private String text;

    public void setText(String text) {
        this.text = text;
    }
}
