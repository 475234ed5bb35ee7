/*
 * A ViewPager that holds one express company list page per country entry that has a name and at
 * least one company, and reports page selections to an optional listener. setData builds the page
 * views from the model and refreshes the adapter. The adapter never creates views; it only
 * attaches and detaches the prebuilt pages kept in pagerItems, using each page view as its own
 * key.
 */
package com.valnorix.higirl.ui.my_order.send_goods;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valnorix.higirl.R;
import com.valnorix.higirl.background.model.order.ExpressLogisticsModel;

import java.util.ArrayList;

public class ExpressCompanyViewPager extends ViewPager
{
    private Context context;
    /**
     * Page order is insertion order; the adapter looks up every position in this list.
     */
    private ArrayList<ExpressCompanyPagerItem> pagerItems = new ArrayList<ExpressCompanyPagerItem>();
    private ExpressPagerAdapter pagerAdapter;

    /**
     * Lets a host learn the index of the newly selected page.
     */
    public interface OnExpressPagerChangedListener
    {
        void onPageChanged(int position);
    }

    /**
     * Stays null until setOnExpressPagerChangedListener is called, and is checked before each use.
     */
    private OnExpressPagerChangedListener pageChangedListener;

    public ExpressCompanyViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public ExpressCompanyViewPager(Context context)
    {
        super(context);
        init(context);
    }

    private void init(Context context)
    {
        this.context = context;
        pagerAdapter = new ExpressPagerAdapter();
        setAdapter(pagerAdapter);

        // Only onPageSelected is forwarded; the scroll callbacks do nothing.
        OnPageChangeListener onPageChangeListener = new OnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                if (null != pageChangedListener)
                {
                    pageChangedListener.onPageChanged(position);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2)
            {

            }

            @Override
            public void onPageScrollStateChanged(int arg0)
            {

            }

        };

        setOnPageChangeListener(onPageChangeListener);
    };

    /**
     * Each call appends pages to those added before. Entries without a country or companies are
     * skipped, so page index can differ from model index: for data [A with 2 companies, B with 0,
     * C with 1], A is page 0 and C is page 1.
     */
    public void setData(ExpressLogisticsModel model)
    {
        if(null != model && null != model.data && model.data.size() > 0)
        {
            for (ExpressLogisticsModel.Data data : model.data)
            {
                if(null != data && !TextUtils.isEmpty(data.country) && null != data.express && data.express.size()> 0)
                {
                    // The root of this layout must be an ExpressCompanyPagerItem, or the cast
                    // throws.
                    ExpressCompanyPagerItem item = (ExpressCompanyPagerItem)LayoutInflater.from(context).inflate(R.layout.express_company_listview, null, true);
                    item.setData(data.express);
                    pagerItems.add(item);
                }
            }
        }
        // Refreshing makes the pager call getCount again and pick up the new pages.
        if(null != pagerAdapter)
        {
            pagerAdapter.notifyDataSetChanged();
        }
    }
    
    private class ExpressPagerAdapter extends PagerAdapter
    {
        private LayoutInflater inflater = LayoutInflater.from(context);

        @Override
        public int getCount()
        {
            return pagerItems.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1)
        {
            // Because instantiateItem returns the view itself, a page matches its key only when
            // they are the same object.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // The page is found by position in the list; positions do not shift because pages are
            // never removed from it.
            container.removeView(pagerItems.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // The same view is added again each time, so a page keeps its list state across
            // destroy and instantiate.
            container.addView(pagerItems.get(position));
            return pagerItems.get(position);
        }


    }

    public void setOnExpressPagerChangedListener(OnExpressPagerChangedListener l)
    {
        pageChangedListener = l;
    }

}
