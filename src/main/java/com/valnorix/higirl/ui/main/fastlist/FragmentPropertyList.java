/*
 * Fragment that shows a list of PropertyBean items, filters it by the text in a search box, and
 * lets the user pick properties either one at a time by tapping a row or several at once through
 * each row's checkbox. The host configures it through the setters (list, mode, counts, search
 * parameters, listeners, preferences) before its view is created, because onViewCreated renders
 * propertyList at once. Mode comes from normalizeMode: 2 means multi-select, where selectedCount
 * and totalSelectedCount are checked against maxCount and a confirm button shows the count.
 * Single-select changes are reported at once through ChangeListener.onListChanged, multi-select
 * results through onConfirmed, and per-item events through SelectionListener.
 */
package com.valnorix.higirl.ui.main.fastlist;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.ui.main.BaseFragment;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.widget.dialog.AlertDialogs;
import com.valnorix.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName FragmentPropertyList
 * @Description 属性标签列表处理
 * 1.[功能点]属性标签列表
 * 1.1 根据传入type判断所选模式,并作相应的处理
 * 1.2 [功能点]搜索，根据输入内容，匹配相应的属性，（列表显示和添加按钮显示判断）
 * 1.3 根据所选模式做相应的处理，对选中的设置对应的标识
 * 1.3.1 如果为自定输入，则显示“添加 自定义属性”，点击后添加输入的属性至列表的首位
 * 1.3.2 如果为多选，限制最大个数，超出提示，添加“完成”，并实时显示已选个数
 */
