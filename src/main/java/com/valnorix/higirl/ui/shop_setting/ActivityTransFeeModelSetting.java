/*
 * Shows the shop's freight templates in a list. On creation it posts an empty parameter list to
 * "transport/TransportList" through RequestHelper.postWithLogin. The JSON reply is parsed into a
 * TransportListModel, and a non-empty list goes to the inner adapter. Every other outcome either
 * shows the empty-text view, with a toast when the reply was parsed but had no usable data, or
 * does nothing when the reply string is empty.
 */
package com.valnorix.higirl.ui.shop_setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.background.model.settings.TransportListModel;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.ui.shop_setting.shop_data.ViewTransFeeModelItem;
import com.valnorix.higirl.utils.AppToast;

import java.util.ArrayList;
import java.util.List;

public class ActivityTransFeeModelSetting extends BaseActivity implements View.OnClickListener {
    private TransFeeModelAdapter adapter;
    private ListView listView;
    private TextView emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view has to be in place before getViews runs its findViewById lookups, so it
        // is set here even before super.onCreate.
        setContentView(R.layout.activity_transfee_model_setting);
        super.onCreate(savedInstanceState);
        // The request callbacks write to adapter and emptyText, so both fields must already be
        // assigned by the time a reply arrives.
        loadTransportList();
    }


    @Override
    protected void getViews() {
        listView = (ListView)findViewById(R.id.list_view);
        // The adapter starts with an empty list, so getCount is 0 and the list shows no rows until
        // setItems gets data.
        adapter = new TransFeeModelAdapter();
        listView.setAdapter(adapter);
        emptyText = (TextView)findViewById(R.id.empty_text);
    }

    @Override
    protected void initViews() {
        ((TextView)findViewById(R.id.tv_head_title)).setText("运费设置");
    }

    @Override
    protected void setListeners() {
        findViewById(R.id.tv_head_left).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_head_left:
                finish();
                break;
        }
    }


    private class TransFeeModelAdapter extends BaseAdapter{
        private List<TransportListModel.Items> items;

        public TransFeeModelAdapter(){
            items = new ArrayList<TransportListModel.Items>();
        }

        /**
         * A null or empty list is ignored and the previous items stay; callers show emptyText
         * themselves in that case. The caller's list is stored by reference, not copied.
         */
        public void setItems(List<TransportListModel.Items> items){
            if(items==null||items.size()<=0){
                return;
            }
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, so ids are only stable while the list is not
            // replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a non-null convertView was produced by this adapter, which only
            // ever creates ViewTransFeeModelItem, so the cast holds.
            ViewTransFeeModelItem viewTransFeeModelItem = null;
            if(convertView == null){
                viewTransFeeModelItem = new ViewTransFeeModelItem(ActivityTransFeeModelSetting.this);
            }else{
                viewTransFeeModelItem = (ViewTransFeeModelItem) convertView;
            }
            viewTransFeeModelItem.setData(items.get(position));
            // Only the first row shows its header. The else branch is needed because a recycled
            // row that was once row 0 would otherwise keep its header visible.
            if (position == 0){
                viewTransFeeModelItem.findViewById(R.id.header).setVisibility(View.VISIBLE);
            } else {
                viewTransFeeModelItem.findViewById(R.id.header).setVisibility(View.GONE);
            }
            return viewTransFeeModelItem;
        }
    }

    private void loadTransportList(){
        RequestHelper.postWithLogin(this, new ArrayList<>(), "transport/TransportList", new ApiCallback<String>() {
            @Override
            public void onComplete(String response) {
                final String resp = response;
                handleResponse(resp);
            }

            @Override
            public void onException(ApiException exception) {
                // A failed request leaves the list as it is and reveals the empty text under the
                // error toast.
                AppToast.showError(exception, "获取物流模版失败");
                emptyText.setVisibility(View.VISIBLE);
            }

            // An empty or null reply does nothing at all. Code 0 with a non-empty list fills the
            // adapter, and code 0 with a missing or empty list shows the empty text. A non-zero
            // code or null data toasts the server message, or the fixed failure text when it has
            // none. A null parse result also toasts the fixed text; each of these paths shows the
            // empty text.
            public void handleResponse(final String json) {
                if (!TextUtils.isEmpty(json)) {
                    TransportListModel transportListModel = HiGirl.getInstance().getHelper().fromJson(json, TransportListModel.class);
                    if (transportListModel != null) {
                        if (transportListModel.code == 0 && transportListModel.data != null) {
                            if (transportListModel.data.list != null&&transportListModel.data.list.size()>0) {
                                adapter.setItems(transportListModel.data.list);
                            } else {
                                emptyText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if(!TextUtils.isEmpty(transportListModel.message)){
                                AppToast.showShortToast(transportListModel.message);
                                emptyText.setVisibility(View.VISIBLE);
                            }else{
                                AppToast.showShortToast("获取物流模版失败");
                                emptyText.setVisibility(View.VISIBLE);
                            }
                        }
                    }else{
                        AppToast.showShortToast("获取物流模版失败");
                        emptyText.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }
}
