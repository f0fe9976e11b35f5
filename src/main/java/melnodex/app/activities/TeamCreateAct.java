/*
 * Shows which of the phone's contacts are registered users. initUi reads the contacts into tels
 * and sends them to SearchUserBean.searchTeamUser. completeCallback then rebuilds users and labels
 * each result with the contact name whose number equals its username.
 */
package melnodex.app.activities;

import android.view.View;
import android.widget.ListView;

import melnodex.app.R;
import melnodex.app.adapter.ImportCusAdapter;
import melnodex.app.adapter.TeamCreateSearchAdapter;
import melnodex.app.bean.BaseBean;
import melnodex.app.bean.SearchUserBean;
import melnodex.app.utils.SystemHelper;

import java.util.ArrayList;
import java.util.List;

public class TeamCreateAct extends SecondBaseAct {

	private ListView lisView;
	private View searchLayout;
	private List<ImportCusAdapter.Phones> tels;
	private View titleBar;

	private TeamCreateSearchAdapter adapter;
	private List<SearchUserBean> users;

	@Override
	int getLayout() {
		return R.layout.create_team_layout;
	}

	@Override
	protected void initUi() {
		super.initUi();
		titleBar = findViewById(R.id.title_bar);

		users = new ArrayList<SearchUserBean>();
		adapter = new TeamCreateSearchAdapter(this, users);
		lisView = (ListView) findViewById(R.id.customer_list);
		lisView.setAdapter(adapter);
		// tels must be filled before the search, because the callback reads it again to match
		// names.
		tels = SystemHelper.getUsefulContacts(getApplicationContext());
		SearchUserBean.searchTeamUser(tels, completeCallback);
	}

	@Override
	int[] getTitles() {
		return new int[] { R.string.create_team };
	}

	@Override
	void titleLeftBtnClick() {
		finish();
	}
	BaseBean.IGetDataComplete<SearchUserBean> completeCallback = new BaseBean.IGetDataComplete<SearchUserBean>() {
		public void OnResult(List<SearchUserBean> datas) {
			// The list is cleared and refilled, so repeated results replace earlier ones instead
			// of adding to them.
			users.clear();
			for(int i=0;i<datas.size();i++)
			{
				for(int j=0;j<tels.size();j++)
				{
					// The first contact with a matching number wins. Results with no match keep
					// whatever telName they already had.
					if(datas.get(i).getUsername().equals(tels.get(j).tel))
					{
						datas.get(i).telName = tels.get(j).name;
						break;
					}
				}
			}
			users.addAll(datas);
			// An empty result hides the list without notifying the adapter.
			if (users.size() > 0) {
				adapter.notifyDataSetChanged();
				lisView.setVisibility(View.VISIBLE);
			} else {
				lisView.setVisibility(View.GONE);
			}
		}

	};

	@Override
	protected void onResume() {
		super.onResume();

	}

}
