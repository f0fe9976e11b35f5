/*
 * Lists team members page by page in a ListViewExt, where each load-more call adds the next page,
 * and offers a way to leave the team. The isShowAll extra, true by default, picks
 * getUserRelationAllUserInfo or getUserLeaderListInfo. The first delivers through a Handler; the
 * second uses a callback that wraps the result in a message for mHandler. Both paths end in
 * handleResult and then lv.onLoadComplete. page starts at 1, is raised before each further load
 * and lowered again when a page comes back empty. Leaving the team, once confirmed and successful,
 * sets the shared leader id to "0" and closes the screen.
 */
package melnodex.app.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import melnodex.app.AppContext;
import melnodex.app.R;
import melnodex.app.adapter.TeamMembersAdapter;
import melnodex.app.bean.UserInfoBean;
import melnodex.app.utils.JsonHelper;
import melnodex.app.utils.NetworkInterfaceUtils;
import melnodex.app.widgets.ExtAlertDialog;
import melnodex.app.widgets.ListViewExt;

import java.util.ArrayList;
import java.util.List;

public class TeamMembersAct extends Activity implements View.OnClickListener {
	private ImageButton back;
	private TextView more;
	private ListViewExt lv;
	private TeamMembersAdapter adapter;
	private List<UserInfoBean> infos;
	private int page = 1;
	private boolean isShowAll ;
	/**
	 * Used only by the getUserLeaderListInfo branch: its callback posts the raw result here, so
	 * handleResult and onLoadComplete run through a Handler just as in the other branch.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			handleResult((String) msg.obj);
			lv.onLoadComplete();
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.team_members_layout);
		isShowAll = this.getIntent().getBooleanExtra("isShowAll", true);
		initUi();
	}

	private void initUi() {
		back = (ImageButton) findViewById(R.id.team_members_back);
		back.setOnClickListener(this);
		more = (TextView) findViewById(R.id.team_members_more);
		more.setOnClickListener(this);
		lv = (ListViewExt) findViewById(R.id.team_members_lv);
		infos = new ArrayList<UserInfoBean>();
		adapter = new TeamMembersAdapter(this, infos);
		lv.setAdapter(adapter);
		// Pull-to-refresh is off, so only load-more through onLoadListener sends further requests.
		lv.setRefreshEnable(false);
		lv.setOnLoadListener(onLoadListener);
		initData();
	}

	private ListViewExt.OnLoadListener onLoadListener = new ListViewExt.OnLoadListener() {
		@Override
		public void onLoad() {
			// page is raised before the request, and handleResult lowers it if the page is empty.
			// Example: page 3 returns no rows, page goes back to 2, and the next load asks for 3
			// again.
			page++;
			initData();
		}
	};

	private void initData() {
		if (isShowAll) {
			NetworkInterfaceUtils.getUserRelationAllUserInfo(page, 1, "", new Handler() {
				@Override
				public void handleMessage(Message msg) {
					String result = (String) msg.obj;
					handleResult(result);
					lv.onLoadComplete();
				}
			});
		} else {
			NetworkInterfaceUtils.getUserLeaderListInfo(page, 1, "",
					new NetworkInterfaceUtils.NetRequestCallback() {
				@Override
				public void onCallback(String result) {
					 Message m = Message.obtain();
					 m.what = 1;
					 m.obj = result;
					 mHandler.sendMessage(m);
				}
			});
		}
	}

	protected void handleResult(String result) {
		String listStr = JsonHelper.getJsonStrByName(result, "list");
		// A reply without a "list" value is shown as a toast of its "msg"; page is not lowered on
		// this path.
		if (TextUtils.isEmpty(listStr)) {
			String str = JsonHelper.getJsonStrByName(result, "msg");
			Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
		} else {
			List<UserInfoBean> temp = JsonHelper.jsonToList(listStr,
					UserInfoBean.class);
			if (temp.size() == 0) {
				// An empty page adds nothing and rolls the counter back, so the same page number
				// is requested again next time.
				page--;
			} else {
				infos.addAll(temp);
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.team_members_back:
			this.finish();
			break;
		case R.id.team_members_more:
			ExtAlertDialog.showSureDlg(this, "提示", "确定要离开团队吗？", "离开",
					new ExtAlertDialog.IExtDlgClick() {
						@Override
						public void Oclick(int result) {
							if (result == 1) {
								NetworkInterfaceUtils.quit(new Handler() {
									@Override
									public void handleMessage(Message msg) {
										String result = (String) msg.obj;
										if (JsonHelper.getIntByName(result,
												"success") == 1) {
											// Updates the shared AppContext.userInfo, so any code
											// that reads getLeader_id afterwards gets "0".
											AppContext.userInfo.setLeader_id("0");
											finish();
										} else {
											String str = JsonHelper.getJsonStrByName(result, "msg");
											Toast.makeText(TeamMembersAct.this, str, Toast.LENGTH_SHORT).show();
										}
									}
								});
							}
						}
					});
			break;

		}
	}
}
