/*
 * Floating window docked to the end edge and centred vertically, whose inner bar widens from 36dp
 * to 120dp over one second once it is shown. The constructor sets the view mode and gravity fields
 * from AbsFloatBase before inflating the layout, then queues the resize and the animation on the
 * views.
 */
package com.sun.floatwindow.basefloat;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.blankj.utilcode.util.SizeUtils;
import com.sun.floatwindow.R;

public class AnimRevealFloatView extends AbsFloatBase {
  private final LinearLayout lLRoot;

  public AnimRevealFloatView(Context context) {
    super(context);
    mViewMode = WRAP_CONTENT_TOUCHABLE;
    mGravity = Gravity.END | Gravity.CENTER_VERTICAL;
    
    inflate(R.layout.main_layout_anim_reveal_window);
    
    RelativeLayout rLRoot = (RelativeLayout) findView(R.id.rlRoot);
    lLRoot = (LinearLayout) findView(R.id.lLRoot);
    // Posting defers the resize until the view's message queue runs, after the constructor has
    // returned.
    rLRoot.post(new Runnable() {
      @Override public void run() {
        ViewGroup.LayoutParams layoutParams = rLRoot.getLayoutParams();
        layoutParams.width = SizeUtils.dp2px(120);
        rLRoot.setLayoutParams(layoutParams);
  
        // Starts 10 ms after the outer container has been set to 120dp, so the bar grows inside a
        // box that is already full width.
        lLRoot.postDelayed(new Runnable() {
          @Override public void run() {
            final ViewGroup.LayoutParams layoutParams = lLRoot.getLayoutParams();
            ValueAnimator valueAnimator = ValueAnimator.ofInt(SizeUtils.dp2px(36), SizeUtils.dp2px(120));
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
              @Override public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // The same params object is changed on each frame, and setLayoutParams asks for a
                // new layout with the new width.
                layoutParams.width = (int) valueAnimator.getAnimatedValue();
                lLRoot.setLayoutParams(layoutParams);
              }
            });
            valueAnimator.setDuration(1000);
            valueAnimator.start();
          }
        }, 10);
      }
    });
  }
  
  /**
   * An error while adding the window is shown to the user as a short toast with its message.
   */
  @Override protected void onAddWindowFailed(Exception e) {
    Toast.makeText(mContext, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
  }
}
