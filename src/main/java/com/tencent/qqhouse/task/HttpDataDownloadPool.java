/*
 * Runs HTTP requests on two worker slots and hands each outcome back through the application's
 * post method. enqueueRequest puts a task at the front of a shared list, drops the oldest once the
 * list reaches twenty, expires tasks older than five minutes, then starts a worker in an idle
 * slot. Workers also take from the front, so the newest request runs first. A worker picks a
 * sender by the request's method, parses a successful body with HttpTagDispatch, and reports
 * through postResult, postError or postCancelled. The list, the slot flags and the slot threads
 * are shared, and most reads and writes of them happen under the list's monitor.
 */
package com.tencent.qqhouse.task;

import com.tencent.qqhouse.QQHouseApplication;
import com.tencent.qqhouse.R;
import com.tencent.qqhouse.command.ExtendedResponseListener;
import com.tencent.qqhouse.command.HttpTagDispatch;
import com.tencent.qqhouse.command.ResponseData;
import com.tencent.qqhouse.command.ResponseListener;
import com.tencent.qqhouse.http.HttpDeleteSender;
import com.tencent.qqhouse.http.HttpEngine;
import com.tencent.qqhouse.http.HttpPostSender;
import com.tencent.qqhouse.http.HttpPutSender;
import com.tencent.qqhouse.http.HttpRequestSender;
import com.tencent.qqhouse.managers.StatisticsManager;
import com.tencent.qqhouse.model.HttpResponse2;
import com.tencent.qqhouse.model.HttpTask;

import java.util.ArrayList;

public class HttpDataDownloadPool {
	/**
	 * Singleton instance
	 */
	private static HttpDataDownloadPool instance = null;
	
	/**
	 * Http worker thread
	 */
	private HttpThread[] threads;
	
	/**
	 * Task each worker slot last polled, indexed by slot; it becomes null once that worker finds
	 * the list empty.
	 */
	HttpTask[] currentRequests;
	
	
	/**
	 * Per-slot busy flag: enqueueRequest sets it before starting a worker, and the worker clears
	 * it when it finds the list empty, so a true value means the slot needs no new thread.
	 */
	boolean[] threadRunning;
	
	/**
	 * Pending active requests
	 */
	private ArrayList<HttpTask> requestQueue;
	
	/**
	 * Number of worker slots; it sizes all three per-slot arrays.
	 */
	private static final int THREAD_COUNT = 2;
	
	/**
	 * Queue cap: when an enqueue makes the list this long, the oldest pending task is evicted.
	 */
	private static final int MAX_QUEUE_COUNT = 20;
	
	/**
	 * Constructor
	 */
	public HttpDataDownloadPool() {
		currentRequests = new HttpTask[THREAD_COUNT];
		requestQueue = new ArrayList<HttpTask>();
		threads = new HttpThread[THREAD_COUNT];
		threadRunning = new boolean[THREAD_COUNT];

		// Java already zeroes a new boolean array; the loop only spells out that every slot starts
		// idle.
		for (int i = 0; i < THREAD_COUNT; i++) {
			threadRunning[i] = false;
		}
	}
	
	/**
	 * Get singleton object reference
	 * 
	 * @return HttpDataDownloadPool instance
	 */
	public static synchronized HttpDataDownloadPool getInstance() {
		// Lazy creation under the class lock, so concurrent first calls share one pool.
		if (instance == null) {
			instance = new HttpDataDownloadPool();
		}
		return instance;
	}
	
