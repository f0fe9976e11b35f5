/*
 * Shows the user's plans fetched from the network and deletes one after a long press and a
 * confirmation. Each resume shows a loading dialog and requests the plans; getPlanCallBack parses
 * the reply's "list" field into mReadReturnList, then posts GET_PLAN to mHandler, which binds
 * readAdapter to the list view. A long press saves the row position in shared preferences, and the
 * confirm dialog's callback reads it back, sends the delete request and drops the row once the
 * server replies with 200.
 */
package melnodex.app.activities;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import melnodex.app.R;
import melnodex.app.bean.ReadReturnBean;
import melnodex.app.utils.JsonHelper;
import melnodex.app.utils.NetworkInterfaceUtils;
import melnodex.app.utils.SharedPreferenceUtils;
import melnodex.app.widgets.ExtAlertDialog;

import java.util.ArrayList;

public class PlanAlertAct extends SecondBaseAct implements
		AdapterView.OnItemLongClickListener, ExtAlertDialog.IExtDlgClick {
	private final String TAG = "PlanAlertAct";
	public static final int GET_PLAN = 1;

	@Override
	int getLayout() {
		return R.layout.plan_alert_layout;
	}

	@Override
	int[] getTitles() {
		int[] titles = { R.string.plan_alert };
		return titles;
	}

	@Override
	void titleLeftBtnClick() {
		finish();
	}

	@Override
	protected void initUi() {
		super.initUi();
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every reply handled by getPlanCallBack dismisses this dialog, whatever its code.
		dlg = ExtAlertDialog.creatRequestDialog(this, "正在加载数据");
		dlg.show();
		SharedPreferenceUtils.getSharedPreferenceStringValue("USER_TOKEN");
		NetworkInterfaceUtils.readPlans(getPlanCallBack);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// The adapter reads mReadReturnList on each call, so it works only once a reply has filled
		// that list; mHandler attaches it to the view only after that point.
		readAdapter = new BaseAdapter() {
			Holder mHolder;

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Each inflated row gets one Holder stored as its tag, so a recycled row reuses
				// its looked-up views instead of searching the layout again.
				if (convertView == null) {
					mHolder = new Holder();
					convertView = LayoutInflater.from(PlanAlertAct.this)
							.inflate(R.layout.read_return_item, null);
					mHolder.tv_name = (TextView) convertView
							.findViewById(R.id.tv_name);
					mHolder.tv_isread = (TextView) convertView
							.findViewById(R.id.tv_isread);
					mHolder.tv_content = (TextView) convertView
							.findViewById(R.id.tv_content);
					mHolder.tv_read_time = (TextView) convertView
							.findViewById(R.id.tv_read_time);
					convertView.setTag(mHolder);
				} else {
					mHolder = (Holder) convertView.getTag();
				}
				ReadReturnBean readReturnBean = mReadReturnList.get(position);
				mHolder.tv_name.setText(readReturnBean.pro_id);
				// For example, age 30 and policy 5000 give "30岁 5000元".
				String content = readReturnBean.age + "岁 " + readReturnBean.policy + "元";
				mHolder.tv_content.setText(content);
				mHolder.tv_read_time.setText(readReturnBean.update_time
						+ "分享");
				return convertView;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				return mReadReturnList.get(position);
			}

			@Override
			public int getCount() {
				return mReadReturnList.size();
			}
		};
	}

	class Holder {
		TextView tv_name, tv_isread, tv_content, tv_read_time;
	}

	private Dialog dlg = null;
	private BaseAdapter readAdapter;
	// 计划列表
	private ArrayList<ReadReturnBean> mReadReturnList;
	private ListView readReturnListView;

	private void initView() {
		readReturnListView = (ListView) findViewById(R.id.read_return_listview);
		readReturnListView.setOnItemLongClickListener(this);
	}

	/**
	 * Only code 200 counts as success; any other code just closes the dialog and leaves the
	 * current list as it is.
	 */
	private Handler getPlanCallBack = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (dlg != null) {
				dlg.dismiss();
			}
			if (msg.what == 200) {
				String str = (String) msg.obj;
				Log.i(TAG, str);
				String list = JsonHelper.getJsonStrByName(str, "list");
				mReadReturnList = JsonHelper
						.jsonToList(list, ReadReturnBean.class);
				// Binding happens in mHandler, so the adapter is attached to the view only after
				// the new list has been assigned.
				Message message = Message.obtain();
				message.what = GET_PLAN;
				mHandler.sendMessage(message);
			}
		}
	};
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_PLAN:
				// Each finished load calls this again, so the view rebinds to the same adapter,
				// which now reads the latest list.
				readReturnListView.setAdapter(readAdapter);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Oclick receives only the button result, so the pressed row's position has to be kept
		// here for it.
		SharedPreferenceUtils.setSharedPreferenceValue("plan", position);
		ExtAlertDialog.showSureDlg(this, R.string.plan_delete_title,
				R.string.plan_delete_content, this);
		return false;
	}

	@Override
	public void Oclick(int result) {
		switch (result) {
		// Case 1 handles the confirm button, as the log line below records.
		case 1:
			int position = SharedPreferenceUtils.getSharedPreferenceIntValue("plan");
			// The id is stored as a string, so Integer.parseInt throws if it is not numeric.
			int plan_id = Integer.parseInt(mReadReturnList.get(position).id);
			Log.i("getPlan", "点按确定按钮:" + plan_id);
			// Holding the object rather than the index lets the reply remove exactly this entry,
			// even if the stored position changes before the reply arrives.
			final ReadReturnBean plan = mReadReturnList.get(position);
			NetworkInterfaceUtils.delPlan(plan_id+"", new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// The row is removed locally only once the delete request succeeds.
					if (msg.what == 200) {
						mReadReturnList.remove(plan);
						readAdapter.notifyDataSetChanged();
					}
				}
			});
			break;

		default:
			break;
		}
	}
}
