/*
 * An AbsFloatBase whose window is a padded green TextView built in code rather than from an
 * inflated layout. One touch listener tracks each gesture: DOWN records the raw finger position
 * and the window position. MOVE marks a drag once the finger passes the touch slop and moves the
 * window by the finger's offset. UP goes to the click listener only when no drag happened, and
 * setText replaces both the text and that listener.
 */
package com.sun.floatwindow.basefloat;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

/**
 * A floating label that follows the finger while dragged; a touch that does not move is handed to
 * the click listener, and with no listener it does nothing.
 */
public class FollowTouchView extends AbsFloatBase {

    private final TextView mLabel;
    private View.OnTouchListener mClickListener;
    private float mDownX;
    private float mDownY;
    private int mStartX;
    private int mStartY;
    private boolean mDragged;

    public FollowTouchView(Context context, View.OnTouchListener clickListener) {
        super(context);
        mClickListener = clickListener;
        mLabel = new TextView(context);
        mLabel.setBackgroundColor(Color.parseColor("#2E7D32"));
        mLabel.setTextColor(Color.WHITE);
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        mLabel.setPadding(padding, padding, padding, padding);
        // Has to be set here because AbsFloatBase's show adds, and hide removes, whatever mInflate
        // holds.
        mInflate = mLabel;
        final int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mLabel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        mDownX = event.getRawX();
                        mDownY = event.getRawY();
                        // mLayoutParams exists at this point because show builds it before adding
                        // the view, and the view receives touches only after it is added.
                        mStartX = mLayoutParams.x;
                        mStartY = mLayoutParams.y;
                        mDragged = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float dx = event.getRawX() - mDownX;
                        float dy = event.getRawY() - mDownY;
                        // Once set, mDragged stays true for the rest of the gesture. Example with
                        // a slop of 16 px: moves of 10 and then 20 px mark a drag at 20, and the
                        // window jumps to its start position plus 20.
                        mDragged |= Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop;
                        if (mDragged) {
                            // Offsets are measured in raw screen coordinates from the gesture's
                            // start, not from the previous event, so rounding errors do not build
                            // up. With START and TOP gravity, x and y are distances from the
                            // top-left corner.
                            mLayoutParams.x = mStartX + (int) dx;
                            mLayoutParams.y = mStartY + (int) dy;
                            mWindowManager.updateViewLayout(mLabel, mLayoutParams);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (!mDragged && mClickListener != null) {
                            return mClickListener.onTouch(v, event);
                        }
                        break;
                }
                // Every event is consumed, so the rest of the gesture keeps arriving here after
                // DOWN.
                return true;
            }
        });
    }

    public void setText(String text, View.OnTouchListener clickListener) {
        mLabel.setText(text);
        mClickListener = clickListener;
    }

    public int getVisibility() {
        return mLabel.getVisibility();
    }
}
