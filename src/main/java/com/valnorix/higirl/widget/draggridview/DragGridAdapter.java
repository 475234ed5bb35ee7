/*
 * Backs a DragGridView with a mutable list of maps, each holding a drawable resource id and a
 * label. During a drag the grid calls moveItem to reorder the list and then setHiddenPosition,
 * which records the blank cell and triggers the redraw. moveItem itself does not notify.
 */
package com.valnorix.higirl.widget.draggridview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnorix.higirl.R;

import java.util.HashMap;
import java.util.List;

/**
 * Simple adapter for a DragGridView: each item is a map with an image resource id under
 * "item_image" and a label under "item_text". Dragging reorders the list itself.
 */
public class DragGridAdapter extends BaseAdapter implements DragGridCallback {

    private final Context context;
    private final List<HashMap<String, Object>> items;
    /**
     * Position drawn invisible while its item is dragged; INVALID_POSITION when no drag is active.
     */
    private int hiddenPosition = AdapterView.INVALID_POSITION;

    public DragGridAdapter(Context context, List<HashMap<String, Object>> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes as it is dragged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.widget_drag_grid_item, parent, false);
        }
        ImageView imageView = (ImageView) view.findViewById(R.id.item_image);
        TextView textView = (TextView) view.findViewById(R.id.item_text);

        HashMap<String, Object> item = items.get(position);
        Object image = item.get("item_image");
        // Any value other than an Integer clears the image, so a recycled view never keeps an
        // earlier item's picture.
        if (image instanceof Integer) {
            imageView.setImageResource((Integer) image);
        } else {
            imageView.setImageDrawable(null);
        }
        Object text = item.get("item_text");
        textView.setText(text == null ? "" : text.toString());

        // Visibility is set both ways because a recycled view may still be invisible from an
        // earlier drag.
        view.setVisibility(position == hiddenPosition ? View.INVISIBLE : View.VISIBLE);
        return view;
    }

    @Override
    public boolean moveItem(int oldPosition, int newPosition) {
        if (oldPosition == newPosition) {
            return true;
        }
        // Removes, then inserts: moving 0 to 3 in [A, B, C, D, E] gives [B, C, D, A, E], with A at
        // index 3 and B to D shifted left.
        HashMap<String, Object> moved = items.remove(oldPosition);
        items.add(newPosition, moved);
        return true;
    }

    @Override
    public void setHiddenPosition(int position) {
        hiddenPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public boolean isAddButton(int position) {
        // Every tile here can be dragged and can be dropped on.
        return false;
    }
}
