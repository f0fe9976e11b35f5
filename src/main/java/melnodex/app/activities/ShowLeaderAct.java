/*
 * Shows a team leader's profile from the "info" Parcelable extra: a 50x50 avatar, the real name
 * (empty if null) and a sex icon. Its button opens SendTeamJoinAct with the same bean. When a
 * RESULT_OK comes back from that chain, this screen also finishes with RESULT_OK.
 */
package melnodex.app.activities;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import melnodex.app.R;
import melnodex.app.bean.UserInfoBean;
import melnodex.app.utils.ImageLoaderV3;

/**
 * 显示团队负责人个人资料
 *
 */
public class ShowLeaderAct extends SecondBaseAct implements View.OnClickListener{
	
	private ImageView head;
	private TextView name;
	private ImageView sex;
	
	private Button down;
	
	private UserInfoBean info;
	
	@Override
	protected void initUi() {
		super.initUi();
		
		head = (ImageView)findViewById(R.id.leader_img);
		name = (TextView)findViewById(R.id.leader_name);
		sex = (ImageView)findViewById(R.id.leader_sex);
		
		down = (Button)findViewById(R.id.show_leader_down);
		down.setOnClickListener(this);
		
		// Runs after all the view lookups because it writes into head, name and sex.
		initData();
	}
	
	private void initData(){
		info = getIntent().getParcelableExtra("info");
		ImageLoaderV3.form(this).DisplayImage(info.getHead_url(), head, 50, 50,false,false);
		name.setText(info.getRealname() == null ? "" : info.getRealname());
		// Only "2" and "1" set an icon; any other value leaves the layout's default image.
		if (info.getSex().equals("2")) 
			sex.setImageResource(R.drawable.sex_female);
		else if (info.getSex().equals("1")) 
			sex.setImageResource(R.drawable.sex_male);
	}
	
	@Override
	int getLayout() {
		return R.layout.show_leader_layout;
	}

	@Override
	int[] getTitles() {
		return new int[]{R.string.team_info};
	}

	@Override
	void titleLeftBtnClick() {
		finish();
	}

	@Override
	public void onClick(View v) {
		// down is the only view with this listener, so every click is a join request; a null bean
		// does nothing.
		if(info != null){
			Intent i = new Intent(this,SendTeamJoinAct.class);
			i.putExtra("info",info);
			startActivityForResult(i, 1);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			setResult(RESULT_OK);
			finish();
		}
	}
}
