/*
 * Lets the user send a join request to a team leader, whose UserInfoBean arrives as the "info"
 * Parcelable extra, with an editable greeting prefilled from the current user's real name.
 * Pressing confirm shows a wait dialog and sends one of two NetworkInterfaceUtils requests, chosen
 * by the current user's leader_id. Each reply handler dismisses the dialog, then opens
 * SendSuccessAct when success is 1 or toasts the server's msg otherwise. A RESULT_OK coming back
 * from SendSuccessAct is passed on to this activity's caller, and the activity then closes.
 */
package melnodex.app.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

/**
 * 发送申请加入团队Activity
 *
 */
public class SendTeamJoinAct extends Activity implements View.OnClickListener{
	
	private ImageButton back;
	private Button confirm;
	
	private EditText et;
	private Dialog dlg;
	private UserInfoBean leader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_team_join_layout);
		init();
	}
	
	private void init(){
		back = (ImageButton)findViewById(R.id.title_back);
		back.setOnClickListener(this);
		
		et = (EditText)findViewById(R.id.join_team_words);
		
		confirm = (Button)findViewById(R.id.join_team_confirm);
		confirm.setOnClickListener(this);
		// A null real name becomes an empty string so the greeting never shows "null".
		et.setText("我是  " + (AppContext.userInfo.getRealname() == null ? "" : AppContext.userInfo.getRealname()));
		// Moving the cursor to the end lets the user append to the prefilled greeting instead of
		// typing before it.
		et.setSelection(et.getText().length());
		
		dlg = ExtAlertDialog.creatRequestDialog(this, "正在发送请求，请稍后...");
		
		// Read here but first used only when confirm is pressed in onClick.
		leader = getIntent().getParcelableExtra("info");
	}
	
	private void sendJoinRequest(String leaderid){
		dlg.show();
		// leader_id is parsed as an int. Above 0, quitaccept is sent with the leader id parsed to
		// an int; 0 or below sends the add-team request with the id as a string. A non-numeric
		// leader_id or leader id throws NumberFormatException.
		if(Integer.parseInt(AppContext.userInfo.getLeader_id()) > 0){
			NetworkInterfaceUtils.quitaccept(Integer.parseInt(leaderid), et.getText().toString().trim(), new Handler(){
				@Override
				public void handleMessage(Message msg) {
					// The null-and-showing check keeps dismiss from running on a dialog that is
					// already closed.
					if(dlg != null && dlg.isShowing()){
						dlg.dismiss();
					}
					String result = (String)msg.obj;
					int success = JsonHelper.getIntByName(result, "success");
					String str = JsonHelper.getJsonStrByName(result, "msg");
					if(success == 1){
						Intent intent = new Intent(SendTeamJoinAct.this,SendSuccessAct.class);
						startActivityForResult(intent, 1);
					}else{
						Toast.makeText(SendTeamJoinAct.this, "发送失败：" + str, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}else{
			NetworkInterfaceUtils.sendAddTeamIniv(leaderid, et.getText().toString().trim(), new Handler(){
				@Override
				public void handleMessage(Message msg) {
					if(dlg != null && dlg.isShowing()){
						dlg.dismiss();
					}
					String result = (String)msg.obj;
					int success = JsonHelper.getIntByName(result, "success");
					String str = JsonHelper.getJsonStrByName(result, "msg");
					if(success == 1){
						Intent intent = new Intent(SendTeamJoinAct.this,SendSuccessAct.class);
						startActivityForResult(intent, 1);
					}else{
						Toast.makeText(SendTeamJoinAct.this, "发送失败：" + str, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_back:
			finish();
			break;
		case R.id.join_team_confirm:
			sendJoinRequest(leader.getId());
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is forwarded, so backing out of the success screen leaves this page open.
		if(resultCode == RESULT_OK){
			setResult(RESULT_OK);
			finish();
		}
	}
}