public class FragmentPropertyList extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /** 头部 标题 */
    private TextView titleView;
    /** 删除按钮 */
    private FrameLayout deleteView;
    /** 搜索输入框 */
    private EditText searchEdit;
    /** 多选底部按钮 */
    private Button confirmButton;
    /** 返回按钮 */
    private ImageView leftIcon;
    /** 列表 */
    protected ListView listView = null;
    /** 列表 adapter */
    protected ItemViewAdapter adapter = null;
    /** 取消按钮 */
    private TextView cancelView;
    /** 清除已选数据时使用的SharedPreferences */
    public SharedPreferences preferences = null;

    /** 添加按钮*/
    private TextView addButton;

    /** 搜索没有找到内容时的View*/
    private LinearLayout searchResultContainer;
    /**
     * Shows the typed text inside the add area when a search finds no match.
     */
    private TextView searchResultText;

    /**创建自定义属性所需参数*/
    private String categoryId;

    /**创建自定义属性所需参数*/
    private String categoryName;

    /**模式，统一后为2时多选*/
    private int selectMode;
    /**当前已选属性个数*/
    public int selectedCount = 0;

    /**是否显示搜索添加*/
    private boolean searchEnabled = false;

    /**全部已选个数*/
    private int totalSelectedCount;

    /**当前属性列表*/
    private ArrayList propertyList = null;
    /**
     * Last search result: null when the search text or propertyList is empty, an empty list when
     * nothing matched; onItemClick maps tapped rows back to propertyList through it.
     */
    private List filteredList = null;

    /**当前 允许最大多选个数*/
    private int maxCount;

    /**
     * tagType and subType are only passed on to PropertyBean.createProperty when a custom property
     * is added.
     */
    private int tagType;
    private int subType;

    /**列表变更及多选完成监听*/
    private ChangeListener selectionListener = null;
    /**属性添加、选中、删除监听*/
    private SelectionListener changeListener = null;

    /**
     * This is the store that clearSelection empties through PropertyBean.clearAllKeys.
     */
    public void setPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public void setTagType(int tagType) {
        this.tagType = tagType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    /**
     * Raw mode value; isMultiSelect normalizes it, so only 2 turns on multi-select.
     */
    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
    }

    /**
     * max becomes the limit maxCount; maxSelect seeds totalSelectedCount, which onBoxChecked
     * raises and lowers alongside selectedCount.
     */
    public void setCounts(int max, int maxSelect) {
        this.maxCount = max;
        this.totalSelectedCount = maxSelect;
    }

    /**
     * ui初始化
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fView = inflater.inflate(R.layout.property_list_fragment_main, container, false);
        initViews(fView);
        return fView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView.setText("商品属性");
        // When propertyList is non-null, refreshList sets selectedCount to 0, so in multi-select
        // mode the next call hides the confirm button.
        refreshList(propertyList);
        updateConfirmButton(selectedCount);
    }

    void initViews(View view) {
        titleView = (TextView) view.findViewById(R.id.tv_head_title);
        leftIcon = (ImageView) view.findViewById(R.id.tv_head_left);// 返回按钮
        cancelView = (TextView) view.findViewById(R.id.activity_property_list_main_cancel);
        deleteView = (FrameLayout) view.findViewById(R.id.activity_property_list_main_delete);
        searchEdit = (EditText) view.findViewById(R.id.activity_property_list_main_search);
        confirmButton = (Button) view.findViewById(R.id.activity_property_list_main_selecter_more_btn);
        listView = (ListView) view.findViewById(R.id.base_list_fragment_main_list);
        searchResultContainer = (LinearLayout) view.findViewById(R.id.activity_property_list_main_search_add_view);
        searchResultText = (TextView) view.findViewById(R.id.activity_property_list_main_search_showtxt);
        addButton = (TextView) view.findViewById(R.id.activity_property_list_main_search_add);
        // convertView is ignored: each call builds a new PropertyItemView with its own
        // SelectionCallback, which is how checkbox and delete events reach this fragment.
        adapter = new ItemViewAdapter(getActivity(), new ArrayList(),
                new ItemViewAdapter.ViewProvider() {
                    @Override
                    public View createView(View convertView, SerializableBean currentBean) {
                        return new PropertyItemView(getActivity(), new SelectionCallback());
                    }
                });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // In multi-select mode at the limit, typing only shows the limit toast and the
                // list stays as it is.
                if (checkMaxSelected()){
                    return ;
                }
                // Empty text restores the full list; non-empty text filters by substring and may
                // show the add area.
                if (TextUtils.isEmpty(s)) {
                    setClearButtonsVisible(false);
                    upDateSearchState(null);
                    refreshList(propertyList);
                } else {
                    setClearButtonsVisible(true);
                    filteredList = filterProperties(s.toString());
                    upDateSearchState(s.toString());
                    refreshList(filteredList);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        listView.setAdapter(adapter);
        // 列表点击事件
        listView.setOnItemClickListener(this);
        // 点击事件 处理
        deleteView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        leftIcon.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        addButton.setOnClickListener(this);

    }

    /**
     * Uses >= for selectedCount but > for totalSelectedCount: with maxCount 3, selectedCount 0 and
     * totalSelectedCount 3 it returns false, while totalSelectedCount 4 makes it return true and
     * show the toast.
     */
    private boolean checkMaxSelected(){
        //多选，且已选个数达到最大值，提示
        boolean isMult = isMultiSelect();
        if (isMult && (selectedCount >= maxCount || totalSelectedCount > maxCount)) {
            AppToast.showLongToast("最多选择" + maxCount + "个属性");
            return true;
        }
        return false;
    }

    /**
     * Does nothing unless searchEnabled. With no match (null or empty filteredList) it shows the
     * add area with the text and hides the confirm button by passing 0; otherwise it hides the
     * area and restores the current count.
     */
    private void upDateSearchState(String text) {
        // 搜索添加区域
        if (!searchEnabled) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            searchResultText.setText("");
            searchResultContainer.setVisibility(View.GONE);
            updateConfirmButton(selectedCount);
        } else if (filteredList == null) {
            searchResultContainer.setVisibility(View.VISIBLE);
            searchResultText.setText(text);
            updateConfirmButton(0);
        } else if (filteredList.size() == 0) {
            searchResultContainer.setVisibility(View.VISIBLE);
            searchResultText.setText(text);
            updateConfirmButton(0);
        } else {
            searchResultContainer.setVisibility(View.GONE);
            searchResultText.setText("");
            updateConfirmButton(selectedCount);
        }
    }

    //设置margin
    private void setMargins2(View v2, int l, int t, int r, int b) {
        // Margins change only when the parent gives MarginLayoutParams; otherwise the call has no
        // effect.
        if (v2.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v2.getLayoutParams();
            p.setMargins(l, t, r, b);
            v2.requestLayout();
        }
    }

    /**
     * Multi-select only. A count of 0 hides the button and drops the list's bottom margin; any
     * other count shows "完成(n)" and sets a 132 pixel bottom margin so the list ends above the
     * button.
     */
    private void updateConfirmButton(int count) {
        if (!isMultiSelect()) {
            return;
        }
        if (count == 0) {
            setMargins2(listView, 0, 0, 0, 0);
            confirmButton.setText("完成");
            confirmButton.setVisibility(View.GONE);
        } else {
            setMargins2(listView, 0, 0, 0, 132);
            confirmButton.setText("完成(" + count + ")");
            confirmButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Case-sensitive substring match on name, keeping list order; e.g. keyword "红" keeps "大红" and
     * "红色" but not "蓝". Every element is cast to PropertyBean.
     */
    private List filterProperties(String keywords) {
        List list = null;
        if (!TextUtils.isEmpty(keywords)
                && propertyList != null
                && propertyList.size() != 0) {
            list = new ArrayList<PropertyBean>();
            int len = propertyList.size();
            for (int i = 0; i < len; i++) {
                PropertyBean bean = (PropertyBean) propertyList.get(i);
                if (null != bean) {
                    String name = bean.name;
                    if (!TextUtils.isEmpty(name)) {
                        if (name.indexOf(keywords.toString()) != -1) {
                            list.add(bean);
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * Shows or hides cancel and delete together, switching only between GONE and VISIBLE, so a
     * view left INVISIBLE is not touched.
     */
    private void setClearButtonsVisible(boolean visible) {
        if (visible) {
            if (View.GONE == cancelView.getVisibility()) {
                cancelView.setVisibility(View.VISIBLE);
            }
            if (View.GONE == deleteView.getVisibility()) {
                deleteView.setVisibility(View.VISIBLE);
            }
        } else {
            if (cancelView.getVisibility() == View.VISIBLE) {
                cancelView.setVisibility(View.GONE);
            }
            if (deleteView.getVisibility() == View.VISIBLE) {
                deleteView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * In multi-select mode with picks it asks before discarding; with no picks it clears, reports
     * the empty result and closes the activity. In single-select mode it only reports the current
     * list and leaves closing to the caller.
     */
    public void handleBack() {
        if (isMultiSelect()) {
            //有已选项则显示放弃选择dialog，没有则清除数据，回调处理
            if (selectedCount > 0) {
                showDiscardDialog();
            } else {
                clearSelection();
                if (selectionListener != null) {
                    selectionListener.onConfirmed(propertyList, selectedCount);
                }
                getActivity().finish();
            }
        } else {
            // 回调实时处理
            if (selectionListener != null) {
                selectionListener.onListChanged(propertyList);
            }
        }
    }

    /**
     * [按钮]所有的按钮点击事件处理
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_head_left:
                handleBack();
                break;
            case R.id.activity_property_list_main_delete:
                // Setting empty text also fires onTextChanged, which hides the clear buttons and
                // resets the search state; the explicit refresh then shows the full list again.
                searchEdit.setText("");
                refreshList(propertyList);
                break;
            case R.id.activity_property_list_main_cancel:
                searchEdit.setText("");
                setClearButtonsVisible(false);
                refreshList(propertyList);
                break;
            case R.id.activity_property_list_main_search_add:// 添加
                // The trimmed search text becomes the new property's name.
                addCustomProperty(searchEdit.getText().toString().trim());
                break;
            case R.id.activity_property_list_main_selecter_more_btn://完成
                // Confirm reports the list and count but, unlike handleBack, does not close the
                // activity.
                if (isMultiSelect()) {
                    if (selectionListener != null) {
                        selectionListener.onConfirmed(propertyList, selectedCount);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 添加自定义属性
     */
    private void addCustomProperty(String name) {
        // A missing list is created so the new property can be inserted at the top.
        if (propertyList == null) {
            propertyList = new ArrayList<PropertyBean>();
        }
        PropertyBean srcBean = PropertyBean.createProperty(categoryId, categoryName, selectMode, maxCount, name, subType, tagType);
        // A null from createProperty adds nothing.
        if (srcBean == null) {
            return;
        }
        //listener 是否允许被添加
        if (changeListener != null && changeListener.onBeforeSelect(srcBean)) {
            return;
        }
        if (isMultiSelect()) {
            // The new entry is checked only while both counts are below maxCount; e.g. maxCount 5
            // with selectedCount 2 and totalSelectedCount 4 still allows it.
            if (selectedCount >= 0
                    && selectedCount < maxCount
                    && totalSelectedCount < maxCount) {
                srcBean.checkBoxSelect = 1;
                srcBean.appendShowText(srcBean.name);
                propertyList.add(0, srcBean);//Add first
                // Clearing the search state and text before refreshing puts the full list back on
                // screen, with the new entry first.
                upDateSearchState(null);
                searchEdit.setText("");
                refreshList(propertyList);
                if (selectionListener != null) {
                    selectionListener.onConfirmed(propertyList, selectedCount);
                }
            } else {
                AppToast.showLongToast("最多选择" + maxCount + "个属性");
            }
        } else {
            srcBean.chosen = 1;
            srcBean.appendShowText(srcBean.name);
            //Add first
            propertyList.add(0, srcBean);
            // Index 0 now holds the new bean, so every other chosen entry is unselected.
            clearOtherSelections(propertyList, 0);

            if (changeListener != null) {
                changeListener.onSelectionToggled(propertyList, srcBean);
            }
            if (selectionListener != null) {
                selectionListener.onListChanged(propertyList);
            }
        }
    }

    /**
     * 放弃已选属性dialog提示
     */
    private void showDiscardDialog() {
        // Only the positive button clears and closes; any other answer keeps the current picks.
        AlertDialogs.showAlert("",
                "确定放弃选择属性?",
                getActivity(),
                new AlertDialogs.AlertClickListener() {

                    @Override
                    public void onAlertDlgClicked(boolean positiveClicked) {
                        if (positiveClicked) {
                            clearSelection();
                            if (selectionListener != null) {
                                selectionListener.onConfirmed(propertyList, selectedCount);
                            }
                            getActivity().finish();
                        }
                    }
                });
    }

    /**
     * 清除选中状态和SharedPreferences数据
     */
    private void clearSelection() {
        //清除 数据
        if (this.propertyList != null) {
            // Resets top-level beans and one level of subProperties; deeper sub-lists keep their
            // state.
            int len = propertyList.size();
            for (int i = 0; i < len; i++) {
                PropertyBean bean = (PropertyBean) this.propertyList.get(i);
                if (null != bean) {
                    bean.checkBoxSelect = 0;
                    bean.chosen = 0;
                    bean.showText = "";
                    ArrayList subProperties = bean.subProperties;
                    if (subProperties != null) {
                        int sublen = subProperties.size();
                        for (int j = 0; j < sublen; j++) {
                            PropertyBean subBean = (PropertyBean) subProperties.get(j);
                            if (null != subBean) {
                                subBean.checkBoxSelect = 0;
                                subBean.chosen = 0;
                                subBean.showText = "";
                            }
                        }
                    }
                }
            }
        }
        // Removes saved selections from preferences, then redraws so the cleared checkboxes show.
        PropertyBean.clearAllKeys(preferences);
        refreshList(propertyList);
    }

    /**
     * 返回是否多选
     */
    private boolean isMultiSelect() {
        // E.g. selectMode 2 is multi-select; 3 normalizes to 3 and 5 to 1, so neither counts as
        // multi.
        int result = normalizeMode(selectMode);
        return 2 == result;
    }

    /**
     * 设置 属性列表
     *
     * @param mList
     */
    public void setPropertyList(ArrayList mList) {
        this.propertyList = mList;
    }

    /**
     * 刷新属性列表
     *
     * @param tempList
     */
    private void refreshList(List tempList) {
        // A null list leaves the adapter as it was and skips the count reset.
        if (null == tempList) {
            return;
        }
        //计数归零
        Logger.logWarnTagged("hf", "list.size()=" + tempList.size());
        // selectedCount is zeroed on every refresh, including each refresh caused by a search
        // change.
        this.selectedCount = 0;
        // 多选，且已选个数达到最大值，提示
        if (checkMaxSelected()) {
            return;
        }
        adapter.clear();
        adapter.addItems(tempList);
        adapter.notifyDataSetChanged();
        scrollToFirstSelected();
    }

    /**
     * Scans propertyList, not the list just shown, and jumps to the first chosen or checked entry
     * by its index there.
     */
    private void scrollToFirstSelected() {
        if (this.propertyList != null) {
            int len = propertyList.size();
            for (int i = 0; i < len; ++i) {
                PropertyBean bean = (PropertyBean) propertyList.get(i);
                //直接划到第一个选中项
                if (null != bean && (bean.isChosen() || bean.isCheckBoxSelected())) {
                    listView.setSelection(i);
                    break;
                }
            }
        }
    }

    /**
     * 统一模式：2、3保持不变，其余均转为1
     *
     * @param type
     * @return the normalized mode
     */
    public static int normalizeMode(int type) {
        // E.g. 0 and 7 become 1; only 2 and 3 pass through unchanged.
        int result = 1;
        switch (type) {
            case 2:
                result = 2;
                break;
            case 3:
                result = 3;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * 清除其他
     *
     * @param list
     * @param exceptPosition
     */
    private void clearOtherSelections(List list, int exceptPosition) {
        // Only chosen entries change; the cast and the isChosen call need each element to be a
        // non-null PropertyBean.
        for (int i = 0; i < list.size(); ++i) {
            PropertyBean bean = (PropertyBean) list.get(i);
            if (i != exceptPosition) {
                if (bean.isChosen()) {
                    bean.chosen = 0;
                    bean.showText = null;
                }
            }
        }
    }

    /**
     * 回调将实时数据修改
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (propertyList == null || propertyList.size() == 0) {
            return;
        }
        // A visible cancel button marks an active search, so the tapped position indexes
        // filteredList and is mapped back; e.g. propertyList [A, B, C] filtered to [C], a tap at 0
        // resolves to C and then to index 2.
        if (cancelView.getVisibility() == View.VISIBLE) {
            if (filteredList != null && filteredList.size() != 0) {
                PropertyBean itemProperty = (PropertyBean) this.filteredList.get(position);
                position = this.propertyList.indexOf(itemProperty);
            }
        }
        PropertyBean property = (PropertyBean) this.propertyList.get(position);
        if (null != property) {
            // The bean's own type decides here, not selectMode; only a type that normalizes to 1
            // is handled, and multi-select rows change through their checkbox instead.
            switch (normalizeMode(property.type)) {
                case 1://单选
                    property.chosen = 1;
                    property.appendShowText(property.name);
                    clearOtherSelections(this.propertyList, position);
                    if (this.changeListener != null) {
                        changeListener.onSelectionToggled(propertyList, property);
                    }
                    if (this.selectionListener != null) {
                        selectionListener.onListChanged(propertyList);
                    }
                    break;
                //多选处理在onBoxChecked 中
                default:
                    break;
            }
        }
    }

    /**
     * 搜索所需参数
     * @param categoryId
     * @param categoryName
     * @param searchEnabled
     */
    public void setSearchParams(String categoryId, String categoryName, boolean searchEnabled) {
        // categoryId and categoryName feed createProperty; searchEnabled decides whether the add
        // area can appear at all.
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.searchEnabled = searchEnabled;
    }

    public void setSelectionListener(ChangeListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setChangeListener(SelectionListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * 属性添加、选中、删除监听
     */
    public interface SelectionListener {

        /**
         * 添加属性前回调
         *
         * @param property bean
         * @return 为true时不添加该属性
         */
        boolean onBeforeSelect(PropertyBean property);

        /**
         * 单选属性
         *
         * @param list
         * @param property
         */
        void onSelectionToggled(ArrayList list, PropertyBean property);

        /**
         * 删除属性回调
         *
         * @param list
         * @param property
         */
        void onSelectionChanged(ArrayList list, PropertyBean property);
    }

    /**
     * Receives whole-list results: onListChanged after single-select changes and onConfirmed for
     * multi-select results, including the empty result after clearing.
     */
    public interface ChangeListener {
        /**
         * 列表变更回调
         *
         * @param list
         */
        void onListChanged(ArrayList list);

        /**
         * 多选完成确认回调
         *
         * @param list
         * @param totalSelected
         */
        void onConfirmed(ArrayList list, int totalSelected);
    }

    /**
     * 列表项回调
     */
    class SelectionCallback implements PropertyItemView.PropertyItemListener {

        /**
         * A delete tap is only forwarded; the list itself is not changed here.
         */
        @Override
        public void onDeleteClick(PropertyBean property) {
            if (FragmentPropertyList.this.changeListener != null) {
                changeListener.onSelectionChanged(propertyList, property);
            }
        }

        /**
         * @param buttonView CompoundButton
         * @param isChecked  Boolean
         * @param property   PropertyBean
         */
        @Override
        public void onBoxChecked(CompoundButton buttonView, boolean isChecked, PropertyBean property) {
            // With maxCount 3, selectedCount 2 and totalSelectedCount 3, checking is rejected.
            // A rejected check reverts the box. Unchecking decrements
            // both counts with no lower bound.
            updateConfirmButton(selectedCount);
            // Display text is reset before each toggle and rebuilt from name only when a check is
            // accepted.
            property.resetShowText();
            if (isChecked) {
                // A check is accepted only while both counts are below maxCount.
                if (selectedCount < maxCount && totalSelectedCount < maxCount) {
                    property.checkBoxSelect = 1;
                    property.appendShowText(property.name);
                    selectedCount++;
                    totalSelectedCount++;
                } else {
                    AppToast.showLongToast("最多选择" + maxCount + "个属性");
                    buttonView.setChecked(false);
                    property.checkBoxSelect = 0;
                }
            } else {
                property.checkBoxSelect = 0;
                selectedCount--;
                totalSelectedCount--;
            }
            // Redraws the button with the count after the change.
            updateConfirmButton(selectedCount);
            Logger.logWarnTagged("hf123", "isChecked=" + isChecked + "  mCurrentSelectNum=" + selectedCount + " mMultiCount=" + maxCount + " mCurrentAllSelectCount=" + totalSelectedCount);
        }
    }
}
