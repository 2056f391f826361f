/*
 * Batches tags and uploads them off the main thread with bounded retries. report and trigger post
 * a RetryTask through a main-looper Handler, and that task hands runRetry to the executor.
 * runRetry drains the shared pending list under lock and uploads it; on failure it re-queues the
 * batch with the next delay. stop discards pending tags and shuts the executor down, and resume
 * replaces the executor and triggers an upload.
 */
package com.baidu.game.publish.base.event;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.baidu.game.publish.base.network.ProtocolContext;
import com.baidu.game.publish.base.network.RequestExecutor;
import com.baidu.game.publish.base.protocol.keys.ThreadPool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class TagReporter {

	/**
	 * Milliseconds to wait before each attempt, indexed by attempt number. Attempt 0 runs at once,
	 * then come waits of 1 s, 3 s and 9 s, so a batch gets at most four uploads.
	 */
	private static List<Long> retryDelays = new ArrayList<Long>(4);
	static {
		//add and define the delay time here
		Collections.addAll(retryDelays, 0l, 1000l, 3000l, 9000l);
	}
	
	private ExecutorService executor = ThreadPool.newExecutor();
	private Object lock = new Object();
	private List<PerformanceTag> pending = new ArrayList<PerformanceTag>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Elapsed-realtime of the last upload start; scheduleRetry compares against it to decide
	 * whether a non-empty queue has stalled.
	 */
	private volatile long lastAttemptTime = SystemClock.elapsedRealtime();
	
	/** Initialization-on-demand holder */
	private static class InstanceHolder{
		static final TagReporter instance = new TagReporter();
	}
	
	private TagReporter() {
		
	}
	
	public static void stop() {
		getInstance().shutdownOnMain();
	}
	
	public static void resume(Context context) {
		getInstance().ensureExecutor();
		// tags reported while the executor was shut down are sent now
		trigger(context);
	}
	
	public static void report(Context context, PerformanceTag tag) {
		getInstance().reportTag(context.getApplicationContext(), tag);
	}
	
	/**
	 * Schedules an upload of the already pending tags without adding a new one.
	 * @param context
	 */
	public static void trigger(Context context) {
		TagReporter.report(context, null);
	}
	
	/**
	 * New tags at attempt 0 post no task when the queue already held tags, unless 25 s have passed
	 * since the last upload. For example, a last attempt at 10 000 ms and a report at 40 000 ms
	 * still posts. A null or empty list skips the queue and posts. Once retryAttempt reaches 4
	 * nothing is re-queued, so that failed batch is dropped.
	 */
	private void scheduleRetry(Context context, int retryAttempt, List<PerformanceTag> tags) {
		if (retryAttempt >= retryDelays.size()) {
			return;
		}
		boolean trigger = true;
		if (tags != null && tags.size() > 0) {
			if (retryAttempt == 0) {
				trigger = enqueue(tags);
				if (!trigger) {
					long delta = SystemClock.elapsedRealtime() - lastAttemptTime;
					if (delta >= 25 * 1000) {
						trigger = true;
					}
				}
			} else { // retry
				// A retry puts the batch back in the queue, so the delayed task drains it together
				// with any tags reported in the meantime.
				enqueue(tags);
			}
		}
		
		if (!trigger) {
			return;
		}

		handler.postDelayed(new RetryTask(context, retryAttempt), retryDelays.get(retryAttempt));
	}
	
	private void reportTag(Context context, PerformanceTag tag) {
		List<PerformanceTag> tags = null;
		if (tag != null) {
			tags = new ArrayList<PerformanceTag>(1);
			tags.add(tag);
		}
		this.scheduleRetry(context, 0, tags);
	}
	
	private boolean enqueue(List<PerformanceTag> tags) {
		boolean wasEmpty = true;
		synchronized (lock) {
			if (pending.size() != 0) {
				wasEmpty = false; // is retry	
			}
			pending.addAll(tags);
		}
		return wasEmpty;
	}

	private void shutdownOnMain() {
		if (Looper.getMainLooper() != Looper.myLooper()) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					shutdown();
				}
			});
		} else {
			this.shutdown();
		}
	}
	
	private void shutdown() {
		// pending tags are discarded
		this.drainPending();
		
		executor.shutdownNow();
	}
	
	private static boolean uploadTags(Context context, int retryAttempt, List<PerformanceTag> tags) {
		RequestExecutor executor = RequestExecutor.createInstance();
		TagUploadRequest request = TagUploadRequest.create(context, retryAttempt, tags);
		executor.doRequest(request, null);
		return request.getResultCode() == 0;
	}
	
	private static TagReporter getInstance() {
		return InstanceHolder.instance;
	}
	
	/**
	 * Only a shut-down executor is replaced (its last upload may still be ending), so calling resume
	 * repeatedly is harmless.
	 */
	private void recreateExecutor() {
		if (executor.isShutdown()) {
			executor = ThreadPool.newExecutor();
		}
	}
	
	/**
	 * recreateExecutor always runs on the main thread, where RetryTask.run also reads executor.
	 * Posted before resume's trigger, it runs before that trigger's task.
	 */
	private void ensureExecutor() {
		if (Looper.getMainLooper() != Looper.myLooper()) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					recreateExecutor();
				}
			});
		} else {
			this.recreateExecutor();
		}
	}
	
	private List<PerformanceTag> drainPending() {
		List<PerformanceTag> tags = null;
		synchronized (lock) {
			tags = pending;
			pending = new ArrayList<PerformanceTag>();
		}
		return tags;
	}
	
	private class RetryTask implements Runnable {
		private Context context;
		private int retryAttempt;
		
		RetryTask(Context context, int retryAttempt) {
			this.context = context;
			this.retryAttempt = retryAttempt;
		}
		
		private boolean isInterrupted() {
			if (Thread.currentThread().isInterrupted()) {
				return true;
			}
			return false;
		}
		
		private void runRetry() {
			if (isInterrupted()) {
				return;
			}
			
			List<PerformanceTag> tags = null;
			tags = drainPending();
			
			if (tags.size() > 0) {
				// Without a session the batch goes back to the queue and no retry is scheduled;
				// the next report or trigger picks it up.
				if (ProtocolContext.getInstance().getSession() == null) {
					enqueue(tags);
					return;
				}
				
				lastAttemptTime = SystemClock.elapsedRealtime();
				boolean success = uploadTags(context, retryAttempt, tags);
				if (success) {
					return;
				} else {
					if (isInterrupted()) {
						return;
					}
					scheduleRetry(context, ++retryAttempt, tags);
				}
			}
		}
		
		@Override
		public void run() {
			// Runs on the main thread; after stop, queued retries do nothing until resume
			// recreates the executor.
			if (executor.isShutdown()) {
				return;
			}
			
			executor.submit(new Runnable() {
				@Override
				public void run() {
					runRetry();
				}
			});
		}
		
	}
	
}
