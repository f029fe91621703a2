/*
 * A reminder made of an int id, a title, and a day, an hour and a minute kept as separate ints,
 * with plain accessors.
 */
package com.tencent.qqhouse.model.pojo;

import java.io.Serializable;

public class Reminder implements Serializable {

    /**
     * Nothing here checks the range of day, hour or minute. Any int is stored as given, and each
     * of them starts at 0.
     */
    private int day;
    private int hour;
    private int id;
    private int minute;
    private String title;

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
