/*
 * A minimal AdapterView. Whenever the adapter is set or reports a change, all children are
 * discarded and rebuilt from getView, each wired to performItemClick so an OnItemClickListener
 * receives taps. Measuring gives every child the row's height and an equal share of the width.
 * Layout then places the children left to right from x = 0. There is no scrolling, recycling or
 * selection.
 */
package com.mitabex.rcfpv.libs;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/** An AdapterView that lays its items out in one row, each as high as the row and at least as wide. */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillList();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter must stop notifying this view, or its changes would still rebuild it.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        mAdapter.registerDataSetObserver(mObserver);
        fillList();
    }

    private void fillList() {
        removeAllViewsInLayout();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            final int position = i;
            View child = mAdapter.getView(i, null, this);
            child.setOnClickListener(v -> performItemClick(v, position, mAdapter.getItemId(position)));
            addViewInLayout(child, -1, generateDefaultLayoutParams(), true);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = getMeasuredHeight();
        // The width is split evenly but never below the height, and Math.max(1, ...) keeps an
        // empty list from dividing by zero. For example, 600 wide and 80 high: 5 items get 120
        // each. 10 items get 80 each, 800 in all, so the last ones lie past the right edge.
        int width = Math.max(height, getMeasuredWidth() / Math.max(1, getChildCount()));
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }
}
