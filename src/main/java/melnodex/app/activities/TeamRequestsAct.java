/*
 * Lists incoming team requests and lets the user accept one through an adapter callback or delete
 * one with a long press. The shared `infos` list backs the adapter. initData refills it from the
 * server, an accept triggers a full reload, and a delete removes only the one item locally. A
 * progress dialog is shown only while an accept request is in flight.
 */
package melnodex.app.activities;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import melnodex.app.R;
import melnodex.app.adapter.TeamRequestsAdapter;
import melnodex.app.bean.RequestInfoBean;
import melnodex.app.bean.UserInfoBean;
import melnodex.app.utils.JsonHelper;
import melnodex.app.utils.NetworkInterfaceUtils;
import melnodex.app.widgets.ExtAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class TeamRequestsAct extends Activity implements
		AdapterView.OnItemLongClickListener {

	private ListView lv;
	private TeamRequestsAdapter adapter;
	private List<RequestInfoBean> infos;
	private Dialog dlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.team_requests_layout);
		// initUi must run first, because the handler in initData writes into infos and adapter,
		// which initUi creates.
		initUi();
		initData();
	}

	private void initUi() {
		findViewById(R.id.back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		dlg = ExtAlertDialog.creatRequestDialog(this, "正在处理中...");

		lv = (ListView) findViewById(R.id.team_requests_lv);
		infos = new ArrayList<RequestInfoBean>();
		adapter = new TeamRequestsAdapter(this, infos);
		// The adapter reports an accept tap with the row position, which indexes infos.
		adapter.setAcceptRequestListener(acceptRequestListener);
		lv.setAdapter(adapter);

		lv.setOnItemLongClickListener(this);

	}

	/**
	 * Field initializers run before onCreate, so this listener already exists when initUi hands it
	 * to the adapter; it reads dlg and infos only when invoked.
	 */
	private TeamRequestsAdapter.AcceptRequestListener acceptRequestListener = new TeamRequestsAdapter.AcceptRequestListener() {

		@Override
		public void accept(int pos) {
			dlg.show();
			NetworkInterfaceUtils.accept(infos.get(pos).getId(),
					new Handler() {
						@Override
						public void handleMessage(Message msg) {
							// No status code is checked here; whatever object the message carries
							// is parsed as the reply.
							String result = (String) msg.obj;

							// The dialog is dismissed before the reply is examined, so it closes
							// on both success and failure.
							if (dlg != null && dlg.isShowing()) {
								dlg.dismiss();
							}

							if (JsonHelper.getIntByName(result, "success") == 1) {
								String dataStr = JsonHelper.getJsonStrByName(result,
										"data");
								// A successful accept returns the user record under "data", which
								// is stored before the request list reloads.
								UserInfoBean.updateUserInfo(JsonHelper.jsonToObj(
										dataStr, UserInfoBean.class));
								initData();
							} else {
								String str = JsonHelper.getJsonStrByName(result,
										"msg");
								Toast.makeText(TeamRequestsAct.this, str, Toast.LENGTH_SHORT)
										.show();

							}

						}
					});

		}
	};

	private void initData() {
		NetworkInterfaceUtils.getInviList(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String result = (String) msg.obj;

				String listStr = JsonHelper.getJsonStrByName(result, "list");
				// Length above 2 skips an empty array "[]", which clears the rows. A missing list is
				// shown as a failure toast and the old rows stay.
				if (!TextUtils.isEmpty(listStr) && listStr.length() > 2) {
					List<RequestInfoBean> temp = JsonHelper.jsonToList(listStr,
							RequestInfoBean.class);
					infos.clear();
					infos.addAll(temp);
					adapter.notifyDataSetChanged();
				} else if ("[]".equals(listStr)) {
					infos.clear();
					adapter.notifyDataSetChanged();
				} else {
					// The failure toast puts a fixed prefix before the server's "msg" text.
					String str = JsonHelper.getJsonStrByName(result, "msg");
					Toast.makeText(TeamRequestsAct.this, "获取数据失败 " + str, Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		ExtAlertDialog.showSureDlg(this, "提示", "是否删除这条请求？", "删除",
				new ExtAlertDialog.IExtDlgClick() {
					@Override
					public void Oclick(int result) {
						if (result == 1) {
							deleteRequest(position);
						}
					}
				});
		// Returning false leaves the long press unconsumed; the confirm dialog has already been
		// shown.
		return false;
	}

	private void deleteRequest(final int position) {
		// The item is captured now so the later removal targets this object even if rows shift
		// before the reply arrives.
		final RequestInfoBean bean = infos.get(position);
		NetworkInterfaceUtils.delInvi(bean.getId(),
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						String result = (String) msg.obj;
						if (JsonHelper.getIntByName(result, "success") == 1) {
							// The row is removed locally by its captured item, with no reload
							// from the server.
							infos.remove(bean);
							adapter.notifyDataSetChanged();
						} else {
							String str = JsonHelper
									.getJsonStrByName(result, "msg");
							Toast.makeText(TeamRequestsAct.this, str, Toast.LENGTH_SHORT)
									.show();

						}
					}
				});
	}
}
