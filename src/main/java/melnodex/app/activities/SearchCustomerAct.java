/*
 * Searches customers and lists paged results. SearchBar input is debounced: each non-empty input
 * cancels the previous Timer and schedules a task one second later. That task stores the keywords
 * and signals mHander, which resets to page 1 and queries searchCustomer. Reaching the end of the
 * list increments page and queries again. searchHandler replaces the list for page 1 and appends
 * for later pages. Tapping an item stores it in AppContext.curCustomer and opens CustomerInfoAct.
 */
package melnodex.app.activities;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import melnodex.app.AppContext;
import melnodex.app.R;
import melnodex.app.adapter.CustomerLetterAdpter;
import melnodex.app.bean.CustomerBean;
import melnodex.app.utils.JsonHelper;
import melnodex.app.utils.NetworkInterfaceUtils;
import melnodex.app.widgets.ListViewExt;
import melnodex.app.widgets.SearchBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SearchCustomerAct extends SecondBaseAct implements AdapterView.OnItemClickListener
{
	private SearchBar searchBar;

	private ListViewExt lv;

	private List<CustomerBean> customers;

	private CustomerLetterAdpter adapter;

	/**
	 * Replaced on each input, so only the latest pending search can fire.
	 */
	Timer timer;

	/**
	 * Page 1 means results replace the list rather than extend it.
	 */
	private int page = 1;

	private String keywords = "";
	
	@Override
	protected void initUi()
	{
		super.initUi();
		
		searchBar = (SearchBar) this.findViewById(R.id.search_bar);

		lv = (ListViewExt) this.findViewById(R.id.search_lv);

		customers = new ArrayList<CustomerBean>();
		
		adapter = new CustomerLetterAdpter(this, customers);
		
		lv.setAdapter(adapter);

		lv.setRefreshEnable(false);
		
		lv.setOnLoadListener(onLoadListener);
		
		lv.setOnItemClickListener(this);

	}
		
	@Override
	int getLayout()
	{
		return R.layout.search_activity;
	}

	@Override
	int[] getTitles()
	{
		return new int[]{R.string.search_extends};
	}
		
	@Override
	void titleLeftBtnClick()
	{
		this.finish();
	}

	private void initData()
	{
		// Uses the current page and keywords fields; the response goes to searchHandler.
		NetworkInterfaceUtils.searchCustomer(page, keywords, null, searchHandler);
	}

	private ListViewExt.OnLoadListener onLoadListener = new ListViewExt.OnLoadListener()
	{
		@Override
		public void onLoad()
		{
			// page advances before the request and stays advanced even if that page returns no
			// list.
			page++;

			initData();
		}
	};
	
	private Handler searchHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Stops the load indicator before parsing, even when no list comes back.
			lv.onLoadComplete();

			String resp = (String) msg.obj;

			String data = JsonHelper.getJsonStrByName(resp, "list");

			// An empty "list" leaves the current items untouched.
			if (!TextUtils.isEmpty(data))
			{
				List<CustomerBean> temp = (List<CustomerBean>) JsonHelper.jsonToList(data, CustomerBean.class);

				// Example: a new search sets page 1 and replaces the list, then loads for pages 2
				// and 3 append to it.
				if (page == 1)
				{
					customers.clear();
				}
				customers.addAll(temp);

				adapter.notifyDataSetChanged();
			}
		}
	};

	
	private SearchBar.OnInputFinishedLinstener onInputFinishedLinstener = new SearchBar.OnInputFinishedLinstener()
	{
		@Override
		public void onInputFinished(final String s)
		{
			
			// Empty input clears the results at once, without querying.
			if (TextUtils.isEmpty(s))
			{
				customers.clear();
				
				adapter.notifyDataSetChanged();
			}
			else{
				
				if (timer != null)
				{
					timer.cancel();

					timer = null;
				}
				
				timer = new Timer();
				
				TimerTask task = new TimerTask()
				{
					@Override
					public void run()
					{
						Log.w("111", "search--------------------");
						
						// This runs on the Timer's background thread, so it only sets keywords and
						// hands off to mHander; the list and adapter are touched on the main
						// thread.
						keywords = s;
						
						mHander.sendEmptyMessage(1);
						
					}
				};
				
				// Typing "ab" and then "abc" within one second cancels the first task, so only
				// "abc" is searched.
				timer.schedule(task, 1000);
			}
			
			
		}
	};

	private Handler mHander = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == 1)
			{
				page = 1;
				
				customers.clear();
				
				initData();
				
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// CustomerInfoAct gets the chosen customer through this shared static, not through the
		// Intent.
		AppContext.curCustomer = (CustomerBean) parent.getItemAtPosition(position);

		Intent intent = new Intent(this, CustomerInfoAct.class);
		
		startActivity(intent);
		
	}

	@Override
	public void onStop()
	{
		super.onStop();
		
		// The listener is registered again in onStart, so each return to the screen starts with an
		// empty bar.
		searchBar.clear();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		
		searchBar.setOnInputFinishedListener(onInputFinishedLinstener);
	}

	@Override
	public void onDestroy()
	{
		// Cancels both the timer and any queued message so no search runs after destroy.
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}
		mHander.removeMessages(1);
		super.onDestroy();
	}
}
