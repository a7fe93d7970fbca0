/*
 * A broadcast receiver from the Yixin SDK that supplies the game's Yixin app id and does nothing
 * after Yixin starts.
 */
package com.netease.riseofdinos.yxapi;

import com.netease.riseofdinos.AdvanceDino;

import im.yixin.sdk.api.YXAPIBaseBroadcastReceiver;
import im.yixin.sdk.channel.YXMessageProtocol;

public class AppRegister extends YXAPIBaseBroadcastReceiver {

    @Override
    protected void onAfterYixinStart(YXMessageProtocol msg) {
        // nothing
    }

    @Override
    protected String getAppId() {
    	return AdvanceDino.YI_XIN_APP_ID;
    }
}
