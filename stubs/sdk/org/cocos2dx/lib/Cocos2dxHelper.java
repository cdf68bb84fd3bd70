// Stand-in for Cocos2d-x's Java library (org.cocos2dx.lib, not served by any registry): terminateProcess ends
// the game by finishing the running Cocos2dxActivity (the stand-in does not kill the process).
package org.cocos2dx.lib;

public class Cocos2dxHelper {

	public static void terminateProcess() {
		Cocos2dxActivity.getContext().finish();
	}
}
