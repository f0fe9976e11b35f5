/*
 * A team menu whose visible sections depend on the current user's is_leader and leader_id in
 * AppContext.userInfo. initUi runs on every onResume rather than in onCreate, so the member count
 * and section visibility are recomputed each time the screen comes back to the front. onClick
 * opens the matching screen; the two member entries both open TeamMembersAct, with isShowAll false
 * or true. Join is started for a result, and an OK result closes this menu too.
 */
package melnodex.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import melnodex.app.AppContext;
import melnodex.app.R;

public class TeamMoreV3Act extends Activity implements View.OnClickListener {

	private View members ,codes ,manage ,join ,create;
	private View team_in,myteam_layout ,create_layout, i_members;
	private ImageButton back;
	private TextView membercount;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.team_more_v3_layout);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		initUi();
	}
	
	private void initUi(){
		back = (ImageButton)findViewById(R.id.team_more_v3_back);
		back.setOnClickListener(this);
		members = findViewById(R.id.team_more_v3_members);
		members.setOnClickListener(this);
		codes = findViewById(R.id.team_more_v3_codes);
		codes.setOnClickListener(this);
		manage = findViewById(R.id.team_more_v3_manage);
		manage.setOnClickListener(this);
		join = findViewById(R.id.team_more_v3_join);
		join.setOnClickListener(this);
		create = findViewById(R.id.team_more_v3_create);
		create.setOnClickListener(this);
		membercount = (TextView)findViewById(R.id.team_more_v3_membercount);
		// An empty member count is shown as "0".
		membercount.setText(TextUtils.isEmpty(AppContext.userInfo.getMcnt())?"0":AppContext.userInfo.getMcnt());
		myteam_layout = findViewById(R.id.team_more_v3_myteam);
		create_layout = findViewById(R.id.team_more_v3_create_layout);
		i_members = findViewById(R.id.team_more_v3_i_members);
		i_members.setOnClickListener(this);
		team_in = findViewById(R.id.team_more_v3_team_in);
		String leaderid = AppContext.userInfo.getLeader_id();
		String isleader = AppContext.userInfo.getIs_leader();
		// Both ids are strings read with Integer.parseInt, so a non-numeric value throws
		// NumberFormatException here. For a leader, my-team is shown, create is hidden, and
		// members and team_in are always shown; a leader_id above 0 also shows i_members and the
		// divider. Example: is_leader "1" and leader_id "0" shows members and team_in without
		// i_members.
		if(!TextUtils.isEmpty(isleader) && Integer.parseInt(isleader) == 1){
			myteam_layout.setVisibility(View.VISIBLE);
			create_layout.setVisibility(View.GONE);
			if(!TextUtils.isEmpty(leaderid) && Integer.parseInt(leaderid) > 0){
				members.setVisibility(View.VISIBLE);
				i_members.setVisibility(View.VISIBLE);
				findViewById(R.id.team_more_v3_members_devider).setVisibility(View.VISIBLE);
				team_in.setVisibility(View.VISIBLE);
			}else{
				members.setVisibility(View.VISIBLE);
				findViewById(R.id.team_more_v3_members_devider).setVisibility(View.GONE);
				i_members.setVisibility(View.GONE);
				team_in.setVisibility(View.VISIBLE);
			}
			
		}else{
			// For a non-leader, the create section is shown. With a leader_id above 0 they also
			// see members, i_members, the divider and team_in; otherwise only team_in is hidden
			// and the rest keep their layout visibility.
			myteam_layout.setVisibility(View.GONE);
			create_layout.setVisibility(View.VISIBLE);
			if(!TextUtils.isEmpty(leaderid) && Integer.parseInt(leaderid) > 0){
				members.setVisibility(View.VISIBLE);
				i_members.setVisibility(View.VISIBLE);
				findViewById(R.id.team_more_v3_members_devider).setVisibility(View.VISIBLE);
				team_in.setVisibility(View.VISIBLE);
			}else{
				team_in.setVisibility(View.GONE);
			}
		}

	}

	@Override
	public void onClick(View v) {
		// One Intent is shared by every case; the back case never uses it.
		Intent intent = new Intent();
		switch(v.getId()){
		case R.id.team_more_v3_back:
			finish();
			break;
		case R.id.team_more_v3_join:
			intent.setClass(this, JoinTeamAct.class);
			// Request code 1 is not checked in onActivityResult, which reacts to any RESULT_OK.
			startActivityForResult(intent, 1);
			break;
		case R.id.team_more_v3_i_members:
			intent.setClass(this, TeamMembersAct.class);
			intent.putExtra("isShowAll", false);
			startActivity(intent);
			break;
		case R.id.team_more_v3_members:
			intent.setClass(this, TeamMembersAct.class);
			intent.putExtra("isShowAll", true);
			startActivity(intent);
			break;
		case R.id.team_more_v3_manage:
			intent.setClass(this, TeamManageAct.class);
			startActivity(intent);
			break;
		case R.id.team_more_v3_codes:
			intent.setClass(this, TeamCodesAct.class);
			startActivity(intent);
			break;
		case R.id.team_more_v3_create:
			intent.setClass(this, TeamCreateV3Act.class);
			startActivity(intent);
			break;

		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // A successful join closes this menu as well, so the user returns past it.
	    if(resultCode == RESULT_OK){
	    	finish();
	    }
	}

}
