/*
 * Shows the device's image albums in a grid and hands the chosen album to PhotoActivity, then
 * returns the combined selected paths to the caller. onCreate reads the caller's extras, and on a
 * fresh launch with a remembered bucket it opens that album at once. Meanwhile a background thread
 * queries one row per album, and the UI thread binds that cursor to the grid. Tapping a cell opens
 * PhotoActivity with the same extras and stores the bucket id on the account. A RESULT_OK from
 * PhotoActivity finishes this screen, and the paths are merged first unless syncToLife is set.
 */
package com.valnorix.higirl.ui.photo;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.model.Account;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.widget.views.TwoChoiceListener;

import java.util.ArrayList;

public class PhotoAlbumActivity extends BaseActivity implements View.OnClickListener {
	private ArrayList<String> selectedPaths = new ArrayList<String>();
	private ImageView backButton;
	private TextView titleView;
	private AlbumAdapter albumAdapter ;
	private GridView albumGrid;
	private TwoChoiceListener loadingView;
	/**
	 * Defaults to 1 when the starting intent has no maxCount extra.
	 */
	private int maxCount = 1;
	private String rightBottomName = "";
	private Account account;
	/**
	 * When true, an OK result from PhotoActivity is neither merged nor forwarded; this activity
	 * just finishes.
	 */
	private boolean syncToLife = false;

	/**
	 * Projection shared by both album queries; findAlbumByBucket reads _ID, BUCKET_DISPLAY_NAME,
	 * DATA and BUCKET_ID from it by column name.
	 */
	private static final String[] mediaColumns = { MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.LATITUDE,
			MediaStore.Images.Media.LONGITUDE, MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
			MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA };

	@Override
	protected void getViews() {
		backButton = (ImageView) findViewById(R.id.tv_head_left);
		titleView = (TextView)findViewById(R.id.tv_head_title);
		loadingView = (TwoChoiceListener) findViewById(R.id.photo_album_wrapper);
		// onPositive is called here before the query starts, and onNegative is called once the
		// album cursor reaches the UI thread.
		loadingView.onPositive();
		albumGrid = (GridView) findViewById(R.id.album_gridview);
	}

	@Override
	protected void initViews() {
		titleView.setText(R.string.photo);
	}

