/*
 * Settings screen for the signed-in user. One toggle mirrors is_need_validate from the cached user
 * info. Each change shows a saving dialog and sends setLeaderIsAddAuto through a shared callback:
 * on success the returned user info replaces the cache, and on failure the message goes to
 * mHandler, which toasts it and flips the toggle back. Other rows open email binding or message
 * settings, or run OSSHelper.cleanMemory on a worker thread. Logout, after confirmation, unbinds
 * push, wipes the stored token and user info, and starts LoginAct.
 */
package melnodex.app.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.push.CloudPushService;

import melnodex.app.AppContext;
import melnodex.app.R;
import melnodex.app.bean.UserInfoBean;
import melnodex.app.utils.JsonHelper;
import melnodex.app.utils.NetworkInterfaceUtils;
import melnodex.app.utils.OSSHelper;
import melnodex.app.utils.SharedPreferenceUtils;
import melnodex.app.widgets.ExtAlertDialog;

public class SettingAct extends SecondBaseAct implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	private Button extBtn;
	private ToggleButton verify;
	private View email;
	private View setTag;
	private View clean;
	private Dialog d,cleanDialog;
	/**
	 * The switch whose change is in flight, kept so that a failed save can revert exactly that
	 * switch.
	 */
	private CompoundButton curClickedButton;

	@Override
	int getLayout() {
		return R.layout.setting_layout;
	}

	protected void initUi() {
		super.initUi();
		extBtn = (Button) findViewById(R.id.exit);
		verify = (ToggleButton) findViewById(R.id.setting_verify);
		email = findViewById(R.id.setting_email);
		setTag = findViewById(R.id.setting_settag);
		clean = findViewById(R.id.setting_clean);
		d = ExtAlertDialog.creatRequestDialog(this, "正在保存设置...");
		cleanDialog = ExtAlertDialog.creatRequestDialog(this, "正在清理，请稍后...");
		//根据用户信息设置开关的初始状态
		if (AppContext.userInfo.getIs_need_validate().equals("1"))
			verify.setChecked(true);
		else if (AppContext.userInfo.getIs_need_validate().equals("2"))
			verify.setChecked(false);
		// Listeners are attached only after the toggle's initial state is restored, so setting it
		// from is_need_validate fires no onCheckedChanged and sends no request. A value other than
		// "1" or "2" leaves the layout's default state.
		listen();
	}

	private void listen() {
		extBtn.setOnClickListener(this);
		verify.setOnCheckedChangeListener(this);
		email.setOnClickListener(this);
		setTag.setOnClickListener(this);
		clean.setOnClickListener(this);
	}

	@Override
	int[] getTitles() {
		return new int[] { R.string.setting };
	}

	@Override
	void titleLeftBtnClick() {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_email:
			Intent i = new Intent();
			i.setClass(this, BindEmailAct.class);
			startActivityForResult(i, GET_EMAIL);
			break;
		case R.id.setting_settag:
			startActivity(MessageSetAct.class);
			break;
		case R.id.setting_clean:
			cleanMemory();
			break;
		case R.id.exit:
			ExtAlertDialog.showSureDlg(SettingAct.this, "提示", "是否退出登录", "",
					new ExtAlertDialog.IExtDlgClick() {
						public void Oclick(int result) {
							// 1 is the confirm choice; any other result leaves the user logged in.
							if (result == 1) {
								// 退出推送
								CloudPushService cloudPushService = AlibabaSDK.getService(CloudPushService.class);
								// Push is unbound first, then the token, the cached "userinfo"
								// preference and the static user are cleared. closeAllBeforActs
								// runs before LoginAct is started.
								cloudPushService.unbindAccount();

								// 清理token
								SharedPreferenceUtils.setSharedPreferenceValue("USER_TOKEN", "");
								// 清理缓存个人信息
								getSharedPreferences("USERINFO", MODE_PRIVATE)
										.edit().remove("userinfo").commit();
								// 清理存在静态变量中的信息
								AppContext.userInfo = null;
								AppContext.isExit = true;// 退出登录
								// 关闭当前所有打开的界面
								closeAllBeforActs();
								// 跳到登录页面
								startActivity(LoginAct.class);
							}
						}
					});
			break;
		}
	}
	/**
	 * 清理缓存
	 */
	private void cleanMemory(){
		cleanDialog.show();
		// Clearing runs off the UI thread. The sleep afterwards keeps the progress dialog up for
		// at least one second. Completion is posted to mHandler as what 0 because views can only
		// be touched from the main thread.
		new Thread(){
			public void run() {
				OSSHelper.cleanMemory();
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mHandler.sendEmptyMessage(0);
			};
		}.start();
	}

	private final int GET_EMAIL = 1;
	/**
	 * -1 keeps this code apart from the 0 that signals cache clearing is done.
	 */
	private final int SET_FAILED = -1;
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// 取消对话框
			if(cleanDialog != null && cleanDialog.isShowing()){
				cleanDialog.dismiss();
			}
			
			switch (msg.what) {
			case SET_FAILED:
				String err = (String) msg.obj;
				Toast.makeText(SettingAct.this, err, Toast.LENGTH_SHORT).show();
				// The listener is detached while the switch flips back, so no request is sent.
				if (curClickedButton != null) {
					curClickedButton.setOnCheckedChangeListener(null);
					curClickedButton.setChecked(!curClickedButton.isChecked());
					curClickedButton.setOnCheckedChangeListener(SettingAct.this);
				}
				break;
			case 0:
				Toast t = Toast.makeText(SettingAct.this, "清理完成", Toast.LENGTH_SHORT);
				t.setGravity(Gravity.CENTER, 0, 0);
				t.show();
				break;
			}
		};
	};

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The saving dialog is shown here and dismissed by the callback. Checked sends 1 and
		// unchecked sends 2, the same values initUi reads from is_need_validate.
		d.show();
		curClickedButton = buttonView;
		switch (buttonView.getId()) {
		case R.id.setting_verify:
			if (isChecked)
				NetworkInterfaceUtils.setLeaderIsAddAuto(1, callback);
			else
				NetworkInterfaceUtils.setLeaderIsAddAuto(2, callback);
			break;
		}
	}

	/**
	 * Shared by every toggle request. Failures are not toasted here; they are handed to mHandler
	 * as SET_FAILED carrying the server's msg.
	 */
	private NetworkInterfaceUtils.NetRequestCallback callback = new NetworkInterfaceUtils.NetRequestCallback() {
		@Override
		public void onCallback(String result) {
			if (d != null && d.isShowing())
				d.dismiss();
			int success = JsonHelper.getIntByName(result, "success");
			if (success == 1) {
				String data = JsonHelper.getJsonStrByName(result, "data");
				UserInfoBean u = JsonHelper.jsonToObj(data, UserInfoBean.class);
				// A null result leaves the cached user info untouched while the switch keeps its
				// new state.
				if (u != null) {
					UserInfoBean.updateUserInfo(u);
				}
			} else {
				String str = JsonHelper.getJsonStrByName(result, "msg");
				Message m = Message.obtain();
				m.what = SET_FAILED;
				m.obj = str;
				mHandler.sendMessage(m);
			}
		}
	};
}
