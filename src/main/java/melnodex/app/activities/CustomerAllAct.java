/*
 * Shows the user's customers in a list with an alphabet side bar, and routes the title, add and
 * search buttons to other screens. The customer list is created once, handed to the adapter, and
 * later refilled in place by the handler when a GET_DATA_COMPELETE message carries a JSON reply.
 * Tapping a row publishes that customer through AppContext.curCustomer and opens the communication
 * screen, which reads the customer from there.
 */
package melnodex.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tendcloud.tenddata.TCAgent;

import melnodex.app.AppContext;
import melnodex.app.R;
import melnodex.app.adapter.CustomerLetterAdpter;
import melnodex.app.bean.CustomerBean;
import melnodex.app.utils.JsonHelper;
import melnodex.app.widgets.FilterLinelayout;
import melnodex.app.widgets.SideBar;

import java.util.ArrayList;
import java.util.List;

public class CustomerAllAct extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private View backBtn;
	private View addBtn;
	private List<CustomerBean> customers;
	private CustomerLetterAdpter adapter;
	private ListView listView;
	private View searchBtn;
	private FilterLinelayout filterLayout;
	private View filterView;
	private SideBar sidebar;
	/**
	 * Message code that the handler below matches to decide when msg.obj holds a customer JSON
	 * reply.
	 */
	private final int GET_DATA_COMPELETE = 0;
	
	// 过滤按钮
	private FilterLinelayout.OnFilterSelectChange selectChange = new FilterLinelayout.OnFilterSelectChange() {
		@Override
		public void selectChanged(int position) {
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer_all_layout);
		initUi();
	}
	
	@SuppressWarnings("unchecked")
	private void initUi(){
		// The adapter keeps this exact list instance, so later updates must clear and refill it
		// rather than assign a new list.
		customers = new ArrayList<CustomerBean>();
		adapter = new CustomerLetterAdpter(this, customers);
		filterLayout = (FilterLinelayout) findViewById(R.id.filter_layout);
		filterView = findViewById(R.id.filter_view);
		filterLayout.setOnselectChange(selectChange);
		filterLayout.setFilterview(filterView);
		searchBtn = findViewById(R.id.search_edt);
		searchBtn.setOnClickListener(this);
		backBtn = findViewById(R.id.customer_title_left_btn);
		backBtn.setOnClickListener(this);
		addBtn = findViewById(R.id.customer_add_btn);
		addBtn.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.customer_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		TextView sidebarToast = (TextView) findViewById(R.id.sidebar_toast);
		sidebar = (SideBar) findViewById(R.id.sidebar);
		// The side bar is given the toast TextView to display the letter being touched.
		sidebar.setTextView(sidebarToast);
		sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.customer_title_left_btn:
			finish();
			break;
		case R.id.customer_add_btn:
			Intent intent = new Intent(this, CustomerAddAct.class);
			startActivity(intent);
			break;
		case R.id.search_edt:
			// Reuses the intent variable declared in the earlier case, since all cases of a switch
			// share one scope.
			intent = new Intent(this, SearchCustomerAct.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_DATA_COMPELETE:
				// msg.obj must be a JSON string whose "customer" field holds the array of
				// customers.
				String listStr = JsonHelper.getJsonStrByName((String) msg.obj, "customer");
				List<CustomerBean> temp = JsonHelper.jsonToList(listStr, CustomerBean.class);
				// Clearing and refilling the shared list, then notifying, keeps the adapter's
				// reference valid.
				customers.clear();
				customers.addAll(temp);
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int position,
			long arg3) {
		Intent intent = new Intent(this, CustomerCommunicateInfoAct.class);
		startActivity(intent);
		// startActivity only queues the launch, so this assignment still happens before the new
		// screen reads AppContext.curCustomer.
		AppContext.curCustomer = customers.get(position);
	}

}
