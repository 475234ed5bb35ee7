/*
 * Adapts a list of SerializableBean items for display: a ViewProvider supplied at construction
 * creates each row view, and binding casts the row to BaseItemView and hands it the bean.
 */
package com.valnorix.higirl.ui.main.fastlist;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * @description 通用的adapter
 *
 */
public class ItemViewAdapter extends GenericListAdapter<SerializableBean> {

    private ViewProvider viewProvider = null;

    public interface ViewProvider {
        View createView(View v, SerializableBean data);
    }

    public ItemViewAdapter(Context context, List<SerializableBean> datas, ViewProvider provider) {
        super(context, datas);
        this.viewProvider = provider;
    }

    @Override
    public View createItemView(View v, SerializableBean v1) {
        // Without a provider, no view is created and null is returned.
        return viewProvider == null ? null : viewProvider.createView(v, v1);
    }

    @Override
    public void bindItemView(View v, Context ctx, int pos, SerializableBean bean, boolean fromScroll) {
        // Every view the provider returns must be a BaseItemView, or this cast fails.
        BaseItemView view = (BaseItemView) v;
        view.setData(bean);
    }
}
