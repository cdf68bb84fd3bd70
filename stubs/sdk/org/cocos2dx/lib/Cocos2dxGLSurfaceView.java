// Stand-in for Cocos2d-x's Java library (org.cocos2dx.lib, not served by any registry): the engine's view,
// here a plain View (the stand-in draws nothing).
package org.cocos2dx.lib;

import android.content.Context;
import android.view.View;

public class Cocos2dxGLSurfaceView extends View {

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
	}
}
