package com.valnorix.higirl.ui.hot_word;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;

/**
 * Handles the hot word selection response for HotWordListActivity, in the same way initViews
 * handles a passed selection.
 */
class HotWordListActivity$1 extends ApiCallback {

    HotWordListActivity activity;

    /**
     * 返回数据
     */
    @Override
    public void onComplete(Object result) {
        handleSelectionLoaded((HotWordSelectionResponse) result);
    }

    /**
     * 异常处理
     */
    @Override
    public void onException(ApiException arg0) {
        activity.dismissDialog();
    }

    /**
     * The dialog is dismissed on every outcome. A non-zero code or null data is ignored without a
     * message.
     */
    public void handleSelectionLoaded(HotWordSelectionResponse result) {
        activity.dismissDialog();
        if (result != null) {
            if (result.code == 0 && result.data != null) {
                // Marks preselected tags before the list is assigned and the adapter is refreshed.
                activity.markPreselectedTags(result.data.hotWords);
                activity.tags = result.data.hotWords;
                activity.maxSelectable = result.data.maxSelection;
                activity.adapter.notifyDataSetChanged();
            }
        }
    }
}
