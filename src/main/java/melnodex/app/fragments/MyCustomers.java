/*
 * Shows customers in a pull-to-refresh ListViewExt that has a header row with "all" and "notice"
 * buttons and a load-more footer. Pull-to-refresh sets curStatus to REFRESH_DATA and calls
 * syncData. Load-more advances curPage unless a refresh is pending. handler takes a JSON string in
 * msg.obj and reads its "customer" array: REFRESH_DATA replaces the list, LOAD_MORE_DATA appends
 * to it, and both reset curStatus to 0 and end the list's progress state. Item taps and long
 * presses treat positions 0 and 1 as non-customer rows.
 */
package melnodex.app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import melnodex.app.AppContext;
import melnodex.app.R;
import melnodex.app.activities.CustomerAddAct;
import melnodex.app.activities.CustomerAddFromBook;
import melnodex.app.activities.CustomerAllAct;
import melnodex.app.activities.CustomerCommunicateInfoAct;
import melnodex.app.activities.StatisticsAct;
import melnodex.app.adapter.CustomerAdapter;
import melnodex.app.bean.CustomerBean;
import melnodex.app.utils.JsonHelper;
import melnodex.app.utils.SharedPreferenceUtils;
import melnodex.app.widgets.ExtAlertDialog;
import melnodex.app.widgets.MenuPopupWindow;
import melnodex.app.widgets.ListViewExt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class MyCustomers extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * These values serve both as curStatus states and as handler message codes. curStatus 0 means
	 * idle.
	 */
	private static final int REFRESH_DATA = 3, LOAD_MORE_DATA = 4;
	/**
	 * ADD_CUSTOMER_DIRECT and ADD_CUSTOMER_FROM_ADDRESSBOOK are popup positions matching the order
	 * of R.array.custoemr_add_menus.
	 */
	private final int SYNC_DATA_SUCCESS = 5, ADD_CUSTOMER_DIRECT = 0,
			ADD_CUSTOMER_FROM_ADDRESSBOOK = 1;
	private ListViewExt listView;
	private CustomerAdapter adapter;
	private List<CustomerBean> customers;
	private View titleBar, viewFooter = null;
	private View addBtn, allBtn, remindBtn;

	public MyCustomers() {
		super();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.customers_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initUi();
		initData();
	}

	private void initUi() {
		listView = (ListViewExt) getActivity().findViewById(
				R.id.customer_list);
		viewFooter = LayoutInflater.from(getActivity()).inflate(
				R.layout.xlistview_footer, null);
		// ****添加page底部加载更多****
		listView.addFooterView(viewFooter);
		View titleView = LayoutInflater.from(getActivity()).inflate(
				R.layout.customer_list_header, null);
		allBtn = titleView.findViewById(R.id.custoemr_all);
		allBtn.setOnClickListener(this);
		remindBtn = titleView.findViewById(R.id.customer_notice);
		remindBtn.setOnClickListener(this);
		listView.addHeaderView(titleView);

		titleBar = getActivity().findViewById(R.id.customer_title);
		titleBar.setOnClickListener(this);

		addBtn = getActivity().findViewById(R.id.customer_add_btn);
		addBtn.setOnClickListener(this);

		listView.setOnItemLongClickListener(onItemLongClick);
		listView.setOnRefreshListener(new ListViewExt.OnRefreshListener() {

			@Override
			public void onRefresh() {
				curStatus = REFRESH_DATA;
				syncData();
			}
		});
		listView.setOnLoadListener(new ListViewExt.OnLoadListener() {

			@Override
			public void onLoad() {
				// A load-more request is ignored while a refresh is pending. Otherwise the page
				// number advances, e.g. from 0 to 1 on the first load.
				if (curStatus != REFRESH_DATA) {
					curStatus = LOAD_MORE_DATA;
					curPage++;
				}
			}
		});
	}

	private void initData() {
		customers = new ArrayList<CustomerBean>();
		adapter = new CustomerAdapter(getActivity(), customers);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.customer_notice:
			startActivity(StatisticsAct.class);
			break;
		case R.id.custoemr_all:
			startActivity(CustomerAllAct.class);
			break;
		case R.id.customer_title:
			// Tapping the title bar scrolls the list back to its first row.
			listView.setSelection(0);
			break;
		case R.id.customer_add_btn:
			MenuPopupWindow po = new MenuPopupWindow(getActivity(), menuClick);
			String[] strs = getActivity().getResources().getStringArray(
					R.array.custoemr_add_menus);
			List<String> menus = Arrays.asList(strs);
			po.showPopup(addBtn, menus);
			break;
		}
	}

	private MenuPopupWindow.MenuItemOnclick menuClick = new MenuPopupWindow.MenuItemOnclick() {
		@Override
		public void OnMenuItemClick(int pos) {
			switch (pos) {
			case ADD_CUSTOMER_DIRECT:
				Intent intent = new Intent(getActivity(), CustomerAddAct.class);
				getActivity().startActivity(intent);
				break;
			case ADD_CUSTOMER_FROM_ADDRESSBOOK:
				Intent importIntent = new Intent(getActivity(),
						CustomerAddFromBook.class);
				getActivity().startActivity(importIntent);
				break;
			}
		}
	};
	/**
	 * Bound to the looper of the thread that creates the fragment, so list and adapter changes run
	 * on that thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_DATA:
				String listStr = JsonHelper.getJsonStrByName((String) msg.obj,
						"customer");
				Log.d("JSON", listStr);
				// If "customer" is missing or empty, the list is left as is. onRefreshComplete is
				// not called, and curStatus stays REFRESH_DATA, so onLoad keeps ignoring requests.
				if (!TextUtils.isEmpty(listStr)) {
					List<CustomerBean> temp = JsonHelper.jsonToList(listStr,
							CustomerBean.class);
					customers.clear();
					customers.addAll(temp);
					adapter.notifyDataSetChanged();
					// The refresh label is the update string followed by the current local time.
					listView.onRefreshComplete(getString(R.string.pull_to_refresh_update)+ new Date().toLocaleString());
					curStatus = 0;
				}
				break;
			case LOAD_MORE_DATA:
				String listStr1 = JsonHelper.getJsonStrByName((String) msg.obj,
						"customer");
				if (!TextUtils.isEmpty(listStr1)) {
					List<CustomerBean> temp = JsonHelper.jsonToList(listStr1,
							CustomerBean.class);
					// Appends rather than clears, so pages build up in the order they arrive.
					customers.addAll(temp);
					adapter.notifyDataSetChanged();
					listView.onLoadComplete();
					curStatus = 0;
				}
				break;
			}
		}

	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 2 maps to customers index 0, and so on. Positions 0 and 1 and the footer row
		// past the end are ignored.
		if (position > 1 && position - 2 < customers.size()) {
			Intent intent = new Intent(getActivity(),
					CustomerCommunicateInfoAct.class);
			getActivity().startActivity(intent);
			// Set after startActivity. This still reaches the new screen because the activity is
			// created later on the main thread.
			AppContext.curCustomer = customers.get(position - 2);
		}
	}

	@Override
	public void notifyChange() {
		// Only marks the fragment for a refresh; no data is fetched here.
		curStatus = REFRESH_DATA;
	}

	private AdapterView.OnItemLongClickListener onItemLongClick = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			ExtAlertDialog.showSureDlg(getActivity(), R.string.delete,
					R.string.is_delete, new ExtAlertDialog.IExtDlgClick() {
						@Override
						public void Oclick(int result) {
							// A result of 1 is the only one acted on. The position is checked
							// again because the list may have changed while the dialog was open.
							if (result == 1 && position > 1
									&& position - 2 < customers.size()) {
								// Integer.valueOf throws NumberFormatException if the customer id
								// is not numeric.
								int cusId = Integer.valueOf(customers.get(position - 2)
										.getId());
							}
						}
					});
			// Returning true consumes the long press, so no item click follows it.
			return true;
		}

	};

	private int curPage = 0;
	/**
	 * Starting at REFRESH_DATA means onLoad does nothing until a handled REFRESH_DATA or
	 * LOAD_MORE_DATA message sets curStatus to 0.
	 */
	private int curStatus = REFRESH_DATA;

	private void syncData() {
		// Reads the token saved under the "USER_TOKEN" preference key.
		String token = SharedPreferenceUtils
				.getSharedPreferenceStringValue("USER_TOKEN");
	}
}
