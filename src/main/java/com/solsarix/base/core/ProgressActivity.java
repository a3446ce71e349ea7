/*
 * Shows a caller-supplied view as a floating window near the middle of the screen and removes it
 * again. setProgressView must come first, because every setShown call rebuilds the layout params
 * from that view's measured height. Calls must alternate, since WindowManager rejects adding a
 * view that is already shown or removing one that is not.
 */
package com.solsarix.base.core;

import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.google.inject.Inject;

public class ProgressActivity extends ActivitySupport {

    @Inject
    private WindowManager mWindowManager;

    private View mProgressView;

    private WindowManager.LayoutParams mShownParams;

    public void setShown(boolean shown) {
        ensureCreated();
        if (shown) {
            mWindowManager.addView(mProgressView, mShownParams);
        } else {
            mWindowManager.removeView(mProgressView);
        }
    }

    public void setProgressView(View progressView) {
        mProgressView = progressView;
    }

    private void ensureCreated() {
        mShownParams = new WindowManager.LayoutParams();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Centres the view vertically: a 1920-pixel screen and a 200-pixel measured height give y
        // = 860; an unmeasured view has height 0, so its top edge sits at 960.
        mShownParams.y = (dm.heightPixels - mProgressView.getMeasuredHeight()) / 2;
        mShownParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mShownParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mShownParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        mShownParams.format = PixelFormat.RGBA_8888;
        // Not focusable and not touch-modal, so keys go to other windows and touches outside the
        // view pass to the windows below.
        mShownParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // y counts from the top, so only the horizontal centring is left to the gravity.
        mShownParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
    }

}
