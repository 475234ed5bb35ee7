/*
 * Shows a full-screen dialog that ignores outside touches and whose confirm button opens
 * GoodsNewestActivity and then dismisses itself.
 */
package com.valnorix.higirl.ui.main;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.valnorix.higirl.R;
import com.valnorix.higirl.background.api.AppPrefs;
import com.valnorix.higirl.ui.my_goods.GoodsNewestActivity;

public class HotWordDialog extends Dialog {

    public HotWordDialog(Context context) {
        super(context, R.style.dialog_full_screen);
        setContentView(R.layout.dialog_hot_word);
        setCanceledOnTouchOutside(false);

        bindViews();
    }

    private void bindViews() {
        findViewById(R.id.bnConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoodsNewestActivity.start(getContext());
                dismiss();
            }
        });
        // Runs when the dialog is built, not on confirm, so the flag is set even if the button is
        // never pressed; MainActivity checks this flag before showing the dialog.
        AppPrefs.markSpuNewestShown();
    }
}
