/*
 * Base type for sharers: share takes content plus a type code and reports success as a boolean.
 */
package com.netease.mpay.sharer;

public abstract class ShareHandler {

    public abstract boolean share(ShareContent shareContent, int type);
}
