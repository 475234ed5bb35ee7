/*
 * Builds intents for photo capture and photo picking. Both picker methods choose by maxCount: -1
 * gives the system GET_CONTENT image chooser and ignores the other arguments. Any other value
 * opens PhotoAlbumActivity with the current selection and the limit as extras.
 */
package com.valnorix.higirl.utils;

import android.app.Activity;
import android.content.Intent;

import com.valnorix.higirl.ui.photo.PhotoAlbumActivity;
import com.valnorix.higirl.utils.photo.ActivityCapture;

import java.util.ArrayList;

public class IntentFactory {
	public static Intent createCaptureIntent(Activity activity, int cropWidth, int cropHeight) {
        Intent intent = new Intent(activity, ActivityCapture.class);
        intent.putExtra("crop_width", cropWidth);
        intent.putExtra("crop_height", cropHeight);
        return intent;
    }

	public static Intent createPhotoPickerIntentWithLabel(ArrayList<String> selectPaths, int maxCount, String lable, boolean addDynamic, Activity activity) {
		Intent intent = null;
		if (maxCount == -1) {
			intent = new Intent("android.intent.action.GET_CONTENT", null);
			intent.setType("image/*");
			// "return-data" set to false asks the picker to return a URI instead of bitmap data.
			intent.putExtra("return-data", false);
		} else {
			intent = new Intent(activity, PhotoAlbumActivity.class);
            intent.putExtra("select_paths", selectPaths);
			// Only this variant passes the label, under the key "right_bottom_name".
			intent.putExtra("right_bottom_name", lable);
			intent.putExtra("maxCount", maxCount);
		}
		return intent;
	}

	public static Intent createPhotoPickerIntent(ArrayList<String> selectPaths, int maxCount, Activity activity) {
		Intent intent = null;
		if (maxCount == -1) {
			intent = new Intent("android.intent.action.GET_CONTENT", null);
			intent.setType("image/*");
			intent.putExtra("return-data", false);
		} else {
			intent = new Intent(activity, PhotoAlbumActivity.class);
            intent.putExtra("select_paths", selectPaths);
			intent.putExtra("maxCount", maxCount);
		}
		return intent;
	}
}
