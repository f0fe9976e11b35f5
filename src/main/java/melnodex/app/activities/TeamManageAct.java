/*
 * Lets a team leader view and manage their own team. onCreate builds the list, and initData
 * requests the members led by the current user; handleResult appends them to the infos list behind
 * the adapter. A long press asks for confirmation, removes that member, stores the refreshed user
 * info and reloads the list. The more button opens a popup whose single entry dissolves the team.
 * Both server actions show the reply's msg field on failure.
 */
package melnodex.app.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import melnodex.app.AppContext;
import melnodex.app.R;
import melnodex.app.adapter.TeamMembersAdapter;
import melnodex.app.bean.UserInfoBean;
import melnodex.app.utils.JsonHelper;
import melnodex.app.utils.NetworkInterfaceUtils;
import melnodex.app.utils.PopwindowUtil;
import melnodex.app.widgets.ExtAlertDialog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TeamManageAct extends Activity implements View.OnClickListener,
		AdapterView.OnItemLongClickListener {
	private ListView lv;
	private TeamMembersAdapter adapter;
	private ImageButton back;
	private List<UserInfoBean> infos;
	private ImageView more;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.team_manage_layout);
		initUi();
	}

	private void initUi() {
		back = (ImageButton) findViewById(R.id.team_manage_back);
		back.setOnClickListener(this);
		more = (ImageView) findViewById(R.id.team_manage_more);
		more.setOnClickListener(this);
		lv = (ListView) findViewById(R.id.team_manage_lv);
		infos = new ArrayList<UserInfoBean>();
		adapter = new TeamMembersAdapter(this, infos);
		lv.setAdapter(adapter);
		lv.setOnItemLongClickListener(this);
		initData();
	}

	private void initData() {

		// The member list is loaded only from onCreate and after a removal, not on resume. The
		// second argument is 0 here, while the joined-team screen passes 1.
		NetworkInterfaceUtils.getMemberlist(AppContext.userInfo.getId(), 0,
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						String result = (String) msg.obj;
						handleResult(result);
					}

				});
	}

	/**
	 * An empty or missing list field is treated as an error, and the server's msg is shown.
	 * Results are appended, not replaced, so callers must clear infos first to avoid duplicate
	 * rows, as the removal path does.
	 */
	protected void handleResult(String result) {
		String listStr = JsonHelper.getJsonStrByName(result, "list");
		if (TextUtils.isEmpty(listStr)) {
			String str = JsonHelper.getJsonStrByName(result, "msg");
			Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
		} else {
			List<UserInfoBean> temp = JsonHelper.jsonToList(listStr,
					UserInfoBean.class);
			infos.addAll(temp);
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.team_manage_back:
			finish();
			break;
		case R.id.team_manage_more:
			List<String> items = new LinkedList<String>();
			items.add("解散团队");
			PopwindowUtil.showPop(this, v, findViewById(R.id.parent), items,
					new PopwindowUtil.setOnPopItemClickListener() {

						@Override
						public void onClick(int position) {
							// The dissolve request is sent only when the popup reports position 1.
							if (position == 1) {
								NetworkInterfaceUtils.dissolve(new Handler() {
									@Override
									public void handleMessage(Message msg) {
										String result = (String) msg.obj;
										if (JsonHelper.getIntByName(result,
												"success") == 1) {
											// On success the server returns the updated current
											// user under user, and it is stored through
											// updateUserInfo before the screen closes.
											String data = JsonHelper
													.getJsonStrByName(result,
															"user");
											UserInfoBean u = JsonHelper
													.jsonToObj(data,
															UserInfoBean.class);
											UserInfoBean.updateUserInfo(u);
											finish();
										} else {
											String str = JsonHelper
													.getJsonStrByName(result,
															"msg");
											Toast.makeText(TeamManageAct.this,
													str, Toast.LENGTH_SHORT)
													.show();
										}
									}
								});
							}
						}
					});
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int postion, long id) {
		// info is final so that both the dialog callback and the network callback can capture it.
		final UserInfoBean info = (UserInfoBean) parent
				.getItemAtPosition(postion);
		ExtAlertDialog.showSureDlg(this, R.string.tip, R.string.del_member_tip,
				new ExtAlertDialog.IExtDlgClick() {
					@Override
					public void Oclick(int result) {
						if (result == 1) {
							NetworkInterfaceUtils.removeMember(info.getId(),
									new Handler() {
										@Override
										public void handleMessage(Message msg) {
											String result = (String) msg.obj;
											if (JsonHelper.getIntByName(result,
													"success") == 1) {
												// Here the refreshed current user comes back under
												// data, not user as in the dissolve reply. It is
												// saved before the list is cleared and fetched
												// again.
												String dataStr = JsonHelper
														.getJsonStrByName(
																result, "data");
												UserInfoBean.updateUserInfo(JsonHelper
														.jsonToObj(dataStr,
																UserInfoBean.class));
												infos.clear();
												initData();
											} else {
												String str = JsonHelper
														.getJsonStrByName(
																result, "msg");
												Toast.makeText(
														TeamManageAct.this, str,
														Toast.LENGTH_SHORT)
														.show();
											}

										}
									});
						}
					}
				});
		// The long press is left unconsumed; no item click listener is registered on this list.
		return false;
	}

}
