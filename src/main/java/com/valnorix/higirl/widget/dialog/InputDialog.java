/*
 * Shows a full-width dialog at the bottom of the screen with one text field and a confirm button.
 * The button's wording, the hint and the validation depend on an integer type: export an email
 * address, add an express name, or add or rename a shop type. onCreate builds the window and the
 * views. onClick trims and checks the input and, when it passes, hands tag, the text and the type
 * to InputConfirmListener and then dismisses. dismiss hides the soft keyboard before closing the
 * dialog.
 */
package com.valnorix.higirl.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valnorix.higirl.R;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.utils.FormatUtils;

public class InputDialog extends Dialog implements View.OnClickListener{

    /**
     * Values for the type constructor argument. Any other value leaves the button and hint as laid
     * out, and the confirm button then does nothing.
     */
    private static final int TYPE_EXPORT = 0;
    private static final int TYPE_ADD_EXPRESS = 1 ;
    private static final int TYPE_ADD_SHOP_TYPE = 2;
    private static final int TYPE_UPDATE_SHOP_TYPE = 3 ;

    private EditText emailInput; // 输入框
    private TextView confirmView; // 确定按钮
    private Context context;
    private InputConfirmListener listener;
    /**
     * Prefilled into the field when non-empty. In the shop-type modes, input equal to it is
     * rejected as unchanged.
     */
    private String originalText = "";
    /**
     * Returned unchanged to the listener with each confirmed input.
     */
    private String tag = "";
    private int type ;

    public InputDialog(Context context, int type, InputConfirmListener listener) {
        super(context, R.style.dialog_share);
        this.context = context;
        this.type = type ;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /**设置对话框布局*/
        setContentView(R.layout.dialog_export_email);
        /**调整dialog背景大小*/
        Window dialogWindow = getWindow();
        dialogWindow.setWindowAnimations(R.style.Theme_animation);
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        // BOTTOM gravity with MATCH_PARENT width makes the dialog a full-width sheet at the screen
        // bottom. SOFT_INPUT_STATE_VISIBLE asks for the keyboard when the window gets focus.
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(layoutParams);
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // initViews must run after setContentView, and bindListeners after initViews, because
        // bindListeners uses the confirmView it looks up.
        initViews();
        bindListeners();
    }


    /**
     * @description 初始View */
    private void initViews() {
        emailInput = (EditText) findViewById(R.id.et_email);
        confirmView = (TextView) findViewById(R.id.tv_export);
        // The cursor goes after the prefilled text so that typing adds to its end.
        if(!TextUtils.isEmpty(originalText)){
            emailInput.setText(originalText);
            emailInput.setSelection(originalText.length());
        }
        if(type == TYPE_EXPORT){
            confirmView.setText(R.string.export);
            emailInput.setHint(R.string.export_email_hint);
        }else if(type == TYPE_ADD_EXPRESS){
            confirmView.setText(R.string.add);
            emailInput.setHint(R.string.add_express_hint);
        }else if(type == TYPE_ADD_SHOP_TYPE){
            confirmView.setText(R.string.add);
            emailInput.setHint(R.string.add_shop_type_hint);
        }else if(type == TYPE_UPDATE_SHOP_TYPE){
            confirmView.setText(R.string.over);
            emailInput.setHint(R.string.add_shop_type_hint);
        }
    }

    /**为dialog 绑定点击事件
     * @name bindListeners
     * */
    private void bindListeners() {
        confirmView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_export:
            // The input is trimmed first, so a field holding only spaces counts as empty in every
            // mode.
            String email = emailInput.getText().toString().trim();
            // Export needs a non-empty address that FormatUtils.isEmail accepts. Each failure
            // shows a toast and keeps the dialog open.
            if(type == TYPE_EXPORT){
                if (TextUtils.isEmpty(email)) {
                    AppToast.makeToastFromResource(context, R.string.email_address_null, Toast.LENGTH_SHORT).show();
                    return;
                }else{
                    if(!FormatUtils.isEmail(email)){
                        AppToast.makeToastFromResource(context, R.string.email_address_error, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // The dialog closes even without a listener, and the input is then dropped.
                if(listener != null)
                    listener.onInputConfirmed(tag, email, type);
                dismiss();
            }else if(type == TYPE_ADD_EXPRESS){
                if (TextUtils.isEmpty(email)) {
                    AppToast.makeToastFromResource(context, R.string.express_name_null, Toast.LENGTH_SHORT).show();
                    return;
                }else{
                    if(listener != null)
                        listener.onInputConfirmed(tag, email, type);
                    dismiss();
                }
            }else if(type == TYPE_ADD_SHOP_TYPE || type == TYPE_UPDATE_SHOP_TYPE){
                if (TextUtils.isEmpty(email)) {
                    AppToast.makeToastFromResource(context, R.string.shop_type_is_null, Toast.LENGTH_SHORT).show();
                    return;
                }else if(originalText.equals(email)){
                    AppToast.makeToastFromResource(context, R.string.shop_type_is_no_change, Toast.LENGTH_SHORT).show();
                    return;
                }else{
                    if(listener != null)
                        listener.onInputConfirmed(tag, email, type);
                    dismiss();
                }
            }
            break;
        }
    }  

    @Override
    public void dismiss() {
        // The keyboard is hidden using the focused view's window token while the dialog window
        // still exists.
        InputMethodManager in = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        super.dismiss();
    }

    public interface InputConfirmListener{
        public void onInputConfirmed(String tag, String inputString, int type);
    }

    /**
     * The same listener under the name some screens implement.
     */
    public interface OnInputListener extends InputConfirmListener {
    }

}
