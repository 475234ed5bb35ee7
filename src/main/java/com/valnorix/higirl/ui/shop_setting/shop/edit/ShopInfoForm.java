/*
 * Keeps the shop-info edit form's widgets, found through the activity's getViewById, so callers
 * can attach one click handler and switch the form to read-only. bindViews has to run first,
 * because setClickListener and disableEditing use the fields it fills.
 */
package com.valnorix.higirl.ui.shop_setting.shop.edit;

import android.view.View;
import android.widget.EditText;

import com.valnorix.higirl.R;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.ui.my_order.view2.CommonArrowItemView;

/**
 * 店铺信息表单
 */
public class ShopInfoForm {

    public EditText shopNameView;
    public EditText wxAccountView;
    public EditText shopDescView;
    public CommonArrowItemView mainSaleView;

    public View saveButtonView;

    public  void bindViews(BaseActivity activity) {
        shopNameView = (EditText) activity.getViewById(R.id.shop_name);
        wxAccountView = (EditText) activity.getViewById(R.id.wx_account);
        shopDescView = (EditText) activity.getViewById(R.id.shop_desc);
        mainSaleView = (CommonArrowItemView) activity.getViewById(R.id.main_sale);
        saveButtonView = activity.getViewById(R.id.save_btn);
    }

    /**
     * One listener serves both the save button and the main-sale row, so it has to tell them apart
     * by the clicked view.
     */
    public void setClickListener(View.OnClickListener listener) {
        saveButtonView.setOnClickListener(listener);
        mainSaleView.setOnClickListener(listener);
    }

    public void disableEditing() {
        shopNameView.setEnabled(false);
        wxAccountView.setEnabled(false);
        shopDescView.setEnabled(false);
        saveButtonView.setVisibility(View.GONE);
        mainSaleView.setEnabled(false);
    }
}