	/**
	 * Adds a request and may reject or expire other pending ones; their listeners get error
	 * callbacks posted through the application, not called inline.
	 */
	public void enqueueRequest(ResponseData request, ResponseListener response) {
		synchronized(requestQueue) {
			long ctime;
			HttpTask httpTask = new HttpTask(request, response);
			// One timestamp stamps the new task and also serves as "now" for the expiry scan
			// below.
			ctime = System.currentTimeMillis();
			httpTask.setTime(ctime);
			// Insert at the front: pollRequest also takes from the front, so the list runs newest
			// first and the tail holds the oldest task.
			requestQueue.add(0 , httpTask);
			
			int nSize = requestQueue.size();
			// Example: with 19 pending, the new task makes 20, so the tail task is dropped with
			// SYSTEM_CANCELLED and the busy text, and 19 remain.
			if (nSize >= MAX_QUEUE_COUNT) {
				HttpTask httpNewTask = requestQueue.remove(nSize-1);				
				postError(httpNewTask.getRequest(), httpNewTask.getResponse(), HttpEngine.HttpCode.SYSTEM_CANCELLED, getString2(R.string.string_http_data_busy));
			}
			
			// Walks from the tail so that a removal only shifts entries that were already visited.
			for(int i = requestQueue.size() - 1; i >= 0; i--) {
				HttpTask curTask = requestQueue.get(i);
				// Example: a task stamped 300001 ms before ctime is removed and one at exactly
				// 300000 ms stays; Math.abs also expires a task stamped that far ahead of the
				// clock.
				long nTime = Math.abs(ctime - curTask.getTime());
				if (nTime > 5*60*1000) {
					HttpTask httpErrorTask = requestQueue.remove(i);
					// Posted with the timeout text, which postError turns into statistics code
					// -10001.
					postError(httpErrorTask.getRequest(), httpErrorTask.getResponse(), HttpEngine.HttpCode.ERROR_NET_ACCESS, getString2(R.string.string_http_data_connent_timeout));
				}
			}
		}
		
		// Runs under the queue lock, as does a worker's empty poll and slot release. Finds the
		// first slot not running; if every slot is busy, the new task waits for a running worker
		// to poll it.
		synchronized(requestQueue) {
			int i;
			for (i = 0; i < THREAD_COUNT; i++) {
				if (!threadRunning[i]) {
					break;
				}
			}

			if (i < THREAD_COUNT) {
				threadRunning[i] = true;
				threads[i] = new HttpThread(this, i);
				threads[i].setPriority(Thread.MIN_PRIORITY + 2);
				threads[i].start();
			}
		}
	}	
	
	/**
	 * Get an Http request from the queue
	 * 
	 * @return HttpTask
	 */
	final HttpTask pollRequest() {
		// Workers call this while already holding the list's monitor; Java monitors are reentrant,
		// so the nested lock does not block.
		synchronized(requestQueue) {
			// Returning null on empty is the worker's signal to free its slot and exit.
			if (requestQueue.size() == 0) {
				return null;
			} else {
				return requestQueue.remove(0);
			}
		}
	}
	
	/**
	 * Locks the pool and then the list; pending tasks get cancellation callbacks and running
	 * workers get their cancel flag set.
	 */
	public synchronized void cancelAll() {
		synchronized(requestQueue) {
		if (requestQueue != null && requestQueue.size() > 0) {
			// The loop iterates a local copy while the shared list is already empty.
			ArrayList<HttpTask> savedList = new ArrayList<HttpTask>();
			savedList.addAll(requestQueue);
			requestQueue.clear();
			for(HttpTask httpTask : savedList) {
				postCancelled(httpTask.getRequest(), httpTask.getResponse());
			}
		}
		
		for (int i = 0; i < THREAD_COUNT; i++) {
			if (threadRunning[i] && threads[i] != null) {
				// cancel only sets a flag the worker checks before its next poll; a request
				// already in its sender runs on, and its callbacks are still posted unless the
				// request itself reports cancelled.
				threads[i].cancel();
			}

			// Marks every slot idle so the next enqueueRequest starts fresh workers; a replaced
			// worker's exit check leaves the new worker's flag alone.
			threadRunning[i] = false;
		}
		}
	}
	
	/**
	 * Resolves a string resource through the application singleton; it supplies every error
	 * message here and the text postError matches for -10003.
	 */
	final String getString2(int id) {
		QQHouseApplication app = QQHouseApplication.getInstance();
		return app.getString(id);
	}
	
	/**
	 * Post the response object into the application queue
	 * 
	 * @param request
	 * @param response
	 * @param result
	 */
	private void postResult(final ResponseData request, final ResponseListener response, final HttpEngine.HttpCode retCode, final Object result) {
		QQHouseApplication app = QQHouseApplication.getInstance();
		// Statistics are reported with code 0 before the listener callbacks, both inside the
		// posted runnable.
		app.post(new Runnable() {
			public void run() {
				
				// 0 means success
				StatisticsManager.report(request.getTag(), request.getStatParam1(), request.getStatParam2(), 
						request.getStatParam3(), request.getStatParam4(), request.getStatParam5(), 
						String.valueOf(0), request.getStatParam6(), request.getStatParam7(), 
						request.getStatParam8(), "");
				
				response.onHttpRecvOK(request.getTag(), request.getRequestKey(), result);
				// Listeners that also implement ExtendedResponseListener additionally get the
				// request object itself with the result.
				if (response instanceof ExtendedResponseListener) {
					((ExtendedResponseListener) response).onNewHttpRecvOK(request.getTag(), request, request.getRequestKey(), result);
				}
			}
		});
	}
	
