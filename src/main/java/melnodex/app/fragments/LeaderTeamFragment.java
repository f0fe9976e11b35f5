/*
 * Team leader screen: it inflates the team layout, looks up its buttons and count views, and opens
 * the team-creation or team-statistics activity when the matching view is tapped. Data loading
 * goes through initData, which returns early until the view has been created.
 */
package melnodex.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import melnodex.app.R;
import melnodex.app.activities.TeamCreateAct;
import melnodex.app.activities.TeamStatistic;

public class LeaderTeamFragment extends BaseFragment implements OnClickListener {
	private View createTeamBtn;
	private View scrollview;
	private View defaultView;
	private TextView teamMemCountTxt;
	private TextView teamCusCountTxt;
	private TextView teamOrderTxt;
	private TextView teamMonCountTxt;
	private View teamStatictis;
	private boolean isViewCreated = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.team_leader_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Set before initUi, so the initData call inside initUi passes the guard.
		isViewCreated = true;
		initUi(view);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void initUi(View v) {
		scrollview = v.findViewById(R.id.scrollview);
		createTeamBtn = v.findViewById(R.id.create_team);
		createTeamBtn.setOnClickListener(this);
		defaultView = v.findViewById(R.id.create_team_default);
		teamMemCountTxt = (TextView) v.findViewById(R.id.team_member_count);
		teamCusCountTxt = (TextView) v.findViewById(R.id.team_customer_count);
		teamOrderTxt = (TextView) v.findViewById(R.id.team_order_count);
		teamMonCountTxt = (TextView) v.findViewById(R.id.team_month_count);
		teamStatictis = v.findViewById(R.id.team_statictis);
		teamStatictis.setOnClickListener(this);
		initData();
	}

	private void initData() {
		if (!isViewCreated)
			return;

	}

	@Override
	public void notifyChange() {
		// Can be called before the view exists, because initData returns at once while
		// isViewCreated is false.
		initData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.create_team:
			startActivity(TeamCreateAct.class);
			break;
		case R.id.team_statictis:
			// Falls through to default, which only breaks.
			startActivity(TeamStatistic.class);

		default:
			break;
		}

	}
}
