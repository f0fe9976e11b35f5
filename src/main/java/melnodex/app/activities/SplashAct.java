/*
 * Shows a splash layout for one second, then picks the next screen and finishes itself. A saved
 * isVerifyPage flag sends the user to RegistVerifyNumberAct with From set to 1. Otherwise, a
 * cached user plus an unchanged app version code goes to Main. Anything else clears the cached
 * user, stores the new version code and goes to LoginAct. onResume and onPause report to the
 * TCAgent analytics library.
 */
package melnodex.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.tendcloud.tenddata.TCAgent;

import melnodex.app.R;
import melnodex.app.bean.UserInfoBean;

public class SplashAct extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题
		setContentView(R.layout.splash_act_layout);//加载布局文件
		
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				
				PackageManager packageManager = getPackageManager();
				PackageInfo packInfo = null;
				try {
					packInfo = packageManager.getPackageInfo(getPackageName(), 0);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				int curCode = packInfo.versionCode;
				// Defaults to 0 when nothing is stored, so a first run differs from any positive
				// versionCode and goes to login.
				int storeCode = getSharedPreferences("VERSION_CODE", 0).getInt("version_code",0);
				
				boolean isVerifyPage = getSharedPreferences("VerifyPageStatus", MODE_PRIVATE).getBoolean("isVerifyPage",false);
				if(isVerifyPage){
					Intent intent = new Intent(SplashAct.this,RegistVerifyNumberAct.class);
					intent.putExtra("From", 1);
					startActivity(intent);
				}else{
					//如果版本号不统一，重新登录
					if(UserInfoBean.getUserInfo() != null && curCode == storeCode){
						Intent intent = new Intent(SplashAct.this,Main.class);
						startActivity(intent);
					}else{
						UserInfoBean.updateUserInfo(null);// 清理存在静态变量中的信息
						
						if(curCode != storeCode){
							getSharedPreferences("VERSION_CODE", 0).edit().putInt("version_code",curCode).commit();
						}
						
						Intent intent = new Intent(SplashAct.this,LoginAct.class);
						startActivity(intent);
					}
				}
				// Finishing after the target starts means back never returns to the splash.
				SplashAct.this.finish();//销毁当前
			}
		}, 1000);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		//talkingData 统计信息
		TCAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		//talkingData 统计信息
		TCAgent.onPause(this);
	}
}
