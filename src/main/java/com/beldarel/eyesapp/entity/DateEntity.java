package com.beldarel.eyesapp.entity;

/**
 * date comes from the server; year, month (1-12) and day are set on the client for calendar marks.
 */
public class DateEntity {
    private String date;
    private int year;
    private int month;
    private int day;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }
}
