package com.tencent.qqhouse.im.task;

import android.util.Pair;

import com.tencent.qqhouse.im.IMService;
import com.tencent.qqhouse.im.database.DaoSession;
import com.tencent.qqhouse.im.database.Dialog2;
import com.tencent.qqhouse.im.database.DialogDao;
import com.tencent.qqhouse.im.database.Group2;
import com.tencent.qqhouse.im.database.GroupDao;
import com.tencent.qqhouse.im.database.Message2;
import com.tencent.qqhouse.im.database.MessageDao;
import com.tencent.qqhouse.im.database.User;
import com.tencent.qqhouse.im.database.UserDao;
import com.tencent.qqhouse.im.event.ItemListResultEvent;
import com.tencent.qqhouse.im.event.SendMessageResultEvent;
import com.tencent.qqhouse.im.event.enums.RetCode;
import com.tencent.qqhouse.im.event.enums.Source;
import com.tencent.qqhouse.im.model.IMModelConverter;
import com.tencent.qqhouse.im.model.ui.IMItem;
import com.tencent.qqhouse.im.utils.IMLog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.greendao.DaoException;

/**
 * Synchronous queries against the current session's greenDAO tables. Most methods read
 * IMService.ImSession.dataAccess without a null check, so they need an open session.
 */
public class IMDatabaseAccessor
{
	/**
	 * Returns null when there is no session or no matching user. unique() throws DaoException if
	 * more than one row has this userId.
	 */
	public User getUserByAccount(String account)
	{
		if (IMService.ImSession.dataAccess == null)
		{
			return null;
		}
		UserDao userDao = IMService.ImSession.dataAccess.getDaoSession().getUserDao();

		return userDao.queryBuilder().where(UserDao.Properties.UserId.eq(account)).unique();
	}

	public void updateUser(User pNewUser)
	{
		IMService.ImSession.dataAccess.getDaoSession().getUserDao().update(pNewUser);
	}

	/**
	 * Upsert keyed by userId. An existing row keeps its primary key and takes the fields copied
	 * from pNewUser.
	 */
	public void saveUser(User pNewUser)
	{
		if (IMService.ImSession.dataAccess == null)
		{
			return;
		}
		UserDao userDao = IMService.ImSession.dataAccess.getDaoSession().getUserDao();
		final User entity = userDao.queryBuilder().where(UserDao.Properties.UserId.eq(pNewUser.getUserId())).unique();
		if (null == entity)
		{
			userDao.insert(pNewUser);
		}
		else
		{
			IMModelConverter.copyUserEntity(pNewUser, entity);
			userDao.update(entity);
		}
	}

	public Dialog2 getDialogById(long pDialogID)
	{
		return IMService.ImSession.dataAccess.getDaoSession().getDialogDao().load(Long.valueOf(pDialogID));
	}

	public Message2 getMessageById(long pMessageID)
	{
		return IMService.ImSession.dataAccess.getDaoSession().getMessageDao().load(Long.valueOf(pMessageID));
	}

	// 更具用户ID或兴趣圈ID查询dialog
	public Dialog2 getDialogFromToId(String toId, int pType)
	{
		// Dialog.toId holds a row id, not the external id. Type 1 uses the numeric group id
		// directly. Type 2 maps userId to the user's row id. Any other type returns null.
		Dialog2 dialog = null;
		DaoSession session = IMService.ImSession.dataAccess.getDaoSession();

		Long key = null;
		if (1 == pType)// 兴趣圈
		{
			// Throws NumberFormatException if toId is not a decimal number.
			key = Long.valueOf(toId);

		}
		else
			if (2 == pType)// 单聊
			{
				UserDao userDao = session.getUserDao();
				try
				{
					User user = userDao.queryBuilder().where(UserDao.Properties.UserId.eq(toId)).unique();
					if (null != user)
					{
						key = user.getId();
					}
				}
				catch (DaoException e)
				{
					e.printStackTrace();
				}
			}

		if (null != key)
		{
			List<Dialog2> dialogList = session.getDialogDao().queryBuilder()
					.where(DialogDao.Properties.ToId.eq(key), DialogDao.Properties.Type.eq(Integer.valueOf(pType))).list();

			int count = dialogList.size();
			if (count > 0)
			{
				if (count > 1)
				{
					IMLog.warn("IMSynTaskManager#getDialogFromToId dialog not unique...");
				}

				// When several dialogs match, the first one in list order is used.
				dialog = dialogList.get(0);
			}
			else
			{
				IMLog.warn("IMSynTaskManager#getDialogFromToId dialog is NULL...");
			}
		}

		return dialog;
	}

	// 获取dialog列表
	public ItemListResultEvent getDialogList()
	{
		// Returns null when no session is open.
		if (IMService.ImSession.dataAccess == null)
		{
			return null;
		}
		DaoSession session = IMService.ImSession.dataAccess.getDaoSession();
		List<Dialog2> dialogList = session.getDialogDao().loadAll();
		UserDao userDao = session.getUserDao();
		GroupDao groupDao = session.getGroupDao();

		List<IMItem> items = new ArrayList<IMItem>();
		long unReadCount = 0;
		for (Dialog2 dialog : dialogList)
		{
			IMItem item = new IMItem();
			item.setType(IMItem.ItemType.NormalDialog);
			item.setDialog(dialog);

			// 1: 兴趣圈, 其他: 单聊
			if (dialog.getType().intValue() != 1)
			{
				// A single-chat dialog's toId must match a user row id, and a group dialog's toId
				// must match a group row.
				User curUser = userDao.queryBuilder().where(UserDao.Properties.Id.eq(dialog.getToId())).unique();
				item.setBlack(curUser.getIsBlack());

			}
			else
			{
				Group2 group = groupDao.queryBuilder().where(GroupDao.Properties.Id.eq(dialog.getToId())).unique();
				item.setSilent(group.getIsSilent());

			}

			items.add(item);
			// Silent groups and null counts add nothing. For example, unread counts 3, 5 (silent
			// group) and null give a total of 3.
			unReadCount += (dialog.getUnReadCount() == null || item.isSilent()) ? 0 : dialog.getUnReadCount();
		}

		ItemListResultEvent event = new ItemListResultEvent(RetCode.SUCCESS, items, unReadCount);
		event.setAccountId(IMService.ImSession.userId);

		return event;
	}

