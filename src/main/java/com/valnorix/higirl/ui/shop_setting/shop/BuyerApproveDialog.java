/*
 * Shows a full-screen dialog that lists title and content pairs, one inflated row per map value,
 * with a close icon that dismisses it. The constructor sets the layout and stretches the window to
 * match the parent, then populateItems fills the rows, so the row container already exists when
 * rows are added.
 */
package com.valnorix.higirl.ui.shop_setting.shop;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnorix.higirl.R;

import java.util.HashMap;

public class BuyerApproveDialog extends Dialog {

    public BuyerApproveDialog(Context context, HashMap<String, ApproveItem> approveItems) {
        super(context, R.style.dialog_full_screen);
        setContentView(R.layout.dialog_buyer_approve);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);

        populateItems(context, approveItems);
    }

    private void populateItems(Context context, HashMap<String, ApproveItem> approveItems) {
        LinearLayout layout = (LinearLayout) findViewById(R.id.layout_approve);

        LayoutInflater inflater = LayoutInflater.from(context);

        // HashMap iteration order is unspecified, so rows do not follow insertion order, and the
        // map keys are never shown; two entries with the same key can only produce one row.
        for (ApproveItem approveItem : approveItems.values()) {
            View itemView = inflater.inflate(R.layout.dialog_buyer_approve_item, null);
            TextView textView = (TextView) itemView.findViewById(R.id.tv_title);
            textView.setText(approveItem.title);

            textView = (TextView) itemView.findViewById(R.id.tv_content);
            textView.setText(approveItem.content);
            layout.addView(itemView);
        }

        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Plain holder whose public fields are read once while the dialog is built, so changing them
     * after construction does not change the shown rows.
     */
    public static class ApproveItem {
        public String title;
        public String content;

        public ApproveItem(String title, String content) {
            this.title = title;
            this.content = content;
        }

    }
}
