/*
 * Shows an identity image full-screen from the "imagePath" extra and lets the user save it as a
 * JPEG. The file name comes from the "name" extra, or from the current time in milliseconds when
 * that extra is empty. Tapping the root view closes the screen, and the download button saves
 * whatever the image view is currently drawing.
 */
package com.valnorix.higirl.ui.income;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.valnorix.util.BitmapUtil;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.storage.AreaFileLocator;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.widget.views.FixWidthRadioImageView;
import com.squareup.picasso.ImageWrapper;

import java.io.File;

/**
 * 身份证预览
 * 
 */
public class ActivityIdentityPreview extends BaseActivity implements View.OnClickListener {

	private FixWidthRadioImageView imageView;
	private View downloadButton;
	private String imagePath;
	private String imageName;
	private View rootView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_identity_preview);
		imagePath = getIntent().getStringExtra("imagePath");
		imageName = getIntent().getStringExtra("name");
		// If the name is empty, the millisecond timestamp is used as the file name, so each save
		// writes a new file.
		imageName = TextUtils.isEmpty(imageName) ? (System.currentTimeMillis()
				+ "") : imageName;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void getViews() {
		imageView = (FixWidthRadioImageView) findViewById(R.id.image);
		downloadButton = findViewById(R.id.download);
		rootView = findViewById(R.id.rootView);
	}

	@Override
	protected void initViews() {
		ImageWrapper.with(this).load(imagePath)
				.into(imageView);
	}

	@Override
	protected void setListeners() {
		downloadButton.setOnClickListener(this);
		rootView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rootView:
			finish();
			break;
		case R.id.download:
			// The drawing cache is turned on to capture the rendered image. It is turned off again
			// on every path below, whether the bitmap is null, the save fails or the save
			// succeeds.
			imageView.setDrawingCacheEnabled(true);
			Bitmap bitmap = imageView.getDrawingCache();
			if (bitmap == null) {
				imageView.setDrawingCacheEnabled(false);
				break;
			}
			// 保存一次，失败时提示
			boolean saved = BitmapUtil.saveBitmap(
					bitmap,
					new File(AreaFileLocator.getFilePath(imageName)),
					Bitmap.CompressFormat.JPEG, 100);
			imageView.setDrawingCacheEnabled(false);
			if (!saved) {
				AppToast.showLongToast("图片保存失败");
				break;
			}
			// The success toast includes the full saved path so the user can find the file.
			AppToast.showLongToast("图片保存成功 "+ AreaFileLocator.getFilePath(imageName));
			break;
		}
	}
}
