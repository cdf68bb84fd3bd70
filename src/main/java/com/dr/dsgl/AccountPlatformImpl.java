/*
 * Connects the game's AccountPlatform hooks to the AppUtils SDK. handleGameRequest dispatches on
 * an event string, and each branch starts an SDK call whose callback reports back through the
 * inherited response methods. On init, the resource data must be present in obb_data under the
 * app's files directory; if it is absent, it is downloaded and unzipped. Init success is reported
 * only after that step, and a failure shows a dialog that exits the game. A pay request first
 * fetches an order id, then maps the price parameter to a store product id before the SDK charge
 * starts.
 */
package com.dr.dsgl;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.fendedex.model.AppUtils;
import com.fendedex.model.ChargeCallback;
import com.fendedex.model.LoginCallback;
import com.fendedex.model.RecDownloadCallback;
import com.jalbefen.base.AccountPlatform;
import com.jalbefen.base.GameBase;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AccountPlatformImpl extends AccountPlatform
{
	public static String TAG = "AccountPlatformImpl";

	@Override
	public void doSetPlatformName()
	{
		j2cSetParam("platformName", "fendedex");
		return;
	}


	/**
	 * Maps a price from the Product_Price parameter to a store product id; for example, 98 gives
	 * "com.dr.dsgl.980". Only the eight listed prices are known, and any other value falls to the
	 * default and yields the empty string, which startPay then receives unchanged.
	 */
	private String getProductId(int price)
	{
		String product_id = "";
		switch(price)
		{
		case 6:
			product_id = "com.dr.dsgl.60";
			break;
		case 30:
			product_id = "com.dr.dsgl.300";
			break;
		case 50:
			product_id = "com.dr.dsgl.500";
			break;
		case 98:
			product_id = "com.dr.dsgl.980";
			break;
		case 198:
			product_id = "com.dr.dsgl.1980";
			break;
		case 328:
			product_id = "com.dr.dsgl.3280";
			break;
		case 488:
			product_id = "com.dr.dsgl.4880";
			break;
		case 648:
			product_id = "com.dr.dsgl.6480";
			break;
		default:
			product_id = "";
		}
		
		return product_id;
	}

	

	/**
	 * Streams every entry of the zip file zipname into path through a 1 KB buffer, creating path
	 * first. It returns false at the first IOException and keeps whatever was already written; it
	 * returns true once the archive has been read to the end. The ZipInputStream is closed on both
	 * outcomes.
	 */
	private boolean unpackZip(String path, String zipname)
	{
		InputStream is;
		ZipInputStream zis = null;
		File root = new File(path);
		root.mkdirs();
		try
		{
			String filename;
			is = new FileInputStream(zipname);
			zis = new ZipInputStream(new BufferedInputStream(is));
			ZipEntry ze;
			byte[] buffer = new byte[1024];
			int count;
			// The trailing separator keeps the prefix test below from accepting a sibling folder
			// whose name merely starts with the root's name, such as obb_data.part2 against
			// obb_data.part.
			String rootPath = root.getCanonicalPath() + File.separator;

			while ((ze = zis.getNextEntry()) != null)
			{
				filename = ze.getName();

				// skip entries that would be written outside the target folder
				if (!new File(path + "/" + filename).getCanonicalPath().startsWith(rootPath))
				{
					zis.closeEntry();
					continue;
				}

				if (ze.isDirectory())
				{
					File fmd = new File(path + "/" + filename);
					fmd.mkdirs();
					continue;
				}

				// A file entry can arrive without an earlier directory entry for its folder, so
				// the parent folders are created before the output is opened.
				new File(path + "/" + filename).getParentFile().mkdirs();
				FileOutputStream fout = new FileOutputStream(path + "/" + filename);

				try
				{
					while ((count = zis.read(buffer)) != -1)
					{
						fout.write(buffer, 0, count);
					}
				} finally
				{
					// Closing in finally releases the file even when a read or write throws and
					// control jumps to the outer catch.
					fout.close();
				}
				zis.closeEntry();
			}
		} catch (IOException e)
		{
			e.printStackTrace();
			return false;
		} finally
		{
			if (zis != null)
			{
				try
				{
					zis.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return true;
	}
	
	
	private boolean checkFileExist(String filename)
	{
		File f = new File(filename);
		return f.exists();
	}
	
	/**
	 * Receives the outcome of processOBB exactly once; the value is true only after data_path has
	 * been set.
	 */
	public interface IOBBCallback
	{
		public void result(boolean ok);	
	}
	
	/**
	 * When obb_data already exists, this finishes synchronously. Otherwise the rest runs in the
	 * download callback: each downloaded zip is unpacked into the .part folder, which is then
	 * renamed to obb_data. Any download, unpack or rename failure gives result(false) and leaves
	 * data_path unset.
	 */
	private void processOBB(final IOBBCallback cb)
	{
		final String obb_data_path = GameBase.MAIN_ACTIVITY.getFilesDir().getAbsolutePath() + "/obb_data";
		// unpacked here first, and renamed to obb_data only once every file is in
		final String obb_part_path = obb_data_path + ".part";
		
		Log.d(TAG, "processOBB start");
		Log.d(TAG, String.format("obb_data_path %s",obb_data_path));
		// Only existence is tested. In this code the folder comes into being only through the
		// rename that follows a full unpack.
		if(checkFileExist(obb_data_path))
		{
			Log.d(TAG, "processOBB ok");
			j2cSetParam("data_path", obb_data_path);
			cb.result(true);
			return ;
		}
		
		AppUtils.startResDownload(GameBase.MAIN_ACTIVITY, new RecDownloadCallback(){
			
			@Override
			public void receive(boolean isSuccess, String[] file) {
				if(isSuccess){
					for(String f : file)
					{
						Log.d(TAG, String.format("unpack obb file %s",f));
						if(!unpackZip(obb_part_path, f))
						{
							cb.result(false);
							return;
						}
					}
					// renameTo reports failure through its return value rather than an exception,
					// so the result has to be checked.
					if(!new File(obb_part_path).renameTo(new File(obb_data_path)))
					{
						cb.result(false);
						return;
					}
					
					j2cSetParam("data_path", obb_data_path);
					cb.result(true);
					return;
				}
				
				cb.result(false);					
			}
		});
	}

	/**
	 * The base handler runs first, then the event is matched here. The show*, analytics and
	 * unknown events do nothing in this class, and SDK results arrive later through callbacks.
	 */
	@Override
	public void handleGameRequest(String event, final Bundle params) {
		super.handleGameRequest(event, params);
		
		if(event.equals("init"))
		{
			Log.d(TAG, String.format("+++= %s",Locale.getDefault().getLanguage()));
			// Any language other than zh or en falls back to simplified Chinese, the same as zh.
			if(Locale.getDefault().getLanguage().equals("zh"))
			{
				AppUtils.initial(GameBase.MAIN_ACTIVITY, AppUtils.SIMPLIFIED_CHINESE);
				Log.d(TAG, String.format("%s","SIMPLIFIED_CHINESE"));
			}
			else if(Locale.getDefault().getLanguage().equals("en"))
			{
				AppUtils.initial(GameBase.MAIN_ACTIVITY, AppUtils.ENGLISH);
				Log.d(TAG, String.format("%s","ENGLISH"));
			}
			else
			{
				AppUtils.initial(GameBase.MAIN_ACTIVITY, AppUtils.SIMPLIFIED_CHINESE);
			}
			AppUtils.onCreate(GameBase.MAIN_ACTIVITY);

			AppUtils.setDebugable(false);
			// Init is reported as OK only once the resource data is ready. On failure, the dialog
			// is posted through GameBase's handler so that it is built there rather than on the
			// callback's thread.
			processOBB(new IOBBCallback(){
				@Override
				public void result(boolean ok) {
					if(ok)
						responsePlatformInitOK("fendedex", true);
					else
					{								
						GameBase.getHandler().post(new Runnable(){
							@Override
							public void run() {
								new AlertDialog.Builder(GameBase.MAIN_ACTIVITY)
								.setTitle(R.string.alert)
								.setMessage(R.string.msg_obb_failed)
								.setPositiveButton(R.string.quit_yes, new DialogInterface.OnClickListener(){
			
									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										// MAIN_ACTIVITY is cast to GameBase so that beforeExit
										// runs before the static Exit.
										GameBase gameBase = (GameBase) GameBase.MAIN_ACTIVITY;
										gameBase.beforeExit();
										GameBase.Exit();
									}})
								.show();
							}});						
					}
				}
			});	
		}
		else if(event.equals("login"))
		{
			AppUtils.startLogin(GameBase.MAIN_ACTIVITY, new LoginCallback(){
				@Override
				public void callback(boolean isSuccess, Bundle bundle) {
					if(isSuccess)
					{
						Log.d(TAG, "login ok (" + bundle2ParamString(bundle) + ")");
						// On success, the bundle's unid string is passed as the login id; on
						// failure, null is passed.
						responseLoginResult(true, bundle.getString("unid"));
					}
					else
					{
						Log.d(TAG, "login failed");
						responseLoginResult(false, null);
					}
					
				}});
		}
		else if(event.equals("logout"))
		{
			j2cOnEvent("logout", "");
		}
		else if(event.equals("pay"))
		{
			// Product_Price must be an integer string, parsed inside the callback; for example,
			// "30" becomes product "com.dr.dsgl.300". The order id from getOrder is passed on with
			// it.
			getOrder("http://payment.example/index.php/pay/getorder", params, new IGetOrder(){

				@Override
				public void onGetOrder(String orderId) {
					AppUtils.startPay(GameBase.MAIN_ACTIVITY, 
							getProductId(Integer.parseInt(params.getString("Product_Price"))), 
							orderId, 
							new ChargeCallback(){

								@Override
								public void callback(boolean isSuccess,
										String product_id, String pay_load) {
									// Only the SDK's success flag is forwarded to the game.
									if(isSuccess)
										responsePayResult(true);
									else
										responsePayResult(false);
								}});				
				}});
		}
		else if(event.equals("exit"))
		{
			GameBase.QuitGame();
		}
		else if(event.equals("showAppBBS"))
		{
		}
		else if(event.equals("showUserFeedback"))
		{
		}
		else if(event.equals("showAccountCenter"))
		{
		}
		else if(event.equals("showToolBar"))
		{
		}
		else if(event.equals("analytics"))
		{
			
		}
		else if(event.equals("analyticsStartSession"))
		{
			
		}		
	}
}