	/**
	 * Post the error info into the application queue
	 * @param response
	 * @param retCode
	 */
	private void postError(final ResponseData request, final ResponseListener response, final HttpEngine.HttpCode retCode, final String msg) {
		QQHouseApplication app = QQHouseApplication.getInstance();
		app.post(new Runnable() {
			public void run() {
				
				// Maps retCode to a statistics code: no connection -10000, timeout -10001, service
				// error -10002, both cancel kinds -10005, any other code -10006.
				int retVal = 0;
				switch (retCode)
				{
				case ERROR_NO_CONNECT:
					retVal = -10000;
					break;
				case ERROR_NET_TIMEOUT:
					retVal = -10001;
					break;
				case USER_CANCELLED:
					retVal = -10005;
					break;
				case SYSTEM_CANCELLED:
					retVal = -10005;
					break;
				case ERROR_SERVICE_ACCESS:
					retVal = -10002;
					break;
				case ERROR_NET_ACCESS:
					// ERROR_NET_ACCESS splits on the message: the parse-failure text gives -10003,
					// and any other text, such as the busy or timeout text, gives -10001.
					if (msg.equalsIgnoreCase(getString2(R.string.string_http_data_fail))){
						retVal = -10003;
					}
					else{
						retVal = -10001;
					}
					break;
				default:
					retVal = -10006;
					break;
				}
				
				StatisticsManager.report(request.getTag(), request.getStatParam1(), request.getStatParam2(), 
						request.getStatParam3(), request.getStatParam4(), request.getStatParam5(), 
						String.valueOf(retVal), request.getStatParam6(), request.getStatParam7(), 
						request.getStatParam8(), "");
				// Listener callbacks run after the report, in the same posted runnable.
				response.onHttpRecvError(request.getTag(), retCode, msg);
				if (response instanceof ExtendedResponseListener) {
					((ExtendedResponseListener) response).onNewHttpRecvError(request.getTag(), request, request.getRequestKey(), retCode, msg);
				}
			}
		});
	}

	/**
	 * Thread for executing background request
	 */
	static class HttpThread extends Thread {
		final HttpDataDownloadPool pool;
		private int runId = 0;
		/**
		 * Set by cancel; read at the loop top and again under the list's monitor just before
		 * polling.
		 */
		private boolean cancel = false;
		
		public HttpThread(HttpDataDownloadPool host, int threadId) {
			super();
			pool = host;
			runId = threadId;
		}
		
		public void cancel() {
			cancel = true;
		}
		
