/*
 * Card that loads one group of shop statistics and shows it as a line chart with a row of
 * selectable indicators. setConfigModel joins the configured indicator keys and requests the list
 * endpoint. The response callback passes the first returned group to showDataItem, which builds
 * one attribute view per indicator, checks the first one and charts it through showChart. Later
 * taps arrive in onItemClick, which swaps the selection and redraws through updateChart. lineChart
 * and selectedAttributeItem are set during that first rendering and are read by the click path.
 */
package com.valnorix.higirl.ui.shop_setting.shop_data;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.background.model.settings.ShopDataConfigModel;
import com.valnorix.higirl.background.model.settings.ShopDataListModel;
import com.valnorix.higirl.utils.AppToast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ViewDataItem extends ViewDataParent implements View.OnClickListener, ViewDataAttributeItem.OnSelfClickListener {

    private Context context;
    private ViewLineChart lineChart;
    private TextView titleView;
    private ShopDataListModel.DataItem dataItem;
    private ViewDataAttributeItem selectedAttributeItem;

    public ViewDataItem(Context context) {
        super(context);
        initView(context);
    }

    public ViewDataItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ViewDataItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Nothing is requested when there are no indicators. Keys are joined in list order, so keys a,
     * b and c give ids "a,b,c".
     */
    @Override
    public void setConfigModel(ShopDataConfigModel.DataItem configItem) {

        if (configItem == null || configItem.zhibiao == null || configItem.zhibiao.size() <= 0) {
            return;
        }

        String ids = configItem.zhibiao.get(0).key;

        // 遍历拼接ids
        for (int i = 1; i < configItem.zhibiao.size(); i++) {
            ids += "," + configItem.zhibiao.get(i).key;
        }

        loadShopData(ids);
    }

    /**
     * The layout is inflated into this view itself, so later findViewById calls find children of
     * this card.
     */
    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.view_data_item, this, true);

        titleView = (TextView) findViewById(R.id.title);
    }

    /**
     * Also looks up lineChart, which updateChart relies on, even for an indicator without points;
     * until this has run once, updateChart draws nothing.
     */
    private void showChart(ShopDataListModel.ZhiBiaoItem zhiBiaoItem) {
        try {
            lineChart = (ViewLineChart) findViewById(R.id.lineChart);
            if (zhiBiaoItem == null || zhiBiaoItem.detail == null || zhiBiaoItem.detail.size() == 0) {
                return;
            }

            ArrayList<String> dates = new ArrayList<>();
            ArrayList<Double> values = new ArrayList<>();
            int dataLen = zhiBiaoItem.detail.size();
            for (int i = 0; i < dataLen; i++) {
                dates.add(zhiBiaoItem.detail.get(i).dat);

                // Type "1" values are scaled by 100 so they read as percentages: a val of "0.256"
                // becomes 25.6. A null or non-numeric val throws, and the catch below then leaves
                // this indicator undrawn.
                if (!TextUtils.isEmpty(zhiBiaoItem.type) && "1".equals(zhiBiaoItem.type)) {
                    values.add(Double.parseDouble(zhiBiaoItem.detail.get(i).val) * 100);
                } else {
                    values.add(Double.parseDouble(zhiBiaoItem.detail.get(i).val));
                }
            }

            // The dates stay as raw strings; ViewLineChart formats them for the axis and hands
            // them on to the marker.
            lineChart.showData(dates, values, zhiBiaoItem.name, zhiBiaoItem.type);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs from the network callback. Each indicator gets its own attribute view with this card as
     * its listener. Only index 0 is checked, charted and used for the title, which gets " (%)" for
     * type "1".
     */
    private void showDataItem(final ShopDataListModel.DataItem dataItem) {

        this.dataItem = dataItem;

        if (this.dataItem == null || this.dataItem.zhibiao == null || this.dataItem.zhibiao.size() <= 0) {
            return;
        }

        final LinearLayout attributeLayout = (LinearLayout) findViewById(R.id.attribute_layout);

        for (int i = 0; i < this.dataItem.zhibiao.size(); i++) {

            final ShopDataListModel.ZhiBiaoItem zhiBiaoItem = this.dataItem.zhibiao.get(i);

            ViewDataAttributeItem shopDataAttributeItem = new ViewDataAttributeItem(context);

            shopDataAttributeItem.setOnSelfClickListener(this);
            shopDataAttributeItem.setData(zhiBiaoItem);

            if (i == 0) {
                selectedAttributeItem = shopDataAttributeItem;
                selectedAttributeItem.setChecked(true);
                showChart(zhiBiaoItem);

                if (!TextUtils.isEmpty(zhiBiaoItem.type) && "1".equals(zhiBiaoItem.type)) {
                    titleView.setText(zhiBiaoItem.name + " (%)");
                } else {
                    titleView.setText(zhiBiaoItem.name);
                }
            }

            attributeLayout.addView(shopDataAttributeItem);
        }

    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Uses the same conversion as showChart but does not look up the chart view, so if showChart
     * never ran, lineChart is null and nothing is drawn.
     */
    private void updateChart(ShopDataListModel.ZhiBiaoItem zhiBiaoItem) {
        try {
            if (zhiBiaoItem == null || zhiBiaoItem.detail == null || zhiBiaoItem.detail.size() == 0) {
                return;
            }
            final ArrayList<String> dates = new ArrayList<>();
            ArrayList<Double> values = new ArrayList<>();
            for (int i = 0; i < zhiBiaoItem.detail.size(); i++) {
                dates.add(zhiBiaoItem.detail.get(i).dat);

                if (!TextUtils.isEmpty(zhiBiaoItem.type) && "1".equals(zhiBiaoItem.type)) {
                    values.add(Double.parseDouble(zhiBiaoItem.detail.get(i).val) * 100);
                } else {
                    values.add(Double.parseDouble(zhiBiaoItem.detail.get(i).val));
                }
            }

            if (lineChart != null) {
                lineChart.showData(dates, values, zhiBiaoItem.name, zhiBiaoItem.type);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only the attribute views created in showDataItem carry this listener, and that method's
     * first pass sets selectedAttributeItem, so the field is non-null here. The old selection is
     * unchecked before the field moves to the tapped item.
     */
    @Override
    public void onItemClick(ViewDataAttributeItem item, ShopDataListModel.ZhiBiaoItem zhibiaoItem) {
        selectedAttributeItem.setChecked(false);
        selectedAttributeItem = item;
        updateChart(zhibiaoItem);
        if (!TextUtils.isEmpty(zhibiaoItem.type) && "1".equals(zhibiaoItem.type)) {
            titleView.setText(zhibiaoItem.name + " (%)");
        } else {
            titleView.setText(zhibiaoItem.name);
        }
    }


    /**
     * 获取店铺数据
     */
    private void loadShopData(String ids) {
        // The query is fixed apart from the ids: the joined ids plus start 0 and end 30.
        String url = "bi_shop/get_list";

        List<NameValuePair> list = new ArrayList<>();
        list.add(new BasicNameValuePair("ids", ids));
        list.add(new BasicNameValuePair("start", "0"));
        list.add(new BasicNameValuePair("end", "30"));

        // The request is tied to the current activity held by the app singleton, not to this
        // view's context.
        RequestHelper.get(HiGirl.getInstance().getCurrentActivity(),
                list, url, new ApiCallback<String>() {
                    @Override
                    public void onComplete(String response) {
                        handleResponse(response);
                    }

                    @Override
                    public void onException(ApiException e) {
                        AppToast.showShortToast("通讯错误");
                    }

                    // Only code 0 with at least one group is rendered, and only the first group.
                    // Otherwise the server message is toasted when present, or else the generic
                    // error text. An empty response or a null model also shows the generic error.
                    public void handleResponse(String response) {

                        if (!TextUtils.isEmpty(response)) {
                            ShopDataListModel model = HiGirl.getInstance().getHelper().fromJson(response, ShopDataListModel.class);

                            if (model == null) {
                                AppToast.showShortToast("通讯错误");
                            } else {
                                if (model.code == 0 && model.data != null && model.data.size() > 0) {
                                    final ShopDataListModel.DataItem dataItem = model.data.get(0);
                                    showDataItem(dataItem);
                                } else if (!TextUtils.isEmpty(model.message)) {
                                    AppToast.showShortToast(model.message);
                                }else{
                                    AppToast.showShortToast("通讯错误");
                                }
                            }
                        } else {
                            AppToast.showShortToast("通讯错误");
                        }
                    }
                });
    }
}
