/*
 * Lets the user set a new password for the account id passed as the "userid" extra. On confirm,
 * the two entries are trimmed and compared, then length-checked by RegexHelper, and only then
 * hashed with Md5Helper and sent. The reply handler parses the JSON, refreshes the cached user
 * info when data decodes, and forwards MODIFY_SUCCESS or MODIFY_FAILED to the field handler. That
 * handler toasts and then either finishes with RESULT_OK or leaves the screen open for another
 * try.
 */
package melnodex.app.activities;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import melnodex.app.R;
import melnodex.app.bean.UserInfoBean;
import melnodex.app.utils.JsonHelper;
import melnodex.app.utils.Md5Helper;
import melnodex.app.utils.NetworkInterfaceUtils;
import melnodex.app.utils.RegexHelper;
import melnodex.app.widgets.ExtAlertDialog;

public class SetNewPasswordAct extends SecondBaseAct implements
		View.OnClickListener {
	private EditText et_newPassword;// 新密码
	private EditText et_confirm;// 确认密码
	private Button btn_confrim;// 确定按钮
	/**
	 * Read once in initUi and sent unchanged as the account to update.
	 */
	private String userid;// 用户id

	@Override
	protected void initUi() {
		super.initUi();
		et_newPassword = (EditText) findViewById(R.id.pass_new);
		et_confirm = (EditText) findViewById(R.id.pass_repeat);
		btn_confrim = (Button) findViewById(R.id.pass_confirm);
		btn_confrim.setOnClickListener(this);

		userid = getIntent().getStringExtra("userid");

	}

	@Override
	int getLayout() {
		return R.layout.modify_password_set_newpassword;
	}

	@Override
	int[] getTitles() {
		return new int[] { R.string.set_new_pass };
	}

	@Override
	void titleLeftBtnClick() {
		finish();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pass_confirm:
			String password1 = et_newPassword.getText().toString().trim();
			String password2 = et_confirm.getText().toString().trim();
			// Equality is checked before length, so two differing short entries report the
			// mismatch rather than the length.
			if (!password1.equals(password2)) {
				ExtAlertDialog.showDialog(this, R.string.tip,
						R.string.password_not_equal);
			} else if (!RegexHelper.IsPasswLength(password2)) {
				ExtAlertDialog.showDialog(this, R.string.tip,
						R.string.password_2short);
			} else {
				// Only the hash is passed to the request; the plain text stays in the fields.
				String password = Md5Helper.generatePassword(password2);
				NetworkInterfaceUtils.SetNewPassword(userid, password,
						new Handler() {
							@Override
							public void handleMessage(Message msg) {
								Message.obtain();
								// Only what 200 leads to parsing the reply. Any other value, or a
								// reply whose success is not 1, ends as MODIFY_FAILED with the
								// same generic server-error toast.
								if (msg.what == 200) {
									String result = (String) msg.obj;
									int success = JsonHelper.getIntByName(
											result, "success");
									if (success == 1) {
										String data = JsonHelper
												.getJsonStrByName(result, "data");
										UserInfoBean u = JsonHelper.jsonToObj(
												data, UserInfoBean.class);
										// Data that is missing or fails to decode skips the cache
										// update but still counts as success.
										if (u != null) {
											UserInfoBean.updateUserInfo(u);
										}
										handler.sendEmptyMessage(MODIFY_SUCCESS);
									} else {
										handler.sendEmptyMessage(MODIFY_FAILED);
									}
								} else {
									handler.sendEmptyMessage(MODIFY_FAILED);
								}
							}
						});
			}
			break;
		}
	}

	private final int MODIFY_SUCCESS = 0;// 更改密码成功
	private final int MODIFY_FAILED = 1;// 更改密码失败
	/**
	 * Receives only the two codes above; on success it sets RESULT_OK before finishing so the
	 * caller can react.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MODIFY_SUCCESS:
				Toast.makeText(SetNewPasswordAct.this, "更改密码成功", Toast.LENGTH_LONG)
						.show();
				setResult(RESULT_OK);
				finish();
				break;
			case MODIFY_FAILED:
				Toast.makeText(SetNewPasswordAct.this,
						getResources().getString(R.string.server_error),
						Toast.LENGTH_LONG).show();
				break;
			}
		};
	};

}
