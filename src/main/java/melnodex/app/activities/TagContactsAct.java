/*
 * Lists the customers carrying one tag, passed as the "tag" extra, paging through searchCustomer
 * by tag id with an empty keyword. onResume resets to page 1, clears the list and requests again.
 * The list's load-more callback increments page and appends the next page to the same list.
 * Tapping a row stores that customer in AppContext.curCustomer and opens CustomerInfoAct.
 */
package melnodex.app.activities;

import android.app.Dialog;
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
import melnodex.app.adapter.CustomerLetterAdpter;
import melnodex.app.bean.CustomerBean;
import melnodex.app.bean.TagsBean;
import melnodex.app.utils.JsonHelper;
import melnodex.app.utils.NetworkInterfaceUtils;
import melnodex.app.widgets.ExtAlertDialog;
import melnodex.app.widgets.ListViewExt;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签联系人
 *
 */
public class TagContactsAct extends SecondBaseAct implements AdapterView.OnItemClickListener{

	private ListViewExt lv;
	private CustomerLetterAdpter adapter;
	private List<CustomerBean> customers;
	private int page = 1;//界面启动默认请求第一页数据
	private TagsBean tag;
	private Dialog d;
	@Override
	protected void initUi() {
		// getTitleString dereferences tag, so tag is read before super.initUi() sets up the title.
		tag = getIntent().getParcelableExtra("tag");
		super.initUi();
		lv = (ListViewExt)findViewById(R.id.tag_customer_lv);
		customers = new ArrayList<CustomerBean>();
		adapter = new CustomerLetterAdpter(this, customers);
		lv.setAdapter(adapter);
		// Pull-to-refresh is off; the list can only load more at the bottom.
		lv.setRefreshEnable(false);
		lv.setOnLoadListener(onLoadListener);
		lv.setOnItemClickListener(this);
		d = ExtAlertDialog.creatRequestDialog(this, "正在加载...");
		// The first reply dismisses this dialog; that request is sent by onResume, which runs
		// after initUi.
		d.show();
	}

	@Override
	int getLayout() {
		return R.layout.tag_contacts_layout;
	}

	@Override
	int[] getTitles() {
		return null;
	}

	@Override
	String getTitleString() {
		String title = tag.getText();
		// An empty tag text yields null rather than "".
		if(TextUtils.isEmpty(title)){
			title = null;
		}
		return title;
	}

	@Override
	void titleLeftBtnClick() {
		finish();
	}
	
	private void initData(){
		if(tag != null){
			// A null tag sends nothing, which leaves the loading dialog and the list footer as
			// they are.
			NetworkInterfaceUtils.searchCustomer(page, "", tag.getId() + "", new Handler(){
				@Override
				public void handleMessage(Message msg) {
					if(d != null && d.isShowing()){
						d.dismiss();
					}
					// Called on every reply so the list can trigger its next load.
					lv.onLoadComplete();
					String result = (String)msg.obj;
					Log.w("123", result);
					String listStr = JsonHelper.getJsonStrByName(result, "list");
					if(!TextUtils.isEmpty(listStr)){
						List<CustomerBean> temp = JsonHelper.jsonToList(listStr, CustomerBean.class);
						// Rows are appended, so each page's rows follow the earlier pages. This
						// keeps order only because onResume clears the list before requesting page
						// 1.
						customers.addAll(temp);
						adapter.notifyDataSetChanged();
					}else{
						// An empty or missing list appends nothing; the server's msg is toasted
						// only when it is non-empty.
						String str = JsonHelper.getJsonStrByName(result, "msg");
						if(!TextUtils.isEmpty(str)){
							Toast.makeText(TagContactsAct.this, str, Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
		}
	}
	
	/**
	 * 加载更多
	 */
	private ListViewExt.OnLoadListener onLoadListener = new ListViewExt.OnLoadListener() {
		@Override
		public void onLoad() {
			page++;
			initData();
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		//更改数据源
		AppContext.curCustomer = (CustomerBean) parent.getItemAtPosition(position);
		Intent intent = new Intent(this,CustomerInfoAct.class);
		startActivity(intent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Every time the screen shows, paging restarts at page 1. Clearing first keeps rows
		// already loaded from appearing twice.
		page = 1;
		customers.clear();
		adapter.notifyDataSetChanged();
		initData();
	}
}
