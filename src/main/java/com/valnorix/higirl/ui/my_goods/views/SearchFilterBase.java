/*
 * Filter-panel state used by subclasses such as BrandListView: remembered scroll row, selected
 * keyword (null until set) and the listener told about picks.
 */
package com.valnorix.higirl.ui.my_goods.views;

public abstract class SearchFilterBase {

    protected int scrollPosition = 0;
    protected String keyword;
    protected SearchResultSelecteView.SelectListener selectListener;

    public void setSelectListener(SearchResultSelecteView.SelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
