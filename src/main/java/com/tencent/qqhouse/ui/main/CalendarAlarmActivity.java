/*
 * Manages up to ten reminders kept in DataCache: it lists them, adds and edits them through
 * ReminderEditDialog, and deletes them from a tap menu. ServiceForTimeTickBroadcast is started on
 * each add and stopped once the last reminder is deleted. The reminders list is shared with the
 * adapter and written back to the cache after every save and every delete. selectedIndex, set when
 * a row is tapped, tells onSaved which entry an edit applies to.
 */
package com.tencent.qqhouse.ui.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.managers.BossSDKManager;
import com.tencent.qqhouse.model.pojo.Reminder;
import com.tencent.qqhouse.model.pojo.ReminderList;
import com.tencent.qqhouse.service.ServiceForTimeTickBroadcast;
import com.tencent.qqhouse.ui.BaseActivity;
import com.tencent.qqhouse.ui.adapter.ReminderAdapter;
import com.tencent.qqhouse.ui.view.ReminderEditDialog;
import com.tencent.qqhouse.utils.DataCache;

import java.util.ArrayList;
import java.util.List;

/**
 * 日历提醒
 */
public class CalendarAlarmActivity extends BaseActivity
        implements View.OnClickListener, AdapterView.OnItemLongClickListener, ReminderEditDialog.OnReminderSaveListener {

    private Button backButton;

    private Button addReminderButton;

    private ListView reminderListView;

    private ReminderAdapter reminderAdapter;

    private List<Reminder> reminders;

    private ReminderEditDialog reminderDialog;

    private LinearLayout reminderContainer;

    private Button addAlarmButton;

    /**
     * Row picked from the list; onSaved writes edits into this index.
     */
    private int selectedIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar_alarm);
        startLoginActivity();
        bindListeners();
        loadReminders();
    }

    /**
     * Looks up the views and creates the dialog and adapter; bindListeners and loadReminders use
     * these fields, so this runs first.
     */
    private void startLoginActivity() {
        backButton = (Button) findViewById(R.id.btn_back);
        addAlarmButton = (Button) findViewById(R.id.btn_add_alarm);
        reminderListView = (ListView) findViewById(R.id.lv_calendar_list);
        reminderContainer = (LinearLayout) findViewById(R.id.layout_reminder_container);
        addReminderButton = (Button) findViewById(R.id.btn_add_reminder);
        reminderDialog = new ReminderEditDialog(this);
        reminderAdapter = new ReminderAdapter(this);
        reminderListView.setAdapter(reminderAdapter);
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        addAlarmButton.setOnClickListener(this);
        addReminderButton.setOnClickListener(this);
        reminderDialog.setSaveListener(this);
        reminderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedIndex = position;
                showItemMenu(position);
            }
        });
    }

    private void loadReminders() {
        ReminderList rList = DataCache.getReminderList();
        if (rList != null) {
            reminders = rList.getReminderList();
        }
        // Covers both a missing cache entry and a cached list whose inner list is null.
        if (reminders == null) {
            reminders = new ArrayList<Reminder>();
        }
        reminderAdapter.setData(reminders);
        reminderAdapter.notifyDataSetInvalidated();
        updateEmptyState(reminders.size() > 0);
        // At ten reminders the add button is hidden; only addAlarmButton is hidden, not the add
        // button on the empty view.
        if (reminders.size() == 10) {
            addAlarmButton.setVisibility(View.GONE);
        }
    }

    private void updateEmptyState(boolean hideEmpty) {
        // true shows the list and its add button; false hides both and shows the empty container
        // with its own add button.
        reminderListView.setVisibility(hideEmpty ? View.VISIBLE : View.GONE);
        addAlarmButton.setVisibility(hideEmpty ? View.VISIBLE : View.GONE);
        reminderContainer.setVisibility(!hideEmpty ? View.VISIBLE : View.GONE);

    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finishPage();
        } else if (v == addAlarmButton || v == addReminderButton) {
            // Both add buttons report the same tracking event before opening the dialog in add
            // mode.
            BossSDKManager.trackCustomEvent(this, "loanremind_addreminding_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
            showReminderDialog(true, null);
        }
    }

    @Override
    public void onSaved(boolean isAdd, Reminder reminder) {
        if (isAdd) {
            // Gives the new reminder the smallest id from 1 to 10 not in use, so existing ids 1, 2
            // and 4 give 3; if all ten are taken, the id the dialog set is left unchanged.
            for (int i = 1; i <= 10; i++) {
                boolean exist = false;
                for (Reminder r : reminders) {
                    if (r.getId() == i) {
                        exist = true;
                        break;
                    }
                }
                if (!exist) {
                    reminder.setId(i);
                    break;
                }
            }
            int currentSize = reminders.size();
            // New reminders go to the top of the list.
            reminders.add(0, reminder);
            reminderAdapter.setData(reminders);
            reminderAdapter.notifyDataSetInvalidated();
            // The first reminder added leaves the empty state.
            if (currentSize == 0) {
                updateEmptyState(true);
            }
            if (reminders.size() == 10) {
                addAlarmButton.setVisibility(View.GONE);
            }
            // Started on every add; an edit does not start it.
            startService(new Intent(this, ServiceForTimeTickBroadcast.class));
        } else {
            // An edit copies day, hour, minute and title into the existing entry, keeping its id
            // and position.
            reminders.get(selectedIndex).setDay(reminder.getDay());
            reminders.get(selectedIndex).setHour(reminder.getHour());
            reminders.get(selectedIndex).setMinute(reminder.getMinute());
            reminders.get(selectedIndex).setTitle(reminder.getTitle());
            reminderAdapter.setData(reminders);
            reminderAdapter.notifyDataSetInvalidated();
        }
        // Both adds and edits are persisted before returning.
        saveReminders();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        selectedIndex = position;
        showItemMenu(position);
        // Shows the same menu as a tap; returning false leaves the long click unconsumed.
        return false;
    }

    /**
     * 显示Dialog
     */
    private void showReminderDialog(boolean add, Reminder reminder) {
        if (reminderDialog != null) {
            reminderDialog.bindReminder(add, reminder);
            reminderDialog.show();
        }
    }

    private void showItemMenu(final int index) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_edit_title);
        builder.setItems(getResources().getStringArray(R.array.reminder_edit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Option 0 edits, and only while the index is still inside the list; option 1
                // deletes.
                switch (which) {
                    case 0:
                        if (reminders.size() > index) {
                            showReminderDialog(false, reminders.get(index));
                        }
                        break;
                    case 1:
                        deleteReminder(index);
                        break;
                    default:
                        break;
                }
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void deleteReminder(int index) {
        // An out-of-range index removes nothing, but the list is still saved and redrawn.
        if (index >= 0 && reminders.size() > index) {
            reminders.remove(index);
        }
        saveReminders();
        // After a removal fewer than ten remain, so the add button is shown again; when none
        // remain the service is stopped and the empty view takes over.
        if (reminders.size() > 0) {
            addAlarmButton.setVisibility(View.VISIBLE);
        } else {
            stopService(new Intent(this, ServiceForTimeTickBroadcast.class));
            updateEmptyState(false);
        }
        reminderAdapter.setData(reminders);
        reminderAdapter.notifyDataSetInvalidated();
    }

    private void saveReminders() {
        // Reuses the cached ReminderList object when one exists and replaces its inner list with
        // the current one.
        ReminderList rList = DataCache.getReminderList();
        if (rList == null) {
            rList = new ReminderList();
        }
        rList.setReminderList(reminders);
        DataCache.saveReminderList(rList);
    }

    @Override
    public void onBackPressed() {
        finishPage();
    }

    /**
     * 返回按钮
     */
    private void finishPage() {
        finish();
        overridePendingTransition(R.anim.scale_in, R.anim.slide_out_to_right);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (reminderDialog != null) {
            reminderDialog.dismissSafely();
            // Clearing the field makes showReminderDialog skip any later call instead of using a
            // dismissed dialog.
            reminderDialog = null;
        }
    }
}
