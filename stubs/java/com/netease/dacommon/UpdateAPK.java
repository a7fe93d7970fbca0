// Stand-in for the engine's APK updater com.netease.dacommon.UpdateAPK: logs its set-up; no download is ever started in this build.
package com.netease.dacommon;

import android.app.Activity;
import android.util.Log;

public class UpdateAPK {
	public void init(Activity act) {
		Log.d("UpdateAPK", "init " + act.getLocalClassName());
	}
}
