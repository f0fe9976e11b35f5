/*
 * Sets a new password without asking for the old one, then moves on to CompleteInfoAct. The
 * confirm button checks that both fields are non-empty after trimming and that they are equal. It
 * then hashes the value with Md5Helper.generatePassword and sends it for the current user id. On
 * success it refreshes the stored profile and opens CompleteInfoAct; on failure it shows the
 * server's message. The title's right button skips straight to that screen without saving.
 */
package melnodex.app.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import melnodex.app.AppContext;
import melnodex.app.R;
import melnodex.app.bean.UserInfoBean;
import melnodex.app.utils.JsonHelper;
import melnodex.app.utils.Md5Helper;
import melnodex.app.utils.NetworkInterfaceUtils;
import melnodex.app.widgets.ExtAlertDialog;

public class ModifyBetaPasswordAct extends SecondBaseAct implements View.OnClickListener {
	private EditText new_pass;
	private EditText repeat;
	private TextView tip;
	private Dialog d;
	private Button confirm;

	@Override
	protected void initUi() {
		super.initUi();
		tip = (TextView) findViewById(R.id.modify_tips);

		new_pass = (EditText) findViewById(R.id.modify_new_password);
		repeat = (EditText) findViewById(R.id.modify_repeat);
		confirm = (Button) findViewById(R.id.confirm);
		confirm.setOnClickListener(this);

		// Shown only while the reset request is pending; the reply handler dismisses it.
		d = ExtAlertDialog.creatRequestDialog(this, "正在保存...");
	}

	@Override
	int getLayout() {
		return R.layout.modify_beta_password_layout;
	}

	@Override
	int[] getTitles() {
		return new int[] { R.string.set_password, R.string.skip };
	}

	@Override
	void titleLeftBtnClick() {
		finish();
	}

	@Override
	protected void titleRightBtnClick() {
		// Skipping opens the next screen and finishes this one, so back does not return here.
		Intent i = new Intent(this, CompleteInfoAct.class);
		startActivity(i);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 finishes this screen only when the result is RESULT_OK; any other result
		// keeps it open.
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm:
			String new_p = new_pass.getText().toString().trim();
			String rep = repeat.getText().toString().trim();
			// Because the input is trimmed, a password made only of spaces counts as empty.
			if (TextUtils.isEmpty(new_p) || TextUtils.isEmpty(rep)) {
				Toast.makeText(this, "新密码不能为空。", Toast.LENGTH_SHORT).show();
			} else {
				if (!new_p.equals(rep)) {
					Toast.makeText(this, "两次输入的新密码不一致，请重新输入。", Toast.LENGTH_SHORT).show();
				} else {
					// Only the hashed value is sent; rep and new_p are equal here, so hashing
					// either gives the same result.
					String md5_new = Md5Helper.generatePassword(rep);
					d.show();
					NetworkInterfaceUtils.resetPass(AppContext.userInfo.getId(), md5_new, new Handler() {
						@Override
						public void handleMessage(Message msg) {
							if (d != null && d.isShowing()) {
								d.dismiss();
							}
							String result = (String) msg.obj;
							if (JsonHelper.getIntByName(result, "success") == 1) {
								String data = JsonHelper.getJsonStrByName(result, "data");
								UserInfoBean u = JsonHelper.jsonToObj(data, UserInfoBean.class);
								// A missing or unparsable profile still counts as success: the
								// screen moves on, but the stored profile keeps its old values.
								if (u != null) {
									UserInfoBean.updateUserInfo(u);
								}
								Intent i = new Intent(ModifyBetaPasswordAct.this, CompleteInfoAct.class);
								startActivity(i);
								finish();
							} else {
								String str = JsonHelper.getJsonStrByName(result, "msg");
								Toast.makeText(ModifyBetaPasswordAct.this, str, Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}
			break;
		default:
			break;
		}
	}
}
