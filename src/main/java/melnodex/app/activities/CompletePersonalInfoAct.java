/*
 * Asks for a real name for the user whose id and username come from intent extras. nextClick
 * checks the trimmed name, sends both with editUser and shows a dialog until the reply arrives. On
 * success it stores the returned user, starts Main, calls closeAllBeforActs and finishes.
 */
package melnodex.app.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import melnodex.app.R;
import melnodex.app.bean.UserInfoBean;
import melnodex.app.utils.JsonHelper;
import melnodex.app.utils.NetworkInterfaceUtils;
import melnodex.app.widgets.ExtAlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CompletePersonalInfoAct extends BaseAct {

	private EditText et;
	private String username;
	private String userid;
	Dialog d;
	private final String TAG = "CompletePersonalInfoAct";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userid = getIntent().getStringExtra("userid");
		username = getIntent().getStringExtra("username");
		setContentView(R.layout.complete_personal_info_layout);
		et = (EditText) findViewById(R.id.complete_personal_info_et);
		if (!TextUtils.isEmpty(username)) {
			// When username is present the hint becomes "user" plus the username; otherwise the
			// layout's own hint stays.
			et.setHint("用户" + username);
		}
	}

	public void nextClick(View view) {
		String name = et.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			ExtAlertDialog.showDialog(this, R.string.tip, R.string.name_not_null);
		} else {
			// A new dialog is built on each valid click.
			d = ExtAlertDialog.creatRequestDialog(this, "正在保存用户信息...");
			d.show();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid", userid));
			params.add(new BasicNameValuePair("realname", name));
			NetworkInterfaceUtils.editUser(params, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// Dismissed first, so the dialog closes whatever the reply says.
					d.dismiss();
					String result = (String) msg.obj;
					Log.d(TAG, result);
					int success = JsonHelper.getIntByName(result, "success");
					if (success == 1) {
						String data = JsonHelper.getJsonStrByName(result,
								"data");
						// Stores the user parsed from the "data" field of the reply.
						UserInfoBean.updateUserInfo(JsonHelper.jsonToObj(data,
								UserInfoBean.class));
						Intent intent = new Intent(
								CompletePersonalInfoAct.this, Main.class);
						// Main is started before closeAllBeforActs and finish run, so the next
						// screen is already launched when this one closes.
						startActivity(intent);
						closeAllBeforActs();
						finish();

					} else {
						String str = JsonHelper
								.getJsonStrByName(result, "msg");
						Toast.makeText(CompletePersonalInfoAct.this, str,
								Toast.LENGTH_SHORT).show();
					}
				}
			});

		}
	}

}