		/**
		 * Worker thread
		 */
		public void run() {
			pool.threadRunning[runId] = true;
			while (!cancel) {
				HttpTask task = null;
				try {
					// The cancel check, the poll and the slot's empty-exit happen in one hold of
					// the monitor enqueueRequest uses to pick a slot, so a task enqueued meanwhile
					// is either polled here or finds this slot idle and gets a new worker.
					synchronized (pool.requestQueue) {
						if (cancel) {
							break;
						}
						task = pool.pollRequest();
						pool.currentRequests[runId] = task;
						if (task == null) {
							pool.threadRunning[runId] = false;
							break;
						}
					}
					ResponseData request = task.getRequest();
					ResponseListener response =  task.getResponse();
					String method = request.getMethod();
					HttpEngine sender = null;
					// Method names match case-insensitively; any other method leaves sender null,
					// which is reported below as ERROR_NET_ACCESS with the busy text.
					if(method.equalsIgnoreCase("GET")){
						sender = new HttpRequestSender(request);
					}else if(method.equalsIgnoreCase("POST")){
						sender = new HttpPostSender(request);
					}else if(method.equalsIgnoreCase("PUT")){
						sender = new HttpPutSender(request);
					}else if(method.equalsIgnoreCase("DELETE")){
						sender = new HttpDeleteSender(request);
					}
					
					HttpResponse2 serverResponse = null;
					if (sender != null) {
						serverResponse = sender.execute();
					}
					
					// A missing response becomes a network-access error with the busy text, and
					// the loop moves to the next task.
					if (serverResponse == null) {
						pool.postError(request, response, HttpEngine.HttpCode.ERROR_NET_ACCESS, pool.getString2(R.string.string_http_data_busy));
						// continue still runs the finally block, so the task is released.
						continue;
					}
					
					// Cancellation is checked only after the send returns, so a cancelled request
					// still makes its round trip but its listener gets only the cancelled
					// callback.
					if (request.isCancelled()) {
						pool.postCancelled(request, response);
						continue;
					}
				
					if( serverResponse.getCode() == HttpEngine.HttpCode.STATUS_OK && 
						serverResponse.getData() != null) {

						try {
							// Decodes the body with the platform default charset and trims
							// surrounding whitespace before parsing.
							String sz = new String(serverResponse.getData());
							sz = sz.trim();
							Object obj = HttpTagDispatch.parseResponse(request, sz);
							// A null parse result counts as failure, just like an exception or
							// out-of-memory during decoding or parsing.
							if(null != obj){
								pool.postResult(request, response, HttpEngine.HttpCode.STATUS_OK, obj);
							}
							else{
								pool.postError(request, response, HttpEngine.HttpCode.ERROR_NET_ACCESS, pool.getString2(R.string.string_http_data_fail));
							}
						} catch (Exception e) {
							pool.postError(request, response, HttpEngine.HttpCode.ERROR_NET_ACCESS, pool.getString2(R.string.string_http_data_fail));
						} catch (OutOfMemoryError e){
							pool.postError(request, response, HttpEngine.HttpCode.ERROR_NET_ACCESS, pool.getString2(R.string.string_http_data_fail));
						}
					} else {
						String errorMsg = null;
						// Picks the user message for the failure; postError then receives the
						// response's own code.
						switch (serverResponse.getCode()) {
						case ERROR_NO_CONNECT:
							errorMsg = pool.getString2(R.string.string_http_data_nonet);
							break;
						case ERROR_NET_TIMEOUT:
							errorMsg = pool.getString2(R.string.string_http_data_connent_timeout);
							break;
						case ERROR_SERVICE_ACCESS:
							errorMsg = pool.getString2(R.string.string_http_service_error);
							break;
						case ERROR_NET_ACCESS:
							errorMsg = pool.getString2(R.string.string_http_data_busy);
							break;
						// Reached when the status is OK but the body is null: the code becomes
						// ERROR_NET_ACCESS, and control falls into default, which sets the same
						// busy text.
						case STATUS_OK:
							serverResponse.setCode(HttpEngine.HttpCode.ERROR_NET_ACCESS);
							errorMsg = pool.getString2(R.string.string_http_data_busy);
						default:
							errorMsg = pool.getString2(R.string.string_http_data_busy);
							break;
						}
						pool.postError(request, response, serverResponse.getCode(), errorMsg);
					}
				} catch (Exception e) {
					// Other exceptions are only printed, and the loop goes on to poll the next
					// task.
					e.printStackTrace();
				} finally {
					if (task != null) {
						// Runs for every iteration that polled a task, including the continue
						// paths.
						task.release(null);
					}
				}
			}
			
			// Frees the slot on exit so enqueueRequest can start a fresh worker in it, unless a
			// newer worker already owns the slot.
			synchronized (pool.requestQueue) {
				if (pool.threads[runId] == this) {
					pool.threadRunning[runId] = false;
				}
			}
		}
	}

	/**
	 * Unlike postResult and postError, this reports no statistics; only the cancel callbacks are
	 * posted.
	 */
	final void postCancelled(final ResponseData request, final ResponseListener response) {
		QQHouseApplication app = QQHouseApplication.getInstance();
		app.post(new Runnable() {
			public void run() {
				response.onHttpRecvCancelled(request.getTag());
				if (response instanceof ExtendedResponseListener) {
					((ExtendedResponseListener) response).onNewHttpRecvCancelled(request.getTag(), request, request.getRequestKey());
				}
			}
		});
	}

}
