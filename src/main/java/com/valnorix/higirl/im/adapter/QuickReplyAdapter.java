/*
 * Keeps its own list of replies, filled by setItems, and binds each one to a row whose tap and
 * long press go to the QuickReplyListener. For dragging, the drag wrapper asks onCheckCanStartDrag
 * whether a touch may start a drag and calls onMoveItem for each step. Each move reorders the
 * local list and writes the whole new order to QuickReplyManager. The handle's visibility, set
 * from manageMode at bind time, is what gates a drag.
 */
package com.valnorix.higirl.im.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.a.DraggableItemAdapter;
import com.valnorix.higirl.R;
import com.valnorix.higirl.im.model2.QuickReply;
import com.valnorix.higirl.im.quickreply.QuickReplyManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Quick replies as a RecyclerView list. In the chat screens a tap puts the reply into the input
 * box; on the manage screen (manageMode) each row also shows its drag handle and a long press
 * opens edit/delete. A drag that starts on the handle moves the reply; the new order is kept.
 */
public class QuickReplyAdapter extends RecyclerView.Adapter<QuickReplyAdapter.ViewHolder>
        implements DraggableItemAdapter<QuickReplyAdapter.ViewHolder> {

    public interface QuickReplyListener {
        void onQuickReplyClick(QuickReply reply);

        /**
         * @return true when the long press was handled
         */
        boolean onQuickReplyLongClick(QuickReply reply);
    }

    private Context context;
    private boolean manageMode;
    private QuickReplyListener listener;
    /**
     * Owned by the adapter: setItems copies into it, so later changes to the caller's list do not
     * show here.
     */
    private List<QuickReply> items = new ArrayList<QuickReply>();

    public QuickReplyAdapter(Context context, boolean manageMode, QuickReplyListener listener) {
        this.context = context;
        this.manageMode = manageMode;
        this.listener = listener;
        // Stable ids let the drag wrapper of the manage screen follow rows.
        setHasStableIds(true);
    }

    /**
     * Shows a copy of the given replies; null shows none.
     */
    public void setItems(List<QuickReply> replies) {
        items.clear();
        if (replies != null) {
            items.addAll(replies);
        }
        notifyDataSetChanged();
    }

    /**
     * An out-of-range position throws IndexOutOfBoundsException.
     */
    public QuickReply getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        QuickReply reply = items.get(position);
        // Uses the hash of the reply id, or the position when the id is null; for example, a reply
        // without an id at position 3 gets id 3.
        return reply.replyId == null ? position : reply.replyId.hashCode();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.im_item_quick_reply, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final QuickReply reply = items.get(position);
        holder.contentText.setText(reply.content);
        // onCheckCanStartDrag reads this visibility, so outside manageMode no drag can start.
        holder.dragHandle.setVisibility(manageMode ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onQuickReplyClick(reply);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // With no listener, or when the listener returns false, the long press is not
                // consumed.
                return listener != null && listener.onQuickReplyLongClick(reply);
            }
        });
    }

    /**
     * Only on the manage screen, and only when the touch falls on the row's drag handle.
     */
    @Override
    public boolean onCheckCanStartDrag(ViewHolder holder, int position, int x, int y) {
        View handle = holder.dragHandle;
        if (!manageMode || handle == null || handle.getVisibility() != View.VISIBLE) {
            return false;
        }
        // The bounds are half-open: a handle from left 600 to right 660 accepts x from 600 to 659.
        return x >= handle.getLeft() && x < handle.getRight() && y >= handle.getTop() && y < handle.getBottom();
    }

    /**
     * Moves the reply and keeps the new order in QuickReplyManager (and so in the quick_reply
     * table), which renumbers sortOrder from the top.
     */
    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        if (fromPosition == toPosition) {
            return;
        }
        // toPosition counts in the list after the removal: moving 0 to 2 in [A, B, C, D] gives [B,
        // C, A, D].
        QuickReply moved = items.remove(fromPosition);
        items.add(toPosition, moved);
        notifyItemMoved(fromPosition, toPosition);
        // A fresh copy is handed over on every step, so the manager never shares this adapter's
        // list; a drag across three rows writes the order three times.
        QuickReplyManager.getInstance().replaceAll(new ArrayList<QuickReply>(items));
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView contentText;
        View dragHandle;

        public ViewHolder(View itemView) {
            super(itemView);
            contentText = (TextView) itemView.findViewById(R.id.tv_quick_reply_content);
            dragHandle = itemView.findViewById(R.id.iv_quick_reply_drag);
        }
    }
}
