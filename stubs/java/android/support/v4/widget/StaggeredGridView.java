/*
 * Stand-in for android.support.v4.widget.StaggeredGridView, written for this project from its
 * callers; the class is in no published support library. A vertically scrolling ViewGroup that
 * adds every adapter item as a child (no recycling) and places each into the shortest column, or
 * across LayoutParams.span columns where the shortest run of that many columns ends. It rebuilds
 * its children when the adapter reports a data change, and scrolls with a vertical drag (no fling;
 * the scroll listener hears when a drag starts and ends).
 */
package android.support.v4.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public class StaggeredGridView extends ViewGroup {

    public interface OnScrollListener {
        void onScrollStateChanged(ViewGroup view, int scrollState);

        void onScroll(ViewGroup view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        /** Number of columns the item covers; values below 1 count as 1. */
        public int span = 1;
        int column;
        int top;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    private ListAdapter adapter;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }
    };
    private OnScrollListener onScrollListener;
    private int columnCount = 2;
    private int columnWidth;
    private int contentHeight;
    private float downY;
    private float lastY;
    private boolean dragging;
    private final int touchSlop;

    public StaggeredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setColumnCount(int count) {
        columnCount = Math.max(1, count);
        requestLayout();
    }

    public int getColumnCount() {
        return columnCount;
    }

    public void setAdapter(ListAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        populate();
    }

    public void setOnScrollListener(OnScrollListener listener) {
        onScrollListener = listener;
    }

    public void setSelectionToTop() {
        scrollTo(0, 0);
    }

    /** Replaces the children with a fresh view of every adapter item. */
    private void populate() {
        removeAllViews();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            View child = adapter.getView(i, null, this);
            if (child == null) {
                continue;
            }
            if (child.getParent() instanceof ViewGroup) {
                ((ViewGroup) child.getParent()).removeView(child);
            }
            addView(child);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        columnWidth = (width - getPaddingLeft() - getPaddingRight()) / columnCount;
        int[] bottoms = new int[columnCount];
        for (int c = 0; c < columnCount; c++) {
            bottoms[c] = getPaddingTop();
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int span = Math.min(columnCount, Math.max(1, lp.span));
            child.measure(MeasureSpec.makeMeasureSpec(span * columnWidth, MeasureSpec.EXACTLY),
                    lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                            : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // The run of span columns whose lowest bottom is highest up; ties go to the left.
            lp.top = Integer.MAX_VALUE;
            for (int c = 0; c + span <= columnCount; c++) {
                int top = 0;
                for (int k = c; k < c + span; k++) {
                    top = Math.max(top, bottoms[k]);
                }
                if (top < lp.top) {
                    lp.top = top;
                    lp.column = c;
                }
            }
            for (int k = lp.column; k < lp.column + span; k++) {
                bottoms[k] = lp.top + child.getMeasuredHeight();
            }
        }
        contentHeight = getPaddingTop();
        for (int bottom : bottoms) {
            contentHeight = Math.max(contentHeight, bottom);
        }
        contentHeight += getPaddingBottom();
        int height = MeasureSpec.getSize(heightMeasureSpec);
        switch (MeasureSpec.getMode(heightMeasureSpec)) {
            case MeasureSpec.UNSPECIFIED:
                height = contentHeight;
                break;
            case MeasureSpec.AT_MOST:
                height = Math.min(height, contentHeight);
                break;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int left = getPaddingLeft() + lp.column * columnWidth;
            child.layout(left, lp.top, left + child.getMeasuredWidth(), lp.top + child.getMeasuredHeight());
        }
        scrollTo(0, getScrollY());
    }

    private int maxScroll() {
        return Math.max(0, contentHeight - getHeight());
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(0, Math.max(0, Math.min(y, maxScroll())));
    }

    /** A drag that has moved past the touch slop takes the touch from the children and scrolls. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        onTouchEvent(ev);
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(y - downY) > touchSlop && maxScroll() > 0) {
                    setDragging(true);
                    lastY = y;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    scrollTo(0, getScrollY() + (int) (lastY - y));
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setDragging(false);
                break;
        }
        return true;
    }

    /** Tells the listener that a drag started (1, touch scroll) or ended (0, idle). */
    private void setDragging(boolean drag) {
        if (drag != dragging && onScrollListener != null) {
            onScrollListener.onScrollStateChanged(this, drag ? 1 : 0);
        }
        dragging = drag;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }
}
