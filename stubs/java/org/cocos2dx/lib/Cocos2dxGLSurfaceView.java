// Stand-in for the cocos2d-x engine's Cocos2dxGLSurfaceView (org.cocos2dx.lib). No renderer and no
// GL thread are started: queued game-thread events run at once on the caller's thread.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.View;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
	private static Cocos2dxGLSurfaceView sInstance;

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
		sInstance = this;
	}

	public static Cocos2dxGLSurfaceView getInstance() {
		return sInstance;
	}

	@Override
	public void queueEvent(Runnable r) {
		r.run();
	}

	public void hideSystemUI() {
		setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}
}
