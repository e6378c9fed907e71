/*
 * getItemOffsets reserves the divider's intrinsic height above each item, and below the last item
 * when asked. onDraw paints the divider into exactly that space for each child on screen. Both
 * methods apply the same position rules, so they must be changed together.
 */
package com.brivolia.netquiz.ui.adapter.decorator;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the divider between the items of a vertical list, and before the first and after the last
 * when asked.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    protected Drawable mDivider;
    protected boolean mShowFirstDivider;
    protected boolean mShowLastDivider;

    public DividerItemDecoration(Drawable divider, boolean showFirstDivider, boolean showLastDivider) {
        mDivider = divider;
        mShowFirstDivider = showFirstDivider;
        mShowLastDivider = showLastDivider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Position 0 gets no top space unless the first divider is wanted. NO_POSITION (-1),
        // returned for a view being removed, also fails this test.
        if (position > 0 || mShowFirstDivider) {
            outRect.top = mDivider.getIntrinsicHeight();
        }
        // state.getItemCount() is the count after pending changes, so the last item is judged
        // against the current data.
        if (mShowLastDivider && position == state.getItemCount() - 1) {
            outRect.bottom = mDivider.getIntrinsicHeight();
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        // Dividers span the list's width inside its left and right padding.
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position > 0 || mShowFirstDivider) {
                // Fills the gap that getItemOffsets reserved, ending at the child's top edge.
                mDivider.setBounds(left, child.getTop() - mDivider.getIntrinsicHeight(), right, child.getTop());
                mDivider.draw(c);
            }
            if (mShowLastDivider && position == state.getItemCount() - 1) {
                mDivider.setBounds(left, child.getBottom(), right, child.getBottom() + mDivider.getIntrinsicHeight());
                mDivider.draw(c);
            }
        }
    }
}
