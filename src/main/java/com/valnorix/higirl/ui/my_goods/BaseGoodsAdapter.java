/*
 * Base for list adapters tied to an Activity. The constructor creates a JsonParser and stores the
 * Activity and its LayoutInflater for subclasses. clear() empties the separate items list rather
 * than the ArrayAdapter's own storage.
 */
package com.valnorix.higirl.ui.my_goods;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;

import com.valnorix.json.JsonParser;

import java.util.List;

public abstract class BaseGoodsAdapter<T> extends ArrayAdapter<T> {

    protected Activity activity;
    protected LayoutInflater inflater;
    protected List<?> items;
    protected JsonParser dataStore;

    public BaseGoodsAdapter(Activity activity) {
        // The -1 is passed to ArrayAdapter as its layout resource id.
        super(activity, -1);
        dataStore = new JsonParser();
        bindActivity(activity);
    }

    private void bindActivity(Activity activity) {
        this.activity = activity;
        this.inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void clear() {
        // Only the items list is emptied, and a null list is left as it is; super.clear() is not
        // called, so the ArrayAdapter's own contents and change notification are untouched.
        if (this.items != null)
            this.items.clear();
    }
}
