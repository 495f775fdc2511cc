/*
 * Lets a GridView show full-width rows above its items by wrapping the caller's adapter. When
 * headers exist, setAdapter installs HeaderGridAdapter, which puts numColumns cells per header in
 * front of the real items. The first cell of each header row holds the header inside a
 * FullWidthLayout stretched to the grid's width, and the other cells are invisible placeholders
 * that match its height. onMeasure keeps the adapter's column count in step with the grid, and the
 * click wrapper shifts positions back past the header cells.
 */
package com.norvizo.watchfield.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 可以添加整行头部的GridView
 * Header views are added before setAdapter. Each header fills one whole row: its first cell holds
 * the header at the grid's full width and the other cells of that row are empty. Item clicks are
 * reported with the position in the original adapter; header cells report id -1.
 */
public class GridViewWithHeaderAndFooter extends GridView {

    private final List<View> headerViews = new ArrayList<View>();
    private ListAdapter originalAdapter;
    private HeaderGridAdapter headerAdapter;

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeaderView(View view) {
        if (headerAdapter != null) {
            // The header count feeds every position in the wrapper, so adding a header once the
            // wrapper exists is refused.
            throw new IllegalStateException("addHeaderView must be called before setAdapter");
        }
        headerViews.add(view);
    }

    public ListAdapter getOriginalAdapter() {
        return originalAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        originalAdapter = adapter;
        // With no headers the adapter is used as it is and no wrapper is made, so the click
        // listener sees zero header cells and passes positions through unchanged.
        if (headerViews.isEmpty()) {
            super.setAdapter(adapter);
            return;
        }
        headerAdapter = new HeaderGridAdapter(adapter);
        // The column count can be 0 or less before the first measure, so at least 1 column is used
        // until onMeasure corrects it.
        headerAdapter.numColumns = Math.max(1, getNumColumns());
        super.setAdapter(headerAdapter);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The column count is known only after measuring (auto_fit).
        if (headerAdapter != null && getNumColumns() > 0 && headerAdapter.numColumns != getNumColumns()) {
            headerAdapter.numColumns = getNumColumns();
            // The number of header cells depends on the column count, so a change moves every
            // position, and the grid is told to rebuild its cells.
            headerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        if (listener == null) {
            super.setOnItemClickListener(null);
            return;
        }
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example with 2 headers and 3 columns: positions 0 to 5 are header cells and
                // report id -1 with their grid position, and position 7 reaches the listener as
                // item 1 with its own id.
                int headerCells = headerAdapter == null ? 0 : headerAdapter.getHeaderCellCount();
                if (position < headerCells) {
                    listener.onItemClick(parent, view, position, -1L);
                } else {
                    listener.onItemClick(parent, view, position - headerCells, id);
                }
            }
        });
    }

    /**
     * Holds a header at the grid's full width, wider than its own cell.
     */
    private class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Uses the grid's inner width rather than the cell width the grid offers, so the
            // header spreads across its whole row.
            int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth()
                    - GridViewWithHeaderAndFooter.this.getPaddingLeft()
                    - GridViewWithHeaderAndFooter.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /**
     * An invisible cell as tall as the header of its row.
     */
    private class PlaceholderView extends View {
        private View header;

        PlaceholderView(Context context, View header) {
            super(context);
            this.header = header;
            setVisibility(INVISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The header's parent is the FullWidthLayout made for the row's first cell. Until that
            // cell exists and has been measured, the placeholder is 0 tall.
            View holder = (View) header.getParent();
            int height = holder != null ? holder.getMeasuredHeight() : 0;
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }
    }

    private class HeaderGridAdapter extends BaseAdapter {
        private final ListAdapter adapter;
        int numColumns = 1;

        HeaderGridAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            if (adapter != null) {
                // Changes in the wrapped adapter are passed on, so the grid refreshes through the
                // wrapper.
                adapter.registerDataSetObserver(new android.database.DataSetObserver() {
                    @Override
                    public void onChanged() {
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onInvalidated() {
                        notifyDataSetInvalidated();
                    }
                });
            }
        }

        int getHeaderCellCount() {
            // Each header takes a whole row: 2 headers in 4 columns use 8 cells.
            return headerViews.size() * numColumns;
        }

        @Override
        public int getCount() {
            return getHeaderCellCount() + (adapter == null ? 0 : adapter.getCount());
        }

        @Override
        public Object getItem(int position) {
            int headerCells = getHeaderCellCount();
            return position < headerCells ? null : adapter.getItem(position - headerCells);
        }

        @Override
        public long getItemId(int position) {
            int headerCells = getHeaderCellCount();
            return position < headerCells ? -1L : adapter.getItemId(position - headerCells);
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Header cells are disabled, so not every item is enabled.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int headerCells = getHeaderCellCount();
            // Header cells are never enabled, and every other cell asks the wrapped adapter.
            return position >= headerCells && adapter.isEnabled(position - headerCells);
        }

        @Override
        public int getViewTypeCount() {
            // Header cells use ITEM_VIEW_TYPE_IGNORE, so they need no type of their own in this
            // count.
            return adapter == null ? 1 : adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            int headerCells = getHeaderCellCount();
            // Header cells are never recycled.
            return position < headerCells ? ITEM_VIEW_TYPE_IGNORE : adapter.getItemViewType(position - headerCells);
        }

        @Override
        public boolean hasStableIds() {
            return adapter != null && adapter.hasStableIds();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int headerCells = getHeaderCellCount();
            if (position >= headerCells) {
                return adapter.getView(position - headerCells, convertView, parent);
            }
            // position / numColumns picks the header for the row. With 3 columns, positions 3, 4
            // and 5 belong to header 1, and only position 3, where position % 3 == 0, holds the
            // header itself.
            View header = headerViews.get(position / numColumns);
            if (position % numColumns != 0) {
                return new PlaceholderView(parent.getContext(), header);
            }
            // A view can have only one parent, so the header is taken out of the holder made by an
            // earlier getView before a new holder gets it.
            ViewGroup oldHolder = (ViewGroup) header.getParent();
            if (oldHolder != null) {
                oldHolder.removeView(header);
            }
            FullWidthLayout holder = new FullWidthLayout(parent.getContext());
            holder.addView(header);
            return holder;
        }
    }
}
