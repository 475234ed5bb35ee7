/*
 * Shows a grid of chosen photo paths followed by an add cell, and hands clicks to the hosting
 * PhotoChooseActicity. The add cell opens a picker dialog with the number of free slots, and any
 * photo opens a preview of all paths at the clicked index. The inner adapter reads the column
 * count and spacings cached by the overridden setters on the outer view. After each data change it
 * drops missing local files and resizes the view to fit all rows. Drag callbacks swap two paths
 * and hide the moved cell until the drag ends.
 */
package com.valnorix.higirl.ui.photo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.background.api.Constants;
import com.squareup.picasso.ImageWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoChooseView extends GridView implements AdapterView.OnItemClickListener, DragGridView.OnChangeListener {

    /**
     * Copies of the values given to the setters below, kept so the adapter can size cells and the
     * view height.
     */
    private int numColumns;
    private int verticalSpacing;
    private int horizontalSpacing;

    private PhotoGridAdapter adapter;

    public PhotoChooseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PhotoChooseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        this.numColumns = numColumns;
    }

    @Override
    public void setHorizontalSpacing(int horizontalSpacing) {
        super.setHorizontalSpacing(horizontalSpacing);
        this.horizontalSpacing = horizontalSpacing;
    }

    @Override
    public void setVerticalSpacing(int verticalSpacing) {
        super.setVerticalSpacing(verticalSpacing);
        this.verticalSpacing = verticalSpacing;
    }

    /**
     * The adapter exists from construction on, but it is attached to the grid only after a 10 ms
     * post.
     */
    private void initView() {
        adapter = new PhotoGridAdapter(getContext());
        setOnItemClickListener(this);
        postDelayed(new Runnable() {

            @Override
            public void run() {
                setAdapter(adapter);
            }
        }, 10);
    }

    /**
     * Passed unchanged to preView on photo clicks; set through setR.
     */
    private String tag;

    public void setR(String tag) {
        this.tag = tag;
    }

    @Override
    public PhotoGridAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        boolean isAdd = adapter.isAddButton(position);
        if (isAdd) {
            if (getContext() instanceof PhotoChooseActicity) {
                PhotoChooseActicity ac = (PhotoChooseActicity) getContext();
                // Free slots left for the picker, for example a cap of 9 with 4 paths gives 5.
                int rest = adapter.getMaxCount() - adapter.getPhotoPaths().size();
                ac.showPicPhotoDialog(adapter.getPhotoPaths(), rest);
            }
        } else {
            if (getContext() instanceof PhotoChooseActicity) {
                PhotoChooseActicity ac = (PhotoChooseActicity) getContext();
                List<String> paths = adapter.getPhotoPaths();
                String[] pathArray = new String[paths.size()];
                paths.toArray(pathArray);
                if (pathArray == null || pathArray.length == 0) return;
                // Each path becomes a PreviewItem carrying only its path, and the clicked grid
                // position serves as the start index; this matches the path list because the add
                // cell is always last.
                ArrayList<PreviewAdapter.PreviewItem> selectedPaths = new ArrayList<PreviewAdapter.PreviewItem>();
                for (String path : pathArray) {
                    PreviewAdapter.PreviewItem item = new PreviewAdapter.PreviewItem();
                    item.path = path;
                    selectedPaths.add(item);
                }

                ac.preView(position, selectedPaths, tag);
            }
        }
    }

    public class PhotoGridAdapter extends BaseAdapter {
        /**
         * The list object is replaced on every notifyDataSetChanged, so a reference taken from
         * getPhotoPaths before that call no longer tracks the adapter.
         */
        private ArrayList<String> photoPaths = new ArrayList<String>();
        private Context context;
        /**
         * Default cap from Constants; getCount never reports more cells than this.
         */
        private int maxCount = Constants.typeAlt;
        /**
         * Index of the cell drawn invisible during a drag; -1 means none.
         */
        private int hiddenPosition = -1;

        public PhotoGridAdapter(Context context) {
            this.context = context;
        }

        public int getMaxCount() {
            return maxCount;
        }

        public void setHiddenPosition(int hiddenPosition) {
            this.hiddenPosition = hiddenPosition;
        }

        public ArrayList<String> getPhotoPaths() {
            return photoPaths;
        }

        /**
         * Any path that neither starts with "http" nor names an existing file is dropped first, then
         * observers are notified and the grid height is recomputed.
         */
        @Override
        public void notifyDataSetChanged() {
            // 判断文件的正确性
            ArrayList<String> list = new ArrayList<String>();
            for (int index = 0; index < photoPaths.size(); index++) {
                String path = photoPaths.get(index);
                File file = new File(path);
                if (path.startsWith("http") || file.exists()) {
                    list.add(path);
                }
            }
            photoPaths = list;
            super.notifyDataSetChanged();

            // 自动布局排版
            if (getChildCount() > 0) {
                // The first child's measured height is used for every row, and the view height is
                // rows times that plus one spacing per gap between rows. For example, 4 cells in 3
                // columns with 100 px cells and 10 px spacing give rows = 3/3+1 = 2, spacing 10 *
                // (3/3) = 10, and a height of 210.
                int height = getChildAt(0).getMeasuredHeight();
                if (height != -1) {
                    ViewGroup.LayoutParams params = getLayoutParams();
                    int rows = (getCount() - 1) / numColumns + 1;
                    int verticalSpaceHeight = verticalSpacing * ((getCount() - 1) / getNumColumns());
                    params.height = height * rows + verticalSpaceHeight;
                    setLayoutParams(params);
                }
            }
        }

        /**
         * Exchanges two paths by overwriting each index with the other's value, so both indices
         * must be below photoPaths.size(). For example, [a, b, c] with 0 and 2 becomes [b, c], [c,
         * b, c], [c, b], then [c, b, a].
         */
        public void swapItems(int startPosition, int endPosition) {
            String startFile = getPhotoPath(startPosition);
            String endFile = getPhotoPath(endPosition);
            photoPaths.remove(startPosition);
            photoPaths.add(startPosition, endFile);
            photoPaths.remove(endPosition);
            photoPaths.add(endPosition, startFile);
        }


        private boolean isAddButton(int index) {
            return ((index == getCount() - 1) && photoPaths.size() < maxCount);
        }

        @Override
        public int getCount() {
            // Adds one cell for the add button while below the cap and caps the count otherwise.
            // With a cap of 9, 3 paths give 4 cells and 12 paths give 9.
            int size = photoPaths.size();
            if (size < maxCount) {
                size++;
            } else if (size >= maxCount) {
                size = maxCount;
            }
            return size;
        }

        public String getPhotoPath(int index) {
            return photoPaths.get(index).toString();
        }

        @Override
        public Object getItem(int position) {
            return getPhotoPath(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int index, View convertView, ViewGroup parent) {
            convertView = null;
            if (convertView == null) {
                ImageView imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                GridView grid = (GridView) parent;
                // Cell width is the grid's inner width less the gaps between columns, split
                // evenly, and the cell is made square. For example, 720 px with no padding, 10 px
                // spacing and 3 columns gives (720 - 20) / 3 = 233.
                int width = grid.getMeasuredWidth() - grid.getPaddingLeft() - grid.getPaddingRight() - horizontalSpacing * (numColumns - 1);
                width = width / numColumns;
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(width, width);
                imageView.setLayoutParams(params);
                convertView = imageView;
            }
            ImageView imgView = (ImageView) convertView;
            boolean isAdd = (isAddButton(index));
            if (isAdd) {
                imgView.setImageResource(R.drawable.btn_add_photo);
            } else {
                // Photos load through ImageWrapper resized to 150 by 150 and center-cropped.
                ImageWrapper.with(context).load(getPhotoPath(index)).resize(150, 150).centerCrop().into(imgView);
                imgView.setBackgroundColor(0);
            }

            if (hiddenPosition == index) {
                convertView.setVisibility(INVISIBLE);
            } else {
                convertView.setVisibility(VISIBLE);
            }

            return convertView;
        }

    }

    @Override
    public void onItemMoved(int step, int position) {
        adapter.swapItems(step, position);
        adapter.setHiddenPosition(position);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDragFinished() {
        // Clearing the hidden index and refreshing makes every cell visible again.
        adapter.setHiddenPosition(-1);
        adapter.notifyDataSetChanged();
    }
}
