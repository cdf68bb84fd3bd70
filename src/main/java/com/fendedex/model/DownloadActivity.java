/*
 * Shows a non-cancelable horizontal progress dialog and, on a worker thread, finds the resource
 * archive path the app needs. An expansion file path from AppUtils wins outright; otherwise the
 * res_data URL from the server app info is downloaded into the cache directory as res_data.zip,
 * and progress is pushed back to the dialog on the UI thread. Either way, done reports the result
 * through the shared download callback and then closes the dialog and the activity on the UI
 * thread.
 */
package com.fendedex.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.fendedex.sdk.R;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

public class DownloadActivity extends Activity {

	private static final Logger logger = LoggerFactory.getLogger(DownloadActivity.class);
	private static final String ETAG_KEY = "RES_DATA_ETAG";
	private static final String RES_FILE_NAME = "res_data.zip";
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage(getResources().getText(R.string.loading_status));
		progressDialog.setMax(100);
		progressDialog.setCancelable(false);
		progressDialog.show();
		// The cache path is resolved here on the main thread and handed to the worker as a final
		// local.
		final String dir = getCacheDir().getAbsolutePath();
		AppUtils.getThreadpoolexecutor().execute(new Runnable() {
			@Override
			public void run() {
				download(dir);
			}
		});
	}

	private void download(String dir) {
		String obbFile = AppUtils.getObbFile();
		if (obbFile != null) {
			logger.info("expansion file:{}", obbFile);
			done(true, obbFile);
			return;
		}
		ServerAppinfo serverAppinfo = AppUtils.getServerAppinfo();
		if (serverAppinfo == null || !StringUtils.hasText(serverAppinfo.getRes_data())) {
			logger.warn("no res_data:{}", serverAppinfo);
			done(false, null);
			return;
		}
		// The listener writes this flag and it is read once, after receiveHttpFile returns, so it
		// is true only if a call with finish set came before that return.
		final AtomicBoolean finished = new AtomicBoolean(false);
		// Starts at -1, so the first computed value is always posted, even 0; after that a value
		// is posted only when it changes, e.g. 512 of 2048 bytes posts 25 once.
		final AtomicInteger percent = new AtomicInteger(-1);
		// The fourth argument is the ETag that fileStatus saved on an earlier run, or null if none
		// was saved.
		HttpUtils.receiveHttpFile(serverAppinfo.getRes_data(), dir, RES_FILE_NAME, AppUtils.getValue(ETAG_KEY, null),
				new HttpRecListener() {
					@Override
					public void receive(long recSize, long totalSize, int status, boolean finish) {
						if (finish) {
							finished.set(true);
						} else if (totalSize > 0) {
							// recSize * 100 is computed as a long, so large files do not overflow
							// before the division.
							final int value = (int) (recSize * 100 / totalSize);
							if (percent.getAndSet(value) != value) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										progressDialog.setProgress(value);
									}
								});
							}
						}
					}

					@Override
					public void failCallback(Exception e) {
						logger.warn("download fail", e);
					}

					@Override
					public void fileStatus(String etag) {
						AppUtils.saveValue(ETAG_KEY, etag);
					}
				});
		if (finished.get()) {
			done(true, new File(dir, RES_FILE_NAME).getAbsolutePath());
		} else {
			done(false, null);
		}
	}

	private void done(boolean success, String path) {
		logger.info("download result:{} {}", success, path);
		if (success) {
			// done runs on the worker thread, so the download callback fires there, before the UI
			// work below.
			AppUtils.getRecDownloadCallback().receive(true, new String[] { path });
		} else {
			AppUtils.getRecDownloadCallback().receive(false, null);
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressDialog.dismiss();
				finish();
			}
		});
	}
}
