/*
 * Checks the server for a newer build, offers it, downloads it on a worker thread and opens the
 * installer. download talks back only through handler messages, and the dialog's cancel button
 * reaches the running download only through the cancelled flag.
 */
package melnodex.app.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import melnodex.app.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the server's "checkversion" for the latest build. Its reply carries
 * data = {"version": versionCode, "url": address of the apk}; a version above this app's
 * versionCode is offered for download and then installed.
 */
public class UpdateManager {
	private static final String TAG = "UpdateManager";
	private static final int DOWNLOADING = 1;
	private static final int DOWNLOAD_FINISH = 2;
	private static final int DOWNLOAD_FAILED = 3;

	private final Context context;
	private String apkUrl;
	private File apkFile;
	private ProgressBar progressBar;
	private Dialog downloadDialog;
	/**
	 * Volatile because the dialog button sets it on the UI thread while the download thread's loop
	 * reads it.
	 */
	private volatile boolean cancelled;

	public interface UpdateCallback {
		void onNewVersion(boolean hasNewVersion);
	}

	public UpdateManager(Context context) {
		this.context = context;
	}

	/**
	 * The callback, when given, hears whether a newer version exists. A check that is not
	 * automatic also tells the user when the app is up to date.
	 */
	public void checkUpdate(final boolean isAuto, final UpdateCallback callback) {
		// The Handler is bound to the calling thread's Looper, so checkUpdate must be called from
		// a thread that has one, such as the main thread.
		NetworkInterfaceUtils.checkversion(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				boolean hasNew = false;
				// Any reply other than 200 leaves hasNew false: the callback hears false and no
				// toast is shown.
				if (msg.what == 200) {
					String data = JsonHelper.getJsonStrByName((String) msg.obj, "data");
					apkUrl = JsonHelper.getJsonStrByName(data, "url");
					// Server version 12 against an installed 11 gives true; equal versions give
					// false.
					hasNew = JsonHelper.getIntByName(data, "version") > getVersionCode();
					if (!hasNew && !isAuto) {
						Toast.makeText(context, R.string.soft_update_no, Toast.LENGTH_SHORT).show();
					}
				}
				if (callback != null) {
					callback.onNewVersion(hasNew);
				}
				if (hasNew) {
					showNoticeDialog();
				}
			}
		});
	}

	private int getVersionCode() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// An unreadable package counts as version 0, so any positive server version looks
			// newer.
			return 0;
		}
	}

	private void showNoticeDialog() {
		new AlertDialog.Builder(context).setTitle(R.string.soft_update_title).setMessage(R.string.soft_update_info)
				.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showDownloadDialog();
					}
				}).setNegativeButton(R.string.soft_update_later, null).show();
	}

	private void showDownloadDialog() {
		View v = LayoutInflater.from(context).inflate(R.layout.softupdate_progress, null);
		progressBar = (ProgressBar) v.findViewById(R.id.update_progress);
		// Cleared so that a cancel from an earlier download does not stop this one.
		cancelled = false;
		downloadDialog = new AlertDialog.Builder(context).setTitle(R.string.soft_updating).setView(v)
				.setNegativeButton(R.string.soft_update_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						cancelled = true;
					}
				}).show();
		// The network read runs off the UI thread; progress returns through handler.
		new Thread() {
			@Override
			public void run() {
				download();
			}
		}.start();
	}

	/** Saves the apk under the download folder of the external storage, reporting progress. */
	private void download() {
		File dir = new File(Environment.getExternalStorageDirectory(), "download");
		dir.mkdirs();
		// The saved name is the part of apkUrl after its last slash, so ".../files/app.apk" is
		// saved as download/app.apk.
		apkFile = new File(dir, apkUrl.substring(apkUrl.lastIndexOf('/') + 1));
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
			int length = conn.getContentLength();
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(apkFile)) {
				byte[] buf = new byte[8192];
				int count = 0;
				// The loop stops at end of stream or on cancel; a cancelled download sends no
				// finish message and leaves the partial file.
				for (int n; !cancelled && (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
					count += n;
					// The percentage is computed in long so count * 100 cannot overflow: 5,000,000
					// of 20,000,000 bytes gives 25. An unknown length (-1) always reports 0.
					handler.obtainMessage(DOWNLOADING, length > 0 ? (int) (count * 100L / length) : 0, 0).sendToTarget();
				}
			}
			if (!cancelled) {
				handler.sendEmptyMessage(DOWNLOAD_FINISH);
			}
		} catch (IOException e) {
			Log.e(TAG, "download " + apkUrl, e);
			handler.sendEmptyMessage(DOWNLOAD_FAILED);
		}
	}

	/**
	 * Created on the thread that builds the UpdateManager, so the progress bar and dialogs are
	 * touched only on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOADING:
				progressBar.setProgress(msg.arg1);
				break;
			case DOWNLOAD_FINISH:
				downloadDialog.dismiss();
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
				// NEW_TASK lets the installer start even when context is not an Activity.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
				break;
			case DOWNLOAD_FAILED:
				downloadDialog.dismiss();
				Toast.makeText(context, R.string.error_unknown, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
