/*
 * An abstract vertical layout with three stacked parts: a top area whose DynamicViewGroup holds
 * editable items, a grid of adapter-supplied items in fixed-width columns, and an optional more
 * view that toggles the grid between its collapsed rows and all rows. setAdapter must run first,
 * because it validates the adapter's dimensions, computes item width and row count, and builds
 * every part. Grid selection lives in positionCheckedMap keyed by position, and viewPositionMap
 * maps a clicked view back to its position. Top items are tracked as the keys of itemTextMap.
 * Subclasses supply the top, item and more views.
 */
package com.valnorix.higirl.ui.my_goods.choose_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valnorix.higirl.utils.DensityUtils;
import com.valnorix.higirl.widget.views.DynamicViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 上部是动态输入的控件；中间是按分类展示的控件
 */
public abstract class MultipleChosePicker extends LinearLayout {

    private View topView, moreView;
    private LinearLayout topContainer, gridContainer;

    /**
     * Computed in setAdapter. It sizes both the grid cells and the top items created by
     * addBlankItem.
     */
    protected int itemWidth = 0; // 单个item视图的宽度
    private int rowCount = 0; // 总行数
    private int itemHeight = 0; // 单项item的高度
    /**
     * fullHeight and collapsedHeight are pixel heights derived in layoutRows from the first item's
     * measured height.
     */
    private int fullHeight = 0; // 展开时的全数据总高度
    private int collapsedHeight = 0; // 仅展示首部几行时的总高度
    private int visibleRows = 0; // 折叠时首部需要展示的行数

    private boolean expanded = false; // 是否展开

    protected DynamicViewGroup contentGroup; // 上部动态内容视图

    /**
     * Insertion-ordered. Its key set is the list of top items, and addBlankItem stores "" as the
     * value. The shown code reads only the keys.
     */
    protected Map<View, String> itemTextMap = Collections.synchronizedMap(new LinkedHashMap<View, String>());
    protected ConcurrentHashMap<View, Integer> viewPositionMap = new ConcurrentHashMap<>(); // 布局后的item视图对应的index
    /**
     * This map survives layoutRows, so rebuilding the rows restores each position's checked state
     * through chooseListener. Only clearAll empties it.
     */
    protected ConcurrentHashMap<Integer, Boolean> positionCheckedMap = new ConcurrentHashMap<>(); // 布局后的item视图的状态
    /**
     * These two lists are refilled in place by the getters and returned as the same object. A
     * later call therefore overwrites a list a caller still holds.
     */
    protected List<View> selectedTopViews = Collections.synchronizedList(new ArrayList<View>());
    protected List<Integer> selectedBottomIndexes = Collections.synchronizedList(new ArrayList<Integer>());

    private PickerAdapter adapter;
    private MoreToggleListener moreListener;
    private ChooseListener chooseListener;
    protected ScrollCallback pickerNotify;

    public abstract View createTopView();

    public abstract View createItemView(int width);

    public abstract View createMoreView();

    public MultipleChosePicker(Context context) {
        super(context);
        initViews();
    }

    public MultipleChosePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MultipleChosePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public void removeItem(View view) {
        if (contentGroup != null && view != null) {
            contentGroup.removeView(view);
            if (itemTextMap.containsKey(view)) {
                itemTextMap.remove(view);
            }
        }
    }

    /**
     * topView and moreView are only dereferenced here. setAdapter follows this call with
     * removeAllViews, which detaches them from the layout.
     */
    public void clearAll() {
        // 上部
        topView = null;

        // 中部
        gridContainer.removeAllViews();

        // 底部
        moreView = null;

        // 集合对象
        contentGroup.removeAllViews();
        itemWidth = 0;
        rowCount = 0;
        itemHeight = 0;
        fullHeight = 0;
        collapsedHeight = 0;
        visibleRows = 0;
        expanded = false;
        itemTextMap.clear();
        viewPositionMap.clear();
        positionCheckedMap.clear();
        selectedTopViews.clear();
        selectedBottomIndexes.clear();
    }

