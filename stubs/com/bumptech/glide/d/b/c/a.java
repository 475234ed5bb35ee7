// Replacement of Glide 3's FifoPriorityThreadPoolExecutor (scrambled as com.bumptech.glide.d.b.c.a) doing real work: runs image loads in order on background threads.
package com.bumptech.glide.d.b.c;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** A fixed pool of background threads that runs its tasks first in, first out. */
public class a extends ThreadPoolExecutor {

    private final AtomicInteger ordering = new AtomicInteger();

    public a(int poolSize) {
        super(poolSize, poolSize, 0, TimeUnit.MILLISECONDS, new PriorityBlockingQueue<Runnable>(),
                new ThreadFactory() {
                    private final AtomicInteger count = new AtomicInteger();

                    @Override
                    public Thread newThread(final Runnable r) {
                        Thread t = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                                } catch (Throwable ignore) {
                                    // not fatal: the thread runs at normal priority
                                }
                                r.run();
                            }
                        }, "fifo-pool-thread-" + count.getAndIncrement());
                        t.setDaemon(true);
                        return t;
                    }
                });
    }

    @Override
    public void execute(Runnable command) {
        super.execute(command instanceof LoadTask ? command : new LoadTask(command, ordering.getAndIncrement()));
    }

    private static final class LoadTask implements Runnable, Comparable<LoadTask> {
        private final Runnable task;
        private final int order;

        LoadTask(Runnable task, int order) {
            this.task = task;
            this.order = order;
        }

        @Override
        public void run() {
            task.run();
        }

        @Override
        public int compareTo(LoadTask other) {
            // Orders by submission only; Glide's load tasks compare priority first and use this
            // order only for ties.
            return order < other.order ? -1 : (order == other.order ? 0 : 1);
        }
    }
}
