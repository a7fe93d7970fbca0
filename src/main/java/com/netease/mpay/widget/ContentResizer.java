/*
 * Shrinks a fullscreen activity's content view when the visible window frame loses more than a
 * quarter of the root height, and restores it otherwise. The support action bar is hidden or shown
 * to match. Each layout pass calls adjustForKeyboard through the listener registered in the
 * constructor.
 */
package com.netease.mpay.widget;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import com.netease.mpay.support.v7.app.ActionBar;
import com.netease.mpay.support.v7.app.ActionBarActivity;

public class ContentResizer {

    private View contentView;
    private FrameLayout.LayoutParams contentLayoutParams;
    private ActionBar actionBar;
    private int originalContentHeight;
    private int lastVisibleHeight;

    private ContentResizer(Activity activity) {
        // Activities that are not fullscreen, and those with no content child, get no listener, so
        // attach has no effect for them.
        if (!ActivityInspector.isFullscreen(activity)){
            return;
        }

        FrameLayout frameLayout = (FrameLayout) activity.findViewById(android.R.id.content);
        contentView = frameLayout.getChildAt(0);

        if (contentView == null) {
            return;
        }

        contentView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ContentLayoutListener(this)
        );

        contentLayoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        actionBar =
                (activity instanceof ActionBarActivity) ?
                        ((ActionBarActivity) activity).getSupportActionBar() : null;

        originalContentHeight = contentLayoutParams.height;
    }

    /* package */ final void adjustForKeyboard() {
        // lastVisibleHeight starts at 0, so the first pass with a nonzero height always adjusts;
        // later passes return early when the height is unchanged.
        final int currentVisibleHeight = visibleFrameHeight();
        if (currentVisibleHeight == lastVisibleHeight) {
            return;
        }
        int frameHeight = contentView.getRootView().getHeight();
        int heightDiff = frameHeight - currentVisibleHeight;
        // For example, a root of 1920 and a visible height of 1000 give a difference of 920, above
        // 480, so the content is set 1000 high and the bar is hidden. A visible height of 1850
        // gives 70, which restores the original height.
        if (heightDiff > frameHeight / 4) {
            contentLayoutParams.height = frameHeight - heightDiff;
            setActionBarVisible(false);
        } else {
            contentLayoutParams.height = originalContentHeight;
            setActionBarVisible(true);
        }
        // The layout params were changed in place, so a new layout pass is needed to apply them.
        contentView.requestLayout();
        lastVisibleHeight = currentVisibleHeight;
    }

    public static void attach(Activity activity) {
        new ContentResizer(activity);
    }

    private void setActionBarVisible(boolean visible) {
        if (actionBar == null) {
            return;
        }

        if (visible) {
            actionBar.show();
        } else {
            actionBar.hide();
        }
    }

    private int visibleFrameHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        return r.bottom - r.top;
    }
}
