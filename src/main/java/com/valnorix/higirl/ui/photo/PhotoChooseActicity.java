/*
 * Abstract base activity through which subclasses obtain images: via PhotoChooseImplActivity (a
 * picker dialog or a preview), via the camera, or via the gallery picker. onActivityResult
 * switches on the request code and delivers each result to one of the three onChoosePhoto
 * overloads: a single path, a path array, or a bitmap. When isNotCropAndFilter is true, a single
 * image from the camera or gallery is first sent through the system crop action and comes back as
 * a bitmap. Subclasses implement the overloads and start a flow through showPicPhotoDialog,
 * preView, goCameraPick or goPhotoPick.
 */
package com.valnorix.higirl.ui.photo;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.valnorix.higirl.R;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.utils.IntentFactory;

import java.io.File;
import java.util.ArrayList;

/**
 * 选择照片的封装activity
 */
public abstract class PhotoChooseActicity extends BaseActivity {
	protected final int REQUEST_PIC = 100;
	/**
	 * The request codes chain upward from here: TAKE_PICTURE 101, TAKE_GALLARY 102, PREVIEW 103,
	 * FILTER 104, CROP 105.
	 */
	public static final int REQUEST_TAKE_PICTURE = 101;
	public static final int REQUEST_TAKE_GALLARY = REQUEST_TAKE_PICTURE + 1;
	public static final int REQUEST_PREVIEW = REQUEST_TAKE_GALLARY + 1;
	public static final int REQUEST_FILTER = REQUEST_PREVIEW + 1;
	public static final int REQUEST_CROP = REQUEST_FILTER + 1;

	/**
	 * When true, a single image from the camera or gallery goes to crop (REQUEST_CROP) before it
	 * is delivered.
	 */
	protected boolean isNotCropAndFilter = false;

	public PhotoChooseActicity(){
	}

	public abstract void onChoosePhoto(String photo_path);

	public abstract void onChoosePhoto(String[] photo_path);
	
	
	public abstract void onChoosePhoto(Bitmap mBitmap);

	/**
	 * 通过activity选择照片
	 */
	public void showPicPhotoDialog() {
		showPicPhotoDialog(getString(R.string.text_chooce_photo), null, 1, false);
	}
	
	/**
	 * 通过activity选择照片
	 */
	public void showPicPhotoDialog(int maxLength,boolean needCrop) {
		// maxLength is used as a string resource id for the title, and the count is fixed at 1.
		showPicPhotoDialog(getString(maxLength), null, 1, needCrop);
	}
	
	/**
	 * 通过activity选择照片
	 */
	public void showPicPhotoDialog(ArrayList<String> stringArrayListExtra, int max) {
		showPicPhotoDialog(getString(R.string.text_chooce_photo), stringArrayListExtra, max, false);
	}