    /**
     * 设置删除空item后的通知回调
     */
    public void setPickerNotify(ScrollCallback pickerNotify) {
        this.pickerNotify = pickerNotify;
    }

    /**
     * Blank items are collected first and removed afterwards, so itemTextMap is not modified while
     * its key set is being iterated. Every key is cast to PickerDeletableEditText, so
     * createItemView must return that type. pickerNotify fires only when at least one item was
     * removed.
     */
    public void deleteSelected() {
        Set<View> views = itemTextMap.keySet();
        List<PickerDeletableEditText> removeViews = new ArrayList<PickerDeletableEditText>();
        for (View v : views) {
            PickerDeletableEditText dv = (PickerDeletableEditText) v;
            if (dv.isBlankInput()) {
                removeViews.add(dv);
            }
            dv.clearEditFocus();
        }
        if (removeViews.size() > 0) {
            for (PickerDeletableEditText v : removeViews) {
                removeItem(v);
            }
            if (pickerNotify != null) {
                pickerNotify.notifyChanged();
            }
        }
    }

    /**
     * Both lists are refreshed before their sizes are read, so the result reflects the current
     * input and checked state.
     */
    public boolean hasSelection() {
        getTopSelectChild();
        getBottomSelectChildIndex();
        return selectedTopViews.size() > 0 || selectedBottomIndexes.size() > 0;
    }

    public List<View> getTopSelectChild() {
        selectedTopViews.clear();
        Set<View> views = itemTextMap.keySet();
        for (View v : views) {
            if ((v instanceof PickerDeletableEditText) && ((PickerDeletableEditText) v).hasInput) {
                selectedTopViews.add(v);
            }
        }
        return selectedTopViews;
    }

    public List<Integer> getBottomSelectChildIndex() {
        selectedBottomIndexes.clear();
        Set<Map.Entry<Integer, Boolean>> sets = positionCheckedMap.entrySet();
        for (Map.Entry<Integer, Boolean> entry : sets) {
            if (entry.getValue()) {
                selectedBottomIndexes.add(entry.getKey());
            }
        }
        // Sorted because ConcurrentHashMap iteration does not follow position order.
        Collections.sort(selectedBottomIndexes);
        return selectedBottomIndexes;
    }

    /**
     * This depends on itemWidth already being computed. setAdapter sets it before calling this
     * method; otherwise width 0 is passed.
     */
    public void addBlankItem() {
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        View view = createItemView(itemWidth);
        contentGroup.addView(view, lp);
        itemTextMap.put(view, "");
    }

    /**
     * Only records the view in the map. The caller must have added it to contentGroup for it to
     * show or be removed later.
     */
    public void addItem(View childView, String text) {
        itemTextMap.put(childView, text);
    }

    public void setChooseListener(ChooseListener chooseListener) {
        this.chooseListener = chooseListener;
    }

    public void setMoreListener(MoreToggleListener moreListener) {
        this.moreListener = moreListener;
    }

    private void initViews() {
        setOrientation(LinearLayout.VERTICAL);
        topContainer = new LinearLayout(getContext());
        topContainer.setOrientation(LinearLayout.VERTICAL);

        gridContainer = new LinearLayout(getContext());
        gridContainer.setOrientation(LinearLayout.VERTICAL);

        contentGroup = new DynamicViewGroup(getContext(), null);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        topContainer.addView(contentGroup, lp);
    }

