// Replacement of advrecyclerview's DraggableItemWrapperAdapter doing real work: the adapter k (the drag-drop manager) puts around the app's adapter.
package com.h6ah4i.android.widget.advrecyclerview.a;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

/**
 * Shows the items of the wrapped adapter unchanged and passes its change notices on; moves made
 * by dragging go to the wrapped adapter's {@link DraggableItemAdapter#onMoveItem}.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class DraggableItemWrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private RecyclerView.Adapter wrapped;
    private boolean wrappedNotifiedMove;

    private final RecyclerView.AdapterDataObserver bridge = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            notifyItemRangeChanged(positionStart, itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            wrappedNotifiedMove = true;
            if (itemCount == 1) {
                notifyItemMoved(fromPosition, toPosition);
            } else {
                notifyDataSetChanged();
            }
        }
    };

    // Unlike the library's wrapper, whose constructor rejects an adapter that does not implement
    // DraggableItemAdapter, this stub takes any non-null adapter; isDraggable and canStartDrag
    // then answer false, and moveItem does nothing.
    DraggableItemWrapperAdapter(RecyclerView.Adapter adapter) {
        if (adapter == null) {
            throw new IllegalArgumentException("adapter is null");
        }
        wrapped = adapter;
        setHasStableIds(adapter.hasStableIds());
        adapter.registerAdapterDataObserver(bridge);
    }

    /** The adapter inside, or null once released. */
    public RecyclerView.Adapter getWrappedAdapter() {
        return wrapped;
    }

    boolean canStartDrag(RecyclerView.ViewHolder holder, int position, int x, int y) {
        return wrapped instanceof DraggableItemAdapter
                && ((DraggableItemAdapter) wrapped).onCheckCanStartDrag(holder, position, x, y);
    }

    boolean isDraggable() {
        return wrapped instanceof DraggableItemAdapter;
    }

    void moveItem(int fromPosition, int toPosition) {
        if (!(wrapped instanceof DraggableItemAdapter) || fromPosition == toPosition) {
            return;
        }
        wrappedNotifiedMove = false;
        ((DraggableItemAdapter) wrapped).onMoveItem(fromPosition, toPosition);
        if (!wrappedNotifiedMove) {
            notifyItemMoved(fromPosition, toPosition);
        }
    }

    /** Stops listening to the wrapped adapter. */
    public void release() {
        if (wrapped != null) {
            wrapped.unregisterAdapterDataObserver(bridge);
            wrapped = null;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return wrapped.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        wrapped.onBindViewHolder(holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        wrapped.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public int getItemCount() {
        return wrapped == null ? 0 : wrapped.getItemCount();
    }

    @Override
    public long getItemId(int position) {
        return wrapped.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return wrapped.getItemViewType(position);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (wrapped != null) {
            wrapped.onViewRecycled(holder);
        }
    }

    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        return wrapped != null && wrapped.onFailedToRecycleView(holder);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (wrapped != null) {
            wrapped.onViewAttachedToWindow(holder);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (wrapped != null) {
            wrapped.onViewDetachedFromWindow(holder);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        if (wrapped != null) {
            wrapped.onAttachedToRecyclerView(recyclerView);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        if (wrapped != null) {
            wrapped.onDetachedFromRecyclerView(recyclerView);
        }
    }
}
