/*
 * Shows one SKU of an order: its thumbnail, name, properties, quantity and final price. It can
 * also show the buyer's note and an editable seller note. setData is the plain list form, and
 * bindData can also turn on the notes area. In that area the save button flips between view and
 * edit mode by its own label. When the label reads "保存", saveRemark sends the edited note to the
 * server, and only a response with code 0 copies the note into the SKU model and switches the view
 * back. A dialog is shown while the request runs when the context is a BaseActivity.
 */
package com.valnorix.higirl.ui.my_order;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.background.model.Account;
import com.valnorix.higirl.background.model.CommonModel;
import com.valnorix.higirl.background.model.OrderDataNewModel;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.utils.CommonUtils;
import com.valnorix.higirl.utils.FormatUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 订单列表项内容填充
 */

public class ViewOrderListItemInclude extends LinearLayout
{
    private ImageView goodsImage;
    private TextView goodsTitle;
    private TextView countText;
    private TextView propsText;
    private TextView priceText;
    private TextView refundTypeText;
    private TextView buyerNotesText;
    private TextView sellerNotesText;
    /**
     * Editor for the seller note; sellerNotesText shows the same note when not editing.
     */
    private EditText sellerNotesEdit;
    private TextView saveButton;

    public ViewOrderListItemInclude(Context context)
    {
        super(context);
        initView(context);
    }

    public ViewOrderListItemInclude(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context)
    {
        LayoutInflater.from(context).inflate(R.layout.include_orderlist_item, this);

        goodsImage = (ImageView) findViewById(R.id.iv_goods_logo);
        goodsTitle = (TextView) findViewById(R.id.tv_goods_title);
        countText = (TextView) findViewById(R.id.tv_count);
        priceText = (TextView) findViewById(R.id.tv_sell_price);
        refundTypeText = (TextView) findViewById(R.id.tv_refund_type);
        propsText = (TextView) findViewById(R.id.tv_props);
        buyerNotesText = (TextView) findViewById(R.id.buyer_notes);
        sellerNotesEdit = (EditText) findViewById(R.id.solder_notes);
        sellerNotesText = (TextView)findViewById(R.id.solder_notes_text);
        saveButton = (TextView) findViewById(R.id.item_save);
    }

    /**
     * Passes false, so the notes area keeps the visibility it has in the inflated layout.
     */
    public void setData(final OrderDataNewModel.Sku sku)
    {
        bindData(sku, false, 0);
    }

    public void bindData(final OrderDataNewModel.Sku sku, boolean showSellerNotesEditView, int index)
    {
        HiGirl.getInstance().getImageWrapper().displayImage(sku.main_image.image_thumbnail, goodsImage);
        goodsTitle.setText(sku.goods_name);

        StringBuilder propsbuilder = new StringBuilder();
        // Each non-null property adds "name:value" plus eight spaces. Example: color/red and
        // size/M give "color:red        size:M        ".
        if (sku.sku_props_list != null)
        {
            for (OrderDataNewModel.SkuProps obj : sku.sku_props_list)
            {
                if (obj != null)
                {
                    propsbuilder.append(obj.name + ":" + obj.value + "        ");
                }
            }
        }
        propsText.setText(propsbuilder.toString());

        // Example: a quantity of 2 shows as "×2".
        countText.setText("×" + sku.shopping_quantity);
        priceText.setText(FormatUtils.formatPrice(sku.sku_final_price_cny));

        if ( showSellerNotesEditView )
        {
            buyerNotesText.setVisibility(View.VISIBLE);
            findViewById(R.id.seller_notes).setVisibility(View.VISIBLE);

            if (TextUtils.isEmpty(sku.remark))
            {
                // When the buyer left no note, the label is followed by "无".
                buyerNotesText.setText(getResources().getString(R.string.order_buyer_notes) + "无");
            } else
            {
                buyerNotesText.setText(getResources().getString(R.string.order_buyer_notes) + sku.remark);
            }

            // With an existing seller note, both the text and the editor get it, and the cursor is
            // placed at the end of the editor. Without one, neither view is changed here.
            if (!TextUtils.isEmpty(sku.shop_remark))
            {
                sellerNotesText.setText(sku.shop_remark);
                sellerNotesEdit.setText(sku.shop_remark);
                sellerNotesEdit.setSelection(sku.shop_remark.length());
                sellerNotesText.setVisibility(View.VISIBLE);
            }

            // Only indexes below 4 get the edit/save handler; at 4 or above the button is hidden.
            if (index < 4) {
                saveButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The button's label is the mode. "编辑" switches to the editor and relabels
                        // the button "保存"; a press while it reads "保存" sends the note.
                        if ("编辑".equals(((TextView) v).getText())) {
                            sellerNotesEdit.setVisibility(View.VISIBLE);
                            sellerNotesText.setVisibility(View.GONE);
                            saveButton.setText("保存");
                        } else if ("保存".equals(saveButton.getText())) {
                            saveRemark(sku);
                        }
                    }
                });
            }
            else
            {
                saveButton.setVisibility(View.GONE);
            }
        }
    }

    private void saveRemark(final OrderDataNewModel.Sku sku)
    {
        // The note is read once, when save is pressed, and the same value is sent and later
        // stored.
        final String r = sellerNotesEdit.getText().toString();
        if (getContext() instanceof BaseActivity)
        {
           ((BaseActivity)getContext()).showDialog();
        }
        List<NameValuePair> p = new ArrayList<NameValuePair>();

        // The access token is sent as a plain parameter, together with the SKU's order item id and
        // the note.
        Account account = HiGirl.getInstance().getAccount();
        p.add(new BasicNameValuePair("access_token", account.token));
        p.add(new BasicNameValuePair("order_item_id", sku.id));
        p.add(new BasicNameValuePair("order_item_shop_remark", r));

        // The context is cast to Activity here, so the view must live in an Activity.
        RequestHelper.get((Activity)getContext(), p, "order/appendOrderItemRemark", new ApiCallback<CommonModel>()
        {
            @Override
            public void onComplete(CommonModel result)
            {
                handleResult(result);
            }

            @Override
            public void onException(ApiException exception)
            {
                // On failure the dialog is closed, but the editor stays open and no message is
                // shown.
                if (getContext() != null)
                {
                    if (getContext() instanceof BaseActivity)
                    {
                        ((BaseActivity) getContext()).dismissDialog();
                    }
                }
            }

            public void handleResult(CommonModel result)
            {
                if (getContext() != null)
                {
                    if (getContext() instanceof BaseActivity)
                    {
                        ((BaseActivity)getContext()).dismissDialog();
                    }
                }
                if (result != null)
                {
                    // Only code 0 changes anything: the note is written into the SKU model, so a
                    // later bind shows it. The view then returns to text mode, the button reads
                    // "编辑" again, and the keyboard is hidden. Other codes only close the dialog.
                    if (result.code == 0)
                    {
                        sku.shop_remark = r;
                        sellerNotesEdit.setVisibility(View.GONE);
                        sellerNotesText.setVisibility(View.VISIBLE);
                        sellerNotesText.setText(r);
                        saveButton.setText("编辑");
                        CommonUtils.hideKeyboard(getContext(), sellerNotesEdit);
                        AppToast.showShortToast(result.message);
                    }
                }
            }
        });
    }
}
