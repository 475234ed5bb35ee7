/*
 * Callback pair for a positive or negative choice, plus a nested action callback.
 */
package com.valnorix.higirl.widget.views;

/**
 * 选择回调，确定或取消
 */
public interface TwoChoiceListener {
	/**
	 * 确定
	 */
	void onPositive();
	
	/**
	 * 取消
	 */
	void onNegative();
	
	/**
	 * 监听动作
	 */
	interface ActionListener {
		void onAction();
	}
}
