/*
 * Declares a fragment that adds no view of its own and returns whatever BaseFragment.onCreateView
 * builds.
 */
package com.valnorix.higirl.ui.shop_setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valnorix.higirl.ui.main.BaseFragment;

public class ShopContentFragmentEdit extends BaseFragment{
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	return super.onCreateView(inflater, container, savedInstanceState);
    }
}