	@Override
	protected void setListeners() {
		backButton.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		account = HiGirl.getInstance().getAccount();
		Intent intent = getIntent();
		if (null != intent) {
			maxCount = intent.getIntExtra("maxCount", 1);
			rightBottomName = intent.getStringExtra("right_bottom_name");
			// Can become null when the extra is absent; onActivityResult recreates the list before
			// appending.
			selectedPaths = intent.getStringArrayListExtra("select_paths");
			syncToLife = intent.getBooleanExtra("syncToLife", false);
		}
		setContentView(R.layout.activity_photoalbum);
		super.onCreate(savedInstanceState);
		String str = account.lastSelectDir;
		// The savedInstanceState check limits the shortcut to a fresh launch, so a recreated
		// activity does not start PhotoActivity a second time.
		if (!TextUtils.isEmpty(str) && savedInstanceState == null) {
			// 有上次使用的相册 直接显示
			PhotoItem album = findAlbumByBucket(this, str);
			if (album != null) {
				Intent intent3 = new Intent(this, PhotoActivity.class);
				intent3.putExtra("aibum", album);
				intent3.putExtra("maxCount", maxCount);
				intent3.putExtra("select_paths", selectedPaths);
				if (!TextUtils.isEmpty(rightBottomName)) {
					intent3.putExtra("right_bottom_name", rightBottomName);
				}
				// Both branches use request code 10001; they differ only in the syncToLife extra.
				if (syncToLife) {
					intent3.putExtra("syncToLife", true);
					startActivityForResult(intent3, 10001);
				} else {
					startActivityForResult(intent3, 10001);
				}
			}
		}
		// The album query runs off the UI thread, and the views are only touched inside
		// runOnUiThread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				final Cursor cursor = queryAlbums(getApplication());
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						loadingView.onNegative();
						// A null or empty cursor shows photo_empty and leaves the grid with no
						// adapter and no click listener.
						if (cursor == null || cursor.getCount() == 0) {
							findViewById(R.id.photo_empty).setVisibility(View.VISIBLE);
						} else {
							findViewById(R.id.photo_empty).setVisibility(View.GONE);
							albumAdapter = new AlbumAdapter(getApplicationContext(), cursor);
							albumGrid.setAdapter(albumAdapter);
							albumGrid.setOnItemClickListener(itemClickListener);
						}
					}
				});
			}
		}).start();
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(PhotoAlbumActivity.this, PhotoActivity.class);
			PhotoItem photoItem = albumAdapter.getPhotoItem(position);
			intent.putExtra("aibum", photoItem);
			intent.putExtra("maxCount", maxCount);
			intent.putExtra("select_paths", selectedPaths);
			intent.putExtra("syncToLife", syncToLife);
			if (!TextUtils.isEmpty(rightBottomName)) {
				intent.putExtra("right_bottom_name", rightBottomName);
			}
			startActivityForResult(intent, 10001);
			// The bucket id is stored as text, for example 123 becomes "123", which the next
			// onCreate passes to findAlbumByBucket.
			account.lastSelectDir = "" + photoItem.getBucketId();
			account.saveToPreference();
		}
	};

	/**
	 * 根据上次相册的bucket_id获取相册
	 */
	private PhotoItem findAlbumByBucket(Context context, String bucketId) {
		PhotoItem photoItem = null;
		// The provider wraps the selection in parentheses, so this text closes the WHERE clause
		// and appends a GROUP BY; for bucket "123" it reads "bucket_id = 123 ) group by (
		// bucket_display_name".
		String buffer = "bucket_id = " + bucketId + " ) group by ( " + MediaStore.Images.Media.BUCKET_DISPLAY_NAME;
		Cursor localCursor = MediaStore.Images.Media.query(context.getContentResolver(),MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaColumns, buffer, null, "date_modified DESC");
		
		// Only the first row, the most recently modified image in the bucket, becomes the
		// PhotoItem; with no row the method returns null.
		if (null != localCursor && localCursor.moveToNext()) {
			photoItem = new PhotoItem();
			photoItem.setId(localCursor.getLong(localCursor.getColumnIndex(MediaStore.Images.Media._ID)));
			photoItem.setBucketName(localCursor.getString(localCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)));
			photoItem.setPath(localCursor.getString(localCursor.getColumnIndex(MediaStore.Images.Media.DATA)));
			photoItem.setBucketId(localCursor.getLong(localCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID)));
		}
		if (null != localCursor) {
			localCursor.close();
		}
		return photoItem;
	}

	
	/**
	 * 获取照片相册列表
	 */
	private Cursor queryAlbums(Context context) {
		// " 1=1 " matches every image, and the GROUP BY collapses the rows to one per album
		// display name; the cursor is returned open for the adapter.
		String buffer = " 1=1 ) group by ( "+ MediaStore.Images.Media.BUCKET_DISPLAY_NAME;
		Cursor localCursor = MediaStore.Images.Media.query(context.getContentResolver(),MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaColumns, buffer, null, "date_modified DESC");
		return localCursor;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Non-OK results are ignored and this screen stays open.
		if (resultCode == RESULT_OK) {
			if (!syncToLife) {
				if (selectedPaths == null) {
					selectedPaths = new ArrayList<String>();
				}
				
				// Returned paths are appended to those passed in, with no de-duplication; for
				// example ["a"] plus ["b","c"] gives ["a","b","c"].
				String[] strs = data.getStringArrayExtra("select_paths");
				if (null != strs) {
					for (int i = 0; i < strs.length; i++) {
						selectedPaths.add(strs[i]);
					}
				}
				
				strs = new String[selectedPaths.size()];
				selectedPaths.toArray(strs);
				// Replaces select_paths in the returned intent with the merged array, which is
				// forwarded as this activity's result.
				data.putExtra("select_paths", strs);
				setResult(resultCode, data);
			}
			finish();
		}
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.tv_head_left:
			finish();
			break;
		// This case does nothing; setListeners registers only the back button.
		case R.id.tv_head_right:
			break;
		}
	}

}
