/*
 * Hands the context and url straight to PatchManager.downloadPatch; nothing is checked or changed
 * on the way.
 */
package com.beldavio.patch;

import android.content.Context;

/**
 * Entry for the server's patch setting: a url fetches and applies that patch, an empty url
 * removes the patch in place.
 */
public class PatchLoader {
    public static void updatePatch(Context context, String url) {
        PatchManager.downloadPatch(context, url);
    }
}
