/*
 * A settings screen shown as a TabViewAty inside the host activity. onCreate wires five buttons to
 * this listener, removes the binding button unless a non-empty guest_login value is stored, and
 * removes the Facebook logout button when there is no current Facebook access token. onClick sends
 * each button to another tab view by class name; the Facebook logout button first signs out of
 * Facebook and shows a success toast, then returns to the login view.
 */
package com.fendedex.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.fendedex.sdk.R;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

public class SettingAty extends TabViewAty {

	private static final Logger logger=LoggerFactory.getLogger(SettingAty.class);
	
	public SettingAty(Activity activity, ProgressDialog progressDialog,
			Handler handler, Map<String, TabViewAty> tabViewAtyMap) {
		super(R.layout.fendedex_setting, activity, progressDialog, handler,
				tabViewAtyMap);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Every id here must exist in the layout that super.onCreate set as content, because
		// initOnclick calls setOnClickListener on the found view without a null check.
		int ids[]={R.id.cannel_login,R.id.edit_pwd_btn,R.id.forget_pwd_btn,R.id.binding,R.id.logout_fb};
		for (int id: ids) {
			initOnclick(id);
		}
		// hasLength is false for an empty value and for a missing key, which falls back to the
		// empty default, so the binding button is removed with GONE.
		if (!StringUtils.hasLength(AppUtils.getValue("guest_login", ""))) {
			View view=ButterKnife.findById(getActivity(), R.id.binding);
			if (view !=null) {
				view.setVisibility(View.GONE);
			}
		}
		
		//check facebook login status
		AccessToken accessToken=AccessToken.getCurrentAccessToken();
		if (accessToken==null) {
			View view=ButterKnife.findById(getActivity(), R.id.logout_fb);
			if (view !=null) {
				view.setVisibility(View.GONE);
			}
		}
		
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId()== R.id.cannel_login) {
			startTabViewAty(LoginViewAty.class.getName());
		}else if (v.getId()== R.id.forget_pwd_btn) {
			startTabViewAty(ForgetPwdAty.class.getName());
		}else if (v.getId()== R.id.edit_pwd_btn) {
			startTabViewAty(EditPwdAty.class.getName());
		}else if (v.getId()== R.id.binding) {
			startTabViewAty(BindingAty.class.getName());
		}else if (v.getId()== R.id.logout_fb) {
			logger.info("facebook status:{}",AccessToken.getCurrentAccessToken());
			LoginManager.getInstance().logOut();
			Toast.makeText(getActivity(), R.string.CODE_SUCCESS, Toast.LENGTH_LONG).show();
			startTabViewAty(LoginViewAty.class.getName());
		}
	}
}
