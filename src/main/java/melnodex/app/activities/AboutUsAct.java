/*
 * Shows the installed app version and lets the user check for an update or open the protocol
 * screen. SecondBaseAct supplies the layout, title and back-button hooks. initUi wires the views
 * and then calls initData to read the version. A version check shows the progress dialog and runs
 * UpdateManager. Its callback posts a message to mHandler, which dismisses the dialog and sets the
 * latest-version label on the handler's thread.
 */
package melnodex.app.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import melnodex.app.R;
import melnodex.app.utils.UpdateManager;
import melnodex.app.widgets.ExtAlertDialog;

public class AboutUsAct extends SecondBaseAct implements View.OnClickListener {

	private View check_version;
	private Dialog dialog;
	private TextView tv_version, last_version;

	/**
	 * Receives the update result so view changes run on the thread that created this handler. 0
	 * (no newer version) shows last_version, 1 (newer version found) hides it, and any other value
	 * only dismisses the dialog.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			dialog.dismiss();
			switch (msg.what) {
			case 0:
				last_version.setVisibility(View.VISIBLE);
				break;
			case 1:
				last_version.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		};
	};

	@Override
	int getLayout() {
		return R.layout.about_us_layout;
	}

	@Override
	int[] getTitles() {
		return new int[] { R.string.about_jx };
	}

	@Override
	void titleLeftBtnClick() {
		finish();
	}

	@Override
	protected void initUi() {
		super.initUi();
		tv_version = (TextView) findViewById(R.id.tv_version);
		check_version = findViewById(R.id.check_version);
		check_version.setOnClickListener(this);
		last_version = (TextView) findViewById(R.id.last_version);
		// Created once and reused for every check: it is shown in onClick and dismissed in
		// mHandler.
		dialog = ExtAlertDialog.creatRequestDialog(this, "正在检查更新...");
		findViewById(R.id.protocol).setOnClickListener(this);

		initData();
	}

	private void initData() {
		PackageManager packageManager = getApplicationContext().getPackageManager();

		PackageInfo packInfo = null;

		try {
			packInfo = packageManager.getPackageInfo(getApplicationContext().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		String version = packInfo.versionName;

		// Prefixes the versionName, so "1.2.0" is displayed as "v1.2.0".
		tv_version.setText("v" + version);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.protocol:
			Intent i = new Intent(this, ShowProtocolAct.class);
			startActivity(i);
			break;
		case R.id.check_version:
			dialog.show();
			UpdateManager updateManager = new UpdateManager(this);
			updateManager.checkUpdate(false, new UpdateManager.UpdateCallback() {

				@Override
				public void onNewVersion(boolean hasNewVersion) {
					if (hasNewVersion) {
						mHandler.sendEmptyMessage(1);
					} else {
						mHandler.sendEmptyMessage(0);
					}
				}
			});
			break;
		default:
			break;
		}

	}
}
