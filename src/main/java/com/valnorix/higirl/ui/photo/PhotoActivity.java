/*
 * Grid screen that shows the images of one media bucket and lets the user pick up to maxCount of
 * them. The bucket and options come from intent extras. A background thread queries the media
 * store, and the UI thread then gives the cursor to PhotoAdapter, which keeps the selection as an
 * id-to-path map. Taps toggle selection and update a counter, and the preview button passes the
 * selection to PreviewActivity, whose result replaces it. Submitting either opens PostLifeActivity
 * with the paths or returns them to the caller as the "select_paths" string array.
 */
package com.valnorix.higirl.ui.photo;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnorix.higirl.R;
import com.valnorix.higirl.im.activity.PostLifeActivity;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.widget.views.TwoChoiceListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class PhotoActivity extends BaseActivity implements OnClickListener {
	// Projection
	private static final String[] projection = new String[] {
			Images.Media.DISPLAY_NAME, Images.Media.LATITUDE,
			Images.Media.LONGITUDE, Images.Media._ID, Images.Media.BUCKET_ID,
			Images.Media.BUCKET_DISPLAY_NAME, Images.Media.DATA };
	private PhotoItem album;
	/**
	 * A value of 1 turns tapping into single-choice mode, where a new pick replaces the old one.
	 */
	private int maxCount = 1;
	private String rightBottomName = "";
	
	private GridView gridView;
	private TextView countText;
	private TextView okText;

	// Adapter
	private PhotoAdapter adapter;
	// 分享到美丽圈
	private boolean syncToLife = false;

	@Override
	protected void getViews() {

	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void setListeners() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getIntent() != null) {
			// The album supplies the bucket id that queryImages filters on, so it must be set
			// before the query thread starts.
			album = (PhotoItem) getIntent().getExtras().get("aibum");
			maxCount = getIntent().getIntExtra("maxCount", 1);
			rightBottomName = getIntent().getStringExtra("right_bottom_name");
			syncToLife = getIntent().getBooleanExtra("syncToLife", false);
		}

		setContentView(R.layout.activity_photoalbum_gridview);

		TextView viewTitle = (TextView) findViewById(R.id.tv_head_title);
		viewTitle.setText("选择图片");

		// Btn
		countText = (TextView) findViewById(R.id.photo_count);
		findViewById(R.id.photo_preview).setOnClickListener(this);
	    okText = (TextView) findViewById(R.id.photo_ok);
        // The layout's own label is kept unless the caller passes a non-empty name.
        if(!TextUtils.isEmpty(rightBottomName)) {
        	okText.setText(rightBottomName);
        }
		okText.setOnClickListener(this);

		// ImageView
		gridView = (GridView) findViewById(R.id.photo_gridview);
		final TwoChoiceListener wrapper = (TwoChoiceListener) findViewById(R.id.photo_wrapper);
		wrapper.onPositive();

		// 后台查询相册图片
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The query runs off the UI thread; the adapter and click listener are set
						// only afterwards, so adapter stays null until then.
						final Cursor cursor = queryImages(getApplication());
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								wrapper.onNegative();//去掉进度条
								adapter = new PhotoAdapter(PhotoActivity.this, cursor);
								gridView.setAdapter(adapter);
								gridView.setOnItemClickListener(itemClickListener);
								updateCount(adapter.getSelectedCount());
							}
						});
					}
				}).start();

		findViewById(R.id.tv_head_left).setOnClickListener(this);
	}

	private OnItemClickListener itemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			PhotoItem photoItem = adapter.getPhotoItem(position);
			// A missing path or missing file triggers a rescan instead of selecting the image.
			if (!TextUtils.isEmpty(photoItem.getPath())) {
				File file = new File(photoItem.getPath());
				if (!file.exists()) {
					scanFile(photoItem.getPath());
					return;
				} else {
					PhotoGridItem itemLayout = (PhotoGridItem) view;
					boolean isSelected = adapter.isSelected(photoItem.getId());
					if (isSelected) {
						adapter.removeSelected(photoItem.getId());
						itemLayout.toggle();
					} else {
						// Single choice drops the earlier pick and refreshes the whole grid so its
						// check mark clears, since only the tapped cell is toggled directly.
						if (maxCount == 1) {
							Set<Long> selected = adapter.getSelected().keySet();
							Iterator<Long> it = selected.iterator();
							if (it.hasNext()) {
								Long key = it.next();
								adapter.removeSelected(key);
								adapter.notifyDataSetChanged();
							}
							adapter.addSelected(photoItem.getId(), photoItem.getPath());
							itemLayout.toggle();
						} else {
							int selectedCount = adapter.getSelectedCount();
							// With maxCount 9 and nine already selected, a tenth tap shows the
							// limit toast and changes nothing.
							if(selectedCount == maxCount) {
								String info = String.format(getString(R.string.photo_choose_limit), maxCount);
								AppToast.makeToast(getApplicationContext(), info, Toast.LENGTH_SHORT).show();
								return;
							}
							adapter.addSelected(photoItem.getId(), photoItem.getPath());
							itemLayout.toggle();
						}
					}
					Animation shake = AnimationUtils.loadAnimation(
							getApplicationContext(), R.anim.checkshake);
					updateCount(adapter.getSelectedCount());
					// The counter shakes whenever anything is selected; the cell's check mark
					// shakes only when it was just selected.
					if (adapter.getSelectedCount() != 0) {
						countText.startAnimation(shake);
						if (!isSelected) {
							itemLayout.findViewById(R.id.photo_select)
									.startAnimation(shake);
						}
					}
				}
			} else {
				scanFile(photoItem.getPath());
			}
		}
	};

	private Cursor queryImages(Context ctx) {
		// Only images in the album's bucket are returned, newest first by DATE_ADDED.
		String selection = Images.Media.BUCKET_ID + " = " + album.getBucketId();
		String orderBy = Images.Media.DATE_ADDED + " DESC";
		final Cursor cursor = MediaStore.Images.Media.query(
				getContentResolver(), Images.Media.EXTERNAL_CONTENT_URI,
				projection, selection, orderBy);
		return cursor;
	}

	private void scanFile(String path) {
		AppToast.makeToastFromResource(getApplicationContext(),
				R.string.photo_file_delete, Toast.LENGTH_SHORT).show();
		// Asks the media scanner to rescan the path of a file that could not be used.
		Uri data = Uri.parse("file:///" + path);
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data));
	}

	private void updateCount(int count) {
		if (count == 0) {
			countText.setVisibility(View.GONE);
		} else {
			countText.setVisibility(View.VISIBLE);
		}
		countText.setText(count + "");
	}

	/**
	 * List order follows the adapter's map iteration order.
	 */
	private ArrayList<String> getSelectedPaths() {
		Map<Long, String> selected = adapter.getSelected();
		return new ArrayList<String>(selected.values());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		
		switch(requestCode) {
		// 200 is the request code used when launching PreviewActivity.
		case 200:
			LinkedHashMap<Long, String> selected = new LinkedHashMap<Long, String>();
			ArrayList<PreviewAdapter.PreviewItem> items = data
					.getParcelableArrayListExtra("items");
			// Only items still marked selected are kept, using the edited path when one exists;
			// the LinkedHashMap keeps the preview's order.
			if (items != null && !items.isEmpty()) {
				for (PreviewAdapter.PreviewItem item : items) {
					if (item.selected) {
						String path = item.editedPath;
						if(TextUtils.isEmpty(path)){
							path = item.path;
						}
						selected.put(item.id, path);
					}
				}
			}
			// Flag 0 submits at once; any other value just updates the grid and the counter.
			int flag = data.getIntExtra("flag", 0);
			if (flag == 0) {
				adapter.setSelected(selected);
				adapter.notifyDataSetChanged();
				submitSelection();
			} else {
				adapter.setSelected(selected);
				adapter.notifyDataSetChanged();
				updateCount(adapter.getSelectedCount());
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.photo_preview:
			// Adapter is null until the query finishes; the preview does nothing then or when
			// nothing is selected.
			Map<Long, String> selected = adapter == null ? null : adapter.getSelected();
			if (selected != null && !selected.isEmpty()) {
				ArrayList<PreviewAdapter.PreviewItem> items = new ArrayList<PreviewAdapter.PreviewItem>();
				Iterator<Long> it = selected.keySet().iterator();
				while (it.hasNext()) {
					PreviewAdapter.PreviewItem item = new PreviewAdapter.PreviewItem();
					item.id = it.next();
					item.path = selected.get(item.id);
					items.add(item);
				}
				Intent intent = new Intent(this, PreviewActivity.class);
				intent.putParcelableArrayListExtra("items",
						items);
				startActivityForResult(intent, 200);
			}
			break;
		case R.id.photo_ok:
			if (adapter != null) {
				submitSelection();
			}
			break;
		case R.id.tv_head_left:
			finish();
			break;
		case R.id.tv_head_right:
			// Returns RESULT_OK with an empty intent, so the caller gets no paths.
			setResult(RESULT_OK, new Intent());
			finish();
			break;
		}
	}

	private void submitSelection() {
		ArrayList<String> paths = getSelectedPaths();
		// An empty selection shows a toast and keeps the screen open.
		if (paths == null || paths.size() == 0) {
			AppToast.showShortToast("请选择图片");
			return;
		}
		if(syncToLife) {
			PostLifeActivity.startWithImages(this, paths);
			// In the sync case, the caller gets RESULT_OK with no data, because the paths went to
			// PostLifeActivity.
			setResult(RESULT_OK, null);
		} else {
			Intent result = new Intent();
			result.putExtra("select_paths", paths.toArray(new String[0]));
			setResult(RESULT_OK, result);
		}
		finish();
	}

}
