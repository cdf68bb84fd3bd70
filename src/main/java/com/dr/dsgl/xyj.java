/*
 * Game activity that supplies AccountPlatformImpl as its account platform. It forwards the
 * destroy, resume, pause and stop lifecycle events to AppUtils, each after the GameBase handler
 * has run.
 */
package com.dr.dsgl;

import com.fendedex.model.AppUtils;
import com.jalbefen.base.AccountPlatform;
import com.jalbefen.base.GameBase;

public class xyj extends GameBase {

    @Override
    protected AccountPlatform createAccountPlatform() {
        return new AccountPlatformImpl();
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppUtils.onDestroy(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppUtils.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppUtils.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		AppUtils.onStop(this);
	}	
}
