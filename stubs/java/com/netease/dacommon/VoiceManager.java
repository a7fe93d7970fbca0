// Stand-in for the engine's voice-chat recorder com.netease.dacommon.VoiceManager: records that the
// recorder was set up; no audio is captured in this build.
package com.netease.dacommon;

import android.util.Log;

public class VoiceManager {
	public static boolean recorderReady = false;

	public static void initAudioRDecorder() {
		recorderReady = true;
		Log.d("VoiceManager", "initAudioRDecorder");
	}
}
