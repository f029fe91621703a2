/*
 * Keeps one TCP connection to the push server and runs a receive-then-send exchange over it on a
 * Timer. open connects and schedules a SendRecvTask, closeConn closes the streams, socket and
 * timer, and wakeup replaces the scheduled task; all three hold lock while they touch that state.
 * timerLock keeps a task pass and a wakeup reschedule from overlapping.
 */
package com.tencent.wseal.push;

import android.content.Context;

import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 完成socket连接，完成消息的收发
 */
public class PushSocketEngine implements IPushEngine {
	
	public static final int SOCKET_ERROR_CONNCLOSED = -110;// 连接已关闭

	public PushSocketEngine() {

	}

	/**
	 * 关闭连接
	 */
	@Override
	public void closeConn() {
		if (socket == null) {
			return;
		}
		try {
			// After waiting 3 s for lock it gives up silently, leaving the connection as it was.
			if (!lock.tryLock(3000L, TimeUnit.MILLISECONDS)) {
				return;
			}
			try {
				try {
					if (socket.getInputStream() != null) {
						socket.getInputStream().close();
					}
				} catch (Throwable e) {

				}
				if (out != null) {
					try {
						out.close();
					} catch (Exception e) {

					}
				}
				if (socket != null) {
					try {
						socket.close();
					} catch (Throwable e) {
						
					}
				}
				socket = null;
				isConned.set(false);
				// Clearing ipw makes a task pass that still fires return early instead of using
				// the closed streams.
				ipw = null;
				// The cancelled Timer is dropped because a cancelled Timer cannot schedule again;
				// open then creates a new one.
				if (timer != null && srtask != null) {
					srtask.cancel();
					timer.cancel();
					timer = null;
				}
			} finally {
				lock.unlock();
			}
		} catch (Throwable e) {

		}
	}

	/**
	 * 打开连接
	 * @throws Throwable 
	 */
	@Override
	public boolean open(Context ctx, NetEndInfo info, int readBufferSize, int readTimeout, IProtocolWrapper ipw) {
		try {
			this.ctx = ctx;
			this.info = info;
			this.serverAddress = new InetSocketAddress(this.info.host, this.info.port);
			if (socket != null) {
				closeConn();
			}
			this.ipw = ipw;
			if (!lock.tryLock(3000L, TimeUnit.MILLISECONDS)) {
				return false;
			}
			try {
				try {
					socket = new Socket();
					socket.setSoTimeout(readTimeout);
					socket.setTcpNoDelay(true);
					socket.setKeepAlive(true);
					socket.connect(serverAddress, readTimeout);
					out = socket.getOutputStream();
					inputBuffer = new PushInputBuffer(socket, readBufferSize, "US-ASCII", -1);
					srtask = new SendRecvTask(this);
					if (timer == null) {
						timer = new Timer();
					}
					// The first pass comes after 1 s, then one every 4 s at fixed rate, so late
					// passes run back to back to catch up.
					timer.scheduleAtFixedRate(srtask, 1000, 4000);
					isConned.set(true);
				} catch (SocketTimeoutException exc) {
					throw exc;
				} catch (NoRouteToHostException exc) {
					throw exc;
				} catch (UnknownHostException exc) {
					throw exc;
				} catch (ConnectException exc) {
					throw exc;
				} catch (Exception exc) {
					throw exc;
				}
			} finally {
				lock.unlock();
			}
			return true;
		} catch (Throwable undeclared) {
			// Checked exceptions such as ConnectException leave unchanged through rethrow; false
			// is returned only when lock is not free within 3 s.
			throw rethrow(undeclared);
		}
	}

	OutputStream out = null;
	PushInputBuffer inputBuffer = null;
	Integer state = 0;

	ReentrantLock timerLock = new ReentrantLock();
	
	int readBufferSize;
	int readTimeout = 15;
	IProtocolWrapper ipw;
	Timer timer = new Timer();
	Socket socket;
	SendRecvTask srtask;
	ReentrantLock lock = new ReentrantLock();
	AtomicBoolean isConned = new AtomicBoolean();

	InetSocketAddress serverAddress;
	NetEndInfo info;
	Context ctx;

	@Override
	public int wakeup() {
		PushConstants.pushLog("push sock engine wakeup");
		try {
			// Returns 12 if a lock is not taken within 3 s or no timer and task exist, and 0
			// otherwise. On success the next pass starts at once, then runs every 4 s.
			if (timerLock.tryLock(3000L, TimeUnit.MILLISECONDS)) {
				try {
					// Every other user takes only one of the two locks, so this nested order
					// cannot deadlock with them.
					if (!lock.tryLock(3000L, TimeUnit.MILLISECONDS)) {
						return 12;
					}
					try {
						if (timer != null && srtask != null) {
							// Only the task is cancelled, not the Timer, so the same Timer can
							// take the new task.
							srtask.cancel();
							srtask = new SendRecvTask(this);
							timer.scheduleAtFixedRate(srtask, 0, 4000);
						} else {
							return 12;
						}
					} finally {
						lock.unlock();
					}
				} finally {
					timerLock.unlock();
				}
			} else {
				return 12;
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
			return 12;
		}
		return 0;
	}

	// 不声明受检异常而原样抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
