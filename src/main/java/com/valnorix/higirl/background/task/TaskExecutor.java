/*
 * Runs DelayedTasks either at once on a three-thread pool (submit, execute) or through a
 * DelayQueue drained by one worker thread (schedule, enqueue). Queued tasks run only after start
 * has launched that worker, and result callbacks are posted to the Handler that start stores. A
 * task is refused while an equal-keyed task is running or queued. Cancelling only marks a task
 * CANCELED: runTask then skips it or withholds its callbacks, but a compute already under way
 * keeps going.
 */
package com.valnorix.higirl.background.task;

import android.os.Handler;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public enum TaskExecutor implements Runnable {
	
	instance;
	
	private Thread workerThread;
	private Handler handler;
	
	private DelayQueue<DelayedTask> queue = new DelayQueue<DelayedTask>();
	/**
	 * Tasks currently inside runTask. It is copy-on-write so cancelByKey can iterate while pool
	 * threads add and remove entries.
	 */
	private Set<DelayedTask> runningTasks = new CopyOnWriteArraySet<DelayedTask>();
	private ExecutorService pool = Executors.newFixedThreadPool(3);
	
	public void start(Handler handler) {
		// Only the first call with a non-null handler starts the worker; later calls are ignored.
		if (this.handler == null && handler != null) {
			this.handler = handler;
			workerThread = new Thread(this);
			workerThread.start();
		}
	}
	
	public static boolean submit(DelayedTask task) {
		return instance.execute(task);
	}

	public static boolean schedule(DelayedTask task) {
		return instance.enqueue(task);
	}
	
	public static void cancel(Object key) {
		instance.cancelByKey(key);
	}
	
	/**
	 * Pool tasks skip the queue and keep their CREATED state while they run.
	 */
	public boolean execute(final DelayedTask task) {
		boolean schedule = false;
		if (canSchedule(task)) {
			pool.execute(new Runnable() {
				@Override
				public void run() {
					runTask(task);
				}
			});
			schedule = true;
		}
		return schedule;
	}
	
	public boolean enqueue(DelayedTask task) {
		boolean schedule = false;
		if (canSchedule(task)) {
			task.setState(DelayedTask.TaskState.PENDING);
			queue.add(task);
			schedule = true;
		}
		return schedule;
	}
	
	/**
	 * Marks the first running task with this key, or else the first queued one. A null or unknown
	 * key does nothing.
	 */
	public void cancelByKey(Object key) {
		if (key == null) return;
		boolean matched = false;
		for (DelayedTask task : runningTasks) {
			if (key.equals(task.key)) {
				matched = true;
				task.setState(DelayedTask.TaskState.CANCELED);
				break;
			}
		}
		if (matched) return;
		for (DelayedTask task : queue) {
			if (key.equals(task.key)) {
				matched = true;
				task.setState(DelayedTask.TaskState.CANCELED);
				break;
			}
		}
	}
	
	@Override
	public void run() {
		// The loop never exits; an interrupt is printed and the worker waits again.
		while (true) {
			try {
				DelayedTask task = queue.take();
				// Only CREATED or PENDING tasks run, so a task canceled while it waited is taken
				// off the queue and dropped.
				if ((task != null && task.getState() == DelayedTask.TaskState.CREATED) || 
						task.getState() == DelayedTask.TaskState.PENDING){
					task.setState(DelayedTask.TaskState.RUNNING);
					runTask(task);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	private boolean canSchedule(DelayedTask task) {
		if (task == null) return false;
		// contains uses DelayedTask.equals, so the test is by key, not by object identity.
		if (runningTasks.contains(task) || queue.contains(task))
			return false;
		return true;
	}

	private void runTask(final DelayedTask task) {
		if (task.getState() == DelayedTask.TaskState.CANCELED)
			return;
		try {
			// Added before compute so a duplicate submit is refused and cancelByKey can find the
			// task while it computes.
			runningTasks.add(task);
			final Object result = task.compute();
			// The result is delivered on the Handler's thread, and a cancel that arrives during
			// compute suppresses it.
			if (task.notifyOnResult && task.getState() != DelayedTask.TaskState.CANCELED) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							task.onResult(result);
						} catch (Exception e) {
							// callback errors are ignored
						}
					}
				});
			}
		} catch (final Exception e) {
			// Errors from compute reach onError under the same cancel rule as results.
			if (task.notifyOnResult && task.getState() != DelayedTask.TaskState.CANCELED) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							task.onError(e);
						} catch (Exception e1) {
							// callback errors are ignored
						}
					}
				});
			}
		} finally {
			// Removed on both success and failure, which lets a task with the same key be
			// scheduled again.
			runningTasks.remove(task);
		}
	}
}
