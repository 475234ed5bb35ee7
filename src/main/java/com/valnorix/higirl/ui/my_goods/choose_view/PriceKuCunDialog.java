/*
 * Full-screen overlay for entering original price, current price and stock, added to the
 * activity's root FrameLayout instead of a window. show builds it and attaches it, and the static
 * helpers find it again by its fixed view id to test or remove it. Both price fields pass through
 * decimalFilter and a ten-character limit, stock only through the limit. Confirm requires at least
 * one field filled and gives the three raw strings to the callback, and both buttons then detach
 * the overlay.
 */
package com.valnorix.higirl.ui.my_goods.choose_view;

import android.app.Activity;
import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.utils.AppToast;

public class PriceKuCunDialog extends FrameLayout implements View.OnClickListener {

    private EditText originPriceEdit;
    private EditText nowPriceEdit;
    private EditText stockEdit;

    private TextView cancelButton;
    private TextView sureButton;

    private FrameLayout parentLayout;

    /**
     * Limits price fields to two decimals by checking the text the edit would produce. "3.1" accepts one
     * more decimal, while "3.14" gives point 1 and the extra decimal is cut. Returning null keeps the
     * input unchanged, and deletions (empty source) pass.
     */
    InputFilter decimalFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            CharSequence result = null;

            if (!"".equals(source.toString())) {
                String text = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                        + dest.subSequence(dend, dest.length());
                int dot = text.indexOf('.');
                if (dot >= 0) {
                    int point = (text.length() - dot - 1) - 2;
                    if (point > 0) {
                        // Math.max keeps the end from going below start. With "3.1" typed into as
                        // "45", the new text is "3.145", point is (5 - 1 - 1) - 2 = 1, and only
                        // "4" is kept.
                        result = source.subSequence(start, Math.max(start, end - point));
                    }
                }
            }

            return result;
        }
    };

    private PriceKuCunCallback callback;

    public interface PriceKuCunCallback {
        void onCancel2();

        void onConfirm(String originPrice, String nowPrice, String stock);
    }

    public PriceKuCunDialog(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public PriceKuCunDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * The only constructor that sets a callback; the layout constructors leave it null, so their
     * buttons just close the overlay.
     */
    public PriceKuCunDialog(Context context, PriceKuCunCallback callback) {
        super(context);

        this.callback = callback;

        initView(context);
    }

    public static PriceKuCunDialog show(Activity activity, PriceKuCunCallback callback) {
        PriceKuCunDialog dialog = new PriceKuCunDialog(activity, callback);
        dialog.attach();
        return dialog;
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.price_kucun_dialog, this, true);

        originPriceEdit = (EditText) findViewById(R.id.originPriceEditText);
        nowPriceEdit = (EditText) findViewById(R.id.nowPriceEditText);
        stockEdit = (EditText) findViewById(R.id.kuCunEditText);

        cancelButton = (TextView) findViewById(R.id.cancelBn);
        sureButton = (TextView) findViewById(R.id.sureBn);

        // decimalFilter runs before the length limit, so a cut decimal still counts toward the ten
        // characters.
        originPriceEdit.setFilters(new InputFilter[] {decimalFilter, new InputFilter.LengthFilter(10)});
        nowPriceEdit.setFilters(new InputFilter[] {decimalFilter, new InputFilter.LengthFilter(10)});
        stockEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(10)});

        cancelButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);

        this.setVisibility(View.GONE);

        // The context must be an Activity whose layout has a FrameLayout with id rootView, or this
        // cast fails.
        parentLayout = getRootLayout((Activity) context);

        setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The fixed id lets findDialog find the attached overlay from the activity alone.
        setId(R.id.view_price_kucun_dialog);
    }

    /**
     * Detaches only a dialog that is attached and visible, and returns whether it did.
     */
    public static boolean dismiss(Activity activity) {
        boolean dismissed = false;
        PriceKuCunDialog dialog = findDialog(activity);
        if (dialog != null && dialog.isDialogVisible()) {
            dialog.detach();
            dismissed = true;
        }
        return dismissed;
    }

    /**
     * Reports whether an overlay is attached, whatever its visibility.
     */
    public static boolean isShowing(Activity activity) {
        return findDialog(activity) != null;
    }

    public static PriceKuCunDialog findDialog(Activity activity) {
        return (PriceKuCunDialog) getRootLayout(activity).findViewById(R.id.view_price_kucun_dialog);
    }

    private static FrameLayout getRootLayout(Activity activity) {
        return (FrameLayout) activity.findViewById(R.id.rootView);
    }

    public boolean isDialogVisible() {
        return getVisibility() == View.VISIBLE;
    }

    /**
     * Adding only when there is no parent keeps a second call from adding the same view twice.
     */
    public void attach() {
        if (getParent() == null) {
            parentLayout.addView(this);
            this.setVisibility(VISIBLE);
        }
    }

    public void detach() {
        if (getParent() != null) {
            this.setVisibility(GONE);
            parentLayout.removeView(this);
        }
    }

    /**
     * Consuming every touch keeps views under the overlay from getting taps.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancelBn) {
            if (callback != null) {
                callback.onCancel2();
            }
        } else if (id == R.id.sureBn) {
            if (callback != null) {
                String originPrice = originPriceEdit.getText().toString();
                String nowPrice = nowPriceEdit.getText().toString();
                String kucun = stockEdit.getText().toString();

                // When all three fields are empty a toast is shown and the return skips detach, so
                // the overlay stays open.
                if (TextUtils.isEmpty(originPrice) && TextUtils.isEmpty(nowPrice) && TextUtils.isEmpty(kucun)) {
                    AppToast.showShortToast("请最少输入一项");
                    return;
                }

                callback.onConfirm(originPrice, nowPrice, kucun);
            }
        }
        // Reached after cancel, after a successful confirm, and when the callback is null.
        detach();
    }
}
