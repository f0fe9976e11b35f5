/*
 * Lets the logged-in user set a display name and tap the avatar to open ShowHeadAct. The name is
 * sent with the user id from AppContext.userInfo. A successful reply replaces the stored user info
 * and moves on to Main, and a failed one shows a toast.
 */
package melnodex.app.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import melnodex.app.AppContext;
import melnodex.app.R;
import melnodex.app.bean.UserInfoBean;
import melnodex.app.utils.ImageLoaderV3;
import melnodex.app.utils.JsonHelper;
import melnodex.app.utils.NetworkInterfaceUtils;
import melnodex.app.widgets.ExtAlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CompleteInfoAct extends Activity implements View.OnClickListener {
	
	private ImageView iv;
	private EditText et;
	private Button btn;
	private Dialog d;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.complete_personal_info_layout);
		initUi();
		initData();
	}

	private void initUi() {
		iv = (ImageView) findViewById(R.id.complete_personal_info_iv);
		iv.setOnClickListener(this);
		et = (EditText) findViewById(R.id.complete_personal_info_et);
		btn = (Button) findViewById(R.id.complete_personal_info_btn);
		btn.setOnClickListener(this);
		d = ExtAlertDialog.creatRequestDialog(this, "正在保存...");
	}

	private void initData() {
		// Loads the avatar only when head_url is non-empty. The method runs again after
		// ShowHeadAct returns OK, so the image is reloaded from AppContext.userInfo.
		if (!TextUtils.isEmpty(AppContext.userInfo.getHead_url())) {
			ImageLoaderV3
					.form(this)
					.DisplayImage(AppContext.userInfo.getHead_url(), iv, 100, 100,false,false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.complete_personal_info_iv:
			Intent intent = new Intent();
			intent.setClass(CompleteInfoAct.this, ShowHeadAct.class);
			// Request code 1 is the one onActivityResult checks.
			startActivityForResult(intent, 1);
			break;
		case R.id.complete_personal_info_btn:
			// The text is trimmed first, so a name of only spaces counts as empty and shows a
			// dialog instead of sending a request.
			if (TextUtils.isEmpty(et.getText().toString().trim())) {
				ExtAlertDialog.showDialog(this, R.string.empty, R.string.no_name);
			} else {
				updateUser();
			}
			break;
		}
	}

	private void updateUser() {
		d.show();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid", AppContext.userInfo.getId()));
		params.add(new BasicNameValuePair("realname", et.getText().toString().trim()));
		NetworkInterfaceUtils.editUser(params, new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// The dialog is dismissed before parsing, so it closes on every reply, whether it
				// succeeded or failed.
				if (d != null && d.isShowing()) {
					d.dismiss();
				}
				String result = (String) msg.obj;
				int success = JsonHelper.getIntByName(result, "success");
				if (success == 1) {
					String data = JsonHelper.getJsonStrByName(result, "data");
					UserInfoBean u = JsonHelper.jsonToObj(data, UserInfoBean.class);
					// A null parse of data counts as failure even when success is 1. Otherwise the
					// stored user is updated and this screen gives way to Main.
					if (u != null) {
						UserInfoBean.updateUserInfo(u);
						Intent i = new Intent(CompleteInfoAct.this,Main.class);
						startActivity(i);
						finish();
					} else {
						// A duration of 0 equals Toast.LENGTH_SHORT.
						Toast.makeText(CompleteInfoAct.this, "更新用户信息失败", 0).show();
					}
				} else {
					String str = JsonHelper.getJsonStrByName(result, "msg");
					Toast.makeText(CompleteInfoAct.this, str, 0).show();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The avatar is refreshed only for request 1 with RESULT_OK; a cancelled pick leaves it
		// unchanged.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				initData();
			}
		}

	}

}
