/*
 * Supplies a fragment whose view is just the inflated default shop content layout, with no further
 * setup.
 */
package com.valnorix.higirl.ui.shop_setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valnorix.higirl.R;
import com.valnorix.higirl.ui.main.BaseFragment;

/**
 * 详情界面的展示fragment
 */
public class ShopContentFragmentDefault extends BaseFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.activity_shop_info_content_default, container, false);
	}
}
