/*
 * Searches the extend-business list by keyword and pages through the results. Typed input is
 * debounced with a Timer. After one second without new input, the timer thread hands the keyword
 * to mHander on the main thread, which resets to page 1, clears the rows and fetches. Scrolling to
 * the end of the list raises page and fetches again, and handleResult appends each batch. Tapping
 * a row stores it as the shared current customer and opens the notes screen.
 */
package melnodex.app.activities;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import melnodex.app.AppContext;
import melnodex.app.R;
import melnodex.app.adapter.ExtendBusinessAdapter;
import melnodex.app.bean.CustomerBean;
import melnodex.app.bean.ExtendBusinessBean;
import melnodex.app.utils.JsonHelper;
import melnodex.app.utils.NetworkInterfaceUtils;
import melnodex.app.widgets.ListViewExt;
import melnodex.app.widgets.SearchBar;

import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 搜索拓展列表界面
 * 
 */
public class SearchExtendsAct extends SecondBaseAct implements
		ExtendBusinessAdapter.StatusClickListener, AdapterView.OnItemClickListener {
	/**
	 * Rows of the current search. New pages are appended after the rows already shown, and a
	 * new search clears them.
	 */
	private List<ExtendBusinessBean> infos;
	private ExtendBusinessAdapter adapter;
	private ListViewExt lv;
	/**
	 * Page that initData requests next. It starts at 1, goes up with each load-more and is reset
	 * to 1 by each new search.
	 */
	private int page = 1;
	private SearchBar searchBar;
	/**
	 * Keyword sent with every page request. Only the timer task writes it.
	 */
	private String keywords = "";
	/**
	 * Pending debounce timer, or null. It is replaced on each non-empty input and cancelled in
	 * onDestroy.
	 */
	Timer timer;

	@Override
	protected void initUi() {
		super.initUi();
		searchBar = (SearchBar) findViewById(R.id.search_bar);
		lv = (ListViewExt) findViewById(R.id.search_lv);
		infos = new LinkedList<ExtendBusinessBean>();
		adapter = new ExtendBusinessAdapter(this, infos, this);
		lv.setAdapter(adapter);
		// Pull-to-refresh is off, so only load-more at the end of the list triggers
		// onLoadListener.
		lv.setRefreshEnable(false);
		lv.setOnLoadListener(onLoadListener);
		lv.setOnItemClickListener(this);
	}

	@Override
	int getLayout() {
		return R.layout.search_activity;
	}

	@Override
	int[] getTitles() {
		return new int[] { R.string.search_extends };
	}

	@Override
	void titleLeftBtnClick() {
		finish();
	}

	private ListViewExt.OnLoadListener onLoadListener = new ListViewExt.OnLoadListener() {

		@Override
		public void onLoad() {
			page++;
			initData();
		}
	};

	@SuppressWarnings("unchecked")
	private void initData() {
		// The Handler is created on the calling thread. Both callers run on the main thread, so
		// handleResult also runs there and can touch the adapter.
		NetworkInterfaceUtils.getCustomerLastStatus(page, keywords,
				new Handler() {
					public void handleMessage(Message msg) {
						handleResult(msg);
					};
				});
	}

	protected void handleResult(Message msg) {
		String result = (String) msg.obj;
		// Only status 200 counts as success. Any other code shows a failure toast and keeps the
		// rows already shown.
		if (msg.what == 200) {
			String list = JsonHelper.getJsonStrByName(result, "list");
			List<ExtendBusinessBean> temp = JsonHelper.jsonToList(list,
					ExtendBusinessBean.class);
			if (temp != null) {
				// Each batch is appended, so a later page appears below the rows loaded
				// before it.
				infos.addAll(temp);
				adapter.notifyDataSetChanged();
			}
		} else {
			Toast.makeText(this, "获取数据失败", Toast.LENGTH_SHORT).show();
		}
		// Called on success and on failure alike, so the list leaves its loading state either way.
		lv.onLoadComplete();
	}

	@Override
	public void statusClick(int pos) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ExtendBusinessBean bean = (ExtendBusinessBean) parent
				.getItemAtPosition(position);
		// The row is copied into a CustomerBean with its id and status turned into strings, so id
		// 42 becomes "42". It is then published through the shared AppContext.curCustomer before
		// the notes screen starts.
		CustomerBean c = new CustomerBean();
		c.setId(bean.getId() + "");
		c.setName(bean.getName());
		c.setStatus(bean.getStatus() + "");
		AppContext.curCustomer = c;
		Intent intent = new Intent(this, CustomerNotesAct.class);
		intent.putExtra("fromExtend", true);
		startActivity(intent);
	}

	private SearchBar.OnInputFinishedLinstener onInputFinishedLinstener = new SearchBar.OnInputFinishedLinstener() {

		@Override
		public void onInputFinished(final String s) {
			if (TextUtils.isEmpty(s)) {
				infos.clear();
				adapter.notifyDataSetChanged();
			} else {

				// Cancelling the previous timer drops its unrun task. Typing a and then ab within
				// one second therefore searches only for ab.
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				timer = new Timer();
				TimerTask task = new TimerTask() {

					@Override
					public void run() {
						Log.w("111", "search--------------------");
						keywords = s;
						// Runs on the Timer's own thread, so the fetch is handed to mHander to run
						// on the main thread.
						mHander.sendEmptyMessage(1);
					}
				};
				timer.schedule(task, 1000);

			}
		}
	};

	private Handler mHander = new Handler() {
		public void handleMessage(android.os.Message msg) {

			if (msg.what == 1) {
				// A new search restarts at page 1 and empties the rows, so its first batch is not
				// appended to the old results.
				page = 1;
				infos.clear();
				initData();
			}
		}

	};

	@Override
	public void onStop() {
		super.onStop();
		searchBar.clear();
	}

	@Override
	public void onStart() {
		super.onStart();
		searchBar.setOnInputFinishedListener(onInputFinishedLinstener);
	}

	@Override
	public void onDestroy() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		// Removes a search the timer has already posted, so no request starts after the activity
		// is destroyed.
		mHander.removeMessages(1);
		super.onDestroy();
	}
}
