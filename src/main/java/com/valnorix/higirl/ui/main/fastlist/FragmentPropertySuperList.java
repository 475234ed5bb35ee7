/*
 * Shows a product's top-level property groups, lets the user open one group's values, and returns
 * the selection to the calling activity. The host calls setPropertyList, setPreferences,
 * setActivity, setFlag and, if needed, setSelectedCount before the view is created, because
 * onViewCreated fills the adapter from propertyList and sizes the confirm button from
 * selectedCount. A row tap goes from onItemClick to openSubList, which starts
 * ActivityPropertyListMain for a result with the whole list and the tapped position. Groups marked
 * group-reject ask first before wiping a selection held elsewhere. The back and confirm paths both
 * end in finishWithResult, which packs flag and the lists into an Intent and finishes the
 * activity.
 */
package com.valnorix.higirl.ui.main.fastlist;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valnorix.util.Logger;
import com.valnorix.higirl.R;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.ui.main.BaseFragment;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.widget.dialog.AlertDialogs;

import java.util.ArrayList;
import java.util.List;

public class FragmentPropertySuperList extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private BaseActivity activity = null;
    private Button confirmButton = null;
    protected ListView listView = null;
    protected ItemViewAdapter adapter = null;
    private TextView titleView = null;
    private ImageView backView = null;
    /**
     * Top-level PropertyBean groups. They are handed to the sub-list activity and returned as
     * all_list_data, and clearSelections resets their fields in place.
     */
    private ArrayList propertyList = null;
    public SharedPreferences preferences = null;
    /**
     * Selected-value count last given through setSelectedCount or updateConfirmButton. Zero hides
     * the confirm button, lets back finish without asking, and makes a confirm click show a toast
     * instead.
     */
    public int selectedCount = 0;
    /**
     * Caller-supplied value that is forwarded to the sub-list activity and echoed back in the
     * result Intent under "flag".
     */
    private String flag = null;

    public void setPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.property_super_list_fragment_main, container, false);
        // Views and the adapter must exist before onViewCreated, since refreshAdapter and
        // updateConfirmButton use them.
        initViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // If setPropertyList was never called, refreshAdapter ignores the null and the list stays
        // empty.
        refreshAdapter(propertyList);
        titleView.setText("商品属性");
        updateConfirmButton(selectedCount);
    }

    void initViews(View view) {
        titleView = (TextView) view.findViewById(R.id.tv_head_title);
        backView = (ImageView) view.findViewById(R.id.tv_head_left);
        confirmButton = (Button) view.findViewById(R.id.fragment_property_super_list_main_btn);
        listView = (ListView) view.findViewById(R.id.fragment_property_super_list_main_list);
        // The adapter gets its own empty ArrayList, so refreshAdapter's clear and addItems work on
        // a mutable list distinct from propertyList. The provider ignores convertView and item and
        // builds a new SuperPropertyItemView on each call.
        adapter = new ItemViewAdapter(getActivity(), new ArrayList(),
                new ItemViewAdapter.ViewProvider() {

                    @Override
                    public View createView(View convertView, SerializableBean item) {
                        return new SuperPropertyItemView(getActivity());
                    }
                });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        backView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    public void setSelectedCount(int count) {
        this.selectedCount = count;
    }

    /**
     * Also stores num as selectedCount, so later back and confirm decisions follow it. For
     * example, num 3 gives the label with "(3)" appended, a 132-pixel bottom margin under the list
     * and a visible button. Num 0 gives the plain label, no margin and a hidden button.
     */
    public void updateConfirmButton(int num) {
        Logger.logWarnTagged("hf123","setMoreSelectBtnVisibilityAndNum num："+num);
        this.selectedCount = num;
        String text = "";
        if (0 == num) {
            text = "完成";
            setViewMargins(listView, 0, 0, 0, 0);
            confirmButton.setVisibility(View.GONE);
        } else {
            text = "完成(" + num + ")";
            setViewMargins(listView, 0, 0, 0, 132);
            confirmButton.setVisibility(View.VISIBLE);
        }
        confirmButton.setText(text);
    }

    /**
     * Does nothing when the view's layout params carry no margins. requestLayout is needed for the
     * new margins to be applied.
     */
    private void setViewMargins(View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    /**
     * With no selection it finishes with a null result list. Otherwise it asks first through the
     * discard dialog.
     */
    public void handleBack() {
        if (0 == selectedCount) {
            finishWithResult(null);
        } else {
            showDiscardDialog();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_head_left:
                handleBack();
                break;
            case R.id.fragment_property_super_list_main_btn:
                if (selectedCount > 0) {
                    // The full list doubles as the result list, so result_list_data and
                    // all_list_data carry the same beans.
                    finishWithResult(propertyList);
                } else {
                    AppToast.showShortToast("请选择属性值后再试");
                }
                break;
        }
    }

    /**
     * Only the left choice acts. It zeroes the count, clears every selection and the stored
     * preference keys, then finishes with a null result. Any other choice changes nothing here.
     */
    private void showDiscardDialog() {
        String title = "";
        String desc = "确定放弃选择属性?";
        AlertDialogs.showAlert(title, desc, getActivity(), new AlertDialogs.AlertClickListener() {
            @Override
            public void onAlertDlgClicked(boolean isLeft) {
                if (isLeft) {
                    updateConfirmButton(0);
                    clearSelections();
                    finishWithResult(null);
                }
            }
        });
    }

    /**
     * Parameters are final so the listener can use them later. The left choice wipes every
     * existing selection before opening the tapped group, which keeps selections to one group.
     */
    private void showOverwriteDialog(final PropertyBean entity, final int pos) {
        String title = "";
        String desc = "只能选择一组属性类型，是否清除之前的选择？";
        AlertDialogs.showAlert(title, desc, getActivity(), new AlertDialogs.AlertClickListener() {
            @Override
            public void onAlertDlgClicked(boolean isLeft) {
                if (isLeft) {
                    updateConfirmButton(0);
                    clearSelections();
                    openSubList(entity, pos);
                }
            }
        });
    }

    /**
     * Resets checkBoxSelect, chosen and showText on each group and on its direct children only. It
     * then removes every preference key recorded by PropertyBean and redraws the list from the
     * cleared beans.
     */
    private void clearSelections() {
        if (propertyList != null) {
            int size = propertyList.size();
            for (int i = 0; i < size; i++) {
                PropertyBean bean = (PropertyBean) propertyList.get(i);
                if (bean != null) {
                    bean.checkBoxSelect = 0;
                    bean.chosen = 0;
                    bean.showText = "";
                    ArrayList list = bean.subProperties;
                    if (list != null) {
                        int size1 = list.size();
                        for (int j = 0; j < size1; j++) {
                            PropertyBean bean1 = (PropertyBean) list.get(j);
                            if (bean1 != null) {
                                bean1.checkBoxSelect = 0;
                                bean1.chosen = 0;
                                bean1.showText = "";
                            }
                        }
                    }
                }
            }
        }
        PropertyBean.clearAllKeys(preferences);
    	refreshAdapter(propertyList);
    }


    public void setPropertyList(ArrayList propertyList) {
        this.propertyList = propertyList;
    }

    /**
     * A null list leaves the adapter as it is. Otherwise its contents are replaced by the list's
     * items in the same order.
     */
    public void refreshAdapter(List list) {
        if (list != null) {
            Logger.logWarnTagged("hf","list.size()="+list.size());
            adapter.clear();
        	adapter.addItems(list);
        	adapter.notifyDataSetChanged();
        }
    }

    /**
     * Id "$" marks a custom entry made by PropertyBean.createProperty. Such entries pass their own
     * type and moreSelectNum and open even without children. Other entries pass -1, -1, and when
     * they have no children they only show an error toast. The "from_super_activity" tag is the
     * one isFromSuperActivity recognises.
     */
    private void openSubList(PropertyBean bean, int pos) {
        ArrayList list = bean.subProperties;
        if (list != null) {
            Logger.logWarnTagged("hf1", "click into sub list,the data size is:" + list.size());
            if ("$".equals(bean.id)) {
                ActivityPropertyListMain.startForResult(activity, propertyList,
                        bean.type, bean.moreSelectNum,
                        pos, flag, "from_super_activity");
            } else {
                ActivityPropertyListMain.startForResult(activity, propertyList, -1, -1,
                        pos, flag, "from_super_activity");
            }
        } else {
            //如果是自定义选项，即使没有子项，也需要跳组选项页面
            if ("$".equals(bean.id)) {
                ActivityPropertyListMain.startForResult(activity, propertyList,
                        bean.type, bean.moreSelectNum,
                        pos, flag, "from_super_activity");
            } else {
                AppToast.showShortToast("数据异常,请稍后再试");
                Logger.logWarnTagged("hf1", "onclick the item subPropertyList is null and no custom item(id=$)");
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (propertyList == null || propertyList.size() == 0) {
            return;
        }
        // The position indexes propertyList directly, which is valid because refreshAdapter loads
        // the adapter in the list's order.
        PropertyBean bean = (PropertyBean) propertyList.get(position);
        if (bean != null) {
            if (bean.isGroupReject()) {
                if (selectedCount > 0) {
                    // Take a group-reject group with selectedCount 2. An empty showText is taken
                    // to mean the selection lies in another group, so the overwrite dialog
                    // appears. A non-empty showText opens the group directly.
                    if (TextUtils.isEmpty(bean.showText)) {
                        showOverwriteDialog(bean, position);
                    } else {
                        openSubList(bean, position);
                    }
                } else {
                    openSubList(bean, position);
                }
            } else {
                openSubList(bean, position);
            }
        } else {
            AppToast.showShortToast("数据异常,请稍后再试");
            Logger.logWarnTagged("hf1", "onclick the item is null");
        }
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    /**
     * Always uses result code 10113, with ret possibly null; the log then prints 0. getActivity
     * must be attached, and both lists must hold Parcelable elements such as PropertyBean.
     */
    private void finishWithResult(ArrayList ret) {
        Logger.logWarnTagged("hf", "result_list_data.size="+(ret == null ? 0 : ret.size()));
        Intent intent = new Intent();
        intent.putExtra("flag", flag);
        intent.putParcelableArrayListExtra("result_list_data", ret);
        intent.putParcelableArrayListExtra("all_list_data", propertyList);
        getActivity().setResult(10113, intent);
        getActivity().finish();
    }

    /**
     * True only for the exact tag openSubList passes. Null or empty input gives false.
     */
    public static boolean isFromSuperActivity(String source) {
        if (TextUtils.isEmpty(source) == false) {
            if ("from_super_activity".equals(source)) {
                return true;
            }
        }
        return false;
    }
}
