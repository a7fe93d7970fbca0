// Stand-in for the channel framework's SdkMgr (com.netease.ntunisdk.base): builds the channel
// plug-in by class name with the game's Activity and gives it the props of the settings asset.
package com.netease.ntunisdk.base;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class SdkMgr {
	private static final String TAG = "SdkMgr";
	/** Settings asset: APPID, APP_NAME, GAME_REGION, SCR_ORIENTATION, ENABLE_EXLOGIN_GUEST. */
	public static final String CONFIG_ASSET = "ntunisdk_config";
	private static final String CHANNEL_CLASS = "com.netease.ntunisdk.SdkNeteaseAsia";

	private static SdkBase inst = null;

	public static void init(Context ctx) {
		Properties config = new Properties();
		try {
			InputStream in = ctx.getAssets().open(CONFIG_ASSET);
			config.load(in);
			in.close();
		} catch (IOException e) {
			Log.e(TAG, "no settings asset " + CONFIG_ASSET + ": " + e);
		}
		try {
			inst = (SdkBase) Class.forName(CHANNEL_CLASS).getConstructor(Context.class).newInstance(ctx);
		} catch (Exception e) {
			throw new IllegalStateException("cannot build channel " + CHANNEL_CLASS, e);
		}
		for (String name : config.stringPropertyNames()) {
			inst.setPropStr(name, config.getProperty(name));
		}
		Log.d(TAG, "channel " + inst.getChannel() + " props " + config);
	}

	public static SdkBase getInst() {
		return inst;
	}

	public static void destroyInst() {
		if (inst != null) {
			inst.exit();
			inst = null;
		}
	}
}
