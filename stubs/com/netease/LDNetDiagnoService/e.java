// Replacement of the LDNetDiagnoService library's task runner (scrambled as com.netease.LDNetDiagnoService.e) doing real work: runs diagnoses one after another on a background thread.
package com.netease.LDNetDiagnoService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/** The single runner of diagnoses: {@link #a(c)} queues one, {@link #b()} stops them all. */
public class e {

    private static e instance;

    private ExecutorService executor;
    private final List<c> running = new ArrayList<>();

    private e() {
    }

    public static synchronized e a() {
        if (instance == null) {
            instance = new e();
        }
        return instance;
    }

    /** Queues the diagnosis; diagnoses run one at a time, in the order given. */
    public synchronized void a(final c task) {
        if (task == null) {
            return;
        }
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "LDNetDiagnoService");
                    t.setDaemon(true);
                    return t;
                }
            });
        }
        running.add(task);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    synchronized (e.this) {
                        running.remove(task);
                    }
                }
            }
        });
    }

    /** Stops every queued or running diagnosis; a later {@link #a(c)} starts afresh. */
    public synchronized void b() {
        for (c task : running) {
            task.stop();
        }
        running.clear();
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }
}
