/*
 * A fragment shown before official logistics is authorized. It loads the icon of the first
 * logistics entry and offers two actions: open the entry's info URL, or start ActivityAuthorize
 * with the whole model serialized to JSON. setLogisticsModel must be called before the view is
 * created, because the icon is loaded only in onCreateView. Without data, both buttons toast that
 * the region has no official logistics.
 */
package com.valnorix.higirl.ui.shop_setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.model.order.OrderLogisticsModel;
import com.valnorix.higirl.ui.my_order.ActivityAuthorize;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.utils.ImageOptions;
import com.valnorix.higirl.utils.UrlOpener;

public class FragmentOfficialTransSettingAuthorize extends Fragment implements View.OnClickListener {

    private OrderLogisticsModel logisticsModel;
    private ImageView iconView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_official_trans_setting_authorize, container, false);
        iconView = (ImageView) view.findViewById(R.id.official_authorize_icon);
        view.findViewById(R.id.to_express_info).setOnClickListener(this);
        view.findViewById(R.id.to_express_authorize).setOnClickListener(this);
        // Only the first entry of data is ever used, both here and in the click handlers.
        if (logisticsModel != null && logisticsModel.data != null && logisticsModel.data.size() > 0){
            OrderLogisticsModel.LogisticsModel model = logisticsModel.data.get(0);
            if (model != null && !TextUtils.isEmpty(model.image_icon_url)){
                HiGirl.getInstance().getImageWrapper().displayImage(model.image_icon_url, iconView, ImageOptions.displayOptions);
            }
        }
        return view;
    }

    public void setLogisticsModel(OrderLogisticsModel logisticsModel) {
        this.logisticsModel = logisticsModel;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.to_express_info:
                // When data exists but the first entry's URL is empty, the click does nothing and
                // shows no toast.
                if (logisticsModel != null && logisticsModel.data != null && logisticsModel.data.size() != 0){
                    if (!TextUtils.isEmpty(logisticsModel.data.get(0).know_zebra_url)){

                        UrlOpener.openUrlWithTitle(logisticsModel.data.get(0).know_zebra_url, getActivity(), "斑马物联网");
                    }
                } else {
                    AppToast.showShortToast("抱歉，您所在的地区暂未开通官方物流～");
                }

                break;
            case R.id.to_express_authorize:
                if (logisticsModel != null && logisticsModel.data != null && logisticsModel.data.size() != 0){
                    // The request is started from the host activity, so result 1002 is delivered
                    // to the activity's onActivityResult rather than to this fragment.
                    Intent intent = new Intent(getActivity(), ActivityAuthorize.class);
                    // The full model, not just its first entry, is passed as a JSON string under
                    // "logistics".
                    intent.putExtra("logistics", HiGirl.getInstance().getHelper().toJson(logisticsModel));
                    getActivity().startActivityForResult(intent, 1002);
                } else {
                    AppToast.showShortToast("抱歉，您所在的地区暂未开通官方物流～");
                }
                break;
        }
    }
}
