/*
 * Base class for background work run by TaskExecutor: a subclass implements compute, and onResult
 * or onError receive the outcome. Each task has a key, a random UUID string when none is given.
 * Equality and hashing use only that key, so the executor treats two tasks with the same key as
 * one. Implementing Delayed lets tasks sit in a DelayQueue, ordered by trigger time and then by
 * creation order.
 */
package com.valnorix.higirl.background.task;

import java.util.UUID;
import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public abstract class DelayedTask<T> implements Delayed {

	public enum TaskState {
		CREATED, PENDING, RUNNING, CANCELED, COMPLETE
	}

	/**
	 * Shared counter giving each task a unique, increasing sequence that breaks ties between equal
	 * trigger times.
	 */
	private static final AtomicLong sequencer = new AtomicLong(0);

	protected Object key;
	private TaskState state = TaskState.CREATED;
	private long triggerTime;
	private long sequence;
	/**
	 * Final and true, so the executor posts a callback for every task that is not canceled.
	 */
	public final boolean notifyOnResult = true;

	@Override
	public int compareTo(Delayed another) {
		return compareDelay(another);
	}

	public DelayedTask() {
		// Both constructors pass a delay of 0, so a task is due as soon as it is created.
		init(null, 0, TimeUnit.NANOSECONDS);
	}

	public DelayedTask(Object k) {
		init(k, 0, TimeUnit.NANOSECONDS);
	}

	private void init(Object k, long delay, TimeUnit unit) {
		sequence = sequencer.getAndIncrement();
		key = k;
		if (key == null) {
			key = UUID.randomUUID().toString();
		}
		// Trigger time is the current nanoTime plus the delay in nanoseconds; with the delay of 0
		// used here it is simply the creation time.
		triggerTime = System.nanoTime()
				+ TimeUnit.NANOSECONDS.convert(delay, unit);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		DelayedTask that = (DelayedTask) o;

		return key != null ? key.equals(that.key) : that.key == null;

	}

	@Override
	public int hashCode() {
		return key != null ? key.hashCode() : 0;
	}

	public abstract T compute() throws Exception;

	public void onError(Exception e) {

	}

	public void onResult(T result) {

	}

	@Override
	public long getDelay(TimeUnit unit) {
		return unit.convert(triggerTime - System.nanoTime(),
				TimeUnit.NANOSECONDS);
	}

	/**
	 * Two distinct DelayedTasks never compare equal: an earlier trigger time sorts first, and on a
	 * tie the lower sequence wins, so sequence 3 against 5 gives -1. Other Delayed types are
	 * compared by their remaining delay.
	 */
	public int compareDelay(Delayed another) {
		if (another == this) // compare zero ONLY if same object
			return 0;
		if (another instanceof DelayedTask) {
			DelayedTask x = (DelayedTask) another;
			long diff = triggerTime - x.triggerTime;
			if (diff < 0)
				return -1;
			else if (diff > 0)
				return 1;
			else if (sequence < x.sequence)
				return -1;
			else
				return 1;
		}
		long d = (getDelay(TimeUnit.NANOSECONDS) - another.getDelay(TimeUnit.NANOSECONDS));
		return (d == 0) ? 0 : ((d < 0) ? -1 : 1);
	}

	public TaskState getState() {
		return state;
	}

	protected void setState(TaskState state) {
		this.state = state;
	}
}
