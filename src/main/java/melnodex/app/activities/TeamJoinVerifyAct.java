/*
 * Lets the current user ask to join another user's team, with a short verification message
 * attached. initUi pre-fills the message with a greeting and the user's real name. The right title
 * button sends the request through inviteMember and shows a progress dialog until the server
 * replies.
 */
package melnodex.app.activities;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import melnodex.app.AppContext;
import melnodex.app.R;
import melnodex.app.bean.UserInfoBean;
import melnodex.app.utils.JsonHelper;
import melnodex.app.utils.NetworkInterfaceUtils;
import melnodex.app.widgets.ExtAlertDialog;

public class TeamJoinVerifyAct extends CustomerBaseAct {

	private final String TAG = TeamJoinVerifyAct.class.getSimpleName();

	private EditText verifyEdt;
	
	private Dialog dlg;
	

	int getLayout() {
		return R.layout.team_join_verify_layout;
	}

	@Override
	protected void initUi() {
		super.initUi();
		verifyEdt = (EditText) findViewById(R.id.verify_editText);
		String myInfo = "我是  ";
		myInfo += AppContext.userInfo.getRealname();
	    verifyEdt.setText(myInfo);
	    // The cursor is placed after the pre-filled text so the user can keep typing.
	    verifyEdt.setSelection(myInfo.length());
	}

	String[] getTitles() {
		Resources res = getResources();
		return new String[] { res.getString(R.string.back),
				res.getString(R.string.personalInfo),
				res.getString(R.string.save) };
	}

	@Override
	void titleLeftBtnClick() {
		finish();
	}

	@Override
	void titleRightBtnClick() {
		final UserInfoBean self = AppContext.userInfo;
		String destnationId = getIntent().getStringExtra("DESTNATION_ID");
		dlg = ExtAlertDialog.creatRequestDialog(this, "请求正在发送");
		dlg.show();
		// The request carries the current user's id, the target id from the "DESTNATION_ID" extra,
		// the fixed value "1" and the edited message.
		NetworkInterfaceUtils.inviteMember(self.getId(), destnationId, "1", verifyEdt.getText().toString(), new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// The progress dialog is dismissed before the result is read, whether the request
				// succeeded or not.
				if (dlg != null && dlg.isShowing()) {
					dlg.dismiss();
				}
				String result = (String)msg.obj;
				Log.d(TAG, result);
				if(JsonHelper.getIntByName(result, "success") == 1){
					Toast.makeText(TeamJoinVerifyAct.this, "请求已发送，等待对方回应", Toast.LENGTH_SHORT).show();
				}else{
					String str = JsonHelper.getJsonStrByName(result, "msg");
					Toast.makeText(TeamJoinVerifyAct.this, str, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

}
