// Plain stand-in for host SDK Google Play services: told the result of a call.
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
