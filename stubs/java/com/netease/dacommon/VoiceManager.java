// Stand-in for the engine's voice-chat recorder com.netease.dacommon.VoiceManager: logs that the
// recorder was set up; no audio is captured in this build.
package com.netease.dacommon;

import android.util.Log;

public class VoiceManager {
	public static void initAudioRDecorder() {
		Log.d("VoiceManager", "initAudioRDecorder");
	}
}