	/**
	 * 通过activity选择照片
	 */
	public void showPicPhotoDialog(String title, ArrayList<String> stringArrayListExtra, int max, boolean needCrop) {
		// These extra keys are the ones PhotoChooseImplActivity.onCreate reads in its default,
		// non-preview mode.
		Intent intent = new Intent(this, PhotoChooseImplActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("select", stringArrayListExtra);
		intent.putExtra("max", max);
		intent.putExtra("needcrop", needCrop);
		startActivityForResult(intent, REQUEST_PIC);
        overridePendingTransition(-1, -1);
	}
	
	/**
	 * 预览
	 */
	public void preView(int position, ArrayList<PreviewAdapter.PreviewItem> items, String r) {
		Intent intent = new Intent(this, PhotoChooseImplActivity.class);
		// Mode 1 makes PhotoChooseImplActivity skip the dialog and open PreviewActivity directly.
		intent.putExtra("mode", 1);
		intent.putExtra("items", items);
		intent.putExtra("position", position);
		intent.putExtra("r", r);
		startActivityForResult(intent, REQUEST_PIC);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results, and results without data, are dropped for every request code.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}

		switch (requestCode) {
		case REQUEST_PIC:
			// 从Activity获取返回数据
			String photo_path = data.getStringExtra("path");
			if (!TextUtils.isEmpty(photo_path)) {
				onChoosePhoto(photo_path);
			} else {
				photo_path = data.getStringExtra("photo_path");
				if (!TextUtils.isEmpty(photo_path)) {
					onChoosePhoto(photo_path);
					return;
				}
			}
			String photo_paths[] = data.getStringArrayExtra("paths");

			if (photo_paths != null) {
				onChoosePhoto(photo_paths);
			}

			Bitmap bitmap = (Bitmap) data.getParcelableExtra("bitmap");
			if (bitmap != null) {
				onChoosePhoto(bitmap);
				return;
			}
			break;

		case REQUEST_TAKE_GALLARY:
			// 获取照片选择器
			boolean isMore = data.getBooleanExtra("multipleChoice", true);
			photo_paths = data.getStringArrayExtra("select_paths");
			if (photo_paths != null) {
				if (isMore || 0 == photo_paths.length) {
					onChoosePhoto(photo_paths);
				} else {
					String photo_path2 = photo_paths[0];
					if (isNotCropAndFilter) {
						startActivityForResult(getPhotoCropIntent(photo_path2), REQUEST_CROP);
					} else {
						onChoosePhoto(photo_path2);
					}
				}
			} else {
				// With no select_paths extra, the result's data URI is resolved to a file path
				// instead; an empty path delivers nothing.
				Uri photo_uri = data.getData();
				if (null != photo_uri) {
					photo_path = getImagePath(photo_uri);
					if (!TextUtils.isEmpty(photo_path)) {
						if (isNotCropAndFilter) {
							startActivityForResult(getPhotoCropIntent(photo_path), REQUEST_CROP);
						} else {
							onChoosePhoto(photo_path);
						}
					}
				}
			}
			break;

		case REQUEST_TAKE_PICTURE:
			// 拍照
			String path = data.getStringExtra("photo_path");
			if (isNotCropAndFilter) {
				startActivityForResult(getPhotoCropIntent(path), REQUEST_CROP);
			} else {
				onChoosePhoto(path);
			}
			break;

		case REQUEST_CROP:
			if (RESULT_OK == resultCode && REQUEST_CROP == requestCode) {
				if (data == null) {
					setResult(RESULT_CANCELED);
					finish();
				} else {
					// The crop intent asks for return-data, so the cropped bitmap arrives in the
					// "data" extra.
					bitmap = (Bitmap) data.getParcelableExtra("data");
					if (bitmap != null) {
						onChoosePhoto(bitmap);
						return;
					}
				}

			}
			break;
		}
	}

	/**
	 * 打开照相机
	 */
	public void goCameraPick() {
		try {
			// The result comes back under REQUEST_TAKE_PICTURE; any failure to start the camera is
			// only printed.
			Intent intent = getPhotoPickCameraIntent();
			startActivityForResult(intent, REQUEST_TAKE_PICTURE);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 打开照片选择器
	 */
	public void goPhotoPick(ArrayList<String> list, int maxCount, boolean type, boolean isGif) {
		try {
			// The picker result comes back under REQUEST_TAKE_GALLARY and is handled by that
			// branch of onActivityResult.
			Intent intent = IntentFactory.createPhotoPickerIntentWithLabel(list, maxCount, "", false, this);
			startActivityForResult(intent, REQUEST_TAKE_GALLARY);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 获取裁剪照片的Intent
	 * 
	 * @param photo_path
	 *            照片路径
	 * @return
	 */
	public Intent getPhotoCropIntent(String photo_path) {
		// System crop action set to a 1:1 aspect ratio, a 150x150 output, and the bitmap returned
		// inline rather than written to a file.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(new File(photo_path)), "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		return intent;

	}

	/**
	 * For a content URI, this reads the first column of the first row and takes the text after the
	 * last colon as the image id ("image:42" gives "42"; text without a colon is kept whole, since
	 * -1 + 1 is 0), then looks up DATA for that id; a file URI yields its path, and any other
	 * scheme yields null.
	 */
	public String getImagePath(Uri uri) {
		String path = null;
		if (null != uri) {
			String scheme = uri.getScheme();

			if ("content".equals(scheme)) {
				Cursor cursor = getContentResolver().query(uri, null, null, null, null);
				cursor.moveToFirst();
				String realPath = cursor.getString(0);

				String id = realPath.substring(realPath.lastIndexOf(":") + 1);

				cursor.close();
				cursor = getContentResolver()
						.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media._ID + " = ? ",
								new String[] { id }, null);
				int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (cursor.moveToFirst() && dataIndex >= 0) {
					path = cursor.getString(dataIndex);
				}

				cursor.close();
			} else if ("file".equals(scheme)) {
				path = uri.getPath();
			}
		}

		return path;
	}

	/**
	 * 得到一个拍照选择的intent
	 * @return
	 */
	public Intent getPhotoPickCameraIntent() {
		return IntentFactory.createCaptureIntent(this, 750, 750);
	}
}
