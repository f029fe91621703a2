/*
 * Serializable wrapper around a List of Reminder objects. The setter stores the caller's own list,
 * so later changes to that list show through here.
 */
package com.tencent.qqhouse.model.pojo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ReminderList implements Serializable {

    private List<Reminder> reminderList;

    public List<Reminder> getReminderList() {
        return reminderList;
    }

    public void setReminderList(List<Reminder> reminderList) {
        this.reminderList = reminderList;
    }
}
