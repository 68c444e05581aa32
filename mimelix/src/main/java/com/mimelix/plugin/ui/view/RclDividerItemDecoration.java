/*
 * RecyclerView decoration that reserves a strip below every row. It paints a grey line into that
 * strip for each laid-out row except the last.
 */
package com.mimelix.plugin.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A thin line between the rows of a vertical list.
 */
public class RclDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint mPaint = new Paint();
    private final int mHeight;

    public RclDividerItemDecoration(Context context) {
        mPaint.setColor(Color.parseColor("#E0E0E0"));
        // One density-scaled pixel and never less than one real pixel: a density of 2.75 gives 3,
        // and a density under 0.5 would round to 0 and be raised to 1.
        mHeight = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.set(0, 0, 0, mHeight);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Stops one short of the child count, so the last laid-out child gets its gap but no line;
        // the count is of children on screen, not of adapter positions.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            c.drawRect(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(), child.getBottom() + mHeight, mPaint);
        }
    }
}
