/*
 * An editable row for one SKU combination. setDesc stores the chosen PropertyValue list and shows
 * their names, and five EditTexts hold the original price, current price, stock, code and sort
 * values. A single shared TextWatcher reports every edit in any of these fields to the
 * ChangeListener, passing this whole view. Callers read the fields back as sanitized strings, or
 * as a key/value pair through getMapKey and getMapValue, and restore them with setMapValue or
 * fillPrices. isValid checks the price rules only when the stock is positive.
 */
package com.valnorix.higirl.ui.my_goods.choose_view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.ui.my_goods.choose_view.model.PropertyValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 选择商品规格组合的单个视图
 */
public class GoodSkuItemView extends FrameLayout {

    /**
     * Public so callers can read the inputs directly; all five are bound in initView and share
     * textWatcher.
     */
    public EditText originPriceEdit, nowPriceEdit, stockEdit, barcodeEdit, sortEdit;
    private TextView descView;
    /**
     * Replaced as a whole by setDesc and read in list order by getSkuStr, getSku and getMapKey, so
     * this order fixes the order of their output.
     */
    public List<PropertyValue> skuItems = Collections.synchronizedList(new ArrayList<PropertyValue>());
    /**
     * Held as a raw type; onChanged always receives this view.
     */
    private GoodSkuItemView.ChangeListener changeListener;

    public GoodSkuItemView(Context context) {
        super(context);
        initView(context);
    }

    public GoodSkuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public GoodSkuItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public void setChangeListener(ChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * The layout is inflated with attachToRoot true, so it becomes this FrameLayout's child and
     * findViewById can resolve the fields. Because watchers are attached here, later setText calls
     * from setMapValue or fillPrices also fire the ChangeListener.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.good_sku_item_view, this, true);

        descView = (TextView) findViewById(R.id.desc);
        originPriceEdit = (EditText) findViewById(R.id.originPrice);
        nowPriceEdit = (EditText) findViewById(R.id.nowPrice);
        stockEdit = (EditText) findViewById(R.id.kuCun);
        barcodeEdit = (EditText) findViewById(R.id.bianMa);
        sortEdit = (EditText) findViewById(R.id.paixu);

        originPriceEdit.addTextChangedListener(textWatcher);
        nowPriceEdit.addTextChangedListener(textWatcher);
        stockEdit.addTextChangedListener(textWatcher);
        barcodeEdit.addTextChangedListener(textWatcher);
        sortEdit.addTextChangedListener(textWatcher);

