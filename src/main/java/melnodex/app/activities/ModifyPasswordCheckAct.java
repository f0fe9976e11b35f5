/*
 * Asks the signed-in user to re-enter the current password before a password change, by sending a
 * login request with the stored username. onClick checks connectivity and input, sends the request
 * and shows a progress dialog. The request's callback Handler reduces the reply to one of the
 * what-codes and forwards it to the activity's own handler. That handler dismisses the dialog and
 * then opens the new-password screen, clears the field with an error, or reports a server error.
 * The forgot link opens the registration screen instead.
 */
package melnodex.app.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import melnodex.app.AppContext;
import melnodex.app.R;
import melnodex.app.utils.JsonHelper;
import melnodex.app.utils.Md5Helper;
import melnodex.app.utils.NetWok;
import melnodex.app.utils.NetworkInterfaceUtils;
import melnodex.app.widgets.ExtAlertDialog;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ModifyPasswordCheckAct extends CustomerBaseAct implements View.OnClickListener {

	private EditText et_curPassword;
	private Button btn_confirm;
	private TextView tv_forget_password;

	/**
	 * Message codes passed from the request callback to the activity handler; they are only
	 * compared against msg.what in handleMessage.
	 */
	private final int LOGIN_SUCCESS = 0;
	private final int PASS_WORD_ERROR = 2;
	private final int SERVER_ERROR = 3;
	private final int USER_NOT_EXIST = 5;

	private Dialog dlg;

	@Override
	protected void initUi() {
		super.initUi();
		et_curPassword = (EditText) findViewById(R.id.modify_passwrod_current);
		btn_confirm = (Button) findViewById(R.id.modify_passwrod_current_btn);
		btn_confirm.setOnClickListener(this);
		tv_forget_password = (TextView) findViewById(R.id.login_forget);
		tv_forget_password.setOnClickListener(this);

	}

	@Override
	int getLayout() {
		return R.layout.modify_password_check_currentpassword;
	}

	@Override
	String[] getTitles() {
		// Only the middle of the three title entries is filled; the outer two are empty.
		return new String[] { "", getResources().getString(R.string.modify_password), "" };
	}

	@Override
	void titleLeftBtnClick() {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.modify_passwrod_current_btn:

			// Checked first, so no request or progress dialog is started while offline.
			if (!NetWok.isNetworkConnected()) {
				ExtAlertDialog.showDialog(this, R.string.tip, R.string.net_not_available);
				return;
			}

			// Because the input is trimmed, a password of only spaces counts as empty and is
			// rejected before any request.
			String curPassword = et_curPassword.getText().toString().trim();

			if (TextUtils.isEmpty(curPassword)) {
				ExtAlertDialog.showDialog(this, R.string.tip, R.string.password_error);
				return;
			}

			final String username = AppContext.userInfo.getUsername();

			// 创建请求的参数对象
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("username", username));
			// The password is sent through Md5Helper.generatePassword rather than as typed, so the
			// server compares against that derived value.
			params.add(new BasicNameValuePair("password", Md5Helper.generatePassword(curPassword)));

			NetworkInterfaceUtils.sendRequest("UserInfo/login", params, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// Any status other than HTTP 200 maps to SERVER_ERROR. With 200, a "success"
					// field of 1 maps to LOGIN_SUCCESS and every other number maps to
					// PASS_WORD_ERROR. Integer.parseInt throws NumberFormatException if the field
					// is not an integer.
					if (msg.what == HttpURLConnection.HTTP_OK) {
						String UserInfoStr = (String) msg.obj;
						int result = Integer.parseInt(JsonHelper.getJsonStrByName(UserInfoStr, "success"));

						if (result == 1) {
							handler.sendEmptyMessage(LOGIN_SUCCESS);
						} else {
							handler.sendEmptyMessage(PASS_WORD_ERROR);
						}
					} else {
						handler.sendEmptyMessage(SERVER_ERROR);
					}
				}
			});
			// The progress dialog stays up until the activity handler dismisses it, which it does
			// first for every message code.
			dlg = ExtAlertDialog.creatRequestDialog(ModifyPasswordCheckAct.this, getResources().getString(R.string.check_password));
			dlg.show();
			break;
		case R.id.login_forget:
			Intent intent = new Intent(ModifyPasswordCheckAct.this, RegistAct.class);
			// RegistAct is opened with the extra IS_GET_BACK_PW set to 1, and this screen stays
			// open underneath it.
			intent.putExtra("IS_GET_BACK_PW", 1);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressLint("HandlerLeak")
		Resources res = AppContext.getInstance().getResources();

		@Override
		public void handleMessage(Message msg) {
			// Dismissed before the switch, so the dialog closes on every outcome, including codes
			// that no case handles.
			dlg.dismiss();

			switch (msg.what) {

			case LOGIN_SUCCESS:
				Intent intent = new Intent(ModifyPasswordCheckAct.this, SetNewPasswordAct.class);
				intent.putExtra("userid", AppContext.userInfo.getId());
				startActivity(intent);
				// finish() removes the check screen, so pressing Back in SetNewPasswordAct does
				// not return to it.
				finish();
				break;
			case PASS_WORD_ERROR:
				ExtAlertDialog.showDialog(ModifyPasswordCheckAct.this, R.string.tip, R.string.password_error);
				// The rejected entry is cleared so the user retypes it from scratch.
				et_curPassword.setText("");
				break;

			case SERVER_ERROR:
				ExtAlertDialog.showDialog(ModifyPasswordCheckAct.this, R.string.tip, R.string.server_error);
				break;

			case USER_NOT_EXIST:
				ExtAlertDialog.showDialog(ModifyPasswordCheckAct.this, R.string.tip, R.string.user_name_not_exist);
				break;
			}
		}
	};

	@Override
	protected void titleRightBtnClick() {
	}
}
