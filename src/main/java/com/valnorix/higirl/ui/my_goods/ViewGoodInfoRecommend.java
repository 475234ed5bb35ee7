/*
 * LinearLayout that inflates the recommendation layout into itself and relays item selections. As
 * an ItemSelectListener, it passes each received item id on to its RecommendSelectListener when
 * one is set.
 */
package com.valnorix.higirl.ui.my_goods;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.valnorix.higirl.R;

import java.util.ArrayList;

public class ViewGoodInfoRecommend extends LinearLayout  implements ViewGoodInfoRecommendItem.ItemSelectListener {

    /**
     * Callback for the hosting screen, which receives the id of the chosen recommendation.
     */
    public interface RecommendSelectListener {
        public void onRecommendSelected(String item_id);
    }
    private Context context;

    private ArrayList<ViewGoodInfoRecommendItem> items = new ArrayList<ViewGoodInfoRecommendItem>();

    public ViewGoodInfoRecommend(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private RecommendSelectListener listener;

    private void init(Context context) {

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with this view as the root, so the layout's children become children of this
        // view.
        inflater.inflate(R.layout.layout_goodinfo_recommend, this);

        this.context = context;
    }

    @Override
    public void onItemSelected(String item_id) {
        if (null != listener)
            listener.onRecommendSelected(item_id);
    }
}
