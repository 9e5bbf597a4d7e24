// Replacement for CWAC's MergeAdapter (not served by any registry): one ListAdapter over the
// adapters and views added to it, in the order they were added.
package com.commonsware.cwac.merge;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lacks CWAC's addViews and its setActive for a whole adapter.
 */
public class MergeAdapter extends BaseAdapter {
    private final List<ListAdapter> pieces = new ArrayList<ListAdapter>();
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    /** A change in the added adapter reaches the list through this one. */
    public void addAdapter(ListAdapter adapter) {
        pieces.add(adapter);
        adapter.registerDataSetObserver(observer);
        notifyDataSetChanged();
    }

    /** The view is one row that cannot be clicked. */
    public void addView(View view) {
        addView(view, false);
    }

    public void addView(View view, boolean enabled) {
        addAdapter(new ViewPiece(view, enabled));
    }

    /** An inactive view is left out of the list until it is made active again. */
    public void setActive(View view, boolean active) {
        for (ListAdapter piece : pieces) {
            if (piece instanceof ViewPiece && ((ViewPiece) piece).view == view) {
                ((ViewPiece) piece).active = active;
                ((ViewPiece) piece).notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getCount() {
        int count = 0;
        for (ListAdapter piece : pieces) {
            count += piece.getCount();
        }
        return count;
    }

    /** The piece that shows the row at position. */
    private ListAdapter pieceAt(int position) {
        for (ListAdapter piece : pieces) {
            if (position < piece.getCount()) {
                return piece;
            }
            position -= piece.getCount();
        }
        // A position past the end throws here, through getItem, getView and the rest; CWAC's
        // MergeAdapter instead answers null from getItem and getView.
        throw new IndexOutOfBoundsException("position " + position + " past the end");
    }

    /** The position within its piece of the row at position. */
    private int positionInPiece(int position) {
        for (ListAdapter piece : pieces) {
            if (position < piece.getCount()) {
                return position;
            }
            position -= piece.getCount();
        }
        return position;
    }

    @Override
    public Object getItem(int position) {
        return pieceAt(position).getItem(positionInPiece(position));
    }

    @Override
    public long getItemId(int position) {
        return pieceAt(position).getItemId(positionInPiece(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return pieceAt(position).getView(positionInPiece(position), convertView, parent);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return pieceAt(position).isEnabled(positionInPiece(position));
    }

    @Override
    public int getViewTypeCount() {
        int count = 0;
        for (ListAdapter piece : pieces) {
            count += piece.getViewTypeCount();
        }
        return Math.max(1, count);
    }

    /** Each piece's types come after those of the pieces before it. */
    @Override
    public int getItemViewType(int position) {
        int firstType = 0;
        for (ListAdapter piece : pieces) {
            if (position < piece.getCount()) {
                int type = piece.getItemViewType(position);
                // A negative type such as IGNORE_ITEM_VIEW_TYPE passes through unshifted, where
                // CWAC's adapter adds the offset to it as well.
                return type < 0 ? type : firstType + type;
            }
            position -= piece.getCount();
            firstType += piece.getViewTypeCount();
        }
        return IGNORE_ITEM_VIEW_TYPE;
    }

    /** One added view: a single row, or none while inactive. */
    private static class ViewPiece extends BaseAdapter {
        final View view;
        final boolean enabled;
        boolean active = true;

        ViewPiece(View view, boolean enabled) {
            this.view = view;
            this.enabled = enabled;
        }

        @Override
        public int getCount() {
            return active ? 1 : 0;
        }

        @Override
        public Object getItem(int position) {
            return view;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return view;
        }

        @Override
        public boolean isEnabled(int position) {
            return enabled;
        }

        /** The view is never handed to another row for reuse. */
        @Override
        public int getItemViewType(int position) {
            return IGNORE_ITEM_VIEW_TYPE;
        }
    }
}
