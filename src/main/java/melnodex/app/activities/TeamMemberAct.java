/*
 * Shows a list of team members that the caller passes as a JSON array in the "obj" intent extra,
 * and opens a member's details on tap. Each onResume parses the extra again and refills userList,
 * the list behind the adapter.
 */
package melnodex.app.activities;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import melnodex.app.R;
import melnodex.app.adapter.TeamsAdapter;
import melnodex.app.bean.UserInfoBean;
import melnodex.app.utils.JsonHelper;

import java.util.ArrayList;

public class TeamMemberAct extends SecondBaseAct implements
		AdapterView.OnItemClickListener {

	private ListView lv_user_show;
	
	private TeamsAdapter adapter;
	private ArrayList<UserInfoBean> userList;
	private int curExistingItemIdx;
	private boolean needRemoveCurExisting = false;

	int getLayout() {
		return R.layout.team_member_layout;
	}

	int[] getTitles() {
		return new int[] { R.string.team_member };
	}

	@Override
	void titleLeftBtnClick() {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// userList is created in initUi, so initUi must have run before the first onResume.
		initData();
		if (!userList.isEmpty()) {
			Log.i("team", "userList" + String.valueOf(userList.get(0)));
		}
	}

	@Override
	protected void initUi() {
		super.initUi();
		lv_user_show = (ListView) findViewById(R.id.lv_user_show);
		userList = new ArrayList<UserInfoBean>();
		adapter = new TeamsAdapter(this, userList, false,false);
		lv_user_show.setAdapter(adapter);
		lv_user_show.setOnItemClickListener(this);
		
	}

	private void initData() {
		String json = getIntent().getStringExtra("obj");

		ArrayList<UserInfoBean> temp = JsonHelper.jsonToList(json,
				UserInfoBean.class);
		userList.clear();

		if (needRemoveCurExisting) {
			userList.add(temp.get(curExistingItemIdx));
			temp.remove(curExistingItemIdx);
			needRemoveCurExisting = false;
		}
		userList.addAll(temp);
		adapter.notifyDataSetChanged();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		// The list has no header or footer, so the position indexes userList directly.
		UserInfoBean user = userList.get(position);
		String userJson = JsonHelper.objToJSON(user);
		intent.setClass(this, TeamMemberInfoAct.class);
		// The whole member is passed as JSON under the key "userId", and TeamMemberInfoAct parses
		// it back with jsonToObj.
		intent.putExtra("userId", userJson);
		startActivity(intent);
	}

}
