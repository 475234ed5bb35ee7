/*
 * Grid that lets the user long-press an item and drag it to another slot. Touch-down on a movable
 * item schedules a long-press task and snapshots the item as a bitmap. If the finger stays inside
 * the item until the delay ends, the item is hidden and a translucent copy is added as a floating
 * window. While dragging, onTouchEvent moves that copy, reports each slot swap to the
 * OnChangeListener and keeps a scroll task running near the top and bottom quarters. The subclass
 * decides which positions never move, and the constructor needs an Activity context because the
 * status bar height is read from its window.
 */
package com.valnorix.higirl.ui.photo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;

import java.lang.reflect.Field;

@SuppressLint("NewApi")
public abstract class DragGridView extends GridView {

  /**
   * Delay in milliseconds between touch-down and the start of a drag; defaults to one second and
   * can be changed with setDragResponseMS.
   */
  private long dragResponseMS = 1000;
  /**
   * Set by the long-press task and cleared on release; while true, onTouchEvent consumes moves
   * instead of letting the grid scroll or click.
   */
  private boolean dragging = false;

  private View dragItem = null;
  private int dragPosition;
  private int downX;
  private int downY;
  private int moveX;
  private int moveY;
  /**
   * The item offsets are where the finger sits inside the grabbed item, and the raw offsets
   * convert grid coordinates to screen coordinates; together they keep the floating copy under the
   * same point of the item.
   */
  private int itemOffsetX;
  private int itemOffsetY;
  private int rawOffsetX;
  private int rawOffsetY;
  /**
   * Auto-scroll trigger lines at one quarter and three quarters of the grid height, recomputed on
   * every touch-down.
   */
  private int upperScrollBound;
  private int lowerScrollBound;
  private int statusBarHeight;

  private Handler handler = new Handler();
  private Vibrator vibrator;

  private WindowManager windowManager;
  private WindowManager.LayoutParams windowParams;

  private ImageView dragImage;
  private Bitmap dragBitmap;

  private OnChangeListener onChangeListener;

