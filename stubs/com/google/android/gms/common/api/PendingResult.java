// Plain stand-in for host SDK Google Play services: a result that is already known.
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    /** Hands the result to the callback at once. */
    public void setResultCallback(ResultCallback<? super R> callback) {
        if (callback != null) {
            // Runs at once on the calling thread; the real class delivers the result later, on a
            // looper thread.
            callback.onResult(result);
        }
    }
}
