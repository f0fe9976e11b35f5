/*
 * Screen where the user types a new password twice and either registers a new account or resets a
 * forgotten password. initData reads the mode, phone number and user id from the launching Intent,
 * and registUser relies on them later. Once the two entries match and pass the length check,
 * registUser sends the value from Md5Helper.generatePassword to the server. Each reply arrives as
 * a JSON string in msg.obj. Its "msg" text is always toasted, and success == 1 moves on to
 * LoginAct after a reset or to CompletePersonalInfoAct after registering.
 */
package melnodex.app.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.push.CloudPushService;

import melnodex.app.R;
import melnodex.app.bean.UserInfoBean;
import melnodex.app.utils.JsonHelper;
import melnodex.app.utils.Md5Helper;
import melnodex.app.utils.NetworkInterfaceUtils;
import melnodex.app.utils.RegexHelper;
import melnodex.app.widgets.ExtAlertDialog;

import java.lang.ref.SoftReference;

public class CreatePasswordAct extends BaseAct {

	/**
	 * Message codes for createPasswordHandler: REGIST_SUCCESS opens Main and closes earlier
	 * activities, and REGIST_FAILED shows a long toast.
	 */
	private final int REGIST_SUCCESS = 0;
	private final int REGIST_FAILED = 1;
	private EditText passwordEditTxt;
	private EditText passwordEditTxtAgain;

	private createPasswordHandler handler;

	private String telNum = "";

	/**
	 * Only an IS_GET_BACK_PW extra of exactly 1 turns on reset mode; a missing extra reads as 0
	 * and means registration.
	 */
	private boolean isGetBackPW = false;

	private String userid;

	private final String TAG = "CreatePasswordAct";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_password_activity);
		initUi();
		initData();
	}

	private void initUi() {
		passwordEditTxt = (EditText) findViewById(R.id.password_edit);
		passwordEditTxtAgain = (EditText) findViewById(R.id.password_again_edit);
	}

	private void initData() {
		handler = new createPasswordHandler(this);
		telNum = getIntent().getStringExtra("TELNUM");
		int pwtmp = getIntent().getIntExtra("IS_GET_BACK_PW", 0);
		if (pwtmp == 1)
			isGetBackPW = true;
		userid = getIntent().getStringExtra("userid");
	}

	public void backClick(View view) {
		finish();
	}

	public void registUser(View v) {
		final String password1 = passwordEditTxt.getText().toString();
		String password2 = passwordEditTxtAgain.getText().toString();
		// Equality is checked before length, so "abc123" against "abc124" shows the not-equal
		// dialog and never reaches the length rule.
		if (!password1.equals(password2)) {
			ExtAlertDialog.showDialog(this, R.string.tip,
					R.string.password_not_equal);
		} else if (!RegexHelper.IsPasswLength(password2)) {
			ExtAlertDialog.showDialog(this, R.string.tip,
					R.string.password_2short);
		} else {
			// Both branches send the generatePassword result, never the typed text.
			String passwordMD5 = Md5Helper.generatePassword(password2);
			if (isGetBackPW) {
				NetworkInterfaceUtils.resetPass(userid, passwordMD5,
						new Handler() {
							@Override
							public void handleMessage(Message msg) {
								String s = (String) msg.obj;
								Log.d(TAG, s);
								// The server's "msg" field is shown whether or not the reset
								// worked.
								String result = JsonHelper.getJsonStrByName(s,
										"msg");
								Toast.makeText(CreatePasswordAct.this, result,
										Toast.LENGTH_SHORT).show();
								int jsSuccess = JsonHelper.getIntByName(s,
										"success");
								// Only success == 1 leaves the screen; any other value keeps the
								// form open after the toast.
								if (jsSuccess == 1) {
									Intent intent = new Intent(
											CreatePasswordAct.this,
											LoginAct.class);
									startActivity(intent);
									// closeAllBeforActs is inherited from BaseAct and runs after
									// LoginAct has been started.
									closeAllBeforActs();

								}
							}
						});
			} else {
				CloudPushService pushService = AlibabaSDK
						.getService(CloudPushService.class);
				// The push service device id is sent to register as its token argument.
				String token = pushService.getDeviceId();
				// Spaces and dashes are stripped from the number, so "123 456-7890" is sent as
				// "1234567890".
				NetworkInterfaceUtils.register(telNum.replace(" ", "")
						.replace("-", ""), passwordMD5, token, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						String s = (String) msg.obj;
						Log.d(TAG, s);
						String result = JsonHelper
								.getJsonStrByName(s, "msg");
						Toast.makeText(CreatePasswordAct.this, result,
								Toast.LENGTH_SHORT).show();
						int user = JsonHelper.getIntByName(s,
								"success");
						if (user == 1) {
							Intent intent = new Intent(CreatePasswordAct.this,
									CompletePersonalInfoAct.class);
							// The "data" object in the reply is parsed into a UserInfoBean, and
							// its id and username are passed on to the next screen.
							String data = JsonHelper.getJsonStrByName(s, "data");
							UserInfoBean bean = JsonHelper.jsonToObj(data,
									UserInfoBean.class);
							intent.putExtra("userid", bean.getId());
							intent.putExtra("username", bean.getUsername());
							startActivity(intent);
						}
					}
				});
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Holds the activity only through a SoftReference, so ref.get() can return null; the
	 * REGIST_SUCCESS branch checks for that before starting Main.
	 */
	private class createPasswordHandler extends Handler {

		SoftReference<CreatePasswordAct> ref;

		@SuppressLint("HandlerLeak")
		public createPasswordHandler(CreatePasswordAct context) {
			ref = new SoftReference<CreatePasswordAct>(context);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			CreatePasswordAct context = ref.get();
			switch (what) {
			case REGIST_SUCCESS:
				if (context != null) {
					Intent intent = new Intent(context, Main.class);
					context.startActivity(intent);
					context.closeAllBeforActs();
				}
				break;
			case REGIST_FAILED:
				Toast.makeText(context,
						context.getResources().getString(R.string.regist_failed),
						Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	}

}
