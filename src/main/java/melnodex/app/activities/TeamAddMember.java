/*
 * Offers three ways to add a team member: searching by phone number, picking from phone contacts,
 * or sharing. Clicks on the three entries are routed by view id in onClick.
 */
package melnodex.app.activities;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import melnodex.app.R;
import melnodex.app.utils.ShareUtils;

public class TeamAddMember extends SecondBaseAct implements View.OnClickListener{

	private View searchTelBtn;
	private View telContactBtn;
	private View shareBtn;
	private ImageView userIocn;
	
	@Override
	int getLayout() {
		return R.layout.team_add_member_layout;
	}
	
	@Override
	protected void initUi() {
		super.initUi();
		searchTelBtn = findViewById(R.id.team_tel_search);
		searchTelBtn.setOnClickListener(this);
		telContactBtn = findViewById(R.id.team_tel_contact);
		telContactBtn.setOnClickListener(this);
		shareBtn = findViewById(R.id.team_share);
		shareBtn.setOnClickListener(this);
		userIocn = (ImageView) findViewById(R.id.user_icon);
	}

	@Override
	int[] getTitles() {
		return new int[]{R.string.add_member};
	}

	@Override
	void titleLeftBtnClick() {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.team_tel_search:
			Intent intent = new Intent(this,TeamMemberSearchAct.class);
			// Tells the search screen it was opened through this add-member path, using the value
			// 1.
			intent.putExtra("IS_CREATE_TEAM", 1);
			startActivity(intent);
			break;
		case R.id.team_tel_contact:
			startActivity(TeamCreateAct.class);
			break;
		case R.id.team_share:
			// Sharing hands this activity to ShareUtils.
			ShareUtils.share(this);
			break;
		}
	}
	
}
