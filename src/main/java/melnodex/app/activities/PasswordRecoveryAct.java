/*
 * Lets a user recover a password by phone. The send button checks the number, asks the server for
 * a verification code and starts a one-minute countdown. The confirm button compares the typed
 * code with the one received, verifies the user and then opens SetNewPasswordAct. One Handler
 * drives the countdown through timerRun and timeCount. The result of SetNewPasswordAct either
 * closes this screen too or resumes the countdown.
 */
package melnodex.app.activities;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import melnodex.app.AppContext;
import melnodex.app.R;
import melnodex.app.utils.JsonHelper;
import melnodex.app.utils.NetworkInterfaceUtils;
import melnodex.app.widgets.ExtAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PasswordRecoveryAct extends SecondBaseAct implements
		View.OnClickListener {

	private EditText tel, verify;
	private Button send, confirm;

	/**
	 * Holds the code from the getcode reply and stays empty until a reply has success equal to 1.
	 * Confirm is only enabled while the typed code is non-empty, and no non-empty text equals an
	 * empty string, so confirm cannot pass before a code arrives.
	 */
	private String verifyCode = "";

	/**
	 * Created during construction on the main thread, so timerRun runs there and can update the
	 * send button.
	 */
	private Handler handler = new Handler();

	private final String TAG = "PasswordRecoveryAct";

	protected void initUi() {
		super.initUi();
		isLogin = getIntent().getBooleanExtra("isLogin", false);
		tel = (EditText) findViewById(R.id.pass_recovery_tel);
		// When opened with isLogin set, the number comes from the logged-in user and cannot be
		// edited.
		if (isLogin) {
			tel.setText(AppContext.userInfo.getUsername());
			tel.setFocusable(false);
			tel.setEnabled(false);
		}
		verify = (EditText) findViewById(R.id.pass_recovery_verify);
		send = (Button) findViewById(R.id.pass_recovery_send);
		confirm = (Button) findViewById(R.id.pass_recovery_confirm);
		send.setOnClickListener(this);
		confirm.setOnClickListener(this);
		confirm.setSelected(true);
		confirm.setEnabled(false);

		verify.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Confirm is enabled only while the code field has text. The selected state is
				// used as the inactive look, so it is always the opposite of enabled.
				boolean isActive = s.length() > 0;
				confirm.setSelected(!isActive);
				confirm.setEnabled(isActive);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	int getLayout() {

		return R.layout.password_recovery_layout;
	}

	@Override
	int[] getTitles() {
		return new int[] { R.string.get_back_pw };
	}

	@Override
	void titleLeftBtnClick() {
		finish();
	}

	@Override
	public void onClick(View v) {

		String telNum = tel.getText().toString().trim();

		switch (v.getId()) {
		case R.id.pass_recovery_send:
			if (!isMobileNO(telNum)) {
				Toast.makeText(PasswordRecoveryAct.this, "电话号码有误", 0).show();

				break;
			}

			send.setEnabled(false);
			send.setSelected(true);
			// Smaller text fits the countdown label; timerRun restores size 13 when the countdown
			// ends.
			send.setTextSize(10f);
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("username", telNum));

			NetworkInterfaceUtils.sendRequest("getcode", params,
					new Handler() {
						public void handleMessage(Message msg) {
							// A what of 200 means the request itself succeeded. Then success equal
							// to 1 in the JSON decides whether the code is kept; any other outcome
							// shows the same failure dialog.
							if (msg.what == 200) {
								String result = (String) msg.obj;
								int status = JsonHelper.getIntByName(result,
										"success");
								String code = JsonHelper.getJsonStrByName(
										result, "verifycode");
								if (status == 1) {
									verifyCode = code;
								} else {
									ExtAlertDialog.showDialog(
											PasswordRecoveryAct.this,
											R.string.tip,
											R.string.send_verify_failed);
								}
							} else {
								ExtAlertDialog.showDialog(
										PasswordRecoveryAct.this, R.string.tip,
										R.string.send_verify_failed);
							}
						}
					});

			// 设置一分钟后才能再次获取验证码
			timeCount = 60;
			confirm.setSelected(true);
			confirm.setEnabled(false);
			send.setSelected(true);
			send.setEnabled(false);
			// Clearing the code field also fires the TextWatcher, which keeps confirm disabled
			// until a new code is typed.
			verify.setText("");
			// The first tick comes after one second. With timeCount at 60, the label first shows
			// 59 seconds, and the 60th tick re-enables the button.
			handler.postDelayed(timerRun, 1000);

			break;
		case R.id.pass_recovery_confirm:
			// Checked before the phone number, so a wrong code shows the dialog even when the
			// number is invalid.
			if (verify.getText().toString()
					.compareTo(String.valueOf(verifyCode)) != 0) {
				ExtAlertDialog.showDialog(PasswordRecoveryAct.this, R.string.tip,
						R.string.verify_code_error);
				return;
			}
			if (!isMobileNO(telNum)) {
				Toast.makeText(PasswordRecoveryAct.this, "电话号码有误", 0).show();
				break;
			}
			NetworkInterfaceUtils.verifyuser(telNum,
					new NetworkInterfaceUtils.NetRequestCallback() {
						@Override
						public void onCallback(String result) {
							int status = JsonHelper.getIntByName(result,
									"success");
							if (status == 1) {
								String userid = JsonHelper.getJsonStrByName(
										result, "userid");
								Intent i = new Intent(PasswordRecoveryAct.this,
										SetNewPasswordAct.class);
								i.putExtra("userid", userid);
								startActivityForResult(i, 1);
								// Pauses the countdown while the new-password screen is open;
								// onActivityResult resumes it if that screen returns without
								// success.
								handler.removeCallbacks(timerRun);
							} else {
								String str = JsonHelper.getJsonStrByName(
										result, "msg");
								// onCallback runs on the request thread; a toast needs the main one.
								runOnUiThread(new Runnable() { public void run() {
								Toast.makeText(PasswordRecoveryAct.this, str, 0)
										.show();
								}});
							}

						}
					});
			break;
		default:
			break;
		}

	}

	public boolean isMobileNO(String mobiles) {
		// Accepts exactly eleven digits starting with 1. "12345678901" matches, while "1234567890"
		// (ten digits) and "22345678901" do not.
		Pattern p = Pattern.compile("^[1][0-9]{10}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	private boolean isLogin = false;

	/**
	 * Seconds left before another code can be requested; 0 means the send button has been
	 * re-enabled.
	 */
	private int timeCount = 60;

	/**
	 * 发送验证码后等待的循环
	 */
	private Runnable timerRun = new Runnable() {

		@Override
		public void run() {

			timeCount--;
			if (timeCount != 0) {
				String message = "(" + timeCount + "秒后)"
						+ getResources().getString(R.string.again_request);
				send.setText(message);
				handler.postDelayed(this, 1000);
			} else {
				send.setTextSize(13f);
				send.setEnabled(true);
				send.setSelected(false);
				send.setText(getResources().getString(R.string.again_request));
			}

		}
	};

	protected void onDestroy() {
		super.onDestroy();
		// Drops pending ticks so timerRun does not touch the views after the activity is gone.
		handler.removeCallbacks(timerRun);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		} else if (requestCode == 1 && timeCount > 0) {
			// Removing first keeps a single chain of ticks, so coming back from request 1 does not
			// make the countdown run twice as fast.
			handler.removeCallbacks(timerRun);
			handler.postDelayed(timerRun, 1000);
		}
	}

}
