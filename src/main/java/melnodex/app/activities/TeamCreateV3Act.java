/*
 * Lets the user create a team from a name and an email, both prefilled from the current user's
 * profile in AppContext.userInfo. On confirm, both trimmed fields must be non-empty. A progress
 * dialog stays up while NetworkInterfaceUtils.createTeam runs, and its Handler callback dismisses
 * the dialog and passes the response string to handleResult. A success value of 1 replaces
 * AppContext.userInfo with the returned data and opens TeamCodesAct; any other value shows the
 * response's msg text as a toast.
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
import android.widget.ImageButton;
import android.widget.Toast;

import melnodex.app.AppContext;
import melnodex.app.R;
import melnodex.app.bean.UserInfoBean;
import melnodex.app.utils.JsonHelper;
import melnodex.app.utils.NetworkInterfaceUtils;
import melnodex.app.widgets.ExtAlertDialog;

public class TeamCreateV3Act extends Activity implements View.OnClickListener{
	private ImageButton back;
	private EditText name,email;
	private Button confirm;
	private Dialog dlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.team_create_v3_layout);
		initUi();
	}

	private void initUi(){
		back=(ImageButton) this.findViewById(R.id.title_back);
		back.setOnClickListener(this);
		name=(EditText) this.findViewById(R.id.create_team_name);
		email=(EditText) this.findViewById(R.id.create_name_email);
		confirm=(Button) this.findViewById(R.id.create_team_confirm);
		confirm.setOnClickListener(this);

		// The dialog is built once here and reused by every confirm tap: it is shown before each
		// request and dismissed in that request's callback.
		dlg=ExtAlertDialog.creatRequestDialog(this, "正在生成链接...");

		// Null profile fields are replaced with empty strings, so each field starts either filled
		// or blank.
		name.setText(AppContext.userInfo.getRealname()==null?"":AppContext.userInfo.getRealname());
		email.setText(AppContext.userInfo.getEmail()==null?"":AppContext.userInfo.getEmail());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_back:
				finish();
				break;
			case R.id.create_team_confirm:
				String strName=name.getText().toString().trim();
				String strEmail=email.getText().toString().trim();
				if(!TextUtils.isEmpty(strName)&&!TextUtils.isEmpty(strEmail)){
					dlg.show();
					// The Handler is created on the main thread, so handleMessage runs on the UI
					// thread, where it can touch the dialog and views; msg.obj is read as the raw
					// response string.
					NetworkInterfaceUtils.createTeam(strName, strEmail, new Handler(){
						@Override
						public void handleMessage(Message msg) {
							// The isShowing guard keeps dismiss from being called on a dialog that
							// is already closed.
							if(dlg!=null&&dlg.isShowing()){
								dlg.dismiss();
							}
							String result=(String) msg.obj;
							handleResult(result);
						}
					});
				}else{
					Toast.makeText(this, "姓名和邮箱不能为空", Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}

	private void handleResult(String result) {
		int code=JsonHelper.getIntByName(result, "success");
		if(code==1){
			String data=JsonHelper.getJsonStrByName(result, "data");
			// The global profile is overwritten before TeamCodesAct starts, so that screen reads
			// the updated user; this activity is not finished, so Back returns here.
			AppContext.userInfo=JsonHelper.jsonToObj(data, UserInfoBean.class);
			Intent intent=new Intent(this, TeamCodesAct.class);
			this.startActivity(intent);
		}else{
			String str=JsonHelper.getJsonStrByName(result, "msg");
			Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
		}
	}
}