	public User getUserById(Long pId)
	{
		return IMService.ImSession.dataAccess.getDaoSession().getUserDao().load(pId);
	}

	public Group2 getGroupById(long pGroupID)
	{
		return IMService.ImSession.dataAccess.getDaoSession().getGroupDao().load(Long.valueOf(pGroupID));
	}
	
	/**
	 * Upsert keyed by groupId. Returns the row id: the new one from insert, or the existing
	 * entity's id.
	 */
	public long saveGroup(Group2 pNewGroup)
	{
		GroupDao groupDao = IMService.ImSession.dataAccess.getDaoSession().getGroupDao();
		final Group2 entity = groupDao.queryBuilder().where(GroupDao.Properties.GroupId.eq(pNewGroup.getGroupId())).unique();
		long groupId;
		if (null == entity)
		{
			groupId = groupDao.insert(pNewGroup);
		}
		else
		{
			IMModelConverter.copyGroupEntity(pNewGroup, entity);
			groupDao.update(entity);
			groupId = entity.getId();
		}
		return groupId;
	}

	/**
	 * Replaces any dialog for this group with a new dialog holding one system message. The message
	 * is inserted first so its id can become lastMessageId. Then the dialog is inserted, and the
	 * message is reloaded and pointed at the new dialog id.
	 */
	public void insertSystemMessage(final Group2 curGroup, String messageStr)
	{
		DaoSession session = IMService.ImSession.dataAccess.getDaoSession();
		MessageDao messageDao = session.getMessageDao();
		DialogDao dialogDao = session.getDialogDao();

		if (dialogDao.queryBuilder().where(DialogDao.Properties.DialogId.eq(curGroup.getGroupId())).count() > 0)
		{
			// Rows are deleted, but entities already cached in the session stay attached.
			dialogDao.queryBuilder().where(DialogDao.Properties.DialogId.eq(curGroup.getGroupId())).buildDelete()
					.executeDeleteWithoutDetachingEntities();
		}

		Message2 message = new Message2();
		message.setMessageId("system");
		message.setIsSelf(true);
		message.setContent(messageStr);
		// Timestamps are in seconds, not milliseconds.
		message.setTimestamp(System.currentTimeMillis() / 1000);
		message.setShowtime(false);
		message.setIsRead(true);
		message.setSendStatus(0);
		message.setUser(IMService.ImSession.messageDao);
		message.setMsgType(-1);
		Long messageId = messageDao.insert(message);

		Dialog2 dialog = new Dialog2();
		dialog.setDialogId(curGroup.getGroupId());
		dialog.setTitle(curGroup.getTitle());
		dialog.setContent(messageStr);
		dialog.setTimestamp(message.getTimestamp());
		dialog.setUnReadCount(0L);
		dialog.setLastShowtimeLabelTime(0L);
		dialog.setSetReadMessageId(0L);
		dialog.setType(1);
		dialog.setToId(curGroup.getId());
		dialog.setLastMessageId(messageId);
		long id = dialogDao.insert(dialog);

		message = messageDao.load(messageId);
		message.setDialogId(id);
		messageDao.update(message);

		// Posted only after both rows are written, so subscribers see the linked message and
		// dialog.
		SendMessageResultEvent updateEvent = new SendMessageResultEvent(RetCode.SUCCESS, Source.Database, message, dialog, true, false);
		updateEvent.setAccountId(IMService.ImSession.dataAccess.getAccountId());
		EventBus.getDefault().post(updateEvent);
	}

	/**
	 * Requires a user row with this id.
	 */
	public boolean isUserBlack(long id)
	{
		return IMService.ImSession.dataAccess.getDaoSession().getUserDao().load(Long.valueOf(id)).getIsBlack();
	}

	/**
	 * Requires a group row with this id.
	 */
	public boolean isGroupSilent(long id)
	{
		return IMService.ImSession.dataAccess.getDaoSession().getGroupDao().load(Long.valueOf(id)).getIsSilent();
	}

	public List<Dialog2> getAllDialogs()
	{
		return IMService.ImSession.dataAccess.getDaoSession().getDialogDao().loadAll();
	}

	/**
	 * Returns the unread count paired with one unread message of the dialog, or (0, null) when
	 * none are unread. No ordering is set, so which unread message is returned is not fixed.
	 */
	public Pair<Long, Message2> getUnreadMessage(Long dialogId)
	{
		MessageDao messageDao = IMService.ImSession.dataAccess.getDaoSession().getMessageDao();
		long unreadCount = messageDao.queryBuilder().where(MessageDao.Properties.DialogId.eq(dialogId), MessageDao.Properties.IsRead.eq(false))
				.buildCount().count();

		Message2 unreadMessage = null;
		if (unreadCount > 0)
		{
			unreadMessage = messageDao.queryBuilder().where(MessageDao.Properties.DialogId.eq(dialogId), MessageDao.Properties.IsRead.eq(false))
					.limit(1).build().unique();
		}

		return new Pair<Long, Message2>(unreadCount, unreadMessage);
	}
}
