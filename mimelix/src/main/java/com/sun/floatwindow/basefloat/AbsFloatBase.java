/*
 * Base for overlay windows. A subclass puts its view in mInflate and may set mViewMode and
 * mGravity before the first show. show() builds the window parameters from those fields and adds
 * the view, and hide() hides and removes it, with mAdded keeping repeated calls from adding or
 * removing twice. A failed add goes to the overridable onAddWindowFailed instead of being thrown.
 */
package com.sun.floatwindow.basefloat;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

/**
 * A view shown over other apps: subclasses inflate their layout, then show() adds it to the
 * WindowManager as an overlay window and hide() removes it.
 */
public abstract class AbsFloatBase {

    /**
     * FULLSCREEN modes fill the parent in both dimensions and WRAP_CONTENT modes size the window
     * to the view. The NOT_TOUCHABLE modes let touches pass through to whatever is below.
     */
    public static final int FULLSCREEN_TOUCHABLE = 1;
    public static final int FULLSCREEN_NOT_TOUCHABLE = 2;
    public static final int WRAP_CONTENT_TOUCHABLE = 3;
    public static final int WRAP_CONTENT_NOT_TOUCHABLE = 4;

    protected Context mContext;
    protected int mViewMode = WRAP_CONTENT_TOUCHABLE;
    protected int mGravity = Gravity.START | Gravity.TOP;
    protected View mInflate;
    protected WindowManager.LayoutParams mLayoutParams;
    protected WindowManager mWindowManager;
    private boolean mAdded;

    public AbsFloatBase(Context context) {
        mContext = context;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    protected void inflate(int layoutId) {
        mInflate = LayoutInflater.from(mContext).inflate(layoutId, null);
    }

    protected View findView(int id) {
        return mInflate.findViewById(id);
    }

    public void show() {
        if (mAdded) {
            return;
        }
        // Parameters are built on the first show only, so changing mViewMode or mGravity after
        // that has no effect. A subclass may also set mLayoutParams itself before calling show.
        if (mLayoutParams == null) {
            boolean fullscreen = mViewMode == FULLSCREEN_TOUCHABLE || mViewMode == FULLSCREEN_NOT_TOUCHABLE;
            int size = fullscreen ? WindowManager.LayoutParams.MATCH_PARENT : WindowManager.LayoutParams.WRAP_CONTENT;
            // The window is never focusable, so key input and the back button stay with the app
            // underneath.
            int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            if (mViewMode == FULLSCREEN_NOT_TOUCHABLE || mViewMode == WRAP_CONTENT_NOT_TOUCHABLE) {
                flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            }
            // Android 8 and later do not allow apps to use TYPE_PHONE and require
            // TYPE_APPLICATION_OVERLAY.
            int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
            mLayoutParams = new WindowManager.LayoutParams(size, size, type, flags, PixelFormat.TRANSLUCENT);
            mLayoutParams.gravity = mGravity;
        }
        // addView fails when, for example, the overlay permission is missing; mAdded then stays
        // false, so a later show tries again.
        try {
            mInflate.setVisibility(View.VISIBLE);
            mWindowManager.addView(mInflate, mLayoutParams);
            mAdded = true;
        } catch (Exception e) {
            onAddWindowFailed(e);
        }
    }

    public void hide() {
        // The view is hidden even when it was never added, but mInflate has to exist already;
        // removal happens only after a successful add.
        mInflate.setVisibility(View.GONE);
        if (mAdded) {
            mWindowManager.removeView(mInflate);
            mAdded = false;
        }
    }

    protected void onAddWindowFailed(Exception e) {
        Log.e("AbsFloatBase", "add window failed: " + Log.getStackTraceString(e));
    }
}
