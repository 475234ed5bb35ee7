/*
 * Lets the user pick one bonded warehouse from a list fetched from the server, and returns it to
 * the caller. open starts this screen for result with request code 1113. onCreate sets the layout
 * and then requests the list with login. Tapping a row finishes with RESULT_OK and the extras "id"
 * and "bonded_area". The header's left view also finishes with RESULT_OK, but only with an empty
 * BONDWAREHOUSERESULT extra.
 */
package com.valnorix.higirl.ui.my_goods.goods_upload_new;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.widget.views.JumpVIew;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 选择商家保税仓
 */
public class AcitvityBaoWare extends BaseActivity implements View.OnClickListener
{
    private ListView listView;
    /**
     * This result key is used only by the header's left view; a row pick uses "id" and
     * "bonded_area" instead.
     */
    public static String BONDWAREHOUSERESULT="BONDWAREHOUSERESULT";

    public static void open(BaseActivity activity)
    {
        Intent intent=new Intent(activity,AcitvityBaoWare.class);
        activity.startActivityForResult(intent,1113);
    }

    @Override
    protected void getViews()
    {

    }

    @Override
    protected void initViews()
    {
        ((TextView) findViewById(R.id.tv_head_title)).setText("保税仓库");
        findViewById(R.id.tv_head_left).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.listView);
    }

    @Override
    protected void setListeners()
    {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The layout is shared with AcitvityShippingModle and must contain tv_head_title,
        // tv_head_left and listView for initViews.
        setContentView(R.layout.acitivity_shippingfee);
        super.onCreate(savedInstanceState);
        requestBaoware();
    }

    private void requestBaoware()
    {
        // Sends no parameters; the whole list arrives in one reply, with no paging.
        RequestHelper.getWithLogin(this,new ArrayList<NameValuePair>(),ApiEndpoints.bondWarehouseMapListPath,new ApiCallback<String>()
        {
            @Override
            public void onException(ApiException e)
            {
                AppToast.showError(e, "获取商家保税仓类型错误");
            }

            @Override
            public void onComplete(String json)
            {

                // An empty body and an unparsable body both show the same toast and leave the list
                // without an adapter.
                if(!TextUtils.isEmpty(json))
                {
                    BaowareModel baowareModel = HiGirl.getInstance().getHelper().fromJson(json, BaowareModel.class);
                    if (baowareModel == null)
                    {
                        AppToast.showShortToast("获取商家保税仓类型错误");
                        return;
                    }
                    // data may be null; the adapter then reports zero rows.
                    MyAdapter myAdapter = new MyAdapter(baowareModel.data);
                    listView.setAdapter(myAdapter);
                }
                else
                {
                    AppToast.showShortToast("获取商家保税仓类型错误");
                }
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.tv_head_left:
                Intent intent=new Intent();
                // The caller gets RESULT_OK here too, so it must check for the empty string to
                // tell this case from a real pick.
                intent.putExtra(BONDWAREHOUSERESULT,"");
                setResult(RESULT_OK,intent);
                finish();
                break;
        }
    }

    /**
     * Packs the chosen id and bonded_area into the result intent and closes the screen.
     */
    private void setResult(String id,String s)
    {
        Intent intent=new Intent();
        intent.putExtra("id",id);
        intent.putExtra("bonded_area",s);
        setResult(RESULT_OK,intent);
        finish();
    }

    private class MyAdapter extends BaseAdapter {
        private List<BaowareModel.DataEntity> baowareModels;

        public MyAdapter(List<BaowareModel.DataEntity> baowareModels) {
            this.baowareModels = baowareModels;
        }

        @Override
        public int getCount() {
            return baowareModels != null ? baowareModels.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns null for a position outside the list instead of throwing.
            return (baowareModels != null && baowareModels.size() > position) ? baowareModels.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) AcitvityBaoWare.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.category_item, null, true);
                convertView.findViewById(R.id.bn_front).setVisibility(View.GONE);
                // The listener is attached only when a row view is first created. It reads the
                // position from the view's tag, so a recycled row picks the entry it currently
                // shows.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position= (Integer) v.getTag();
                        AcitvityBaoWare.this.setResult(baowareModels.get(position).id,baowareModels.get(position).bonded_area);}
                });
            }
            if (baowareModels != null && baowareModels.size() > position) {
                JumpVIew itemName = (JumpVIew) convertView.findViewById(R.id.category_item_text);
                itemName.leftText.setText(baowareModels.get(position).bonded_area);
                itemName.setLeftTextColor(R.color.text_gray_656074);
            }
            // The tag is set on every call, including for recycled views, because the click
            // listener depends on it.
            convertView.setTag(position);
            return convertView;
        }
    }
}
