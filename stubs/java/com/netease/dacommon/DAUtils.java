// Stand-in for the engine's data-analytics helper com.netease.dacommon.DAUtils: logs its set-up; the analytics back end itself is not part of this build.
package com.netease.dacommon;

import android.content.Context;
import android.util.Log;

public class DAUtils {
	public void init(Context ctx) {
		Log.d("DAUtils", "init " + ctx.getPackageName());
	}
}
