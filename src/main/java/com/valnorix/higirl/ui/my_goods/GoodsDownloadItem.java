/*
 * Plain holder for one download: its URL, name, local file path, task id, the progress bar showing
 * it, and a visibility flag that starts true.
 */
package com.valnorix.higirl.ui.my_goods;

import com.valnorix.higirl.widget.views.CircleProgressBar;

public class GoodsDownloadItem {
    public String url;
    public String name;
    public CircleProgressBar progressBar;
    public String filePath;
    public String taskId;
    public boolean visible = true;
}
