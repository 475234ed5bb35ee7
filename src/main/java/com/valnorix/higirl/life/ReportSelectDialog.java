/*
 * Shows a centred dialog that lists report reasons as radio rows and reports the chosen index when
 * confirmed. Options passed to the constructor or to addOptions are appended to options, and
 * onCreate then builds one row per option with the first one checked. Tapping a row or its radio
 * button clears every button, checks its own and records the index in selectedIndex. Confirm hands
 * that index to the listener and dismisses; cancel only dismisses.
 */
package com.valnorix.higirl.life;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valnorix.higirl.R;

import java.util.ArrayList;
import java.util.List;

public class ReportSelectDialog extends Dialog {
    /**
     * Filled in step with the inflated rows, so that uncheckAll can reach every row's button.
     */
    private List<RadioButton> radioButtons = new ArrayList<RadioButton>();

    private OnReportSelectListener selectListener;
    /**
     * Only ever appended to; options added after onCreate get no row, because rows are built only
     * in onCreate.
     */
    public List<String> options = new ArrayList<String>();

    private Context context;
    private LinearLayout contentLayout;
    /**
     * Starts at 0 and stays 0 when the option list is empty, so confirm then reports 0.
     */
    private int selectedIndex = 0;

    public ReportSelectDialog(Context context, int theme, List<String> options) {
        super(context, theme);
        this.context = context;
        addOptions(options);
        initDialogBehavior();
    }

    public ReportSelectDialog(Context context, List<String> options) {
        this(context, R.style.Theme_Dialog, options);
    }

    /**
     * A null list is ignored; duplicate options are kept, and each gets its own row.
     */
    public void addOptions(List<String> options) {
        if (options != null) {
            this.options.addAll(options);
        }
    }

    /**
     * set dialog behavior
     */
    private void initDialogBehavior() {
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_report_select);
        bindViews();
        populateOptions();
    }

    private void bindViews() {
        contentLayout = (LinearLayout) findViewById(R.id.content_layout);
        findViewById(R.id.btn_confirm).setOnClickListener(clickListener);
        findViewById(R.id.btn_cancel).setOnClickListener(clickListener);
    }

    private void populateOptions() {
        // Window sizing runs here, after setContentView and before the rows are added.
        applyLayoutParams();
        if (options != null) {
            contentLayout.removeAllViews();
            for (int i = 0; i < options.size(); i++) {
                String option = options.get(i);
                View convertView = LayoutInflater.from(getContext()).inflate(R.layout.view_report_item, null);
                final RadioButton radioButton = (RadioButton) convertView.findViewById(R.id.checkImage);
                TextView nameView = (TextView) convertView.findViewById(R.id.text_name);
                nameView.setText(option);
                contentLayout.addView(convertView);
                radioButtons.add(radioButton);
                // Copied into a final local so that each click listener keeps its own row's index
                // instead of the loop counter.
                final int index = i;
                radioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        uncheckAll();
                        radioButton.setChecked(true);
                        selectedIndex = index;
                    }
                });

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        uncheckAll();
                        radioButton.setChecked(true);
                        selectedIndex = index;
                    }
                });

                // The first row is preselected, matching the default selectedIndex of 0.
                if (i == 0) {
                    radioButton.setChecked(true);
                    selectedIndex = i;
                }
            }
        }
    }


    private void applyLayoutParams() {
        Window mWindow = getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // For example, a screen 1080 pixels wide gives a width of 864, truncated by the int cast.
        lp.width = (int) (screenWidth * 0.8);
        lp.gravity = Gravity.CENTER;
        mWindow.setAttributes(lp);
    }

    private void uncheckAll() {
        for (RadioButton rb : radioButtons) {
            rb.setChecked(false);
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_cancel:
                    dismiss();
                    break;
                case R.id.btn_confirm:
                    if (selectListener != null) {
                        selectListener.onReportSelected(selectedIndex);
                    }
                    dismiss();
                    break;
            }
        }
    };

    /**
     * 接口事件
     */
    public interface OnReportSelectListener {
        void onReportSelected(int selectedIndex);
    }

    /**
     * The same listener under its other name: onSelect receives what onReportSelected is given.
     */
    public interface OnSelectListener extends OnReportSelectListener {
        void onSelect(int selectedIndex);

        /**
         * Lets an OnSelectListener be registered through setOnSelectListener: the dialog calls
         * onReportSelected, which forwards the index to onSelect.
         */
        @Override
        default void onReportSelected(int selectedIndex) {
            onSelect(selectedIndex);
        }
    }

    /**
     * Takes the base interface, so either listener type can be registered; a later call replaces
     * the earlier listener.
     */
    public void setOnSelectListener(OnReportSelectListener listener) {
        this.selectListener = listener;
    }
}
