/*
 * Two callbacks implemented by a caller: one receives a list of ImageInfoModel objects, the other
 * takes no arguments.
 */
package com.valnorix.higirl.utils;

import com.valnorix.higirl.background.model.ImageInfoModel;

import java.util.ArrayList;

public interface ImageListCallback {
		public void onSuccess(ArrayList<ImageInfoModel> images);
		public void onFinish();
}
