// Plain stand-in for host SDK Google Play services: the result of a call.
package com.google.android.gms.common.api;

/**
 * Declares no getStatus(), which the real interface has.
 */
public interface Result {
}
