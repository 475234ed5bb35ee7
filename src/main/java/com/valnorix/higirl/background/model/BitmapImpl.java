/*
 * Wraps an image file path and decodes it into a bitmap on first request, then caches it. It also
 * loads a URL into a Target through ImageWrapper.
 */
package com.valnorix.higirl.background.model;

import android.graphics.Bitmap;

import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.utils.ImageUtils;
import com.squareup.picasso.ImageWrapper;
import com.squareup.picasso.Target;

import java.io.File;

public class BitmapImpl  {
	private String path;
	private Bitmap _bitmap;
	
	public BitmapImpl(String path) {
		this.path = path;
	}
	
	public Bitmap getBitmap() {
		// If the file is missing the result stays null, and each later call checks the file again.
		if (_bitmap == null) {
			File file = new File(path);
			if (file.exists()) {
				_bitmap = ImageUtils.decodeFromAppDir(path);
			}
		}
		return _bitmap;
	}

	public void downBimMap(String url , Target target){
		ImageWrapper.with(HiGirl.getInstance())
		.load(url)  
        .into(target);
	}

}