    public void setAdapter(PickerAdapter adapter) {
        this.adapter = adapter;
        if (adapter == null) {
            throw new NullPointerException("adapter is null");
        }
        // Starts from an empty state so that calling setAdapter again rebuilds everything,
        // including the checked states.
        clearAll();
        fullHeight = 0;
        collapsedHeight = 0;

        removeAllViews();

        // 上部
        topView = createTopView();
        addView(topView);

        //adapter validate
        if (adapter.getColumnCount() <= 0) {
            throw new IllegalArgumentException("colCount must > 0");
        }
        if (adapter.getTotalWidth() <= 0) {
            throw new IllegalArgumentException("totalWidth must > 0");
        }
        // The space left for items after outer padding and column gaps must be positive, or
        // itemWidth would be zero or negative.
        if (adapter.getTotalWidth() - 2 * adapter.getHorizontalPadding() - (adapter.getColumnCount() - 1) * adapter.getHorizontalSpacing() <= 0) {
            throw new IllegalArgumentException("totalWidth must > margins");
        }
        if (adapter.getVerticalSpacing() < 0) {
            throw new IllegalArgumentException("verMargin must >= 0");
        }
        if (adapter.getCollapsedRowCount() <= 0) {
            throw new IllegalArgumentException("originShowRowsNum must > 0");
        }

        // Example: a total of 720, padding 20, 3 columns and spacing 10 give (720-40-20)/3 = 220.
        itemWidth = (adapter.getTotalWidth() - 2 * adapter.getHorizontalPadding() - (adapter.getColumnCount() - 1) * adapter.getHorizontalSpacing()) / adapter.getColumnCount();
        // Ceiling division: 7 items in 3 columns give 2 + 1 = 3 rows.
        rowCount = adapter.getCount() / adapter.getColumnCount() + (adapter.getCount() % adapter.getColumnCount() == 0 ? 0 : 1);

        // 中部
        LayoutParams listLp = new LayoutParams(adapter.getTotalWidth(), LayoutParams.WRAP_CONTENT);
        LayoutParams gridLp = new LayoutParams(adapter.getTotalWidth(), LayoutParams.WRAP_CONTENT);
        gridLp.bottomMargin = adapter.getVerticalSpacing();
        // The right padding is the padding minus the spacing, clamped at 0. For example, padding
        // 20 and spacing 10 give 10.
        int diff = adapter.getHorizontalPadding() - adapter.getHorizontalSpacing();
        if (diff < 0) {
            diff = 0;
        }
        topContainer.setPadding(adapter.getHorizontalPadding(), 0, diff, 0);

        // The order matters. layoutRows reads gridContainer's LayoutParams, which exist only after
        // the grid has been added to this layout.
        addView(topContainer, gridLp); // 布局top视图
        addBlankItem(); // 向动态集合中添加一个空的item
        addView(gridContainer, listLp); // 布局网格视图
        layoutRows(rowCount);

        // 如果更多按钮存在
        if (rowCount > adapter.getCollapsedRowCount()) {
            moreView = createMoreView();
            if (moreView == null) {
                throw new NullPointerException("moreView is null!");
            }
            moreView.setOnClickListener(new MoreClickListener());
            addView(moreView);
        } else if (rowCount != 0) { // 如果不能折叠并且行数不为0，在其布局底部留出20dp空白
            LayoutParams gLp = (LayoutParams) gridContainer.getLayoutParams();
            gLp.bottomMargin = DensityUtils.dip2px(getContext(), 20);
            gridContainer.setLayoutParams(gLp);
        }
    }

