/*
 * Callback with a required onSuccess and an optional onFailure that does nothing unless
 * overridden.
 */
package com.valnorix.higirl.im.quickreply;

public abstract class ResultCallback2<T> {
    public abstract void onSuccess(T data);

    public void onFailure(int errCode, String errMsg) {
    }
}
