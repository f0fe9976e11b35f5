/*
 * Shows the members of the team given by the "leaderid" intent extra and lets the current user
 * leave that team. Each onResume calls initData, which fetches the member list from the server and
 * rebuilds the users list behind the adapter, putting the current user's leader first. A footer
 * holds an exit button: exitTeam asks for confirmation, calls quitGroup and closes the screen on
 * success. Tapping a member opens TeamMemberInfoShowAct with that member's id, and a long press
 * opens a delete menu.
 */
package melnodex.app.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import melnodex.app.AppContext;
import melnodex.app.R;
import melnodex.app.adapter.TeamsAdapter;
import melnodex.app.bean.ServerResBean;
import melnodex.app.bean.UserInfoBean;
import melnodex.app.utils.JsonHelper;
import melnodex.app.utils.NetworkInterfaceUtils;
import melnodex.app.widgets.ExtAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class TeamJoinMemberAct extends SecondBaseAct implements
		View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private final String TAG = TeamJoinMemberAct.class.getSimpleName();
	private ListView listView;
	private TeamsAdapter adapter;
	private List<UserInfoBean> users;
	private UserInfoBean myInfo;
	private int curExistingItemIdx;
	private boolean needRemoveCurExisting = false;
	private String leaderid;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ServerResBean res = (ServerResBean) msg.obj;
			switch (res.retcode) {
			case 1:
				Toast.makeText(TeamJoinMemberAct.this, "退出成功", Toast.LENGTH_SHORT).show();
				initData();
				break;
			case 999:
				Toast.makeText(TeamJoinMemberAct.this, "退出失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	private Handler deletehandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ServerResBean res = (ServerResBean) msg.obj;
			switch (res.retcode) {
			case 1:
				Toast.makeText(TeamJoinMemberAct.this, "删除成功", Toast.LENGTH_SHORT).show();
				break;
			case 999:
				Toast.makeText(TeamJoinMemberAct.this, "删除失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	int getLayout() {
		return R.layout.my_team_act;
	}

	@Override
	protected void initUi() {
		super.initUi();
		// The footer is inflated without a parent and added before setAdapter, which older Android
		// versions require for addFooterView. It takes position users.size() in the list.
		View foot = LayoutInflater.from(this).inflate(
				R.layout.team_join_team_footer, null);
		foot.findViewById(R.id.exit).setOnClickListener(this);
		listView = (ListView) findViewById(R.id.customer_list);
		listView.addFooterView(foot);
		users = new ArrayList<UserInfoBean>();
		adapter = new TeamsAdapter(this, users, false,true);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		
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
		// The list is fetched again every time the screen returns to the foreground, not only on
		// first display.
		initData();
	}

	private void initData() {
		myInfo = AppContext.userInfo;
		// The leader id is read again from the launching intent on each call. When it is null or
		// empty, no request is made and the list keeps its previous contents.
		leaderid = getIntent().getStringExtra("leaderid");
		if(!TextUtils.isEmpty(leaderid)){
			NetworkInterfaceUtils.getMemberlist(leaderid, 1, new Handler(){
				@Override
				public void handleMessage(Message msg) {
					// Only a message whose what is 200 is parsed; any other reply leaves the list
					// unchanged.
					if(msg.what == 200){
						String result = (String) msg.obj;
						Log.d(TAG, result);
						String listStr = JsonHelper.getJsonStrByName(result, "list");
						List<UserInfoBean> temp = JsonHelper.jsonToList(listStr, UserInfoBean.class);
						// users is the adapter's own list, so it is cleared and refilled in place
						// rather than replaced, and notifyDataSetChanged then redraws it.
						users.clear();
						// the current user's leader is moved to the top of the list
						for (int i = 0; i < temp.size(); i++) {
							// If several entries match, the last matching index wins. Example:
							// temp [A, B, L, C] with L the leader gives curExistingItemIdx 2, and
							// users becomes [L, A, B, C]; the flag is then reset so the next
							// refresh starts without a stale match.
							if(myInfo.getLeader_id().equals(temp.get(i).getId())){
								needRemoveCurExisting = true;
								curExistingItemIdx = i;
							}
						}
						if (needRemoveCurExisting) {
							users.add(temp.get(curExistingItemIdx));
							temp.remove(curExistingItemIdx);
							needRemoveCurExisting = false;
						}
						users.addAll(temp);
						adapter.notifyDataSetChanged();
					}
				}
			});
		}
	}

	/**
	 * a generic method that will handle all onClick events
	 * 
	 * @param v
	 *            the view which was clicked. Used to get the view's id
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.exit:
			exitTeam();
			break;

		default:
			break;
		}
	}

	private void exitTeam() {
		String str = getResources().getString(R.string.exit_sure_cur);
		ExtAlertDialog.showSureDlg(this, "", str, "", new ExtAlertDialog.IExtDlgClick() {
			
			@Override
			public void Oclick(int result) {
				// Only a dialog result of 1 sends the quit request; any other result does nothing.
				if(result == 1){
					NetworkInterfaceUtils.quitGroup(new Handler(){
						@Override
						public void handleMessage(Message msg) {
							// Leaving counts as done only when the reply has what 200 and its
							// success field is 1, and the screen then closes. Every other outcome
							// shows the failure toast and keeps the screen open.
							if(msg.what == 200){
								String result = (String) msg.obj;
								Log.d(TAG, result);
								if(JsonHelper.getIntByName(result, "success") == 1){
									Toast.makeText(TeamJoinMemberAct.this, "退出成功", Toast.LENGTH_SHORT).show();
									finish();
								}else{
									Toast.makeText(TeamJoinMemberAct.this, "退出失败", Toast.LENGTH_SHORT).show();
								}
							}else{
								Toast.makeText(TeamJoinMemberAct.this, "退出失败", Toast.LENGTH_SHORT).show();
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
		// The footer sits at position users.size(), so taps on it or past the list are ignored
		// here. The exit button inside the footer has its own listener.
		if (position >= users.size()) {
			return;
		}
		Intent intent = new Intent();
		intent.setClass(this, TeamMemberInfoShowAct.class);
		intent.putExtra("userId", users.get(position).getId());
		startActivity(intent);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
		new AlertDialog.Builder(this).setTitle("删除记录").setItems(new String[]{"删除该成员"}, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ExtAlertDialog.showSureDlg(TeamJoinMemberAct.this, R.string.delete, R.string.delte_member, new ExtAlertDialog.IExtDlgClick() {
					
					@Override
					public void Oclick(int result) {
					}
				});
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
		// Returning true consumes the long press, so onItemClick is not also fired for the same
		// touch.
		return true;
	}

}
