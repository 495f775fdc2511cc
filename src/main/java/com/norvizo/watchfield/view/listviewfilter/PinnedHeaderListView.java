/*
 * A ListView that draws three extra views over its rows: a section header pinned at the top, an
 * index bar on the right edge and a centred letter preview. It measures and lays out these views
 * itself, after the list has done its own work. The header is positioned from the adapter's
 * getPinnedViewType for the first visible row. All three are painted after the children in
 * dispatchDraw. Touches that begin over the index bar are redirected to it, and the bar calls back
 * filterList to jump to a section and show the preview.
 */
package com.norvizo.watchfield.view.listviewfilter;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 分组标题固定在顶部的ListView，右侧是字母索引条，触摸索引条时中间显示当前字母。
 * The pinned header, index bar and preview are drawn by this list, not added as children.
 */
public class PinnedHeaderListView extends ListView {

    private PinnedHeaderAdapter pinnedAdapter;
    private View headerView;
    private boolean headerVisible;
    private IndexBarView indexBarView;
    private boolean indexBarVisible = true;
    private boolean indexBarTouched;
    private View previewView;
    private boolean previewVisible;

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Any other adapter leaves pinnedAdapter null, so configureHeaderView does nothing and no
        // header is drawn.
        pinnedAdapter = adapter instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter) adapter : null;
        super.setAdapter(adapter);
    }

    public void setPinnedHeaderView(View view) {
        headerView = view;
        // The header replaces the fading edge at the top.
        if (headerView != null) {
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    public void setIndexBarView(IndexBarView view) {
        indexBarView = view;
        requestLayout();
    }

    public void setPreviewView(View view) {
        previewView = view;
        requestLayout();
    }

    public void setIndexBarVisibility(boolean visible) {
        indexBarVisible = visible;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The header gets exactly the list's width and the index bar exactly its height. Their
        // other dimension, and both dimensions of the preview, are capped by the list's size.
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST);
        int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST);
        measureExtra(headerView, MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), height);
        measureExtra(indexBarView, width, MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        measureExtra(previewView, width, height);
    }

    private static void measureExtra(View view, int widthSpec, int heightSpec) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        int w = lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.width;
        int h = lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.height;
        // MATCH_PARENT receives the spec unchanged. Fixed sizes and WRAP_CONTENT go through
        // getChildMeasureSpec with no padding, and missing layout params count as WRAP_CONTENT.
        view.measure(w == ViewGroup.LayoutParams.MATCH_PARENT ? widthSpec : ViewGroup.getChildMeasureSpec(widthSpec, 0, w),
                h == ViewGroup.LayoutParams.MATCH_PARENT ? heightSpec : ViewGroup.getChildMeasureSpec(heightSpec, 0, h));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (headerView != null) {
            headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
            // Within this class only onLayout calls configureHeaderView. The header therefore
            // follows the first visible row only when layout runs or an outside caller invokes it.
            configureHeaderView(getFirstVisiblePosition());
        }
        if (indexBarView != null) {
            // The bar keeps its measured width and spans the full height at the right edge.
            indexBarView.layout(getMeasuredWidth() - indexBarView.getMeasuredWidth(), 0,
                    getMeasuredWidth(), getMeasuredHeight());
        }
        if (previewView != null) {
            int left = (getMeasuredWidth() - previewView.getMeasuredWidth()) / 2;
            int top = (getMeasuredHeight() - previewView.getMeasuredHeight()) / 2;
            previewView.layout(left, top, left + previewView.getMeasuredWidth(), top + previewView.getMeasuredHeight());
        }
    }

    /**
     * 根据第一个可见行决定顶部固定标题的内容和位置
     */
    public void configureHeaderView(int position) {
        // Without a header or a PinnedHeaderAdapter this does nothing. A type other than 0, 1 or 2
        // leaves the header as it was.
        if (headerView == null || pinnedAdapter == null) {
            return;
        }
        switch (pinnedAdapter.getPinnedViewType(position)) {
            case 0:
                headerVisible = false;
                break;
            case 1:
                pinnedAdapter.bindHeaderView(headerView, position);
                // Laying the header out at y 0 again undoes any earlier push-up from type 2.
                headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
                headerVisible = true;
                break;
            case 2:
                pinnedAdapter.bindHeaderView(headerView, position);
                // The last row of a section pushes the header up as it scrolls away.
                View firstChild = getChildAt(0);
                int headerHeight = headerView.getMeasuredHeight();
                int y = 0;
                // Example: a 40 px header over a first row whose bottom is at 25 gives y = −15.
                // The header then sits with 15 px of it above the top edge.
                if (firstChild != null && firstChild.getBottom() < headerHeight) {
                    y = firstChild.getBottom() - headerHeight;
                }
                headerView.layout(0, y, headerView.getMeasuredWidth(), headerHeight + y);
                headerVisible = true;
                break;
            default:
                break;
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the rows, so the header, bar and preview cover them.
        super.dispatchDraw(canvas);
        if (headerVisible) {
            drawExtra(canvas, headerView);
        }
        if (indexBarView != null && indexBarVisible) {
            drawExtra(canvas, indexBarView);
        }
        if (previewView != null && previewVisible) {
            drawExtra(canvas, previewView);
        }
    }

    private static void drawExtra(Canvas canvas, View view) {
        canvas.save();
        // draw() paints from each view's own origin, so the canvas is shifted to the position set
        // by layout and restored afterwards.
        canvas.translate(view.getLeft(), view.getTop());
        view.draw(canvas);
        canvas.restore();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (indexBarView != null && indexBarVisible) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                // The choice is made once per gesture, on ACTION_DOWN, by whether the touch starts
                // at or right of the bar's left edge. Later moves keep going to the bar even if
                // they leave it.
                indexBarTouched = ev.getX() >= indexBarView.getLeft();
            }
            if (indexBarTouched) {
                // The copy is shifted into the bar's coordinates and recycled after use, leaving
                // the original event untouched.
                MotionEvent local = MotionEvent.obtain(ev);
                local.offsetLocation(-indexBarView.getLeft(), -indexBarView.getTop());
                indexBarView.onTouchEvent(local);
                local.recycle();
                int action = ev.getActionMasked();
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    indexBarTouched = false;
                    previewVisible = false;
                    invalidate();
                }
                // Consuming the event keeps the list from scrolling while the bar is dragged.
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 索引条选中某个分组：跳到该分组并在中间显示字母
     */
    public void filterList(String sectionText, int position) {
        // Only a TextView preview gets the letter and becomes visible. The list still jumps
        // whatever the preview is.
        if (previewView instanceof TextView) {
            ((TextView) previewView).setText(sectionText);
            // The text may change the preview's size.
            measureExtra(previewView, MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST));
            int left = (getMeasuredWidth() - previewView.getMeasuredWidth()) / 2;
            int top = (getMeasuredHeight() - previewView.getMeasuredHeight()) / 2;
            previewView.layout(left, top, left + previewView.getMeasuredWidth(), top + previewView.getMeasuredHeight());
            previewVisible = true;
        }
        setSelection(position);
        invalidate();
    }
}
