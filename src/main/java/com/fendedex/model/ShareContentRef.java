/*
 * A serializable pair of a Facebook ShareContent and the app's result callback. It is built
 * through create, and ShareActivity reads it and reports the share outcome through
 * callback(boolean).
 */
package com.fendedex.model;

import com.facebook.share.model.ShareContent;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShareContentRef  implements Serializable{

	private static final long serialVersionUID = -2654777804725672706L;
	private static final Logger logger=LoggerFactory.getLogger(ShareContentRef.class);
	private ShareContent<?, ?> content;
	private ShareResultCallback callback;
	
	private ShareContentRef(ShareContent<?, ?> content,ShareResultCallback callback){
		this.content=content;
		this.callback=callback;
	}
	
	public ShareContent<?, ?> getContent() {
		return content;
	}
	public ShareResultCallback getCallback() {
		return callback;
	}
	
	/**
	 * Always logs the status but forwards it only when a callback was given. A ref created with a
	 * null callback therefore just logs.
	 */
	public void callback(boolean status){
		logger.info("share callback:{}",status);
		if (callback!=null) {
			logger.info("share call execute");
			callback.callback(status);
		}
	}
	
	public static ShareContentRef create(ShareContent<?, ?> shareContent,ShareResultCallback callback){
		return new ShareContentRef(shareContent,callback);
	}
	
	/**
	 * 分享调用 回调函数
	 */
	public interface ShareResultCallback extends Serializable{
		/**
		 * 回调
		 * @param status true:表示分享成功;false:表示分享失败
		 */
		public void callback(boolean status);
	}
}
