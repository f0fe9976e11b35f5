/*
 * A team-invite screen built on SecondBaseAct, which takes its layout from getLayout and its title
 * from getTitles and calls initUi. Its three buttons open TeamMemberSearchAct with IS_CREATE_TEAM
 * set to 0, open TeamJoinAct, or share through ShareUtils. The left title button closes the
 * screen.
 */
package melnodex.app.activities;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import melnodex.app.R;
import melnodex.app.utils.ShareUtils;

public class TeamInviteLeader extends SecondBaseAct implements View.OnClickListener {

	private View searchTelBtn;
	private View telContactBtn,shareBtn;
	private ImageView userIocn;

	@Override
	int getLayout() {
		return R.layout.team_invite_leader;
	}

	@Override
	protected void initUi() {
		super.initUi();
		searchTelBtn = this.findViewById(R.id.team_tel_search);
		searchTelBtn.setOnClickListener(this);
		telContactBtn = this.findViewById(R.id.team_tel_contact);
		telContactBtn.setOnClickListener(this);
		shareBtn=findViewById(R.id.team_share);
		shareBtn.setOnClickListener(this);
		userIocn = (ImageView) this.findViewById(R.id.user_icon);
	}

	@Override
	int[] getTitles() {
		return new int[] { R.string.invite_leader };
	}

	@Override
	void titleLeftBtnClick() {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.team_tel_search:
			Intent intent = new Intent(this, TeamMemberSearchAct.class);
			// IS_CREATE_TEAM is sent as the int 0, the same extra TeamJoinAct sends when it opens
			// the search screen.
			intent.putExtra("IS_CREATE_TEAM", 0);
			this.startActivity(intent);
			break;
		case R.id.team_tel_contact:
			this.startActivity(TeamJoinAct.class);
			break;
		case R.id.team_share:
			ShareUtils.share(TeamInviteLeader.this);
			break;

		default:
			break;
		}
	}
}