  public DragGridView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    vibrator = (Vibrator) context.getSystemService(Service.VIBRATOR_SERVICE);
    windowManager = (WindowManager) context.getSystemService(Service.WINDOW_SERVICE);
    statusBarHeight = getStatusBarHeight(context);
  }

  public DragGridView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public void setOnChangeListener(OnChangeListener onChangeListener) {
    this.onChangeListener = onChangeListener;
  }

  public void setDragResponseMS(long dragResponseMS) {
    this.dragResponseMS = dragResponseMS;
  }

  /**
   * Runs after dragResponseMS unless it was removed first, and relies on dragItem, dragBitmap,
   * downX and downY from the same ACTION_DOWN.
   */
  private Runnable longPressRunnable = new Runnable() {

    @Override
    public void run() {
      dragging = true;
      vibrator.vibrate(50);
      dragItem.setVisibility(INVISIBLE);
      createDragImage(dragBitmap, downX, downY);
    }

  };

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    switch (ev.getAction()) {
      case MotionEvent.ACTION_DOWN:
        // The task is posted before the position is checked, so each early return below must
        // remove it again.
        handler.postDelayed(longPressRunnable, dragResponseMS);
        downX = (int) ev.getX();
        downY = (int) ev.getY();
        dragPosition = pointToPosition(downX, downY);

        if (isFixedPosition(dragPosition)) { // 不可拖动的条目
          handler.removeCallbacks(longPressRunnable);
          return super.dispatchTouchEvent(ev);
        }

        if (dragPosition == INVALID_POSITION) { // 空白区域
          handler.removeCallbacks(longPressRunnable);
          return super.dispatchTouchEvent(ev);
        }

        // getChildAt takes an index among the visible children, so the adapter position is
        // shifted: position 14 with first visible position 12 is child 2.
        dragItem = getChildAt(dragPosition - getFirstVisiblePosition());
        itemOffsetY = downY - dragItem.getTop();
        itemOffsetX = downX - dragItem.getLeft();
        // Raw minus local coordinate gives the grid's screen origin; a touch at local y 100 and
        // raw y 400 gives 300.
        rawOffsetY = (int) (ev.getRawY() - downY);
        rawOffsetX = (int) (ev.getRawX() - downX);
        upperScrollBound = getHeight() / 4;
        lowerScrollBound = getHeight() * 3 / 4;

        // The snapshot is taken now, before the long-press task hides the item.
        dragItem.setDrawingCacheEnabled(true);
        dragBitmap = Bitmap.createBitmap(dragItem.getDrawingCache());
        dragItem.destroyDrawingCache();
        break;

      case MotionEvent.ACTION_MOVE:

        if (isFixedPosition(dragPosition)) { // 不可拖动的条目
          handler.removeCallbacks(longPressRunnable);
          return super.dispatchTouchEvent(ev);
        }

        // These locals shadow the fields, so they only drive the cancel check; the scroll task
        // reads the fields set in onTouchEvent.
        int moveX = (int) ev.getX();
        int moveY = (int) ev.getY();

        // 如果手指离开原来的item，取消长按
        if (dragItem != null && !isInsideView(dragItem, moveX, moveY)) {
          handler.removeCallbacks(longPressRunnable);
        }
        break;

      case MotionEvent.ACTION_UP:
        // Releasing before the delay cancels the pending drag; removing the scroll task stops
        // auto-scrolling after a drag.
        handler.removeCallbacks(longPressRunnable);
        handler.removeCallbacks(scrollRunnable);
        break;
    }

    return super.dispatchTouchEvent(ev);
  }

  private boolean isInsideView(View view, int x, int y) {
    int left = view.getLeft();
    int top = view.getTop();
    int right = left + view.getWidth();
    int bottom = top + view.getHeight();

    // Edges are inclusive, and the bounds are in grid coordinates, the same space as the event's
    // getX and getY.
    return x >= left && x <= right && y >= top && y <= bottom;
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    // Events are consumed only while a drag is active; otherwise the grid handles them normally.
    if (dragging && dragImage != null) {
      switch (ev.getAction()) {
        case MotionEvent.ACTION_MOVE:
          moveX = (int) ev.getX();
          moveY = (int) ev.getY();
          updateDragImage(moveX, moveY);
          break;

        case MotionEvent.ACTION_UP:
          finishDrag();
          dragging = false;
          break;
      }

      return true;

    } else
      return super.onTouchEvent(ev);
  }

  /**
   * 是否为不可拖动的条目
   */
  abstract boolean isFixedPosition(int position);

  /**
   * 创建拖动的图像
   */
  private void createDragImage(Bitmap bitmap, int downX, int downY) {
    windowParams = new WindowManager.LayoutParams();
    windowParams.format = PixelFormat.TRANSLUCENT;
    windowParams.gravity = Gravity.TOP | Gravity.LEFT;
    // Touch point minus the offset inside the item gives the item's corner in grid coordinates,
    // and the raw offset moves it to the screen; downX 150, itemOffsetX 30 and rawOffsetX 20 give
    // x 140.
    windowParams.x = downX - itemOffsetX + rawOffsetX;
    windowParams.y = downY - itemOffsetY + rawOffsetY - statusBarHeight;
    windowParams.alpha = 0.55f;
    windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
    windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    // These flags keep the floating copy from taking focus or touches, so events keep reaching
    // this grid.
    windowParams.flags =
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

    dragImage = new ImageView(getContext());
    dragImage.setImageBitmap(bitmap);
    windowManager.addView(dragImage, windowParams);
  }

  /**
   * 从界面上移除拖动影像
   */
  private void removeDragImage() {
    if (dragImage != null) {
      windowManager.removeView(dragImage);
      dragImage = null;
    }
  }

  /**
   * 更新拖动图像的位置
   */
  private void updateDragImage(int x, int y) {
    windowParams.x = x - itemOffsetX + rawOffsetX;
    windowParams.y = y - itemOffsetY + rawOffsetY - statusBarHeight;
    windowManager.updateViewLayout(dragImage, windowParams);
    moveItem(x, y);
    // Removing before posting keeps a single scroll task queued, however many move events arrive.
    handler.removeCallbacks(scrollRunnable);
    handler.post(scrollRunnable);
  }

  private void moveItem(int x, int y) {
    int position = pointToPosition(x, y);

    // Swaps only when the finger is over a different movable item; the new slot is hidden and the
    // old one shown, so the gap follows the finger while the listener reorders the data.
    if (!isFixedPosition(position) && position != dragPosition && position != INVALID_POSITION) {

      getChildAt(position - getFirstVisiblePosition()).setVisibility(INVISIBLE);
      getChildAt(dragPosition - getFirstVisiblePosition()).setVisibility(VISIBLE);

      if (onChangeListener != null) {
        onChangeListener.onItemMoved(dragPosition, position);
      }

      dragPosition = position;
    }
  }

  private void finishDrag() {
    // Makes the item visible again at its final slot before the floating copy is removed.
    getChildAt(dragPosition - getFirstVisiblePosition()).setVisibility(VISIBLE);
    removeDragImage();

    if (onChangeListener != null) {
      onChangeListener.onDragFinished();
    }
  }

  /**
   * Repeats every 25 ms while the finger is outside the middle band. With a grid 800 high the
   * bounds are 200 and 600: at moveY 650 the dragged slot is aimed 80 px higher, scrolling toward
   * later rows; at moveY 150 it is aimed 80 px lower; inside the band the task stops.
   */
  private Runnable scrollRunnable = new Runnable() {

    @Override
    public void run() {
      int offset = 0;

      if (moveY > lowerScrollBound) {
        offset = -80;
        handler.postDelayed(scrollRunnable, 25);

      } else if (moveY < upperScrollBound) {
        offset = 80;
        handler.postDelayed(scrollRunnable, 25);

      } else {
        offset = 0;
        handler.removeCallbacks(scrollRunnable);
      }

      // The swap runs before scrolling, so it uses the finger's last position as the content
      // slides underneath.
      moveItem(moveX, moveY);
      View v = getChildAt(dragPosition - getFirstVisiblePosition());
      if (v == null) {
        return;
      }

      // Older platforms fall back to smoothScrollToPosition, which takes no offset; below API
      // level 8 no scroll is issued.
      if (Build.VERSION.SDK_INT >= 11) {
        smoothScrollToPositionFromTop(dragPosition, offset + v.getTop());
      } else if (Build.VERSION.SDK_INT >= 8) {
        smoothScrollToPosition(dragPosition);
      }
    }
  };

  /**
   * Uses the top of the window's visible frame. If that is 0, it reads the status_bar_height
   * dimension from the internal resource class by reflection; any failure there leaves 0. A
   * non-Activity context makes the cast throw.
   */
  private static int getStatusBarHeight(Context context) {
    Rect frame = new Rect();
    ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
    int statusBarHeight = frame.top;
    if (statusBarHeight == 0) {
      try {
        Class<?> c = Class.forName("com.android.internal.R$dimen");
        Object obj = c.newInstance();
        Field field = c.getField("status_bar_height");
        int x = Integer.parseInt(field.get(obj).toString());
        statusBarHeight = context.getResources().getDimensionPixelSize(x);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return statusBarHeight;
  }

  /**
   * onItemMoved receives each intermediate swap as adapter positions (from, to), and
   * onDragFinished fires once when the finger lifts.
   */
  public interface OnChangeListener {
    public void onItemMoved(int from, int to);

    public void onDragFinished();
  }
}
