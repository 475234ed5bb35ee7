/*
 * Shows one product property group as a picker: a title bar, a grid of fixed values from a list,
 * and free-text custom entries, with an arrow for expanding and collapsing. Data comes in through
 * setData or setGroupedData, where one group key picks the list shown, and initViews then hands it
 * to the picker through PropertyAdapter. Each custom entry is a PickerDeletableEditText that
 * reports typing and deletion back to this picker, which updates its inherited item state and
 * calls pickerNotify. checkDuplicates and restoreProperties compare or restore the chosen values
 * against that state. The title's group button asks for confirmation and then opens
 * ActivityPropertyListMain with the group keys, marking the current one.
 */
package com.valnorix.higirl.ui.my_goods.choose_view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.ui.main.fastlist.ActivityPropertyListMain;
import com.valnorix.higirl.ui.main.fastlist.PropertyBean;
import com.valnorix.higirl.ui.my_goods.choose_view.model.PropertyValue;
import com.valnorix.higirl.utils.DensityUtils;
import com.valnorix.higirl.widget.ConfirmDialog;
import com.valnorix.higirl.widget.dialog.DialogManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MultipleChosePickerImp extends MultipleChosePicker implements MultipleChosePicker.MoreToggleListener, PickerDeletableEditText.DeletableEditTextListener {

    private PickerTitleView titleView;
    private PickerArrowView arrowView;

    /**
     * Backing list for PropertyAdapter; the integer keys of the inherited positionCheckedMap are
     * indexes into it, so it must not change between building the grid and reading those
     * positions.
     */
    private List<PropertyValue> data = new ArrayList<>();

    public String title;
    public String selectedKey = null;           //已选择的属性
    private List<String> keys = new ArrayList<>();      //此类头部的分组keys
    /**
     * Values of each group keyed by group name, in insertion order; setHuChiData reads from it, so
     * setGroupedData must have filled it first.
     */
    private LinkedHashMap<String, List<PropertyValue>> groupedData = new LinkedHashMap<>();
    public String tag;
    /**
     * Sent as a string, with type + "", to ActivityPropertyListMain when the group button is
     * confirmed.
     */
    public int type;

    public MultipleChosePickerImp(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public MultipleChosePickerImp(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MultipleChosePickerImp(Context context, String tag, int type) {
        super(context);

        this.tag = tag;
        this.type = type;

        init();
    }

    /**
     * Registers this picker as the inherited more-toggle listener and builds the title and arrow
     * views that createTopView and createMoreView later return, so it must run before the picker
     * asks for them.
     */
    private void init() {
        this.setMoreListener(this);

        titleView = new PickerTitleView(getContext());
        arrowView = new PickerArrowView(getContext());
    }

    /**
     * Copies the given items instead of keeping the caller's list, so later changes to that list
     * are not seen by the adapter.
     */
    public void setData(List<PropertyValue> data) {
        this.data.clear();
        this.data.addAll(data);

        if (titleView != null) {
            titleView.setMoreVisible(true);
        }
    }

    /**
     * Replaces the keys and group map, then shows the values of the given key and puts that key in
     * the title's group label. When the map is empty, data keeps its previous items.
     */
    public void setGroupedData(String key, List<String> keyList, LinkedHashMap<String, List<PropertyValue>> groupedData) {
        this.groupedData.clear();

        this.keys.clear();
        this.keys.addAll(keyList);

        this.groupedData.putAll(groupedData);

        if (groupedData != null && groupedData.size() > 0) {
            this.data.clear();

            this.selectedKey = key;
            this.data.addAll(groupedData.get(key));

            if (titleView != null) {
                titleView.setMoreVisible(false);
                titleView.setMoreText(key);
            }
        }
    }

    /**
     * Switches the shown list to another group already stored by setGroupedData, updating
     * selectedKey and the title label the same way. It does not rebuild the adapter; that is left
     * to the caller.
     */
    public void setHuChiData(String key) {
        if (groupedData != null && groupedData.size() > 0) {
            this.data.clear();

            this.selectedKey = key;
            this.data.addAll(groupedData.get(key));

            if (titleView != null) {
                titleView.setMoreVisible(false);
                titleView.setMoreText(key);
            }
        }
    }

    /**
     * Needs data to be filled first, because the adapter reads data on every getCount and getItem.
     */
    public void initViews() {
        super.setAdapter(new PropertyAdapter());
    }

    /**
     * Kept as a field because the alert's confirm callback runs later and removes the views that
     * the latest check collected.
     */
    private List<View> duplicateViews = new ArrayList<>();

    /**
     * Returns true when any custom entry repeats an earlier custom entry or the name of a checked
     * fixed value. It shows an alert at most once at a time and removes those entries only when
     * the user confirms. For example, with "Red" checked and two custom "Red" entries, the first
     * matches the checked name and the second matches both tests, so it is listed twice.
     */
    public boolean checkDuplicates() {
        boolean hasDup = false;
        // selectedTopViews is read only after this call.
        getTopSelectChild();

        if (selectedTopViews.size() == 0) {
            return hasDup;
        }

        List<String> names = new ArrayList<>();
        duplicateViews.clear();

        List<String> names2 = new ArrayList<>();                //已选中的官方属性名称

        // Collects the names of the checked fixed values, looking each position up in data.
        for (Integer position : positionCheckedMap.keySet()) {
            PropertyValue value = data.get(position);
            names2.add(value.name);
        }

        PropertyValue propertyValue = null;
        // Only PickerDeletableEditText views are checked; other top views are skipped.
        for (View v : selectedTopViews) {
            if (v instanceof PickerDeletableEditText) {
                PickerDeletableEditText editText = (PickerDeletableEditText) v;
                propertyValue = editText.itemData;

                if (names.contains(propertyValue.name)) {
                    duplicateViews.add(v);
                } else {
                    names.add(propertyValue.name);
                }

                if (names2.contains(propertyValue.name)) {
                    duplicateViews.add(v);
                }
            }
        }

        if (duplicateViews.size() > 0) {           //存在重复属性

            // The context is cast to Activity, so this picker must live in an Activity.
            if (!DialogManager.isShowing((Activity) getContext())) {
                DialogManager.showAlert("属性已存在", (Activity) getContext(), new DialogManager.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        for (View duplicateView : duplicateViews) {
                            removeItem(duplicateView);
                        }

                        if (pickerNotify != null) {
                            pickerNotify.notifyChanged();
                        }
                    }
                }, false);
            }

            hasDup = true;
        }

        return hasDup;
    }

    /**
     * Marks fixed values whose name is a key of the map as checked and adds a custom entry for
     * each key left over, with the key as name and the value as vid. Matched keys are removed from
     * the caller's map, so the map is changed by this call.
     */
    public void restoreProperties(LinkedHashMap<String, String> selectedProperties) {
        if (selectedProperties == null) {
            return;
        }

        List<String> keysToRemoved = new ArrayList<>();

        //先处理官方属性--更新选中的官方属性
        for (View view : viewPositionMap.keySet()) {
            if (view instanceof PickerItemView) {
                PickerItemView itemView = (PickerItemView) view;
                PropertyValue propertyValue = itemView.itemData;
                if (selectedProperties.containsKey(propertyValue.name)) {
                    itemView.setChoose(true);
                    positionCheckedMap.put(viewPositionMap.get(view), true);

                    keysToRemoved.add(propertyValue.name);
                }
            }
        }

        // Removal runs after the view loop so the entry loop below sees only names that matched no
        // fixed value.
        for (String s : keysToRemoved) {
            selectedProperties.remove(s);
        }

        for (Map.Entry<String, String> entry: selectedProperties.entrySet()) {
            ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            View inputView = createItemView(itemWidth);
            // Each custom view is inserted at index 0, so leftover keys A then B end up with B
            // placed before A.
            contentGroup.addView(inputView, 0, layoutParams);
            itemTextMap.put(inputView, entry.getKey());

            PropertyValue customValue = ((PickerDeletableEditText) inputView).itemData;
            customValue.name = entry.getKey();
            customValue.vid = entry.getValue();

            ((PickerDeletableEditText) inputView).applyData();
        }
    }

    /**
     * An empty title leaves the current title text; createItemView also reads this field to build
     * the hint, so setting it before views are created affects their hints.
     */
    public void setTitle(String title) {
        this.title = title;
        if (!TextUtils.isEmpty(title)) {
            titleView.setTitleText(title);
        }
    }

    public List<PropertyValue> getData() {
        return data;
    }

    /**
     * Lays the fixed values out in 3 columns with 2 rows while collapsed, across the full display
     * width, with 20dp horizontal padding and 10dp spacing both ways.
     */
    public class PropertyAdapter extends com.valnorix.higirl.ui.my_goods.choose_view.PickerAdapter {

        @Override
        public View getView(Object o) {
            PropertyValue propertyValue = (PropertyValue) o;
            return newItemView(propertyValue);
        }

        @Override
        public Object getItem(int position) {
            return getItemData(position);
        }

        @Override
        public int getColumnCount() {
            return 3;
        }

        @Override
        public int getCollapsedRowCount() {
            return 2;
        }

        @Override
        public int getTotalWidth() {
            // Width comes from the default display via the application object, not from this
            // view's measured size.
            WindowManager wm = (WindowManager)HiGirl.getInstance().getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            return width;
        }

        @Override
        public int getHorizontalPadding() {
            return DensityUtils.dip2px(getContext(), 20);
        }

        @Override
        public int getHorizontalSpacing() {
            return DensityUtils.dip2px(getContext(), 10);
        }

        @Override
        public int getVerticalSpacing() {
            return DensityUtils.dip2px(getContext(), 10);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        public PropertyValue getItemData(int position) {
            return data.get(position);
        }

        public View newItemView(PropertyValue data) {
            PickerItemView itemView = new PickerItemView(getContext());
            itemView.setData(data);

            return itemView;
        }
    }

    @Override
    public View createTopView() {
        return titleView;
    }

    @Override
    public View createMoreView() {
        return arrowView;
    }

    /**
     * Builds an empty custom entry that reports back to this picker; its hint is "自定义" followed by
     * the title when one is set.
     */
    @Override
    public View createItemView(int width) {
        PickerDeletableEditText editText = new PickerDeletableEditText(getContext());
        editText.setEditTextWidth(width);
        editText.setListener(this);
        if (!TextUtils.isEmpty(title)) {
            editText.setEditTextHint("自定义" + title);
        } else {
            editText.setEditTextHint("自定义");
        }
        return editText;
    }

    /**
     * Only swaps the arrow image between up and down.
     */
    @Override
    public void setExpanded(boolean expanded) {
        arrowView.setArrowUp(expanded);
    }

    /**
     * Called by a custom entry's delete button; the entry is removed through the inherited
     * removeItem and listeners are then notified.
     */
    @Override
    public void onDelete(View itemView) {
        this.removeItem(itemView);

        if (pickerNotify != null) {
            pickerNotify.notifyChanged();
        }
    }

    /**
     * Fired once per entry, on its first non-empty text, so a new blank entry appears for the next
     * custom value.
     */
    @Override
    public void onInputStarted() {
        addBlankItem();
    }

    /**
     * Stores the entry's current text through the inherited addItem and then notifies listeners of
     * the change.
     */
    @Override
    public void onTextChanged2(View itemView, String text) {
        addItem(itemView, text);

        if (pickerNotify != null) {
            pickerNotify.notifyChanged();
        }
    }

    private class PickerTitleView extends FrameLayout implements View.OnClickListener {
        private TextView titleText;

        private LinearLayout moreContainer;
        private TextView moreText;

        public PickerTitleView(Context context) {
            super(context);
            initView(context);
        }

        private void initView(Context context) {
            LayoutInflater inflater = LayoutInflater.from(context);
            inflater.inflate(R.layout.picker_title_view, this, true);

            titleText = (TextView) findViewById(R.id.title);

            moreContainer = (LinearLayout) findViewById(R.id.moreLL);
            moreText = (TextView) findViewById(R.id.moreTextView);
            moreContainer.setOnClickListener(this);
        }

        public void setTitleText(String text) {
            if (!TextUtils.isEmpty(text)) {
                this.titleText.setText(text);
            }
        }

        public void setMoreText(String text) {
            if (!TextUtils.isEmpty(text)) {
                this.moreText.setText(text);
            }
        }

        /**
         * Shows or hides the group button that opens the confirmation dialog.
         */
        public void setMoreVisible(boolean isVisible) {
            if (isVisible) {
                moreContainer.setVisibility(GONE);
            } else {
                moreContainer.setVisibility(VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            // The click listener is set only on moreLL, so only that id is handled.
            int id = v.getId();
            if (id == R.id.moreLL) {

                 new ConfirmDialog(getContext())
                    .showConfirm("",
                            "只能选择一种属性类型，是否清除之前的选择", true,
                            new ConfirmDialog.ButtonClickListener() {
                                @Override
                                public void onClick(boolean isPositiveButton) {
                                    if (isPositiveButton) {
                                        // With no group keys nothing is launched, even after the
                                        // user confirms.
                                        if (keys == null || keys.size() == 0) {
                                            return;
                                        }

                                        ArrayList<PropertyBean> propertyBeans = new ArrayList<>();
                                        PropertyBean bean;
                                        // Builds one bean of type 1 per group key; only the key
                                        // equal to selectedKey gets chosen = 1, others keep the
                                        // bean's default.
                                        for (String key : keys) {
                                            bean = new PropertyBean();
                                            bean.type = 1;
                                            bean.name = key;

                                            if (key.equals(selectedKey)) {
                                                bean.chosen = 1;
                                            }

                                            propertyBeans.add(bean);          //chosen 1:已选    0:未选
                                        }

                                        // The context is cast to BaseActivity, so the title must
                                        // be inside one; the result is delivered to that activity,
                                        // not to this view.
                                        ActivityPropertyListMain.startForResult(((BaseActivity) getContext()), propertyBeans, 1,
                                                0, -1, type + "", null);
                                    }
                                }
                            }).show();
            }
        }
    }

    private class PickerArrowView extends LinearLayout {
        ImageView arrowImage;

        public PickerArrowView(Context context) {
            super(context);
            initView();
        }

        private void initView() {
            // Full width and 48dp tall, centring a 13dp by 9dp arrow image that starts pointing
            // down.
            ViewGroup.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                    DensityUtils.dip2px(getContext(), 48));
            setLayoutParams(params);

            setOrientation(LinearLayout.VERTICAL);
            setGravity(Gravity.CENTER);

            arrowImage = new ImageView(getContext());
            LayoutParams imageParams = new LayoutParams(DensityUtils.dip2px(getContext(), 13),
                    DensityUtils.dip2px(getContext(), 9));
            arrowImage.setImageResource(R.drawable.icon_picker_down);
            addView(arrowImage, imageParams);
        }

        public void setArrowUp(boolean up) {
            if (up) {
                arrowImage.setImageResource(R.drawable.icon_picker_up);
            } else {
                arrowImage.setImageResource(R.drawable.icon_picker_down);
            }
        }
    }
}
