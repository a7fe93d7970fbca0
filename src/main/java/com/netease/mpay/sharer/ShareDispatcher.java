/*
 * Routes a share request to a handler chosen by an integer type code. Only code 100 is recognised;
 * it builds a FacebookSharer from the activity, callback and dialog mode given to the constructor.
 * Null content or an unknown type gives false; otherwise the handler's own result is returned.
 */
package com.netease.mpay.sharer;

import android.app.Activity;
import android.util.SparseArray;

import com.netease.mpay.widget.CallbackRegistry;

public class ShareDispatcher {

    Activity activity;
    private boolean dialogMode = true;
    private SharingCallback callback;

    SparseArray handlers;

    public ShareDispatcher(Activity activity, SharingCallback callback, boolean dialogMode) {
        this.activity = activity;
        this.callback = callback;
        this.dialogMode = dialogMode;
    }

    public boolean share(ShareContent shareContent, int type) {
        if (shareContent == null) {
            return false;
        }
        if (handlers == null) {
            handlers = new SparseArray();
        }
        ShareHandler handler = (ShareHandler) this.handlers.get(type);
        if (handler == null) {
            switch (type) {
                case 100:
                    handler = new FacebookSharer(activity, callback, dialogMode);
                    break;
                default:
                    return false;
            }
        }
        return handler.share(shareContent, type);
    }

    /**
     * A single static registry shared by every dispatcher instance.
     */
    public static CallbackRegistry callbackRegistry = new CallbackRegistry();


}
