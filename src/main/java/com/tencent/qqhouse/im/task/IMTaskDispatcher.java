/*
 * Queues AsynTask jobs built from the current IMService.ImSession onto three executors. Network
 * load, resend, read-state and black-list tasks share one single thread, so they run one at a time
 * in submission order. Sends have their own single thread, so messages go out in call order
 * without waiting behind those tasks. Database reads, dialog and group deletion and group silence
 * go to a cached pool and may run concurrently with each other. Before queuing, each task must
 * pass validateDBConnect(), otherwise it is dropped with a logged error.
 */
package com.tencent.qqhouse.im.task;

import com.tencent.qqhouse.im.IMService;
import com.tencent.qqhouse.im.database.Dialog2;
import com.tencent.qqhouse.im.database.Group2;
import com.tencent.qqhouse.im.database.Message2;
import com.tencent.qqhouse.im.model.net.IMUserNet;
import com.tencent.qqhouse.im.task.asynTasks.AsynTask;
import com.tencent.qqhouse.im.task.asynTasks.DeleteDialogTask;
import com.tencent.qqhouse.im.task.asynTasks.DeleteGroupTask;
import com.tencent.qqhouse.im.task.asynTasks.GetDialogListFromDBTask;
import com.tencent.qqhouse.im.task.asynTasks.GetMessageListFromDBTask;
import com.tencent.qqhouse.im.task.asynTasks.GetMessageListFromNetTask;
import com.tencent.qqhouse.im.task.asynTasks.GetNewMessageListFromDBTask;
import com.tencent.qqhouse.im.task.asynTasks.ReSendMessageTask;
import com.tencent.qqhouse.im.task.asynTasks.ReSetMessageReadTask;
import com.tencent.qqhouse.im.task.asynTasks.SendMessageTask;
import com.tencent.qqhouse.im.task.asynTasks.SetGroupSilentTask;
import com.tencent.qqhouse.im.task.asynTasks.SetMessageReadTask;
import com.tencent.qqhouse.im.task.asynTasks.SetUserBlackTask;
import com.tencent.qqhouse.im.utils.IMLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class IMTaskDispatcher
{
	/**
	 * Single thread for tasks that must not overlap and must keep their submission order.
	 */
	private ExecutorService serialExecutor;
	/**
	 * Grows a thread per concurrent task and reuses idle ones, so these tasks get no ordering
	 * guarantee.
	 */
	private ExecutorService cachedExecutor;
	/**
	 * Separate single thread so sends stay ordered among themselves and are not held up by the
	 * serial queue.
	 */
	private ExecutorService sendExecutor;

	public IMTaskDispatcher()
	{
		serialExecutor = Executors.newSingleThreadExecutor();
		cachedExecutor = Executors.newCachedThreadPool();
		sendExecutor = Executors.newSingleThreadExecutor();
	}

	/**
	 * Returns false when the database check fails, letting the caller see that the task was
	 * dropped; unlike the other two enqueue methods it is public.
	 */
	public boolean addTaskSingle(AsynTask task)
	{
		if (!task.validateDBConnect())
		{
			IMLog.error("addTaskSingle is executing, but Database Connection is NULL!!!");
			return false;
		}

		serialExecutor.execute(task);
		return true;
	}
	
	private boolean addSendTask(AsynTask task)
	{
		if (!task.validateDBConnect())
		{
			IMLog.error("addTaskSingle is executing, but Database Connection is NULL!!!");
			return false;
		}

		sendExecutor.execute(task);
		return true;
	}

	/**
	 * Gives no result, so a failed database check is only visible in the log.
	 */
	private void addTaskNewCachedPool(AsynTask task)
	{
		if (!task.validateDBConnect())
		{
			IMLog.error("AddTaskNewCachedPool is executing, but Database Connection is NULL!!!");
			return;
		}

		cachedExecutor.execute(task);
	}

	public void loadMessageListFromNet()
	{
		addTaskSingle(new GetMessageListFromNetTask(IMService.ImSession.dataAccess));
	}

	public void sendMessage(final Dialog2 dialog, Message2 message)
	{
		// Without ImSession.messageDao nothing is queued; the three overloads differ only in the
		// target given to SendMessageTask: a dialog, a network user or a group.
		if (IMService.ImSession.messageDao != null)
		{
			addSendTask(new SendMessageTask(IMService.ImSession.dataAccess, dialog, message, IMService.ImSession.messageDao));
		}
		else
		{
			IMLog.error("sendMessage CurUser is NULL");
		}
	}
	
	public void sendMessage(final IMUserNet router, Message2 message)
	{
		if (IMService.ImSession.messageDao != null)
		{
			addSendTask(new SendMessageTask(IMService.ImSession.dataAccess, router, message, IMService.ImSession.messageDao));
		}
		else
		{
			IMLog.error("sendMessage CurUser is NULL");
		}
	}

	public void sendMessage(final Group2 dialog, Message2 message)
	{
		if (IMService.ImSession.messageDao != null)
		{
			addSendTask(new SendMessageTask(IMService.ImSession.dataAccess, dialog, message, IMService.ImSession.messageDao));
		}
		else
		{
			IMLog.error("sendMessage CurUser is NULL");
		}
	}

	public void resendMessages()
	{
		addTaskSingle(new ReSendMessageTask(IMService.ImSession.dataAccess));
	}

	public void setMessageRead(Dialog2 dialog)
	{
		addTaskSingle(new SetMessageReadTask(IMService.ImSession.dataAccess, dialog));
	}

	public void resetMessageRead()
	{
		addTaskSingle(new ReSetMessageReadTask(IMService.ImSession.dataAccess));
	}

	/**
	 * Loads a page of pageSize messages from start; the overload below takes a start and end
	 * message instead.
	 */
	public void loadMessageListFromDb(Dialog2 dialog, int pageSize, Message2 start, int type)
	{
		addTaskNewCachedPool(new GetMessageListFromDBTask(IMService.ImSession.dataAccess, dialog, pageSize, start, type));
	}

	public void loadMessageListFromDb(Dialog2 dialog, Message2 start, Message2 end, int type)
	{
		addTaskNewCachedPool(new GetMessageListFromDBTask(IMService.ImSession.dataAccess, dialog, start, end, type));
	}

	public void loadNewMessageListFromDb(Dialog2 dialog, Long timestamp, int type)
	{
		addTaskNewCachedPool(new GetNewMessageListFromDBTask(IMService.ImSession.dataAccess, dialog, timestamp, type));
	}

	public void loadDialogListFromDb()
	{
		addTaskNewCachedPool(new GetDialogListFromDBTask(IMService.ImSession.dataAccess));
	}

	public void deleteDialog(Dialog2 dialog)
	{
		addTaskNewCachedPool(new DeleteDialogTask(IMService.ImSession.dataAccess, dialog));
	}

	public void setUserBlack(long id, boolean pBlack)
	{
		// Black-list changes go through the serial queue, while group silence below runs in the
		// cached pool.
		addTaskSingle(new SetUserBlackTask(IMService.ImSession.dataAccess, id, pBlack));
	}

	public void setGroupSilent(String id, boolean pSilent)
	{
		addTaskNewCachedPool(new SetGroupSilentTask(IMService.ImSession.dataAccess, id, pSilent));
	}

	public void deleteGroup(String id)
	{
		addTaskNewCachedPool(new DeleteGroupTask(IMService.ImSession.dataAccess, id));
	}

	/**
	 * All three executors are shut down. Queued tasks still finish, and later
	 * execute calls on them throw RejectedExecutionException.
	 */
	public void shutdown()
	{
		// The three executors are created together in the constructor, so checking one of them
		// covers all three.
		if (serialExecutor != null)
		{
			serialExecutor.shutdown();
			cachedExecutor.shutdown();
			sendExecutor.shutdown();
		}
	}
}
