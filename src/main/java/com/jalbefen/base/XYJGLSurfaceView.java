/*
 * A Cocos2d-x GL surface view whose only addition is a debug log line when it is constructed.
 */
package com.jalbefen.base;

import android.content.Context;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class XYJGLSurfaceView extends Cocos2dxGLSurfaceView {
	public static String TAG = "XYJGLSurfaceView";

	public XYJGLSurfaceView(Context context) {
		super(context);
		Log.d(TAG, "XYJGLSurfaceView created");
	}
}
