/*
 * Changes the password of the logged-in user; the title's right button acts as confirm. The checks
 * run in order: the old password is present, its hash equals the hash stored in
 * AppContext.userInfo, both new fields are non-empty, and the two new fields are equal. The first
 * failed check shows a toast and nothing is sent. Only when all pass is the new hash sent; on
 * success the profile is refreshed and the screen closes.
 */
package melnodex.app.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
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

public class ModifyPasswordAct extends SecondBaseAct {
	private EditText old_pass;
	private EditText new_pass;
	private EditText repeat;
	private TextView forget;
	private Dialog d;

	@Override
	protected void initUi() {
		super.initUi();
		old_pass = (EditText) findViewById(R.id.modify_old_password);
		new_pass = (EditText) findViewById(R.id.modify_new_password);
		repeat = (EditText) findViewById(R.id.modify_repeat);
		forget = (TextView) findViewById(R.id.forget_password);
		d = ExtAlertDialog.creatRequestDialog(this, "正在验证...");
		forget.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ModifyPasswordAct.this, PasswordRecoveryAct.class);
				// Opens recovery for a result with request code 1; onActivityResult closes this
				// screen when recovery returns RESULT_OK.
				i.putExtra("isLogin", true);
				startActivityForResult(i, 1);
			}
		});
	}

	@Override
	int getLayout() {
		return R.layout.modify_password_layout;
	}

	@Override
	int[] getTitles() {
		return new int[] { R.string.modify_password, R.string.confirm };
	}

	@Override
	void titleLeftBtnClick() {
		finish();
	}

	@Override
	protected void titleRightBtnClick() {
		String old_p = old_pass.getText().toString().trim();
		String new_p = new_pass.getText().toString().trim();
		String rep = repeat.getText().toString().trim();
		if (TextUtils.isEmpty(old_p)) {
			Toast.makeText(this, "请输入原密码！", Toast.LENGTH_SHORT).show();
		} else {
			// The old password is checked locally against the stored hash, with no request, so the
			// check relies on userInfo holding the current hash.
			String md5_old = Md5Helper.generatePassword(old_p);
			if (!md5_old.equals(AppContext.userInfo.getPassword())) {
				Toast.makeText(this, "原密码不正确，请重新输入。", Toast.LENGTH_SHORT).show();
			} else {
				if (TextUtils.isEmpty(new_p) || TextUtils.isEmpty(rep)) {
					Toast.makeText(this, "新密码不能为空。", Toast.LENGTH_SHORT).show();
				} else {
					if (!new_p.equals(rep)) {
						Toast.makeText(this, "两次输入的新密码不一致，请重新输入。", Toast.LENGTH_SHORT).show();
					} else {
						String md5_new = Md5Helper.generatePassword(new_p);
						// On success the reply's profile, when it can be parsed, replaces the
						// stored one, so the next local old-password check compares against the
						// new hash.
						NetworkInterfaceUtils.resetPass(AppContext.userInfo.getId(), md5_new, new Handler(){
							@Override
							public void handleMessage(Message msg) {
								String result = (String)msg.obj;
								if(JsonHelper.getIntByName(result, "success")==1){
									String data = JsonHelper.getJsonStrByName(result, "data");
									UserInfoBean u = JsonHelper.jsonToObj(data, UserInfoBean.class);
									if(u!=null){
										UserInfoBean.updateUserInfo(u);
									}
									Toast.makeText(ModifyPasswordAct.this, "修改成功！", Toast.LENGTH_SHORT).show();
									finish();
								}else{
									// On failure the screen stays open and keeps its inputs, so
									// the user can try again.
									String str = JsonHelper.getJsonStrByName(result, "msg");
									Toast.makeText(ModifyPasswordAct.this, str, Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				finish();
			}
		}
	}
}
