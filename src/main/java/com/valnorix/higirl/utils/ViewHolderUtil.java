/*
 * Finds a child view by id only once per convertView, caching it in a SparseArray stored as the
 * view's tag, so later lookups skip findViewById.
 */
package com.valnorix.higirl.utils;

import android.util.SparseArray;
import android.view.View;

public class ViewHolderUtil {
	@SuppressWarnings("unchecked")
	public static <T extends View> T findViewCached(View convertView, int viewId) {
		// The tag must hold only this cache; any other tag object throws ClassCastException here.
		SparseArray<View> childViews = (SparseArray<View>) convertView.getTag();
		if (childViews == null) {
			childViews = new SparseArray<View>();
			convertView.setTag(childViews);
		}
		View child = childViews.get(viewId);
		if (child == null) {
			child = convertView.findViewById(viewId);
			childViews.put(viewId, child);
		}
		return (T) child;
	}
}
