/*
 * Decides what the launch screen shows. While the "IS_FIRST_START" preference is 0, a paged guide
 * with a dot indicator is shown, and its start button appears only on the page at index 2. begain
 * then swaps in the login layout and stores 1, so later launches skip the guide. With the flag
 * set, a stored user goes straight to Main, and anyone else sees the login layout with its login
 * and register actions.
 */
package melnodex.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import melnodex.app.R;
import melnodex.app.adapter.GuideImageAdpater;
import melnodex.app.bean.UserInfoBean;
import melnodex.app.utils.SharedPreferenceUtils;
import melnodex.app.widgets.CircleFlowIndicator;
import melnodex.app.widgets.ViewFlow;

/**
 * 首次启动时显示的引导页面
 */
public class GuideAct extends BaseAct implements ViewFlow.ViewSwitchListener {

	private ImageButton ib_begin;
	private ViewFlow viewFlow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_activity);
		ib_begin = (ImageButton) findViewById(R.id.ib_begin);
		if (SharedPreferenceUtils
				.getSharedPreferenceIntValue("IS_FIRST_START") == 0) {

			findViewById(R.id.guide_layout).setVisibility(View.VISIBLE);
			viewFlow = (ViewFlow) findViewById(R.id.viewflow);
			viewFlow.setAdapter(new GuideImageAdpater(this), 0);
			// The start button stays hidden until the last guide page. INVISIBLE keeps its space
			// in the layout.
			ib_begin.setVisibility(View.INVISIBLE);
			CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
			viewFlow.setFlowIndicator(indic);
			viewFlow.setOnViewSwitchListener(this);
		} else if (UserInfoBean.getUserInfo() != null) {// 用户已经登录
			Intent intent = new Intent(this, Main.class);
			startActivity(intent);
		} else {
			findViewById(R.id.login_layout).setVisibility(View.VISIBLE);
		}

	}

	// 根据loginAct类名启动登陆页面
	public void gotoLoginActivity(View view) {
		Intent intent = new Intent(this, LoginAct.class);
		startActivity(intent);
	}
	
	public void gotoRegistActivity(View view) {
		Intent intent = new Intent(this, RegistAct.class);
		startActivity(intent);
	}

	/**
	 * 关闭引导页，显示登录页
	 * 
	 * @param v
	 */
	public void begain(View v) {
		findViewById(R.id.guide_layout).setVisibility(View.GONE);
		findViewById(R.id.login_layout).setVisibility(View.VISIBLE);
		// Stores 1 so the guide branch in onCreate is not taken on later launches.
		SharedPreferenceUtils.setSharedPreferenceValue("IS_FIRST_START", 1);
	}

	@Override
	public void onSwitched(View view, int position) {
		// Position 2 is the third guide page; the start button shows only there and hides again
		// when the user swipes back.
		if (position == 2) {
			ib_begin.setVisibility(View.VISIBLE);
		} else {
			ib_begin.setVisibility(View.INVISIBLE);
		}
	}
}