    /**
     * The row heights below use the field this.rowCount, which equals the argument in setAdapter's
     * call.
     */
    private void layoutRows(int rowCount) {
        gridContainer.removeAllViews();
        viewPositionMap.clear();

        // 1~n行
        for (int i = 0; i < rowCount; i++) {
            LinearLayout rowView = new LinearLayout(getContext());
            rowView.setOrientation(LinearLayout.HORIZONTAL);
            rowView.setPadding(adapter.getHorizontalPadding(), 0, adapter.getHorizontalPadding(), 0);

            // 行内1~m列
            for (int j = 0; j < adapter.getColumnCount(); j++) {
                int position = adapter.getColumnCount() * i + j;
                if (position >= adapter.getCount()) {
                    break;
                }
                View itemView = adapter.getView(adapter.getItem(position));

                // The height is measured once, from the first item with unspecified specs, and
                // every row is counted at that height.
                if (itemHeight == 0) {
                    itemView.measure(0, 0);
                    itemHeight = itemView.getMeasuredHeight();

                }
                itemView.setOnClickListener(new ItemClickListener());
                if (itemView == null) {
                    throw new NullPointerException("getView() must not be null");
                }
                viewPositionMap.put(itemView, position);
                // A known position replays its stored state, and a new position starts unchecked.
                // Either way chooseListener is called so the view can show the state.
                if (positionCheckedMap.containsKey(position)) {
                    boolean checked = positionCheckedMap.get(position);
                    if (chooseListener != null) {
                        chooseListener.onChoose(itemView, checked);
                    }
                } else {
                    positionCheckedMap.put(position, false);
                    if (chooseListener != null) {
                        chooseListener.onChoose(itemView, false);
                    }
                }

                LinearLayout.LayoutParams lp = new LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT);
                if (j != adapter.getColumnCount() - 1) {
                    lp.rightMargin = adapter.getHorizontalSpacing();
                }
                rowView.addView(itemView, lp);
            }
            LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            if (i != rowCount - 1) { // 如果不是最后一行
                lp.bottomMargin = adapter.getVerticalSpacing();
            }
            gridContainer.addView(rowView, lp);
        }
        // Example: 3 rows, itemHeight 60 and spacing 10 give 3*60 + 2*10 = 200. Collapsed to 2
        // rows, the height is 2*60 + 10 = 130.
        fullHeight = this.rowCount * itemHeight + (this.rowCount - 1) * adapter.getVerticalSpacing();
        visibleRows = adapter.getCollapsedRowCount();
        if (adapter.getCollapsedRowCount() > this.rowCount) {
            visibleRows = this.rowCount;
        }
        collapsedHeight = visibleRows * itemHeight + (visibleRows - 1) * adapter.getVerticalSpacing();

        // The last visible row's bottom margin is zeroed so that the collapsed height fits
        // exactly.
        if (visibleRows > 0 && visibleRows - 1 < gridContainer.getChildCount()) {
            LinearLayout rowView = (LinearLayout) gridContainer.getChildAt(visibleRows - 1);
            ViewGroup.MarginLayoutParams linLp = (ViewGroup.MarginLayoutParams) rowView.getLayoutParams();
            linLp.bottomMargin = 0;
            rowView.setLayoutParams(linLp);
        }

        LayoutParams gridLp = (LayoutParams) gridContainer.getLayoutParams();
        // The grid always starts collapsed.
        gridLp.height = collapsedHeight;
        gridContainer.setLayoutParams(gridLp);
    }

    /**
     * The argument is the current state, not the target: true collapses and false expands. When
     * expanding, the margin under the last visible row is restored so the row below it keeps the
     * spacing.
     */
    private void setExpanded(boolean expanded) {
        LayoutParams gridLp = (LayoutParams) gridContainer.getLayoutParams();
        LinearLayout rowView = (LinearLayout) gridContainer.getChildAt(visibleRows - 1);
        LayoutParams lp = (LayoutParams) rowView.getLayoutParams();
        if (expanded) {
            this.expanded = false;
            gridLp.height = collapsedHeight;
            lp.bottomMargin = 0;
            rowView.setLayoutParams(lp);
        } else {
            this.expanded = true;
            gridLp.height = fullHeight;
            lp.bottomMargin = adapter.getVerticalSpacing();
            rowView.setLayoutParams(lp);
        }
        gridContainer.setLayoutParams(gridLp);
    }

    private class ItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int index = viewPositionMap.get(v);// 获取当前视图对应的数据索引
            boolean checked;
            // Flips the stored state of the clicked position.
            if (!positionCheckedMap.get(index)) { // 如果之前未选中
                checked = true;
            } else {
                checked = false;
            }
            positionCheckedMap.put(index, checked);
            if (chooseListener != null) {
                chooseListener.onChoose(v, checked);
            }
        }
    }

    private class MoreClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Passes the current state. setExpanded flips the field, so the listener receives the
            // new state.
            setExpanded(expanded);
            if (moreListener != null) {
                moreListener.setExpanded(expanded);
            }
        }
    }

    /**
     * item选中状态变化时的回调
     */
    public interface ChooseListener {
        public void onChoose(View v, boolean isChecked);
    }

    /**
     * 更多按钮展开/收起时的回调
     */
    public interface MoreToggleListener {
        public void setExpanded(boolean expand);
    }
}
