/*
 * Shows the logged-in user's team members in a list and lets the owner open a member's details,
 * remove a member with a long press, or dissolve the team from a footer button. The `users` list
 * backs the adapter. The load, remove and dissolve callbacks each change that list in place, or
 * reload it, and then tell the adapter to redraw. After a successful remove or dissolve, the
 * returned user record is stored through UserInfoBean.updateUserInfo and the member list is
 * fetched again.
 */
package melnodex.app.activities;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import melnodex.app.AppContext;
import melnodex.app.R;
import melnodex.app.adapter.TeamsAdapter;
import melnodex.app.bean.UserInfoBean;
import melnodex.app.utils.JsonHelper;
import melnodex.app.utils.NetworkInterfaceUtils;
import melnodex.app.widgets.ExtAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class TeamOwnAct extends SecondBaseAct implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private final String TAG = "TeamOwnAct";
	private ListView listView;
	/**
	 * Backing list of the adapter built in initUi; it is cleared and refilled in place, never
	 * replaced, so the adapter keeps seeing current rows.
	 */
	private List<UserInfoBean> users;
	private TeamsAdapter adapter;

	@Override
	int getLayout() {
		return R.layout.team_mange_layout;
	}

	@Override
	int[] getTitles() {
		return new int[] { R.string.manage_team };
	}

	@Override
	void titleLeftBtnClick() {
		finish();
	}

	@Override
	protected void titleRightBtnClick() {
		// No reload happens here; the list refreshes when this screen resumes after the add-member
		// screen closes.
		startActivity(TeamAddMember.class);
	}

	@Override
	protected void initUi() {
		super.initUi();

		// The shared footer layout is reused with its button relabelled, and its clicks go to
		// onClick, which matches them by view id.
		View foot = LayoutInflater.from(this).inflate(
				R.layout.team_join_team_footer, null);
		((Button) foot.findViewById(R.id.exit))
				.setText("解散团队");
		foot.findViewById(R.id.exit).setOnClickListener(this);

		listView = (ListView) findViewById(R.id.customer_list);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		// The footer takes the position after the last member, which is why both item handlers
		// compare the position with users.size(). Adding it before setAdapter matters on older
		// Android versions, which reject footers added afterwards.
		listView.addFooterView(foot);

		users = new ArrayList<UserInfoBean>();
		adapter = new TeamsAdapter(this, users, true, false);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Loading in onResume rather than initUi refreshes the list on every return from the
		// add-member or member-detail screens.
		loadData();
	}

	private void loadData() {
		// A Handler built without arguments binds to the current thread, here the main thread, so
		// handleMessage can touch views. Only status 200 is handled; any other status leaves the
		// current rows as they are.
		NetworkInterfaceUtils.getMemberlist(AppContext.userInfo.getId(), 1,
				new Handler() {

					@Override
					public void handleMessage(Message msg) {
						if (msg.what == 200) {
							String result = (String) msg.obj;
							Log.d(TAG, result);
							String listStr = JsonHelper.getJsonStrByName(
									result, "list");
							List<UserInfoBean> temp = JsonHelper.jsonToList(
									listStr, UserInfoBean.class);
							// Clearing and adding to the same list, instead of assigning a new
							// one, keeps the adapter's reference valid.
							users.clear();
							users.addAll(temp);
							adapter.notifyDataSetChanged();
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.exit:
			exitTeam();
			break;
		}
	}

	/**
	 * Only a dialog result of 1 sends the dissolve request. A reply with success 1 shows the
	 * server message, stores the returned user and reloads. Any other success value only shows the
	 * message, and a status other than 200 is ignored.
	 */
	private void exitTeam() {
		String str = getResources().getString(R.string.makesure_dissmiss_my_team);
		ExtAlertDialog.showSureDlg(this, "", str, "",
				new ExtAlertDialog.IExtDlgClick() {
					public void Oclick(int result) {
						if (result == 1) {
							NetworkInterfaceUtils
									.dissolveGroup(new Handler() {
										@Override
										public void handleMessage(Message msg) {
											if (msg.what == 200) {
												String result = (String) msg.obj;
												Log.d(TAG, result);

												int success = JsonHelper.getIntByName(
														result, "success");
												String str = JsonHelper
														.getJsonStrByName(
																result, "msg");
												if (success == 1) {
													Toast.makeText(
															TeamOwnAct.this,
															str, Toast.LENGTH_SHORT)
															.show();
													String userStr = JsonHelper.getJsonStrByName(
															result, "user");
													UserInfoBean.updateUserInfo(JsonHelper.jsonToObj(userStr,
															UserInfoBean.class));
													loadData();
												} else {
													Toast.makeText(
															TeamOwnAct.this,
															str, Toast.LENGTH_SHORT)
															.show();
												}
											}
										}
									});
						}
					}
				});

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions at or past users.size() belong to the footer and open nothing.
		if (position >= users.size()) {
			return;
		}
		Intent intent = new Intent();
		intent.setClass(this, TeamMemberInfoShowAct.class);
		// The detail screen receives the member id under the "userId" extra.
		intent.putExtra("userId", users.get(position).getId());
		Log.i("team", "userIdFrom" + users.get(position).getId());
		startActivity(intent);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		// A long press on the footer is not consumed and shows no dialog.
		if (position >= users.size()) {
			return false;
		}
		ExtAlertDialog.showSureDlg(this, R.string.delete, R.string.delte_member,
				new ExtAlertDialog.IExtDlgClick() {

					@Override
					public void Oclick(int result) {
						if (result == 1) {
							// The member is looked up by position when the dialog is confirmed,
							// not when the row was pressed.
							String memberid = users.get(position).getId();
							NetworkInterfaceUtils.removeMember(memberid,
									new Handler() {
										@Override
										public void handleMessage(Message msg) {
											if (msg.what == 200) {
												String result = (String) msg.obj;
												int success = JsonHelper.getIntByName(result, "success");
												String str = JsonHelper.getJsonStrByName(result, "msg");
												if(success==1){
													Toast.makeText(TeamOwnAct.this, str, Toast.LENGTH_SHORT).show();
													String userStr = JsonHelper.getJsonStrByName(result, "user");
													UserInfoBean.updateUserInfo(JsonHelper.jsonToObj(userStr, UserInfoBean.class));
													loadData();
												}else {
													Toast.makeText(TeamOwnAct.this, str, Toast.LENGTH_SHORT).show();
												}
											}else {
												// Unlike the dissolve path, a status other than 200
												// here shows a generic delete-failed toast.
												Toast.makeText(TeamOwnAct.this, "删除失败", Toast.LENGTH_SHORT).show();
											}
										}
									});
						}
					}
				});
		// Returning true consumes the long press, so no item click follows it.
		return true;
	}

}
