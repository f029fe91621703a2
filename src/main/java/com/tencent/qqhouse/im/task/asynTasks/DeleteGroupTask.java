/*
 * Deletes a group, found by its group id, together with the dialogs whose DialogId equals that id
 * and each dialog's messages. It posts one DialogEvent per removed dialog. If the group is missing
 * or no dialog matches, nothing is deleted, but the reference taken in the constructor is still
 * released.
 */
package com.tencent.qqhouse.im.task.asynTasks;

import com.tencent.qqhouse.im.database.DaoSession;
import com.tencent.qqhouse.im.database.DatabaseManager;
import com.tencent.qqhouse.im.database.DialogDao;
import com.tencent.qqhouse.im.database.Dialog2;
import com.tencent.qqhouse.im.database.Group2;
import com.tencent.qqhouse.im.database.GroupDao;
import com.tencent.qqhouse.im.database.Message2;
import com.tencent.qqhouse.im.database.MessageDao;
import com.tencent.qqhouse.im.event.DialogEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.greendao.query.DeleteQuery;
import org.greenrobot.greendao.query.QueryBuilder;

public class DeleteGroupTask extends AsynTask {
	private String mGroupId;

	public DeleteGroupTask(DatabaseManager.DatabaseConnection userConnect, String groupId) {
		this.mUserDatabaseConnect = userConnect;
		this.mGroupId = groupId;
		increaseDBConnectionCount();
	}

	@Override
	protected String getTAG() {
		return "DeleteGroupTask";
	}

	@Override
	public void run() {
		DaoSession session = mUserDatabaseConnect.getDaoSession();
		QueryBuilder<Group2> groupQueryBuilder = session.getGroupDao()
				.queryBuilder();
		groupQueryBuilder.where(GroupDao.Properties.GroupId.eq(mGroupId));
		// unique() gives null when no row matches, and that skips all of the deletion below.
		Group2 group = groupQueryBuilder.unique();
		if (null != group) {
			QueryBuilder<Dialog2> dialogBuilder = session.getDialogDao()
					.queryBuilder();
			dialogBuilder.where(DialogDao.Properties.DialogId.eq(group
					.getGroupId()));
			List<Dialog2> dialogs = dialogBuilder.list();
			// The group row is deleted only when at least one dialog matches. A group with no
			// matching dialog stays in the table.
			if (null != dialogs && dialogs.size() >= 1) {
				session.getGroupDao().delete(group);
				for (int i = 0; i < dialogs.size(); i++) {
					Dialog2 dialog = dialogs.get(i);
					if (null != dialog) {
						DeleteQuery<Message2> deleteQuery = session
								.getMessageDao()
								.queryBuilder()
								.where(MessageDao.Properties.DialogId
										.eq(dialog.getId())).buildDelete();
						// Each dialog's messages are deleted by its row id before the dialog row
						// itself, then the event for that dialog is posted.
						deleteQuery.executeDeleteWithoutDetachingEntities();
						session.getDialogDao().delete(dialog);
						DialogEvent event = new DialogEvent(dialog);
						event.setAccountId(mUserDatabaseConnect.getName());
						EventBus.getDefault().post(event);
					}
				}
			}
		}
		decreaseDBConnectionCount();
	}
}
