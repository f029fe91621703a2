/*
 * Loads every stored dialog and wraps each one in a NormalDialog IMItem, flagged from its peer's
 * group or user row. The items keep the order that loadAll returns. The list and a total unread
 * count are posted as an ItemListResultEvent tagged with the connection's name.
 */
package com.tencent.qqhouse.im.task.asynTasks;

import com.tencent.qqhouse.im.database.DaoSession;
import com.tencent.qqhouse.im.database.DatabaseManager;
import com.tencent.qqhouse.im.database.Dialog2;
import com.tencent.qqhouse.im.database.Group2;
import com.tencent.qqhouse.im.database.GroupDao;
import com.tencent.qqhouse.im.database.User;
import com.tencent.qqhouse.im.database.UserDao;
import com.tencent.qqhouse.im.event.ItemListResultEvent;
import com.tencent.qqhouse.im.event.enums.RetCode;
import com.tencent.qqhouse.im.model.ui.IMItem;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GetDialogListFromDBTask extends AsynTask {
    public GetDialogListFromDBTask(DatabaseManager.DatabaseConnection userConnect) {
        mUserDatabaseConnect = userConnect;
        increaseDBConnectionCount();
    }

    @Override
    protected String getTAG() {
        return "GetDialogListFromDBTask";
    }

    @Override
    public void run() {
        DaoSession session = mUserDatabaseConnect.getDaoSession();
        List<Dialog2> dialogs = session.getDialogDao().loadAll();
        UserDao userDao = session.getUserDao();
        GroupDao groupDao = session.getGroupDao();

        List<IMItem> items = new ArrayList<IMItem>();
        Group2 group;
        User user;
        long totalUnreadCount = 0;
        for (Dialog2 dialog : dialogs) {
            IMItem item = new IMItem();
            item.setType(IMItem.ItemType.NormalDialog);
            item.setDialog(dialog);

            // type 1 是群聊
            if (dialog.getType() == 1) {
                group = groupDao.queryBuilder().where(GroupDao.Properties.Id.eq(dialog.getToId())).unique();
                item.setSilent(group.getIsSilent());
            } else {
                user = userDao.queryBuilder().where(UserDao.Properties.UserId.eq(dialog.getToId())).unique();
                item.setBlack(user.getIsBlack());
            }

            items.add(item);

            // A null unread count counts as zero, and only items whose isSilent() is false add to
            // the total. For example, counts of 3, null and 4, with the last dialog silent, give a
            // total of 3.
            long unReadCount = dialog.getUnReadCount() == null ? 0 : dialog.getUnReadCount();
            if (item.isSilent() == false) {
                totalUnreadCount += unReadCount;
            }
        }

        ItemListResultEvent event = new ItemListResultEvent(RetCode.SUCCESS, items, totalUnreadCount);
        event.setAccountId(mUserDatabaseConnect.getName());
        EventBus.getDefault().post(event);

        // Releases the reference taken in the constructor once the event is posted.
        decreaseDBConnectionCount();
    }
}
