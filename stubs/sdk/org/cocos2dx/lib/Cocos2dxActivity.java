// Stand-in for Cocos2d-x's Java library (org.cocos2dx.lib, not served by any registry): the engine's activity.
// onCreate shows the engine view that the subclass makes; runOnGLThread runs the task on the UI thread
// (the stand-in has no GL thread). The running activity is kept for Cocos2dxHelper.terminateProcess.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public abstract class Cocos2dxActivity extends Activity {

	private static Cocos2dxActivity sContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
		setContentView(onCreateGLSurfaceView());
	}

	public abstract Cocos2dxGLSurfaceView onCreateGLSurfaceView();

	public void runOnGLThread(Runnable runnable) {
		runOnUiThread(runnable);
	}

	static Cocos2dxActivity getContext() {
		return sContext;
	}
}
