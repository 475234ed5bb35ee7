package com.valnorix.higirl.ui.my_order.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnorix.network.request.RequestCallback;
import com.valnorix.network.request.RequestError;
import com.valnorix.higirl.R;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.ui.my_order.api.AfterSaleApi;
import com.valnorix.higirl.ui.my_order.model.RefuseTypeResponse;
import com.valnorix.higirl.utils.ToastUtil;
import com.valnorix.higirl.utils.ViewHolderUtil;
import com.valnorix.higirl.widget.ViewEmpty;
import com.valnorix.higirl.widget.refreshlistview.RefreshListView;

import java.util.ArrayList;

/**
 * Lists refusal causes for a request and returns the tapped one as "select_cause" with RESULT_OK.
 */
public class AfterSaleApplyRefuseCauseActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private View backButton;
    private TextView titleView;
    private RefreshListView listView;
    private CauseAdapter adapter;
    private ArrayList<String> causes = new ArrayList<>();
    private String selectedCause;
    private String requestId;
    private AfterSaleApi api;
    private ViewEmpty emptyView;

    /**
     * Empty values are left out, so getIntentData reads null for them.
     */
    public static void start(Activity activity, String selectedCause, String requestId, int requestCode) {
        Intent intent = new Intent(activity, AfterSaleApplyRefuseCauseActivity.class);

        if (!TextUtils.isEmpty(selectedCause)) {
            intent.putExtra("select_cause", selectedCause);
        }

        if (!TextUtils.isEmpty(requestId)) {
            intent.putExtra("request_id", requestId);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void getViews() {
        // Reuses the activity_address_list layout for its header and list ids.
        setContentView(R.layout.activity_address_list);

        titleView = (TextView) getViewById(R.id.tv_head_title);
        backButton = getViewById(R.id.tv_head_left);

        listView = (RefreshListView) getViewById(R.id.listview);
        listView.setDividerHeight(0);

        api = new AfterSaleApi(this);
    }

    @Override
    protected void getIntentData() {
        super.getIntentData();

        selectedCause = getIntent().getStringExtra("select_cause");
        requestId = getIntent().getStringExtra("request_id");
    }

    @Override
    protected void initViews() {
        titleView.setText(R.string.order_after_sale_refuse_cause_title);

        backButton.setOnClickListener(this);

        adapter = new CauseAdapter();
        listView.setAdapter(adapter);
        // No paging: the whole cause list comes from one request.
        listView.setCanLoadMore(false);
        listView.setOnItemClickListener(this);

        loadCauses();
    }

    private void loadCauses() {
        api.getRefuseTypes(requestId, new RequestCallback<RefuseTypeResponse>() {

            @Override
            public void onComplete(RefuseTypeResponse data) {
                handleResponse(data);
            }

            public void handleResponse(RefuseTypeResponse data) {
                if (data != null) {
                    if (data.isSuccess() && data.getRefuseTypes() != null) {
                        // The adapter reads the causes field on each call, so swapping the list
                        // and notifying is enough.
                        causes = data.getRefuseTypes();
                        adapter.notifyDataSetChanged();
                    } else {
                        showEmptyView();
                        ToastUtil.showToast(AfterSaleApplyRefuseCauseActivity.this, data.getMessage());
                    }
                } else {
                    showEmptyView();
                }
            }

            @Override
            public void onException(RequestError e) {
                showEmptyView();
            }
        });
    }

    private void showEmptyView() {
        // Created once, added beside the list, and reused on later failures. setEmptyView shows it
        // only while the adapter is empty.
        if (emptyView == null) {
            emptyView = new ViewEmpty(this);
            emptyView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
            emptyView.setVisibility(View.GONE);
            ((ViewGroup) listView.getParent()).addView(emptyView);
        }
        emptyView.setMessage("没有找到相关的数据哦~");
        listView.setEmptyView(emptyView);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_head_left:
                onBackPressed();
                break;
        }
    }

    class CauseAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return causes.size();
        }

        @Override
        public Object getItem(int position) {
            return causes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_after_sale_refuse_cause_item, null);
            }

            ImageView checkBox = (ImageView) ViewHolderUtil.findViewCached(convertView, R.id.refuse_cause_checkbox);
            TextView causeText = (TextView) ViewHolderUtil.findViewCached(convertView, R.id.refuse_cause_content);
            View divider = ViewHolderUtil.findViewCached(convertView, R.id.divider_view);

            // The last row hides its divider.
            if (position == getCount() - 1) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }

            // With no preselected cause no row matches, so none is checked.
            if (TextUtils.equals(causes.get(position), selectedCause)) {
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setImageResource(R.drawable.checkbox_red_new);
            } else {
                checkBox.setVisibility(View.INVISIBLE);
            }

            causeText.setText(causes.get(position));

            return convertView;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Click positions are one past the cause index, and position 0 is clamped to the first
        // cause. For example, position 3 picks causes[2].
        selectedCause = causes.get(position < 1 ? 0 : position - 1);
        Intent returnIntent = new Intent();
        returnIntent.putExtra("select_cause", selectedCause);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

}
