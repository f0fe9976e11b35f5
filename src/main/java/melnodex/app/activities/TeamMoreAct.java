/*
 * A menu screen of team actions, where each button opens another screen or calls ShareUtils.share.
 * initUi looks up the buttons and registers this activity as their listener, and onClick maps each
 * id to its target. create_team and team_invite both open TeamCreateAct, and team_recommand and
 * team_share both call ShareUtils.share.
 */
package melnodex.app.activities;

import android.content.Intent;
import android.view.View;

import melnodex.app.AppContext;
import melnodex.app.R;
import melnodex.app.utils.ShareUtils;

public class TeamMoreAct extends SecondBaseAct implements View.OnClickListener {
	private View teamMemberBtn, teamManageBtn, teamJoinBtn, teamCreateBtn,
			teamRecommandbtn, teaminviteBtn, teamStatictisBtn, teamShareBtn;
	private View joinTeamDefault, joinTeamView, myTeamDefault, myTeamView;

	@Override
	int getLayout() {
		return R.layout.team_more_layout;
	}

	@Override
	int[] getTitles() {
		return new int[] { R.string.more };
	}

	@Override
	void titleLeftBtnClick() {
		this.finish();
	}

	protected void initUi() {
		super.initUi();
		joinTeamDefault = findViewById(R.id.team_more_join_default);
		joinTeamView = findViewById(R.id.team_more_join_layout);
		myTeamDefault = findViewById(R.id.team_more_create_default);
		myTeamView = findViewById(R.id.team_more_my_layout);
		teamMemberBtn = findViewById(R.id.team_member);
		teamMemberBtn.setOnClickListener(this);

		teamManageBtn = findViewById(R.id.team_operator);
		teamManageBtn.setOnClickListener(this);

		teamJoinBtn = findViewById(R.id.join_team);
		teamJoinBtn.setOnClickListener(this);

		teamCreateBtn = findViewById(R.id.create_team);
		teamCreateBtn.setOnClickListener(this);

		teamRecommandbtn = findViewById(R.id.team_recommand);
		teamRecommandbtn.setOnClickListener(this);

		teaminviteBtn = findViewById(R.id.team_invite);
		teaminviteBtn.setOnClickListener(this);

		teamStatictisBtn = findViewById(R.id.team_statictis);
		teamStatictisBtn.setOnClickListener(this);

		teamShareBtn = findViewById(R.id.team_share);
		teamShareBtn.setOnClickListener(this);
	}

	protected void onResume() {
		super.onResume();
		initData();
	}

	private void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.team_member:
			// The leader id is read from AppContext.userInfo at the moment of the tap and passed
			// as the "leaderid" extra.
			startActivity(new Intent(this, TeamJoinMemberAct.class).putExtra("leaderid", AppContext.userInfo.getLeader_id()));
			break;
		case R.id.team_operator:
		  startActivity(TeamOwnAct.class);
			break;
		case R.id.join_team:
			startActivity(TeamJoinAct.class);
			break;
		case R.id.create_team:
			startActivity(TeamCreateAct.class);
			break;
		case R.id.team_recommand:
		    // This is the same call as team_share below, so both buttons behave the same.
		    ShareUtils.share(this);
			break;
		case R.id.team_invite:
		    // This opens the same screen as create_team.
		    startActivity(TeamCreateAct.class);
			break;
		case R.id.team_statictis:
      startActivity(TeamStatistic.class);
			break;
		case R.id.team_share:
			ShareUtils.share(this);
			break;
			
		}
	}
}
