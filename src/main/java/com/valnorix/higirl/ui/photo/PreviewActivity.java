/*
 * Pages through the PreviewItem list passed in the intent and returns it, possibly changed, as the
 * activity result. In mode 0 each page has a selection toggle and an OK button, and a badge counts
 * selected items. In mode 1 the title shows the page as n/total, and pages can be deleted after
 * confirmation. Leaving by back or the back button returns flag 1 and OK returns flag 0. Either is
 * refused with a toast while the list is non-empty but nothing is selected.
 */
package com.valnorix.higirl.ui.photo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.utils.AppToast;

import java.util.ArrayList;
import java.util.List;

public class PreviewActivity extends BaseActivity implements View.OnClickListener {

	private ViewPager viewPager;
	private PreviewAdapter adapter;
	private View filterButton;
	private View backButton;
	private View okButton;
	private View deleteButton;
	private ImageView checkBox;
	private TextView title;
	private TextView photoCount;

	/**
	 * Selection state of the current page, kept in step with its item by onPageSelected and the
	 * check box click; defaults to true.
	 */
	private boolean checked = true;

	/**
	 * Read from the intent extra: 0 is selection mode and 1 is delete mode, and setupViews sets
	 * which buttons show from it.
	 */
	private int mode = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview_layout);
		setupViews();
	}

	@Override
	protected void getViews() {

	}

	@Override
	protected void setListeners() {

	}

	@Override
	protected void initViews() {

	}

	private void setupViews() {
		viewPager = (ViewPager) findViewById(R.id.vPager);
		viewPager.setOffscreenPageLimit(1);
		adapter = new PreviewAdapter(this);
		title = (TextView) findViewById(R.id.title);
		photoCount = (TextView) findViewById(R.id.photo_count);

		Intent intent = getIntent();
		mode = intent.getIntExtra("mode", 0);

		int index = intent.getIntExtra("position", 0);
		List<PreviewAdapter.PreviewItem> items = intent.getParcelableArrayListExtra("items");
		adapter.setItems(items);
		viewPager.setAdapter(adapter);
		// Out-of-range start positions are ignored, leaving the pager on its first page.
		if (index >= 0 && index < adapter.getCount()) {
			viewPager.setCurrentItem(index);
		}
		// The listener is attached after setCurrentItem, so the starting page does not trigger it;
		// its check box state is set by hand further down.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				if (adapter.getItems() != null && position < adapter.getItems().size()) {
					PreviewAdapter.PreviewItem item = adapter.getItems().get(position);
					if (item != null) {
						if (item.selected) {
							checkBox.setImageResource(R.drawable.icon_selected_round);
							checked = true;
						} else {
							checkBox.setImageResource(R.drawable.icon_normal_round);
							checked = false;
						}
					}
				}

				if (mode == 1) {
					title.setText("" + (position + 1) + "/" + (adapter.getItems() != null ? adapter.getItems().size() : 0));
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

		});

		filterButton = findViewById(R.id.btn_filter);
		filterButton.setOnClickListener(this);

		filterButton.setVisibility(HiGirl.debugMode && Build.VERSION.SDK_INT >= 8 ? View.VISIBLE : View.GONE);

		checkBox = (ImageView) findViewById(R.id.check_box);
		checkBox.setOnClickListener(this);
		int start = viewPager.getCurrentItem();
		if (adapter.getItems() != null && start < adapter.getItems().size() && adapter.getItems().get(start) != null) {
			checked = adapter.getItems().get(start).selected;
			checkBox.setImageResource(checked ? R.drawable.icon_selected_round : R.drawable.icon_normal_round);
		}

		backButton = findViewById(R.id.back_btn);
		backButton.setOnClickListener(this);

		okButton = findViewById(R.id.btn_ok);
		okButton.setOnClickListener(this);

		deleteButton = findViewById(R.id.btn_delete);
		deleteButton.setOnClickListener(this);

		checkBox.setVisibility(mode == 0 ? View.VISIBLE : View.GONE);
		deleteButton.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
		okButton.setVisibility(mode == 0 ? View.VISIBLE : View.GONE);

		// item 的数量
		if (mode == 1) {
			title.setText("" + (index + 1) + "/" + (items != null ? items.size() : 0));
		} else {
			title.setText(R.string.preview_title);
		}

		updatePhotoCount();

	}

	private void applyFilter() {
		int index = viewPager.getCurrentItem();
		PreviewAdapter.PreviewItem item = adapter.getItems().get(index);
		String path = item.path;
		if (!TextUtils.isEmpty(item.filterPath))
			path = item.filterPath;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
		case 100:
			// Request 100 returns a picture Uri. Its file path becomes the current item's
			// filterPath, and the page showing that item, found by its view tag, redisplays it.
			Uri uri = data.getData();
			if (uri != null) {
				PreviewAdapter.PreviewItem item = adapter.getItems().get(viewPager.getCurrentItem());
				item.filterPath = getPathFromUri(uri);
				View view = viewPager.findViewWithTag(item);
				ImageView imageView = (ImageView) view.findViewById(R.id.img_view);
				if (imageView != null) {
					adapter.displayImage(imageView, item.filterPath);
				}
			}
			break;
		}
	}

	public String getPathFromUri(Uri uri) {
		String path = null;
		if (uri != null) {
			// For content Uris, the part after the last colon of the first row's first column is
			// taken as an image id, and MediaStore's DATA column for that id gives the path. For
			// example, a value abc:42 yields id 42. File Uris give their path directly, and other
			// schemes or no match return null.
			if ("content".equals(uri.getScheme())) {
				Cursor cursor = getContentResolver().query(uri, null, null, null, null);
				if (cursor != null) {
					cursor.moveToFirst();
					String document_id = cursor.getString(0);
					document_id = document_id.substring(document_id.lastIndexOf(":") + 1);
					cursor.close();

					cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
							MediaStore.Images.Media._ID + " = ? ", new String[] { document_id }, null);
					if (cursor != null) {
						if (cursor.moveToFirst()) {
							path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
						}
						cursor.close();
					}
				}
			} else if ("file".equals(uri.getScheme())) {
				path = uri.getPath();
			}
		}
		return path;
	}

	private void deletePhoto(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("删除该张图片？");
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				adapter.getItems().remove(position);
				adapter.notifyDataSetChanged();
				// Deleting the last photo closes the preview with flag 1; the empty list passes
				// the selection check in finishWithResult.
				if (adapter.getItems().size() == 0) {
					finishWithResult(1);
				} else {
					title.setText("" + (viewPager.getCurrentItem() + 1) + "/"
							+ (adapter.getItems() != null ? adapter.getItems().size() : 0));
				}
			}
		});
		builder.create().show();
	}

	@Override
	public void onBackPressed() {
		finishWithResult(1);
	}

	private void finishWithResult(int flag) {
		// Returning is refused while items remain but none is selected; an empty or absent list
		// always passes.
		if (adapter != null && adapter.getItems() != null) {
			// 至少得选择一张图片
			int count = 0;
			for (PreviewAdapter.PreviewItem item : adapter.getItems()) {
				if (item.selected)
					count++;
			}
			if (count == 0 && !adapter.getItems().isEmpty()) {
				AppToast.showShortToast("请选择最少一张图片");
				return;
			}
		}

		Intent data = new Intent();
		// The full list is returned, selected or not, so the caller reads each item's selected
		// flag. The flag is 1 when leaving by back or after the last deletion, and 0 from OK.
		data.putParcelableArrayListExtra("items", (ArrayList<? extends Parcelable>) adapter.getItems());
		data.putExtra("flag", flag);
		setResult(RESULT_OK, data);
		finish();
	}

	private void updatePhotoCount() {
		// In delete mode the badge is hidden; otherwise it shows the number of selected items, or
		// is hidden when that number is zero.
		if (mode == 1) {
			photoCount.setVisibility(View.GONE);
		} else {
			if (adapter != null && adapter.getItems() != null) {
				int count = 0;
				for (PreviewAdapter.PreviewItem item : adapter.getItems()) {
					if (item.selected)
						count++;
				}
				if (count == 0) {
					photoCount.setVisibility(View.GONE);
				} else {
					photoCount.setText(String.valueOf(count));
					photoCount.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_btn:
			finishWithResult(1);
			break;
		case R.id.btn_filter:
			applyFilter();
			break;
		case R.id.btn_ok:
			finishWithResult(0);
			break;
		case R.id.btn_delete:
			// Delete is only offered when the current index still points into the list.
			int index = viewPager.getCurrentItem();
			if (adapter.getItems() != null && index < adapter.getItems().size()) {
				deletePhoto(index);
			}
			break;
		case R.id.check_box:
			int index2 = viewPager.getCurrentItem();
			if (adapter.getItems() != null && index2 < adapter.getItems().size()) {
				PreviewAdapter.PreviewItem item = adapter.getItems().get(index2);
				if (item != null) {
					// The flag and icon are flipped together and written to the current item, then
					// the badge is recounted.
					if (checked) {
						checked = false;
						checkBox.setImageResource(R.drawable.icon_normal_round);
					} else {
						checked = true;
						checkBox.setImageResource(R.drawable.icon_selected_round);
					}
					item.selected = checked;
				}
			}
			updatePhotoCount();
			break;
		}
	}

}
