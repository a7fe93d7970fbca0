/*
 * Forwards each global layout pass of the content view to ContentResizer.adjustForKeyboard; it
 * also holds the only reference that keeps the resizer alive after attach returns.
 */
package com.netease.mpay.widget;

import android.view.ViewTreeObserver;

class ContentLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final ContentResizer owner;

    ContentLayoutListener(ContentResizer owner) {
        this.owner = owner;
    }

    @Override
    public void onGlobalLayout() {
        owner.adjustForKeyboard();
    }

}
