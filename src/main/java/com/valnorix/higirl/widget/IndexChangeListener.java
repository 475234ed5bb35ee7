/*
 * A single-method callback whose implementers receive one int, the current index.
 */
package com.valnorix.higirl.widget;

/**
 * 滑动中，当前显示的页面索引发生了变化
 */
public interface IndexChangeListener
{
     void onIndexChanged(int currIndex);
}
