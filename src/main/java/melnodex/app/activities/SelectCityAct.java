/*
 * Shows every city sorted by pinyin, filters the list as the user types, and saves the tapped city
 * as the user's location. initData loads the cities, fills each one's pinyin fields and index
 * letter in updateData, sorts them and builds the adapter. Search text travels through
 * searchHandler into filterData, which gives the adapter a matching, sorted sublist. A tap sends
 * the city code to the server; on success it updates the stored user info and returns the new code
 * to the caller.
 */
package melnodex.app.activities;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import melnodex.app.AppContext;
import melnodex.app.Consts;
import melnodex.app.R;
import melnodex.app.adapter.SelectCityAdapter;
import melnodex.app.bean.CityDetailBean;
import melnodex.app.bean.UserInfoBean;
import melnodex.app.utils.HanziToPinyinHelper;
import melnodex.app.utils.CityPinyinComparator;
import melnodex.app.utils.JsonHelper;
import melnodex.app.utils.NetworkInterfaceUtils;
import melnodex.app.widgets.SearchBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 选择所在地-城市界面
 * 
 */
public class SelectCityAct extends SecondBaseAct implements AdapterView.OnItemClickListener {

	private List<CityDetailBean> infos;
	private View parent;
	private SearchBar searchBar;
	private ListView lv;
	private SelectCityAdapter adapter;
	private HanziToPinyinHelper characterParser;
	private CityPinyinComparator pinyinComparator;
	@Override
	protected void initUi() {
		super.initUi();
		characterParser = HanziToPinyinHelper.getInstance();
		pinyinComparator = new CityPinyinComparator();

		searchBar = (SearchBar) findViewById(R.id.select_city_search);
		lv = (ListView) findViewById(R.id.select_city_lv);
		parent = findViewById(R.id.parent);
		// Touching the background moves focus to the parent view and off the search field.
		// Returning false leaves the touch event unconsumed.
		parent.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				parent.setFocusable(true);
				parent.setFocusableInTouchMode(true);
				parent.requestFocus();
				return false;
			}
		});
		initData();
	}

	private void initData() {
		infos = Consts.CITY_DATA.getAllCity();
		// The pinyin fields are filled before the list is sorted or searched, because filterData
		// reads them.
		updateData(infos);
		Collections.sort(infos, pinyinComparator);
		adapter = new SelectCityAdapter(this, infos);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
	}

	@Override
	int getLayout() {
		return R.layout.select_city_layout;
	}

	@Override
	int[] getTitles() {
		return new int[] { R.string.select_city };
	}

	@Override
	void titleLeftBtnClick() {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		int _id = ((CityDetailBean)parent.getItemAtPosition(position)).getId();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid", AppContext.userInfo
				.getId()));
		params.add(new BasicNameValuePair("city_code",_id + ""));
		NetworkInterfaceUtils.editUser(params, new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				String result = (String) msg.obj;
				int flag = JsonHelper.getIntByName(result, "success");
				// Only success 1 counts. Otherwise the server's str message is shown and the
				// screen stays open so another city can be picked.
				if (flag == 1) {
					String data = JsonHelper.getJsonStrByName(result, "data");
					UserInfoBean u = JsonHelper.jsonToObj(data,
							UserInfoBean.class);
					// If the returned data does not parse, the screen still closes, but without
					// setting a result.
					if (u != null) {
						UserInfoBean.updateUserInfo(u);
						Intent intent = new Intent();
						intent.putExtra("location", u.getCity_code());
						setResult(RESULT_OK, intent);
					}
					finish();
				} else {
					String str = JsonHelper.getJsonStrByName(result, "str");
					Toast.makeText(SelectCityAct.this, str, Toast.LENGTH_SHORT)
							.show();
				}
			};
		});

	}

	/**
	 * 搜索相关事件处理
	 * */

	private SearchBar.OnInputFinishedLinstener onInputFinishedLinstener = new SearchBar.OnInputFinishedLinstener() {

		@Override
		public void onInputFinished(String s) {
			// The text is posted to searchHandler, so filterData runs on the main thread through
			// that handler's queue.
			Message m = Message.obtain();
			m.what = 1;
			m.obj = s;
			searchHandler.sendMessage(m);
		}
	};
	
	private Handler searchHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String result = (String) msg.obj;
			filterData(result);
		};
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
	
	/**
	 * 为ListView填充数据
	 * 
	 * @param datas
	 */
	private void updateData(List<CityDetailBean> datas) {
		for (int i = 0; i < datas.size(); i++) {
			String pinyin = characterParser.getStringPinYin(datas.get(i).getCity_name());
			datas.get(i).setFillPinyin(pinyin);
			datas.get(i).setLetterPinyin(characterParser.getShortPinYin(datas.get(i).getCity_name()));
			// The index letter is the upper-cased first pinyin character, so pinyin starting with
			// s gives S. Anything outside A to Z gets #.
			String sortString = pinyin.substring(0, 1).toUpperCase();
			if (sortString.matches("[A-Z]")) {
				datas.get(i).setSortLetters(sortString.toUpperCase());
			} else {
				datas.get(i).setSortLetters("#");
			}
		}
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		List<CityDetailBean> filterDateList = new ArrayList<CityDetailBean>();

		if (TextUtils.isEmpty(filterStr)) {
			// An empty filter shows the full list again. This is the same object as infos, so the
			// sort below reorders infos itself.
			filterDateList = infos;
		} else {
			filterDateList.clear();
			for (CityDetailBean info : infos) {
				String name = info.getCity_name();
				// A city matches if any of these holds: its name, full pinyin or short pinyin
				// contains the text as typed; its name contains the text ignoring case; or its
				// pinyin starts with the text ignoring case. So sh matches a city whose pinyin
				// starts with SH or sh.
				if (info.getCity_name().contains(filterStr) || info.getFillPinyin().contains(filterStr) || info.getLetterPinyin().contains(filterStr) ||
				name.toUpperCase().indexOf(
				filterStr.toString().toUpperCase()) != -1
				|| characterParser.getStringPinYin(name).toUpperCase()
				.startsWith(filterStr.toString().toUpperCase())) {
					filterDateList.add(info);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		adapter.updateListView(filterDateList);
	}


}
