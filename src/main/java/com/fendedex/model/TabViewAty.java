/*
 * Base class for screens drawn inside one host activity instead of separate activities. Each
 * screen holds the host activity, a shared progress dialog, a handler, the map of screens and a
 * layout id. onCreate inflates the layout into a ViewFlipper that becomes the activity's content
 * and adjusts the logo padding and background to the orientation. Subclasses then attach click
 * listeners with initOnclick, and onClick hides the soft keyboard before the subclass handles the
 * click. CallbackRunnable turns a server JSON reply into either a login callback with the user's
 * data or an error toast.
 */
package com.fendedex.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;
import android.widget.ViewFlipper;

import butterknife.ButterKnife;

import com.fendedex.sdk.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class TabViewAty implements View.OnClickListener{
	  private static final Logger logger=LoggerFactory.getLogger(TabViewAty.class);
	  private Activity activity;
	  private ProgressDialog progressDialog;
	  private Handler handler;
	  private Map<String, TabViewAty> tabViewAtyMap;
	  private int layoutId;
	  
	  public TabViewAty(int layout_id,Activity activity,ProgressDialog progressDialog,Handler handler,Map<String, TabViewAty> tabViewAtyMap){
	    this.layoutId=layout_id;
		this.activity=activity;
		this.progressDialog=progressDialog;
		this.handler=handler;
		this.tabViewAtyMap=tabViewAtyMap;
	  }
	  
	  protected Activity getActivity() {
		  return activity;
	  }

	  /**
	   * Handles a login-style server reply and first dismisses the shared progress dialog. Because
	   * it shows toasts and may finish the activity, it must run on the main thread.
	   */
	  protected class CallbackRunnable implements Runnable{
		private JsonObject result;
		/**
		 * Saved as AUTO_LOGIN_STATUS only when the reply is a success.
		 */
		private int auto_login_status;
		public CallbackRunnable(JsonObject result,int auto_login_status){
			this.result=result;
			this.auto_login_status=auto_login_status;
		}

		@Override
		public void run() {
			if(progressDialog.isShowing()){
				progressDialog.cancel();
			}
			boolean success=false;
			// The checks run in order. A null reply or a reply without code shows network_fail,
			// and a code equal to CodeRet.SUCCESS logs the user in. Otherwise a present codeValue
			// is looked up with AppUtils.findString and shown with the code, so code 3 gives that
			// text followed by (3); with no codeValue, unknown_fail is shown.
			if (result==null) {
				Toast.makeText(activity, R.string.network_fail, Toast.LENGTH_LONG).show();
			}else if (!result.has("code")) {
				Toast.makeText(activity, R.string.network_fail, Toast.LENGTH_LONG).show();
			}else if (result.has("code") && result.get("code").getAsInt()==CodeRet.SUCCESS) {
				//表示成功
				Bundle bundle=new Bundle();
				// A success reply must carry a data object that holds a unid string; if it does
				// not, these Gson calls throw.
				JsonObject user=result.get("data").getAsJsonObject();
				AppUtils.updateUserId(user.get("unid").getAsString());
				for (Map.Entry<String, JsonElement> entry:user.entrySet()){
					// Every field except pwd, in any letter case, is copied as a string into the
					// bundle for the login callback. Each value must be a JSON primitive, or
					// getAsString throws.
					if (!entry.getKey().equalsIgnoreCase("pwd")) {
						bundle.putString(entry.getKey(), entry.getValue().getAsString());
					}
				}
				AppUtils.getLoginCallback().callback(true,bundle);
				success=true;
				AppUtils.saveValue("AUTO_LOGIN_STATUS", String.valueOf(auto_login_status));
			}else if (!result.has("codeValue")) {
				Toast.makeText(activity, R.string.unknown_fail, Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(activity, AppUtils.findString(result.get("codeValue").getAsString())+"("+result.get("code").getAsInt()+")", Toast.LENGTH_LONG).show();
			}
			if (success) {
				activity.finish();//成功退出才需要掉这个函数
			}
		  }
		}
	  
	  protected void onActivityResult(int requestCode, int resultCode,Intent data) {
	  }
	  
	  public void onCreate(){
		  // A layout id of zero or less skips all view setup and leaves the activity's content
		  // unchanged.
		  if (layoutId>0) {
			  View view=LayoutInflater.from(getActivity()).inflate(layoutId,null);
			  ViewFlipper viewFlipper=new ViewFlipper(getActivity());
			  viewFlipper.addView(view);
			  viewFlipper.setAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
			  // The layout must contain logo_p_layout and bg_view, because neither lookup is
			  // null-checked.
			  View paddingView=ButterKnife.findById(view, R.id.logo_p_layout);
			  logger.debug("view padding top:{}",paddingView.getPaddingTop());
			  // The top padding is 20dp in landscape and 150dp in portrait, converted to pixels
			  // for this device by DensityUtil.
			  int pxValue=DensityUtil.dip2px(getActivity(), AppUtils.isLandscape()?20:150);
			  paddingView.setPadding(paddingView.getPaddingLeft(), pxValue, paddingView.getPaddingRight(), paddingView.getPaddingBottom());
			  logger.debug("view padding top now:{}",paddingView.getPaddingTop());
			  int backgroundRes= AppUtils.isLandscape()?R.drawable.fendedex_bg_lx:R.drawable.fendedex_bg_px;
			  ButterKnife.findById(view, R.id.bg_view).setBackgroundResource(backgroundRes);
			  getActivity().setContentView(viewFlipper);
			  View v=ButterKnife.findById(view, R.id.logo_p_layout);
			  v.setOnTouchListener(new View.OnTouchListener() {
				  
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					logger.info("onTouchEvent()");
					// A press on the logo area hides the keyboard of the focused view. Returning
					// false leaves the event to any other handlers.
					if (event.getAction()==MotionEvent.ACTION_DOWN) {
						logger.info("onTouchEvent() ACTION_DOWN");
						if (getActivity().getCurrentFocus()!=null && getActivity().getCurrentFocus().getWindowToken()!=null) {
							InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);  
				            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						}
					}
					return false;
				}
			  });
		  }
	  }
	  
	  protected void onStop(){
		  
	  }
	  
	  /**
	   * Call this only after onCreate has set the content view, because the id is looked up in the
	   * activity.
	   */
	  protected void initOnclick(int id){
		ButterKnife.findById(activity, id).setOnClickListener(this);
	  }
	  
	  @Override
	  public void onClick(View v) {
		  //隐藏软件盘
		  View view=getActivity().getCurrentFocus();
		  if (view!=null) {
			  view.clearFocus();//视图失去焦点
			  InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);  
			  imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		  }
	  }
	  
	  /**
	   * The credentials are stored only when the reply's code equals CodeRet.SUCCESS; a null reply
	   * or any other reply leaves the stored values as they were.
	   */
	  protected void saveUser(String userName,String pwd,JsonObject result){
		  if (result!=null && result.has("code") && result.get("code").getAsInt()==CodeRet.SUCCESS) {
				AppUtils.saveValue("accountid", userName);
				AppUtils.saveValue("password", pwd);
		  }
	  }
	  
	  protected ProgressDialog getProgressDialog() {
		  return progressDialog;
	  }

	  protected Map<String, TabViewAty> getTabViewAtyMap() {
		  return tabViewAtyMap;
	  }

	  /**
	   * Casts the host, so it throws ClassCastException unless the activity is a FendeDexActivity.
	   */
	  protected <T extends TabViewAty> void startTabViewAty(String cls){
			  ((FendeDexActivity)activity).startTabViewAty(cls);
	  } 
	  
	  protected Handler getHandler() {
			return handler;
	  }
	  
	}
