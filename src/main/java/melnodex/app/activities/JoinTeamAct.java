/*
 * Lets the user join a team by entering its invitation code, checking it with the server and
 * moving on to the team leader's screen. onClick rejects an empty code or the user's own cipher
 * locally. It then shows a progress dialog and sends the code through NetworkInterfaceUtils, and
 * the reply handler dismisses the dialog and passes the raw JSON to handlerResult. An accepted
 * leader is posted as CHECK_OK to handler, which opens ShowLeaderAct and closes this screen. An OK
 * result reaching onActivityResult is passed on to this screen's caller.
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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import melnodex.app.AppContext;
import melnodex.app.R;
import melnodex.app.bean.UserInfoBean;
import melnodex.app.utils.JsonHelper;
import melnodex.app.utils.NetworkInterfaceUtils;
import melnodex.app.widgets.ExtAlertDialog;

public class JoinTeamAct extends Activity implements OnClickListener {
	/**
	 * Progress dialog created once in initUi and reused for every check.
	 */
	private Dialog dlg;
	private EditText et;
	private ImageButton back;
	private Button confirm;
	private final int CHECK_OK = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.join_team_layout);
		initUi();
	}

	private void initUi() {
		back = (ImageButton) findViewById(R.id.title_back);
		back.setOnClickListener(this);
		et = (EditText) findViewById(R.id.join_team_sk);
		confirm = (Button) findViewById(R.id.join_team_confirm);
		confirm.setOnClickListener(this);

		dlg = ExtAlertDialog.creatRequestDialog(this, "正在验证口令，请稍后...");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.join_team_confirm:
			String sk = et.getText().toString().trim();
			if (TextUtils.isEmpty(sk)) {
				ExtAlertDialog.showDialog(JoinTeamAct.this, R.string.empty,
						R.string.cipher_empty);
				return;
			}
			// Entering the current user's own cipher is refused before any request is made.
			if (sk.equals(AppContext.userInfo.getCipher())) {
				ExtAlertDialog.showDialog(JoinTeamAct.this, R.string.empty,
						R.string.can_not_join_selef);
				return;
			}
			dlg.show();
			NetworkInterfaceUtils.checkTeamInivCode(sk, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (dlg != null && dlg.isShowing()) {
						dlg.dismiss();
					}
					handlerResult(msg);
				}
			});
			break;
		default:
			break;
		}

	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case CHECK_OK:
				// 口令验证通过，进入团队负责人信息界面
				UserInfoBean info = (UserInfoBean) msg.obj;
				Intent intent = new Intent(JoinTeamAct.this, ShowLeaderAct.class);
				intent.putExtra("info", info);
				// This screen closes, so the leader screen's result goes to this screen's caller.
				intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
				startActivity(intent);
				finish();
				break;

			default:
				break;
			}
		}
	};

	private void handlerResult(Message msg) {
		String result = (String) msg.obj;
		// A success value of 1 means the code matched and data holds the leader, who is still
		// refused when the leader's id equals the current user's.
		int success = JsonHelper.getIntByName(result, "success");
		if (success == 1) {
			String data = JsonHelper.getJsonStrByName(result, "data");
			UserInfoBean info = JsonHelper
					.jsonToObj(data, UserInfoBean.class);
			if (info.getId().equals(AppContext.userInfo.getId())) {
				Toast.makeText(this, "不能加入自己的群", Toast.LENGTH_SHORT).show();
			} else {
				Message message = Message.obtain();
				message.what = CHECK_OK;
				message.obj = info;
				handler.sendMessage(message);
			}
		} else {
			// When success is not 1, a leader in data leads to a confirm dialog where only choice
			// 1 proceeds. With no leader, or if parsing throws, the server's msg is shown as a
			// toast.
			try {
				String data = JsonHelper.getJsonStrByName(result, "data");
				final UserInfoBean info = JsonHelper.jsonToObj(data,
						UserInfoBean.class);
				if (info != null) {
					// 已提交过申请，确认后重新进入
					ExtAlertDialog.showSureDlg(this, R.string.tip,
							R.string.rep_req_tip,
							new ExtAlertDialog.IExtDlgClick() {
								@Override
								public void Oclick(int which) {
									if (which == 1) {
										Message message = Message.obtain();
										message.what = CHECK_OK;
										message.obj = info;
										handler.sendMessage(message);
									}
								}
							});
				} else {
					String str = JsonHelper.getJsonStrByName(result, "msg");
					Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				String str = JsonHelper.getJsonStrByName(result, "msg");
				Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result keeps this screen open so another code can be entered.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
