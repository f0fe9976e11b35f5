/*
 * Lists users matched from the device's phone contacts. initUi reads the contacts with
 * SystemHelper.getUsefulContacts and passes them to SearchUserBean.searchleaderuser. Its callback
 * fills users and copies each contact's name onto the result whose username equals that contact's
 * tel. Tapping search_layout1 slides the title bar up by its own height with TranslateAsync, then
 * opens TeamMemberSearchAct. onResume slides the bar back down after 400 ms if it was left above
 * its place.
 */
package melnodex.app.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import melnodex.app.R;
import melnodex.app.adapter.ImportCusAdapter;
import melnodex.app.adapter.TeamJoinSearchAdapter;
import melnodex.app.bean.BaseBean;
import melnodex.app.bean.SearchUserBean;
import melnodex.app.utils.SystemHelper;

import java.util.ArrayList;
import java.util.List;

public class TeamJoinAct extends SecondBaseAct implements View.OnClickListener {
	@Override
	int getLayout() {
		return R.layout.team_join_layout;
	}
	private List<SearchUserBean> users;
	private TeamJoinSearchAdapter adapter;
	private View titleBar;
	private ListView lisView;
	private List<ImportCusAdapter.Phones> tels;

	@Override
	protected void initUi() {
		super.initUi();
		titleBar = findViewById(R.id.title_bar);
		users = new ArrayList<>();
		adapter = new TeamJoinSearchAdapter(this, users);
		lisView = (ListView) findViewById(R.id.customer_list);
		lisView.setAdapter(adapter);
		tels = SystemHelper.getUsefulContacts(this.getApplicationContext());
		SearchUserBean.searchleaderuser(tels, completeCallback);
	}

	BaseBean.IGetDataComplete<SearchUserBean> completeCallback = new BaseBean.IGetDataComplete<SearchUserBean>() {
		@Override
		public void OnResult(List<SearchUserBean> datas) {
			users.clear();
			for (int i=0;i<datas.size();i++) {
				for (int j=0;j<tels.size();j++) {
					// The inner loop stops at the first contact with a matching number, so when
					// two contacts share a number the earlier one's name is used.
					if (datas.get(i).getUsername().equals(tels.get(j).tel)) {
						datas.get(i).telName = tels.get(j).name;
						break;
					}
				}
			}
			users.addAll(datas);
			// With no matches the list is hidden rather than shown empty.
			if (users.size() > 0) {
				adapter.notifyDataSetChanged();
				lisView.setVisibility(View.VISIBLE);
			} else {
				lisView.setVisibility(View.GONE);
			}
		}
	};

	@Override
	int[] getTitles() {
		return new int[]{R.string.join_team};
	}

	@Override
	void titleLeftBtnClick() {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_layout1:
			TranslateAsync async = new TranslateAsync(titleBar, titleBar.getHeight(), false);
			async.execute();
			break;
		}
	}

	/**
	 * Moves a view's top margin one pixel per step on a background thread. Each step is published
	 * so the UI thread reapplies the same LayoutParams object.
	 */
	private class TranslateAsync extends AsyncTask<Integer, Integer, Integer> {

		private View view;
		private int distance;
		private boolean isShow;
		private int count = 0;
		private LinearLayout.LayoutParams lparams;

		public TranslateAsync(View view, int distance, boolean isShow) {
			this.view = view;
			this.distance = distance;
			this.isShow = isShow;
			this.lparams = (LinearLayout.LayoutParams) view.getLayoutParams();
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			// Example: with a distance of 150, the loop runs 150 steps about 1 ms apart, changing
			// topMargin by 150 in total, downward when hiding and upward when showing.
			while (count < distance) {
				count++;
				if (!isShow) {
					this.lparams.topMargin--;
				} else {
					this.lparams.topMargin++;
				}
				this.publishProgress(count);
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if (values[0] <= distance) {
				view.setLayoutParams(lparams);
				// Only the final step of a hide opens the search screen, so a show never launches
				// it.
				if (values[0] == distance && !isShow) {
					Intent intent = new Intent(TeamJoinAct.this, TeamMemberSearchAct.class);
					intent.putExtra("IS_CREATE_TEAM", 0);
					TeamJoinAct.this.startActivity(intent);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		LinearLayout.LayoutParams lparams = (LinearLayout.LayoutParams) titleBar.getLayoutParams();
		// A negative top margin means the bar was slid up earlier and has not been restored.
		if (lparams.topMargin < 0) {
			final TranslateAsync async = new TranslateAsync(titleBar, titleBar.getHeight(), true);
			// A new TranslateAsync is built for each slide because an AsyncTask can be executed
			// only once; the 400 ms delay defers the slide until after the screen resumes.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					async.execute();
				}
			}, 400);
		}
	}
}
