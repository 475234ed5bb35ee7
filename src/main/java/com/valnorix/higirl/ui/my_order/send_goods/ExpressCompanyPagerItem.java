/*
 * A ListView that shows one group of express companies and, when a row is tapped, hands that
 * company's id and name back to the hosting Activity as its result and finishes it. setData stores
 * the list that the inner adapter reads. getView writes each company's name as the row text and
 * its id as the TextView tag. onClick reads both back from the tapped row, so the tag is the only
 * carrier of the id into the result Intent.
 */
package com.valnorix.higirl.ui.my_order.send_goods;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.background.model.order.ExpressLogisticsModel;

import java.util.List;

public class ExpressCompanyPagerItem extends ListView
{
    /**
     * Used for the adapter's inflater and cast to Activity in onClick, so taps only work when this
     * view sits in an Activity context.
     */
    private Context context;
    /**
     * Shared with the adapter; null is treated as an empty list, so getCount gives 0.
     */
    private List<ExpressLogisticsModel.Express> expressList;
    private ExpressListAdapter adapter;
    
    public ExpressCompanyPagerItem(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    public ExpressCompanyPagerItem(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public ExpressCompanyPagerItem(Context context)
    {
        super(context);
        init(context);
    }
    
    /**
     * Every constructor runs this, so the adapter exists before setData can call
     * notifyDataSetChanged on it.
     */
    private void init(Context context)
    {
        this.context = context;
        adapter = new ExpressListAdapter();
        setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
    
    public void setData(List<ExpressLogisticsModel.Express> expressList)
    {
        // Only the reference is kept, so later changes to the caller's list show after the next
        // refresh.
        this.expressList = expressList;
        adapter.notifyDataSetChanged();
    }
    
    private class ExpressListAdapter extends BaseAdapter implements OnClickListener
    {
        private LayoutInflater inflater = LayoutInflater.from(context);
        
        @Override
        public int getCount()
        {
            return null == expressList ? 0 : expressList.size();
        }

        @Override
        public Object getItem(int position)
        {
            // An index at or past the end gives null instead of throwing; with size 3, position 3
            // returns null.
            return null == expressList || position >= expressList.size() ? null : expressList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            if(null == convertView)
            {
                // A new row is inflated only when there is no recycled one; recycled rows are
                // reused as they are.
                convertView = inflater.inflate(R.layout.express_pager_list_item, null, true);
            }
            TextView companyView = (TextView)convertView.findViewById(R.id.express_name);
            ExpressLogisticsModel.Express express = expressList.get(position);
            // A row gets text and tag only when both name and id are present; otherwise they are
            // left unchanged.
            if(null != express && !TextUtils.isEmpty(express.exp_company_name) && !TextUtils.isEmpty(express.exp_company_id))
            {
                companyView.setText(express.exp_company_name);
                companyView.setTag(express.exp_company_id);
            }
            // The whole row is the click target, and this one adapter is the listener for every
            // row.
            convertView.setOnClickListener(this);
            return convertView;
        }

        @Override
        public void onClick(View v)
        {
            // v is the clicked row, so this finds that row's own name view.
            TextView companyView = (TextView)v.findViewById(R.id.express_name);
            Object companyId = companyView.getTag();
            String companyName = companyView.getText().toString();
            // A row without a tag or text does nothing when tapped.
            if(null != companyId && !TextUtils.isEmpty(companyName))
            {
                Intent i = new Intent();
                // These extra keys are the ones FragmentBsqTrans reads when the pick comes back.
                i.putExtra("expressId", companyId.toString());
                i.putExtra("expressName", companyName);
                ((Activity)context).setResult(Activity.RESULT_OK, i);
                ((Activity)context).finish();
            }
        }
        
    }
    
}
