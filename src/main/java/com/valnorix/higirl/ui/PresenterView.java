/*
 * Contract for a view builder: createView must run before getRootView returns the built root.
 */
package com.valnorix.higirl.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 用作MVP类似结构创建
 */
public interface PresenterView {
    void createView(LayoutInflater inflater, ViewGroup viewGroup);
    View getRootView();

}