        // Both price fields combine the two-decimal filter with a 10-character cap. The stock
        // field only gets the cap, and the code and sort fields are unfiltered.
        originPriceEdit.setFilters(new InputFilter[]{priceFilter, new InputFilter.LengthFilter(10)});
        nowPriceEdit.setFilters(new InputFilter[]{priceFilter, new InputFilter.LengthFilter(10)});
        stockEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
    }

    /**
     * Caps prices at two decimals, judged from the text as it would be after the edit. With "12.3" a typed
     * digit passes. With "12.34" the excess is 1, so a one-character source is cut to nothing and
     * rejected.
     */
    InputFilter priceFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // An empty source is a deletion, which can never add decimals, so it falls through to
            // accept.
            if (!"".equals(source.toString())) {
                String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                        + dest.subSequence(dend, dest.length());
                // The split is on a literal dot, so only the text between the first and second dot
                // is measured.
                String[] strs = result.split("\\.");
                if (strs.length>1) {
                    int diff = strs[1].length() - 2;// 不能超过小数点后两位
                    if (diff > 0)
                        return source.subSequence(start, Math.max(start, end - diff));
                }
            }
            // A null result tells the framework to keep the source as typed.
            return null;
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (changeListener != null) {
                changeListener.onChanged(GoodSkuItemView.this);
            }
        }
    };

    /**
     * Joins displayName:name pairs with ";". For example, Color/Red and Size/XL give
     * "Color:Red;Size:XL", and an empty list gives "".
     */
    public String getSkuStr() {
        StringBuffer sb = new StringBuffer();
        int itemCount = skuItems.size();
        for (int i = 0; i < itemCount; i++) {
            PropertyValue item = skuItems.get(i);
            sb.append(item.displayName).append(":").append(item.name);
            if (i != itemCount - 1) {
                sb.append(";");
            }
        }
        return sb.toString();
    }

    /**
     * @return 1:23456;2:87878
     */
    public String getSku() {
        StringBuffer sb = new StringBuffer();
        int itemCount = skuItems.size();
        for (int i = 0; i < itemCount; i++) {
            PropertyValue item = skuItems.get(i);
            sb.append(item.sortKey).append(":");
            // An empty vid is written as "$", so each pair keeps a value slot; a sortKey of 1 with
            // no vid gives "1:$".
            if (TextUtils.isEmpty(item.vid)) {
                sb.append("$");
            } else {
                sb.append(item.vid);
            }
            if (i != itemCount - 1) {
                sb.append(";");
            }
        }
        return sb.toString();
    }

    /**
     * Returns "0" for empty, unparseable or non-positive text. Otherwise it returns the text
     * exactly as typed, so "012.50" comes back unchanged.
     */
    public String getOriginPrice() {
        String str = originPriceEdit.getText().toString();
        if (TextUtils.isEmpty(str)) {
            return "0";
        }
        try {
            if (Float.valueOf(str) <= 0) {
                return "0";
            }
        } catch (Exception e) {
            return "0";
        }
        return str;
    }

    public String getNowPrice() {
        String str = nowPriceEdit.getText().toString();
        if (TextUtils.isEmpty(str)) {
            return "0";
        }
        try {
            if (Float.valueOf(str) <= 0) {
                return "0";
            }
        } catch (Exception e) {
            return "0";
        }
        return str;
    }

    /**
     * The stock is parsed as an int, so "1.5" or a number beyond the int range returns "0".
     */
    public String getKunCun() {
        String str = stockEdit.getText().toString();
        if (TextUtils.isEmpty(str)) {
            return "0";
        }
        try {
            if (Integer.valueOf(str) <= 0) {
                return "0";
            }
        } catch (Exception e) {
            return "0";
        }
        return str;
    }

    /**
     * The code and sort getters fall back to "0" only when empty, with no numeric check.
     */
    public String getBianMa() {
        String str = barcodeEdit.getText().toString();
        return TextUtils.isEmpty(str) ? "0" : str;
    }

    public String getPaiXu() {
        String str = sortEdit.getText().toString();
        return TextUtils.isEmpty(str) ? "0" : str;
    }

    /**
     * Copies items into skuItems, replacing the previous combination. Each name longer than 8
     * characters is cut to 8 and gets "..." appended, so ["Red","ExtraLargeSize"] shows
     * "Red"+"ExtraLar...".
     */
    public void setDesc(List<PropertyValue> items) {
        skuItems.clear();
        skuItems.addAll(items);

        int itemCount = skuItems.size();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < itemCount; i++) {
            sb.append("\"");
            String name = skuItems.get(i).name;
            if (!TextUtils.isEmpty(name) && name.length() > 8) {
                sb.append(name.substring(0, 8)).append("...");
            } else {
                sb.append(name);
            }
            sb.append("\"");
            if (i != itemCount - 1) {
                sb.append("+");
            }
        }
        if (!TextUtils.isEmpty(sb.toString())) {
            descView.setText(sb.toString());
        } else {
            descView.setText("");
        }
    }

    /**
     * @return "黄"+"xl"
     */
    public String getMapKey() {
        int itemCount = skuItems.size();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < itemCount; i++) {
            sb.append("\"");
            // Unlike setDesc, names are not truncated here. Two combinations whose names share the
            // first eight characters therefore still get distinct keys.
            sb.append(skuItems.get(i).name);
            sb.append("\"");
            if (i != itemCount - 1) {
                sb.append("+");
            }
        }
        return sb.toString();
    }

    /**
     * 检测item内容是否已经填好：库存大于0时，原价、现价必填且现价不能高于原价
     */
    public boolean isValid() {
        int kucun = 0;
        String kucunStr = stockEdit.getText().toString();
        if (!TextUtils.isEmpty(kucunStr)) {
            try {
                // Unparseable stock leaves kucun at 0, so the item counts as valid without any
                // price checks.
                kucun = Integer.valueOf(kucunStr);
            } catch (Exception e) {
            }
        }
        if (kucun <= 0) {
            return true;
        }

        String originStr = originPriceEdit.getText().toString();
        if (TextUtils.isEmpty(originStr)) {
            return false;
        }
        float originP = 0;
        try {
            // A parse failure leaves originP at 0, which the next check rejects.
            originP = Float.valueOf(originStr);
        } catch (Exception e) {
        }
        if (originP <= 0) {
            return false;
        }

        String nowStr = nowPriceEdit.getText().toString();
        if (TextUtils.isEmpty(nowStr)) {
            return false;
        }
        float nowP = 0;
        try {
            nowP = Float.valueOf(nowStr);
        } catch (Exception e) {
        }
        // A current price equal to the original price is allowed.
        if (nowP <= 0 || nowP > originP) {
            return false;
        }
        return true;
    }

    /**
     * 在map-value中保存的格式如：原价;现价;库存;编码;排序
     */
    public String getMapValue() {
        String originPrice = originPriceEdit.getText().toString();
        if (TextUtils.isEmpty(originPrice)) {
            originPrice = "";
        }

        String nowPrice = nowPriceEdit.getText().toString();
        if (TextUtils.isEmpty(nowPrice)) {
            nowPrice = "";
        }

        String kunCun = stockEdit.getText().toString();
        if (TextUtils.isEmpty(kunCun)) {
            kunCun = "";
        }

        String bianMa = barcodeEdit.getText().toString();
        if (TextUtils.isEmpty(bianMa)) {
            bianMa = "";
        }

        String paiXu = sortEdit.getText().toString();
        if (TextUtils.isEmpty(paiXu)) {
            paiXu = "";
        }
        return new StringBuffer().append(originPrice).append(";").append(nowPrice).append(";").append(kunCun).append(";").append(bianMa).append(";").append(paiXu).toString();
    }

    /**
     * @param value 在map-value中保存的格式如：原价;现价;库存;编码;排序
     */
    public void setMapValue(String value) {
        // String.split drops trailing empty strings, so ";;5;;" yields three elements. The vl
        // guards below cover the shorter array.
        String[] values = value.split(";");
        int vl = values.length;

        // Empty and "0" segments are skipped, so the field keeps whatever it already held rather
        // than being cleared.
        if (vl > 0 && !TextUtils.isEmpty(values[0]) && !values[0].equals("0")) {
            originPriceEdit.setText(values[0]);
            originPriceEdit.clearFocus();
        }
        if (vl > 1 && !TextUtils.isEmpty(values[1]) && !values[1].equals("0")) {
            nowPriceEdit.setText(values[1]);
            nowPriceEdit.clearFocus();
        }
        if (vl > 2 && !TextUtils.isEmpty(values[2]) && !values[2].equals("0")) {
            stockEdit.setText(values[2]);
            stockEdit.clearFocus();
        }

        if (vl > 3 && !TextUtils.isEmpty(values[3]) && !values[3].equals("0")) {
            barcodeEdit.setText(values[3]);
            barcodeEdit.clearFocus();
        }

        if (vl > 4 && !TextUtils.isEmpty(values[4]) && !values[4].equals("0")) {
            sortEdit.setText(values[4]);
            sortEdit.clearFocus();
        }
    }

    /**
     * 填充原价、现价和库存，空值不填
     */
    public void fillPrices(String op, String np, String kc) {
        // Unlike setMapValue, a "0" argument is written into the field here.
        if (!TextUtils.isEmpty(op)) {
            originPriceEdit.setText(op);
            originPriceEdit.clearFocus();
        }
        if (!TextUtils.isEmpty(np)) {
            nowPriceEdit.setText(np);
            nowPriceEdit.clearFocus();
        }
        if (!TextUtils.isEmpty(kc)) {
            stockEdit.setText(kc);
            stockEdit.clearFocus();
        }
    }

    public void clearAllFocus() {
        originPriceEdit.clearFocus();
        nowPriceEdit.clearFocus();
        stockEdit.clearFocus();
        barcodeEdit.clearFocus();
        sortEdit.clearFocus();
    }

    /**
     * Declared generic, but this view always passes itself as the argument.
     */
    public interface ChangeListener<T> {
        public void onChanged(T t);
    }
}
