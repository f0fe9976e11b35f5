/*
 * Signs the user in, binds the account name to the push service and imports the user's notes
 * before opening the next screen. login checks the network and the input, passes the password
 * through Md5Helper and sends the request, and its reply handler turns the reply into one of the
 * codes handled by handler. The steps run as a chain of messages: LOGIN_SUCCESS triggers
 * bindUsernameToAlipush, whose success posts SYNC_DATA, whose callback posts GOTOMAIN. Each
 * failure code dismisses the progress dialog and shows a message. GOTOMAIN opens either Main or
 * ModifyBetaPasswordAct, then closes earlier activities.
 */
package melnodex.app.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

import melnodex.app.AppContext;
import melnodex.app.Consts;
import melnodex.app.R;
import melnodex.app.bean.CustomerBean;
import melnodex.app.bean.NoteInfoV3;
import melnodex.app.bean.UserInfoBean;
import melnodex.app.utils.DatabaseInstance;
import melnodex.app.utils.JsonHelper;
import melnodex.app.utils.Md5Helper;
import melnodex.app.utils.NetWok;
import melnodex.app.utils.NetworkInterfaceUtils;
import melnodex.app.utils.NetworkInterfaceUtils.NetRequestCallback;
import melnodex.app.utils.SharedPreferenceUtils;
import melnodex.app.widgets.ExtAlertDialog;

import java.util.List;

/**
 * 登录界面，登录后绑定推送账号并同步数据
 */
