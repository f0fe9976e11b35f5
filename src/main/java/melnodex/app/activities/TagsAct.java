/*
 * Fetches a list of tags over the network, shows them in a list, and opens a contact screen for
 * whichever tag is tapped. initUi binds an empty list to the adapter and then starts the request.
 * The network callback does not touch the list itself; it passes the raw JSON to mHandler as a
 * message with what=1. handleMessage parses the JSON's "list" field into TagsBean items, appends
 * them to the shared list and refreshes the adapter.
 */
package melnodex.app.activities;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import melnodex.app.R;
import melnodex.app.adapter.TagsAdapter;
import melnodex.app.bean.TagsBean;
import melnodex.app.utils.JsonHelper;
import melnodex.app.utils.NetworkInterfaceUtils;

import java.util.ArrayList;
import java.util.List;

public class TagsAct extends SecondBaseAct implements AdapterView.OnItemClickListener{

	private List<TagsBean> infos;
	private TagsAdapter adapter;
	private ListView lv;
	@Override
	protected void initUi() {
		super.initUi();
		lv = (ListView) findViewById(R.id.tags_lv);
		// The adapter keeps this same list instance, so items added to infos later appear after
		// notifyDataSetChanged; assigning a new list to infos would leave the adapter showing the
		// old one.
		infos = new ArrayList<TagsBean>();
		adapter = new TagsAdapter(this,infos);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		initData();
	}
	private void initData(){
		NetworkInterfaceUtils.getCRSListAndCount(new NetworkInterfaceUtils.NetRequestCallback(){
			@Override
			public void onCallback(String json) {
				// The JSON goes through mHandler so that infos and the adapter are changed inside
				// handleMessage, not inside the network callback.
				Message m = Message.obtain();
				m.what=1;
				m.obj=json;
				mHandler.sendMessage(m);
				
			}});
	}

	/**
	 * A Handler built with no Looper argument is tied to the looper of the thread that creates the
	 * activity, so handleMessage runs on that thread.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==1){
				String result = (String) msg.obj;
				Log.w("TagsAct", result);
				String list = JsonHelper.getJsonStrByName(result,"list");
				List<TagsBean> temp = JsonHelper.jsonToList(list, TagsBean.class);
				// Items are appended, not replaced, so a second response would add its rows after
				// the first ones.
				infos.addAll(temp);
				adapter.notifyDataSetChanged();
			}
		}
	};
	@Override
	int getLayout() {
		return R.layout.tags_layout;
	}
	@Override
	int[] getTitles() {
		return new int[]{R.string.tags_list};
	}
	@Override
	void titleLeftBtnClick() {
		finish();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The cast expects TagsAdapter to return TagsBean items, and putExtra requires TagsBean to
		// be Serializable or Parcelable.
		TagsBean tag = (TagsBean) parent.getItemAtPosition(position);
		Intent i = new Intent(this,TagContactsAct.class);
		i.putExtra("tag", tag);
		startActivity(i);
	}
}
