/*
 * Callback that reports an integer progress value each time it changes.
 */
package com.valnorix.higirl.ui.my_goods;

public interface ProgressListener {
    public void onProgressChanged(int progress);
}
