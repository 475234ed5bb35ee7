/*
 * Wraps an Android Handler so queued work does not hold posted runnables or the message callback
 * strongly. Each posted runnable gets a RunnableNode, linked just after a sentinel in a doubly
 * linked list that is guarded by one lock shared with every node. The node keeps the runnable
 * alive, while the handler queue holds only a RunnableWrapper with weak references. When the
 * wrapper runs, it unlinks its node and then runs the runnable. Messages go straight to a
 * CallbackHandler, which reaches the callback through a weak reference; the callback field keeps
 * it alive as long as this object lives.
 */
package com.valnorix.util;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class WeakHandler {
    private final Handler.Callback callback;
    private final CallbackHandler handler;
    /**
     * Shared with every node, so list edits from posting, from running wrappers and from
     * cancelPending never interleave.
     */
    private Lock lock = new ReentrantLock();
    /**
     * Head of the list; its runnable is null and its wrapper is never posted.
     */
    final RunnableNode sentinel = new RunnableNode(lock,null);

    static class RunnableNode {
        RunnableNode next;
        RunnableNode previous;
        final Runnable runnable;
        final RunnableWrapper wrapper;
        Lock lock;

        public RunnableNode(Lock lock, Runnable rbl) {
            this.runnable = rbl;
            this.lock = lock;
            wrapper = new RunnableWrapper(new WeakReference<>(rbl), new WeakReference<>(this));
        }

        /**
         * Joins the neighbours, then clears this node's own links; on a node that is already
         * unlinked, it changes nothing.
         */
        public RunnableWrapper unlink() {
            this.lock.lock();
            try {
                if (this.previous != null) {
                    this.previous.next = this.next;
                }
                if (this.next != null) {
                    this.next.previous = this.previous;
                }
                this.previous = null;
                this.next = null;
            } finally {
                this.lock.unlock();
            }
            return this.wrapper;
        }

        /**
         * Puts node right after this one, so the newest posts come first: sentinel, A plus B gives
         * sentinel, B, A.
         */
        public void insertAfter(RunnableNode node) {
            this.lock.lock();
            try {
                if (this.next != null) {
                    this.next.previous = node;
                }
                node.next = this.next;
                this.next = node;
                node.previous = this;
            } finally {
                this.lock.unlock();
            }
        }
    }

    static class RunnableWrapper implements Runnable {
        private final WeakReference<Runnable> runnableRef;
        private final WeakReference<RunnableNode> nodeRef;

        RunnableWrapper(WeakReference<Runnable> runnable, WeakReference<RunnableNode> nodeRef) {
            this.runnableRef = runnable;
            this.nodeRef = nodeRef;
        }

        @Override
        public void run() {
            Runnable rbl = runnableRef.get();
            RunnableNode node = nodeRef.get();

            // Unlinking first drops the list's strong hold on the runnable, even if run throws.
            if (node != null) {
                node.unlink();
            }

            if (rbl != null) {
                rbl.run();
            }
        }
    }

    private static class CallbackHandler extends Handler {

        private final WeakReference<Handler.Callback> callbackRef;

        CallbackHandler() {
            callbackRef = null;
        }

        CallbackHandler(WeakReference<Handler.Callback> callback) {
            callbackRef = callback;
        }

        @Override
        public void handleMessage(Message msg) {
            // With no callback, every message is dropped.
            if (this.callbackRef == null) return;

            Handler.Callback callback = this.callbackRef.get();

            if (callback != null) {
                callback.handleMessage(msg);
            }
        }
    }

    /**
     * The implicit Handler() binds to the calling thread's Looper, so that thread must have one.
     */
    public WeakHandler() {
        this.callback = null;
        this.handler = new CallbackHandler();
    }

    public WeakHandler(Handler.Callback callback) {
        this.callback = callback;
        this.handler = new CallbackHandler(new WeakReference<Handler.Callback>(callback));
    }

    public final boolean postRunnable(Runnable runnable, long delay) {
        WeakHandler.RunnableWrapper wrapper = wrapRunnable(runnable);

        return this.handler.postDelayed(wrapper, delay);
    }

    public final boolean sendEmptyDelayed(int what, long delay) {
        return this.handler.sendEmptyMessageDelayed(what, delay);
    }

    public final boolean sendDelayed(Message msg, long delay) {
        return this.handler.sendMessageDelayed(msg, delay);
    }

    public final void cancelPending(Object token) {
        lock.lock();
        try {
            // A null token removes every pending runnable and message and cuts the whole list off
            // the sentinel. Any other token touches only the queue and leaves the list nodes
            // linked.
            this.handler.removeCallbacksAndMessages(token);
            if (token == null) {
                if (sentinel.next != null) {
                    sentinel.next.previous = null;
                }
                sentinel.next = null;
            }
        } finally {
            lock.unlock();
        }
    }

    private WeakHandler.RunnableWrapper wrapRunnable(Runnable r) {
        if (r == null) {
            // Rejects null before anything is linked or posted.
            throw new NullPointerException("Runnable can't be null");
        } else {
            RunnableNode rn = new RunnableNode(lock, r);
            sentinel.insertAfter(rn);

            return rn.wrapper;
        }
    }

}
