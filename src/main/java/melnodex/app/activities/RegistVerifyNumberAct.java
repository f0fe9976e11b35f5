/*
 * Lets the user confirm a phone number by typing an SMS verification code. initData loads the
 * number, the expected code and the flags from the Intent or from the "VerifyPageStatus"
 * preferences, then starts a 60-second countdown on the resend button through timerRun. The resend
 * button asks the "getcode" endpoint for a new code and keeps it in verifyCode. nextClick checks
 * the typed code against verifyCode locally. On a match it either fetches the user's info and
 * opens Main, or opens CreatePasswordAct. The saved preference keys are written in onCreate and
 * removed on back, on the back key and on a successful match.
 */
package melnodex.app.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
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

public class RegistVerifyNumberAct extends BaseAct {

	private Button nextBtn;
	private Button verifiBtn;
	private EditText verifiEtxt;
	private TextView telNumTxtView;
	/**
	 * Seconds left on the countdown. timerRun decrements before showing it, so the first tick
	 * displays 59.
	 */
	private int timeCount =60;
	private String telNum ="";
	private int userid;
	private boolean isGetBackPW=false;//是否是找回密码请求
	/**
	 * Set to 1 by the IS_EXIST extra; together with isGetBackPW being false it makes nextClick log
	 * the user straight in.
	 */
	private int isExist=0;
	/**
	 * The code the input must match exactly. It is filled from the Intent, from preferences, or
	 * from a successful getcode response.
	 */
	private String verifyCode="";
	/**
	 * Nothing in this class changes it; it is only written to preferences.
	 */
	private boolean isVerifyPage=true;
	private final String TAG="RegistVerifyNumberAct";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.registverify_activity);
		intiUi();
		initData();
		//保存界面状态，activity被销毁后重新启动时从此处恢复
		SharedPreferences savePageStatus=getSharedPreferences( "VerifyPageStatus", MODE_PRIVATE);
		// This runs after initData, so it stores the values just loaded; when launched with From=1
		// it writes the restored values back unchanged.
		SharedPreferences.Editor editor=savePageStatus.edit();
		editor.putString("verifyCode", verifyCode);
		editor.putBoolean("isVerifyPage", isVerifyPage);
		editor.putString("telNum", telNum);
		editor.commit();
	}
	private void intiUi(){
		nextBtn=(Button)findViewById(R.id.next_btn);
		verifiBtn=(Button)findViewById(R.id.verifi_btn);
		verifiEtxt=(EditText)findViewById(R.id.verify_editText);
		telNumTxtView=(TextView)findViewById(R.id.input_tel_number_txt);
		//初始化按钮状态
		nextBtn.setSelected(true);
		nextBtn.setEnabled(false);
		verifiBtn.setSelected(true);
		verifiBtn.setEnabled(false);

		verifiBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				List<NameValuePair> params = new ArrayList<NameValuePair>();

				params.add(new BasicNameValuePair("username", telNum));
				
				// verifyCode is replaced only when msg.what is 200 and success is 1. Otherwise the
				// old code stays in place and a failure dialog appears.
				NetworkInterfaceUtils.sendRequest("getcode",  params,new Handler(){
				
					@Override
					public void handleMessage(Message msg)
					{
						if (msg.what == 200) {
							
							String resp = (String) msg.obj;
							
							int success = JsonHelper.getIntByName(resp, "success");
							
							String vCode = JsonHelper.getJsonStrByName(resp, "verifycode");
							
							if(success==1){
								
								verifyCode =vCode;
							}else{
								
								ExtAlertDialog.showDialog(RegistVerifyNumberAct.this, R.string.tip, R.string.send_verify_failed);
							}
						}else{
							
							ExtAlertDialog.showDialog(RegistVerifyNumberAct.this, R.string.tip, R.string.send_verify_failed);
						}
					
					}
				});
			}
		});
		//监听文本变化，设置nextBtn不可点击时背景图片
		verifiEtxt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//输入不为空时才可点击下一步
				boolean flag=s.length()>0? true:false;
				// selected and enabled are kept opposite: empty input gives selected and disabled.
				nextBtn.setSelected(!flag);
				nextBtn.setEnabled(flag);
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
	/**
	 * Created with the activity, so it posts timerRun to the thread that built the activity.
	 */
	private Handler handler=new Handler();
	private void initData(){
		Intent i=getIntent();
		userid=i.getIntExtra("userid", 0);
		// From 0 reads the number and code from extras, and From 1 restores them from preferences.
		// Any other value leaves both empty and starts no countdown.
		if(i.getIntExtra("From", -1)==0){
			telNum=i.getStringExtra("TELNUM");
			verifyCode=i.getStringExtra("VERIFY_CODE");
			telNumTxtView.setText(telNum);
			if(getIntent().getIntExtra("IS_GET_BACK_PW", 0)==1){
				isGetBackPW=true;
			}
			// The resend button stays disabled until this countdown reaches zero.
			handler.postDelayed(timerRun, 1000);
			isExist=getIntent().getIntExtra("IS_EXIST", 0);
		}else if(i.getIntExtra("From", -1)==1){
			telNum=getSharedPreferences("VerifyPageStatus", MODE_PRIVATE).getString("telNum", "");
			verifyCode=getSharedPreferences("VerifyPageStatus", MODE_PRIVATE).getString("verifyCode", "");
			telNumTxtView.setText(telNum);
			if(getIntent().getIntExtra("IS_GET_BACK_PW", 0)==1){
				isGetBackPW=true;
			}
			handler.postDelayed(timerRun, 1000);
			isExist=getIntent().getIntExtra("IS_EXIST", 0);
		}
	}
	/**
	 * Clears the saved state so a later From=1 launch does not restore this number and code.
	 */
	public void backClick(View v){
		SharedPreferences savePageStatus=getSharedPreferences( "VerifyPageStatus", MODE_PRIVATE);
		SharedPreferences.Editor editor=savePageStatus.edit();
		editor.remove("verifyCode");
	    editor.remove("isVerifyPage");
	    editor.remove("telNum");
		editor.commit();
		this.finish();
	}
	/**
	 * Resets the countdown to 60, greys out both buttons and empties the input before restarting
	 * the ticks.
	 */
	public void verifyBtnClick(View v){
		timeCount=60;
		nextBtn.setSelected(true);
		nextBtn.setEnabled(false);
		verifiBtn.setSelected(true);
		verifiBtn.setEnabled(false);
		verifiEtxt.setText("");
		handler.postDelayed(timerRun, 1000);
	}
	/**
	 * 
	 * @param v 点击下一步按钮产生的事件
	 */
	public void nextClick(View v){
		// Plain string equality. Appending "" turns verifyCode into a string even when it is null.
		if(verifiEtxt.getText().toString().compareTo(verifyCode+"")!=0){
			ExtAlertDialog.showDialog(this, R.string.tip, R.string.verify_code_error);
		}else{
			
			// Removed before leaving so a later restore finds no stale code.
			SharedPreferences savePageStatus=getSharedPreferences( "VerifyPageStatus", MODE_PRIVATE);
			SharedPreferences.Editor editor=savePageStatus.edit();
			editor.remove("verifyCode");
			editor.remove("isVerifyPage");
			editor.remove("telNum");
			editor.commit();
			if(isExist==1&&!isGetBackPW){//用户已注册且不是找回密码时直接登录
				// userid comes from the "userid" extra, which defaults to 0, so a missing extra
				// ends up here.
				if(userid<=0){
					Toast.makeText(this, "用户不存在", Toast.LENGTH_SHORT).show();
				}else{
					// The response's "data" object is parsed into UserInfoBean and stored through
					// updateUserInfo, then Main opens and earlier activities close.
					NetworkInterfaceUtils.getUserInfoById(userid+"",new Handler(){

						@Override
						public void handleMessage(Message msg)
						{
							String resp=(String) msg.obj;
							Log.d(TAG, resp);
							String data=JsonHelper.getJsonStrByName(resp, "data");
							UserInfoBean info=JsonHelper.jsonToObj(data, UserInfoBean.class);
							UserInfoBean.updateUserInfo(info);
							Intent i=new Intent(RegistVerifyNumberAct.this, Main.class);
							startActivity(i);
							closeAllBeforActs();
						}
						
					});
					
				}
			}else{
				Intent i=new Intent(this, CreatePasswordAct.class);
				i.putExtra("TELNUM", telNum);
				if(isGetBackPW){
					i.putExtra("IS_GET_BACK_PW", 1);
					// Unlike the incoming extra, userid is passed on as a string.
					i.putExtra("userid", userid+"");
				}
				startActivity(i);
				// This activity stays in the back stack, so the countdown must be stopped
				// explicitly.
				handler.removeCallbacks(timerRun);
			}
		}
	}
	
	private Runnable timerRun =new Runnable() {
		
		@Override
		public void run() {
			// Trace: 60 becomes 59 and shows "(59秒后)" plus the resend text. At 0 it enables the
			// button and returns without reposting, which ends the chain.
			timeCount--;
			if(timeCount==0){
				verifiBtn.setEnabled(true);
				verifiBtn.setSelected(false);
				verifiBtn.setText(getResources().getString(R.string.again_request));
				return;
			}
			String str="("+timeCount+"秒后)"+getResources().getString(R.string.again_request);
			verifiBtn.setText(str);
			handler.postDelayed(this, 1000);
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a pending tick so timerRun cannot touch views after destroy.
		handler.removeCallbacks(timerRun);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same cleanup as backClick. The event still goes to super, so the default back handling
		// runs.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			SharedPreferences savePageStatus=getSharedPreferences( "VerifyPageStatus", MODE_PRIVATE);
			SharedPreferences.Editor editor=savePageStatus.edit();
			editor.remove("verifyCode");
			editor.remove("isVerifyPage");
			editor.remove("telNum");
			editor.commit();
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
