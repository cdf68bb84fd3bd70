/*
 * Holds a player's account fields and lazily builds the JSON record returned by getAccountInfo.
 * Each setter marks that record dirty so it is rebuilt on the next read. accountLogin stores the
 * account in AppConfig before firing a login event, while accountLogout fires logout before
 * clearing it, so the account is set in AppConfig whenever either event fires.
 */
package com.valnetec.analyse.game;

import com.valnetec.analyse.AppConfig;
import com.valnetec.analyse.Logger2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
* 保存玩家账号信息，并在登录、登出时提交到统计服务器。
* 账号变化时只需修改相应字段，提交的数据会在下次读取时重新生成。
*/
public class CCAccount {
	private String mAccount;
	private String mName;
	private String mGameServer;
	private int mLevel;
	public static final String ACCOUNT_TYPE_ANONYMOUS = "ANONYMOUS";
	public static final String ACCOUNT_TYPE_QQ = "TypeQQ";
	public static final String ACCOUNT_TYPE_REGISTED = "REGISTERED";
	public static final String ACCOUNT_TYPE_SINA_WEIBO = "SINA_WEIBO";
	public static final String ACCOUNT_TYPE_TENCENT_WEIBO = "TENCENT_WEIBO";
	public static final String ACCOUNT_TYPE_TYPE1 = "TypeTYPE1";
	public static final String ACCOUNT_TYPE_TYPE2 = "TypeTYPE2";
	public static final String ACCOUNT_TYPE_TYPE3 = "TypeTYPE3";
	public static final String ACCOUNT_TYPE_TYPE4 = "TypeTYPE4";
	public static final String ACCOUNT_TYPE_TYPE5 = "TypeTYPE5";
	private String mType;
	
	/** Set whenever a field changes, so the account info is rebuilt on next read. */
	private boolean mDirty;
	/**
	 * Cached result of getAccountInfo; it is null until the first read and is replaced only after
	 * mDirty has been set.
	 */
	private JSONObject mAccountInfo;
	
	/**
	 * Create a CCAccount object and return.
	 * @param accountId: the account id itself.
	 * @return the CCAccount object returned.
	 */
	public static CCAccount createAccount(String accountId){
		return new CCAccount(accountId);
	}
	
	/**
	 * A null account is ignored: nothing is stored and no event fires.
	 */
	public static void accountLogin(CCAccount account){
		if(account != null){
			AppConfig.setAccount(account);
			AppConfig.getEventTracker().onEvent("login", true);
		}
	}
	
	/**
	 * Does nothing when no account is stored, so a repeated logout fires no second event.
	 */
	public static void accountLogout(){
		if(AppConfig.getAccount() != null){
			AppConfig.getEventTracker().onEvent("logout", true);
			AppConfig.setAccount(null);
		}
	}

	protected CCAccount(String accountId){
		mAccount = accountId;
		mName = "";
		mGameServer = "";
		mLevel = 0;
		mType = "";
		// Starting dirty makes the first getAccountInfo call build the record.
		mDirty = true;
		mAccountInfo = null;
	}
	
	public synchronized void setName(String name){
		mName = name;
		mDirty = true;
	}
	
	public synchronized void setGameServer(String server){
		mGameServer = server;
		mDirty = true;
	}
	
	public synchronized void setLevel(int level){
		mLevel = level;
		mDirty = true;
	}
	
	public synchronized void setAccountType(String type){
		mType = type;
		mDirty = true;
	}
	
	/**
	 * Returns the same object across calls until a setter runs. Because mDirty is cleared before
	 * the puts, a failed put leaves a partly filled object that is returned until the next change.
	 * Level is sent as a string; for example, 5 becomes "5". Sharing the instance lock with the
	 * setters keeps a rebuild from mixing old and new fields.
	 */
	public synchronized JSONObject getAccountInfo(){
		if(mDirty){
			mDirty = false;
			mAccountInfo = new JSONObject();
			try{
				// 账号、名称和服务器名以URLEncode后的形式提交
				mAccountInfo.put("28", URLEncoder.encode(mAccount, "UTF-8"));
				mAccountInfo.put("29", mType);
				mAccountInfo.put("30", URLEncoder.encode(mName, "UTF-8"));
				mAccountInfo.put("31", String.valueOf(mLevel));
				mAccountInfo.put("34", URLEncoder.encode(mGameServer, "UTF-8"));
			}catch(JSONException e){
				Logger2.error("failed to put account info " + e.getMessage());
			} catch (UnsupportedEncodingException e) {
				Logger2.error("failed to put account info 2 " + e.getMessage());
			}
		}
		return mAccountInfo;
	}
}
