/*
 * Shows the current user's avatar, name and team cipher, all read from AppContext.userInfo, with a
 * share button that appears only when a cipher exists. Everything is read once in onCreate, so
 * later changes to userInfo show only when the activity is created again.
 */
package melnodex.app.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import melnodex.app.AppContext;
import melnodex.app.R;
import melnodex.app.utils.ImageLoaderV3;
import melnodex.app.utils.ShareUtils;

public class TeamCodesAct extends Activity implements View.OnClickListener{

	private ImageButton back;
	private TextView name,codes;
	private ImageView icon;
	private Button share;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.team_codes_layout);
		back = (ImageButton) findViewById(R.id.team_codes_back);
		back.setOnClickListener(this);
		icon = (ImageView) findViewById(R.id.team_code_leader_icon);
		name = (TextView) findViewById(R.id.team_code_leader_name);
		codes = (TextView) findViewById(R.id.team_codes);
		share = (Button) findViewById(R.id.team_codes_share);
		share.setOnClickListener(this);
		String userIcon = AppContext.userInfo.getHead_url();
		if(!TextUtils.isEmpty(userIcon)){
			// Loads the remote head image at 85 by 85; an empty or null URL falls back to the
			// default drawable.
			ImageLoaderV3.form(this).DisplayImage(userIcon, icon,85,85,false,false);
		}else{
			icon.setImageResource(R.drawable.user_default_head2x);
		}
		String userName = AppContext.userInfo.getRealname();
		if(!TextUtils.isEmpty(userName)){
			name.setText(userName);
		}else{
			// Without a real name, a fixed message shows that no name has been set.
			name.setText("您还没设置姓名");
		}
		// An empty or null cipher means there is no team: a message saying no team has been
		// created is shown and the share button is hidden.
		if(TextUtils.isEmpty(AppContext.userInfo.getCipher())){
			
			codes.setText("您还没有创建团队！");
			share.setVisibility(View.GONE);
		}else{
			
			codes.setText(AppContext.userInfo.getCipher());
			share.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.team_codes_back:
			finish();
			break;
		case R.id.team_codes_share:
			showShare();
			break;
		}
		
	}
	private void showShare(){
		ShareUtils.share(this);
	}
}
