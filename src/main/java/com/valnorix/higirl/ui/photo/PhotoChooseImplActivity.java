/*
 * Intermediate activity started by PhotoChooseActicity. In its default mode it shows a dialog
 * offering the camera or the gallery picker; in mode 1 it forwards to PreviewActivity. Each child
 * result (10001 camera, 10002 picker, 10003 preview, 10004, 10005 crop) is turned into one reply
 * through finishWithPath, finishWithPaths or finishWithBitmap, whose extra keys match what
 * PhotoChooseActicity reads under REQUEST_PIC. A cancelled child ends this activity with
 * RESULT_CANCELED. picPath survives recreation through the saved-state bundle.
 */
package com.valnorix.higirl.ui.photo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.utils.ImageUtils;
import com.valnorix.higirl.utils.IntentFactory;

import java.io.File;
import java.util.ArrayList;

public class PhotoChooseImplActivity extends BaseActivity{
	private Dialog dialog;
	/**
	 * When true, a single camera or picker result goes through crop (10005) before returning.
	 */
	private boolean needCrop = false;
	/**
	 * Most recent camera file path; it is also the fallback reply for request 10004.
	 */
	private String picPath;
	private String r;

	@Override
	protected void getViews() {
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void setListeners() {

	}

	void finishWithPath(String path) {
		Intent data = new Intent();
		data.putExtra("path", path);
		// Sets both keys so that either lookup in PhotoChooseActicity finds the path.
		data.putExtra("photo_path", path);
		setResult(RESULT_OK, data);
		finish();
	}

	void finishWithPaths(String[] paths) {
		Intent data = new Intent();
		data.putExtra("paths", paths);
		setResult(RESULT_OK, data);
		finish();
	}

	void finishWithBitmap(Bitmap bitmap) {
		Intent data = new Intent();
		data.putExtra("bitmap", bitmap);
		setResult(RESULT_OK, data);
		finish();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs only on first creation, so a recreated activity neither shows the dialog again nor
		// restarts the preview.
		if (null != getIntent() && null == savedInstanceState) {
			int mode = getIntent().getIntExtra("mode", -1);
			r = getIntent().getStringExtra("r");
			// Any mode other than 1, including the default -1, shows the picker dialog.
			if (mode != 1) {
				String title = getIntent().getStringExtra("title");
				ArrayList<String> list = getIntent().getStringArrayListExtra("select");
				int max = getIntent().getIntExtra("max", -1);
				boolean needcrop = getIntent().getBooleanExtra("needcrop", false);
				showPickerDialog(list, max, title, needcrop);
			} else {
				ArrayList<String> items = getIntent().getStringArrayListExtra("items");
				int position = getIntent().getIntExtra("position", -1);
				
				Intent intent = new Intent(this, PreviewActivity.class);
				intent.putExtra("mode", 1);
				intent.putExtra("items", items);
				intent.putExtra("position", position);
				intent.putExtra("r", r);
				startActivityForResult(intent, 10003);
			}
		}
	}
	
	private void showPickerDialog(final ArrayList<String> stringArrayListExtra, final int maxCount, String title, boolean isGif) {
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		// Back or an outside touch cancels the dialog, and the cancel listener then finishes the
		// activity.
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.setCancelable(true);
		alertDialog.show();
		Window window = alertDialog.getWindow();
		// 设置对话框的内容为一个View
		LayoutInflater inflate2 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflate2.inflate(R.layout.alert_camera, null);
		window.setContentView(view);
		TextView textView = (TextView) view.findViewById(R.id.nametip);
		textView.setText("请选择                              ");
		// In the alert_camera layout, the privatechatwithsomebody view serves as the camera option
		// and the jubao view serves as the gallery option.
		TextView cameraTextView = (TextView) view.findViewById(R.id.privatechatwithsomebody);
		TextView photoTextView = (TextView) view.findViewById(R.id.jubao);
		cameraTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent intent = IntentFactory.createCaptureIntent(PhotoChooseImplActivity.this, 640,640);
					// Request 10001 starts a 640x640 capture; a start failure is only printed.
					startActivityForResult(intent, 10001);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// dismiss does not fire the cancel listener, so the activity stays open to receive
				// the child's result.
				alertDialog.dismiss();
			}
		});
		photoTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent intent = ImageUtils.buildPickerIntent(stringArrayListExtra, maxCount, PhotoChooseImplActivity.this);
                                        startActivityForResult(intent, 10002);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				alertDialog.dismiss();
			}
		});
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		if (dialog != null) {
			dialog.dismiss();
		}
		super.onActivityResult(requestCode, resultCode, data);
		// After a cancel, none of the branches below run, because each one requires a result code
		// of -1, which is the value of RESULT_OK.
		if (RESULT_CANCELED == resultCode) {
			setResult(RESULT_CANCELED);
			finish();
		}
		if (RESULT_OK == resultCode && 10001 == requestCode) {
			// 拍照
			picPath = data.getExtras().getString("photo_path");
			scanMediaFile(this.getApplicationContext(), picPath);
			if (needCrop) {
				startActivityForResult(createCropIntent(picPath), 10005);
			} else {
				finishWithPath(picPath);
			}
		} else if (-1 == resultCode && 10002 == requestCode) {
			// 获取照片选择器
			if (data == null) {
				setResult(RESULT_CANCELED);
				finish();
			} else {
				// Same rules as PhotoChooseActicity: a missing multipleChoice counts as true, an
				// empty array goes out as an array, and otherwise the first element is used.
				boolean isMore = data.getBooleanExtra("multipleChoice", true);
				String photo_paths[] = data.getStringArrayExtra("select_paths");
				if (photo_paths != null) {
					if (isMore || 0 == photo_paths.length) {
						finishWithPaths(photo_paths);
					} else {
						String photo_path2 = photo_paths[0];
						if (needCrop) {
							startActivityForResult(createCropIntent(photo_path2), 10005);
						} else {
							finishWithPath(photo_path2);
						}
					}
				} else {
					Uri photo_uri = data.getData();
					if (null != photo_uri) {
						String path = resolveImagePath(photo_uri);
						if (!TextUtils.isEmpty(path)) {
							if (needCrop) {
								startActivityForResult(createCropIntent(path), 10005);
							} else {
								finishWithPath(path);
							}
						} else {
							setResult(RESULT_CANCELED);
							finish();
						}
					} else {
						setResult(RESULT_CANCELED);
						finish();
					}
				}
			}

		} else if (-1 == resultCode && 10003 == requestCode) {
			// 预览  finish  到 finishWithPaths
			@SuppressWarnings("unchecked")
			ArrayList<PreviewAdapter.PreviewItem> items = data.getParcelableArrayListExtra("items");
			// Keeps only selected items, preferring a non-empty editedPath; for example a
			// (selected, edited to a2), b (unselected) and c (selected) give ["a2","c"]; no
			// selection still replies OK with an empty array.
			ArrayList<String> list = new ArrayList<String>();
			if (null != items && !items.isEmpty()) {
				for (PreviewAdapter.PreviewItem item : items) {
					if(item.selected) {
						list.add(TextUtils.isEmpty(item.editedPath) ? item.path : item.editedPath);
					}
				}
			}
			
			String[] strs = new String[list.size()];
			list.toArray(strs);
			finishWithPaths(strs);
		} else if (-1 == resultCode && 10004 == requestCode) {
			// Prefers the path resolved from the returned URI, and falls back to picPath when
			// there is no data, no URI or no resolved path.
			if (null != data) {
				// 有返回数据的情况
				Uri photo_uri = data.getData();
				if (null != photo_uri) {
					String path = resolveImagePath(photo_uri);
					if (!TextUtils.isEmpty(path)) {
						finishWithPath(path);
					} else {
						finishWithPath(picPath);
					}
				} else {
					finishWithPath(picPath);
				}
			} else {
				finishWithPath(picPath);
			}
		} else if (-1 == resultCode && 10005 == requestCode) {
			if (data == null) {
				setResult(RESULT_CANCELED);
				finish();
			} else {
				// The crop's inline bitmap is returned; a missing bitmap ends the activity as
				// cancelled.
				Bitmap bitmap = (Bitmap) data.getParcelableExtra("data");
				if (bitmap != null) {
					finishWithBitmap(bitmap);
				} else {
					setResult(RESULT_CANCELED);
					finish();
				}
			}
		}
	}

	/**
	 * Uses the same crop settings as PhotoChooseActicity.getPhotoCropIntent: a 1:1 ratio, a
	 * 150x150 output and the bitmap returned inline.
	 */
	public Intent createCropIntent(String photo_path) {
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
	 * 扫描照片
	 */
	private void scanMediaFile(Context context, String path) {
		if(!TextUtils.isEmpty(path)) {
			Uri uri = Uri.parse("file:///" + path);
			// Asks the media scanner to index the file so that later MediaStore queries can find
			// it.
			Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
			sendBroadcast(mediaScanIntent);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		// Only a non-empty path is stored, so the key is absent when no camera shot has been taken
		// yet.
		if(!TextUtils.isEmpty(picPath)) {
			savedInstanceState.putString("picPath", picPath);
		}
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if(!TextUtils.isEmpty(savedInstanceState.getString("picPath"))) {
			picPath = savedInstanceState.getString("picPath");
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * 得到选中图片的path
	 */
	public String resolveImagePath(Uri imageUri) {
		// Resolves a URI the same way as PhotoChooseActicity.getImagePath, but checks both cursors
		// for null; a null result makes request 10002 cancel and makes request 10004 fall back to
		// picPath.
		String path = null;
		if (null != imageUri) {
			String scheme = imageUri.getScheme();
			if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
				// content:// URI.
				Cursor cursor = getContentResolver().query(imageUri, null,
						null, null, null);
				if (null != cursor) {
					cursor.moveToFirst();
					String realPath = cursor.getString(0);
					String id = realPath.substring(realPath
							.lastIndexOf(":") + 1);
					cursor.close();

					cursor = getContentResolver().query(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
							MediaStore.Images.Media._ID + " = ? ",
							new String[] { id }, null);
					if (null != cursor) {
						if (cursor.moveToFirst()) {
							path = cursor.getString(cursor
									.getColumnIndex(MediaStore.Images.Media.DATA));
						}
						cursor.close();
					}
				}
			} else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
				// file:// URI, just use the path.
				path = imageUri.getPath();
			}
		}

		return path;
	}
}