public class LoginAct extends BaseAct {
	private EditText userNameEdt;
	private EditText passWordEdt;
	private Dialog dlg;
	private TextView forgetTxt;
	/**
	 * Message codes for handler; -1 is also used, for a failed push binding.
	 */
	private final int LOGIN_SUCCESS = 0;
	private final int LOGIN_FAILED = 1;
	private final int SERVER_ERROR = 3;
	private final int SYNC_DATA = 4;
	private final int GOTOMAIN = 5;
	private final String TAG = "LoginAct";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);

		initUi();
	}

	private void initUi() {
		forgetTxt = (TextView) findViewById(R.id.login_forget);
		forgetTxt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		// 抗锯齿
		forgetTxt.getPaint().setAntiAlias(true);
		userNameEdt = (EditText) findViewById(R.id.login_username_edt);
		passWordEdt = (EditText) findViewById(R.id.login_password_edt);
		// Prefills the last user name kept under "USER_NAME" in the "USERINFO" preferences, if
		// there is one.
		String name = this.getSharedPreferences("USERINFO",
				Context.MODE_PRIVATE).getString("USER_NAME", "");
		if (!TextUtils.isEmpty(name)) {
			userNameEdt.setText(name);
		}
	}

	/**
	 * 登录
	 */
	@SuppressLint("HandlerLeak")
	public void login(View v) {
		final Resources res = getResources();
		if (NetWok.isNetworkConnected()) {
			String name = userNameEdt.getText().toString();
			// The name is sent as typed, while the password is sent only after passing through
			// Md5Helper.generatePassword.
			String passWord = passWordEdt.getEditableText().toString();
			if (TextUtils.isEmpty(name) || TextUtils.isEmpty(passWord)) {
				ExtAlertDialog.showDialog(LoginAct.this, R.string.tip,
						R.string.isempty);
			} else {
				final String md5Password = Md5Helper
						.generatePassword(passWord);
				dlg = ExtAlertDialog.creatRequestDialog(LoginAct.this,
						res.getString(R.string.loging));
				dlg.show();
				CloudPushService pushService = AlibabaSDK.getService(CloudPushService.class);
				pushService.getDeviceId();
				// The user name is passed twice, and the reply arrives on this anonymous handler,
				// which only translates it into codes for handler.
				NetworkInterfaceUtils.login(name, md5Password, name,
						new Handler() {
							public void handleMessage(android.os.Message msg) {
								Message message = Message.obtain();
								String result = (String) msg.obj;
								Log.d(TAG, result);
								// A what of 200 leads to parsing the JSON, and any other what
								// becomes SERVER_ERROR. Inside the JSON, success 1 stores the user
								// and continues, while success 0 reports a failed login.
								if (msg.what == 200) {
									String str = JsonHelper
											.getJsonStrByName(result, "data");
									int status = JsonHelper.getIntByName(
											result, "success");
									if (status == 1) {
										UserInfoBean u = JsonHelper.jsonToObj(
												str, UserInfoBean.class);
										// GOTOMAIN later reads the password flag through
										// UserInfoBean.getUserInfo(), so the parsed user is handed
										// to updateUserInfo before the chain goes on.
										UserInfoBean.updateUserInfo(u);
										message.what = LOGIN_SUCCESS;
										handler.sendMessage(message);
									} else if (status == 0) {
										message.what = LOGIN_FAILED;
										message.obj = JsonHelper
												.getJsonStrByName(result,
														"msg");
										handler.sendMessage(message);
									}
								} else {
									message.what = SERVER_ERROR;
									handler.sendMessage(message);
								}

							}
						});
			}
		} else {
			ExtAlertDialog.showDialog(LoginAct.this, R.string.tip,
					R.string.net_not_available);
		}

	}

	protected void bindUsernameToAlipush() {
		CloudPushService cloudPushService = AlibabaSDK.getService(CloudPushService.class);
        // The typed user name becomes the push account. Only a successful bind leads on to data
        // sync, and a failed bind ends with the login-failed dialog.
        cloudPushService.bindAccount(userNameEdt.getText().toString(), new CommonCallback() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "bind account success");
                handler.sendEmptyMessage(SYNC_DATA);
            }
            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.d(TAG, "bind account failerr:" + errorCode + " - message:" + errorMessage);
                handler.sendEmptyMessage(-1);
            }
        });
	}

	/**
	 * 找回密码
	 * 
	 * @param v
	 */
	public void forgetPass(View v) {
		Intent i = new Intent(this, PasswordRecoveryAct.class);
		i.putExtra("isLogin", false);
		startActivity(i);
	}

	public void registUser(View v) {
		Intent intent = new Intent(this, ApplyAccountAct.class);
		startActivity(intent);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		Resources res = AppContext.getInstance().getResources();

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case LOGIN_SUCCESS:
				bindUsernameToAlipush();
				break;
			case LOGIN_FAILED:
				// The progress dialog stays open across the whole chain, so each ending branch
				// dismisses it before showing its message or moving on.
				if (dlg != null && dlg.isShowing()) {
					dlg.dismiss();
				}
				ExtAlertDialog.showDialog(LoginAct.this, R.string.tip,
						R.string.pass_word_error);
				break;
			case -1:
				if (dlg != null && dlg.isShowing()) {
					dlg.dismiss();
				}
				ExtAlertDialog.showDialog(LoginAct.this, R.string.empty,
						R.string.login_failed);
				break;
			case SERVER_ERROR:
				if (dlg != null && dlg.isShowing()) {
					dlg.dismiss();
				}
				ExtAlertDialog.showDialog(LoginAct.this, R.string.tip,
						R.string.server_error);
				break;
			case GOTOMAIN:
				if (dlg != null && dlg.isShowing()) {
					dlg.dismiss();
				}
				// A flag value of 1 saves the user name and opens Main, and any other value opens
				// ModifyBetaPasswordAct instead; the name is saved only on the Main path.
				if (UserInfoBean.getUserInfo().getIs_modify_password() == 1) {
					SharedPreferenceUtils.setSharedPreferenceValue(
							"USER_NAME", userNameEdt.getText()
									.toString());
					Intent intent = new Intent(LoginAct.this, Main.class);
					startActivity(intent);
				}else{
					Intent intent= new Intent(LoginAct.this,ModifyBetaPasswordAct.class);
					startActivity(intent);
				}
				// Runs on both paths, after the next screen has been started.
				closeAllBeforActs();
				break;
			case SYNC_DATA:
				syncData();
				break;
			default:
				break;
			}
		};
	};

	protected void syncData() {
		NetworkInterfaceUtils.syncData(Consts.SYNC_DATA_ALL,
				new NetRequestCallback() {
					@Override
					public void onCallback(String result) {
						// An empty reply skips the import but still posts GOTOMAIN, so the sync
						// result does not block entering the app.
						if (!TextUtils.isEmpty(result)) {
							Log.w(TAG, result);
							String notes = JsonHelper.getJsonStrByName(result,"notes");
							List<NoteInfoV3> temp = JsonHelper.jsonToList(
									notes, NoteInfoV3.class);
							// Only a non-empty notes list is handed to the local database import.
							if (temp != null && temp.size() > 0) {
								insetFastRecordIntoDatabase(temp);
							}
						}
						handler.sendEmptyMessage(GOTOMAIN);
					}
				});
	}

	/**
	 * 向数据库插入速记
	 * 
	 * @param temp
	 */
	protected void insetFastRecordIntoDatabase(List<NoteInfoV3> temp) {
		DatabaseInstance db = DatabaseInstance.getInstance();
		db.importFastRecord(temp);
	}

	/**
	 * 向数据库插入客户
	 * 
	 * @param temp
	 */
	protected void insetCustomerIntoDatabase(List<CustomerBean> temp) {
		DatabaseInstance db = DatabaseInstance.getInstance();
		db.importCustomer(temp);
	}
}
