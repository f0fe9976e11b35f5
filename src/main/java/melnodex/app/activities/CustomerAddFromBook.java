/*
 * Lists the phone's contacts so that selected ones can be imported as customers. Loading runs in a
 * fixed order. initUi asks the server for already-saved contacts with getExistContacts and stores
 * them in isExistContacts, then posts INIT_DATA. That starts getContactRun on a worker thread,
 * which reads, sorts and marks the device contacts and returns them in a NOTIFY_DATA message. The
 * handler strips spaces and dashes from the numbers, refills phones and refreshes the adapter.
 * Tapping a row toggles its selection unless it is marked imported, and a search header filters by
 * name or pinyin. The right title button sends every selected row to importContacts as JSON, using
 * the same handler. That handler toasts the outcome and finishes the screen.
 */
package melnodex.app.activities;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import melnodex.app.R;
import melnodex.app.adapter.ImportCusAdapter;
import melnodex.app.bean.CustomerBean;
import melnodex.app.utils.HanziToPinyinHelper;
import melnodex.app.utils.JsonHelper;
import melnodex.app.utils.NetworkInterfaceUtils;
import melnodex.app.utils.SystemHelper;
import melnodex.app.widgets.ExtAlertDialog;
import melnodex.app.widgets.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CustomerAddFromBook extends CustomerBaseAct implements
		AdapterView.OnItemClickListener {

	private final int NOTIFY_DATA = 1;
	private final int INIT_DATA = 2;
	private List<ImportCusAdapter.Phones> phones;
	private ListView listView;
	private ImportCusAdapter adapter;
	private SideBar sidebar;
	private View header;
	private EditText searchEdt;
	private View searchLayout;
	private View searchLayout1;

	private Dialog dlg;

	/**
	 * Filled by the getExistContacts reply, or set to an empty list on failure, before INIT_DATA
	 * is posted, so it is set by the time getContactRun reads it.
	 */
	private List<Contact> isExistContacts;

	private final String TAG = "CustomerAddFromBook";

	/**
	 * Serves NOTIFY_DATA, INIT_DATA and the import reply (what 200) and dismisses the loading
	 * dialog on every message. The dialog is therefore gone after INIT_DATA, before the contacts
	 * arrive.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(dlg!=null&&dlg.isShowing())
				dlg.dismiss();
			switch (msg.what) {
			case NOTIFY_DATA:
				@SuppressWarnings("unchecked")
				List<ImportCusAdapter.Phones> temp = (List<ImportCusAdapter.Phones>) msg.obj;
				// Numbers are normalised before the list is copied in, so "123 456-7890" is stored
				// as "1234567890".
				parseTels(temp);
				// phones is refilled in place, because it is the list the adapter was built over
				// in initUi.
				phones.clear();
				phones.addAll(temp);
				adapter.notifyDataSetChanged();
				break;
			case INIT_DATA:
				new Thread(getContactRun).start();
				break;
			// Reply to importContacts; the screen finishes whether success is 1 or not, with a
			// success or failure toast.
			case 200:
				String s = (String) msg.obj;
				Log.d(TAG,s);
				int jsSuccess = JsonHelper.getIntByName(s,
						"success");
				if(jsSuccess == 1){
					Toast.makeText(CustomerAddFromBook.this, "导入成功",
							Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(CustomerAddFromBook.this, "导入失败",
							Toast.LENGTH_SHORT).show();
				}
				finish();
				break;

			}
		}
	};

	/**
	 * Runs on a background thread and touches no views; its results reach the UI only through the
	 * handler message.
	 */
	private Runnable getContactRun = new Runnable() {

		public void run() {
			List<ImportCusAdapter.Phones> temp = SystemHelper
					.getContacs(CustomerAddFromBook.this);
			// Sorted by pinyin initial before setContactsStatus marks the entries found in
			// isExistContacts.
			Collections.sort(temp, pinyinComparator);

			SystemHelper.setContactsStatus(temp, isExistContacts);

			Message msg = new Message();
			msg.what = NOTIFY_DATA;
			msg.obj = temp;
			handler.sendMessage(msg);
		}
	};

	@Override
	protected void initUi() {
		super.initUi();
		listView = (ListView) findViewById(R.id.customer_list);
		header = LayoutInflater.from(this).inflate(
				R.layout.contact_search_layout, null);
		searchLayout = header.findViewById(R.id.search_layout);
		searchLayout1 = header.findViewById(R.id.search_layout1);
		searchEdt = (EditText) header.findViewById(R.id.search_edt);
		TextView sidebarToast = (TextView) findViewById(R.id.sidebar_toast);
		sidebar = (SideBar) findViewById(R.id.sidebar);
		sidebar.setTextView(sidebarToast);

		// The search header becomes row 0, so adapter positions are one less than list positions;
		// onItemClick subtracts 1 for this.
		listView.addHeaderView(header);

		phones = new ArrayList<ImportCusAdapter.Phones>();
		adapter = new ImportCusAdapter(this, phones);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		dlg = ExtAlertDialog.creatRequestDialog(this, "加载数据");
		dlg.show();

		sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// getChPostion returns -1 when no entry starts with the touched letter, and the
				// list then stays where it is.
				int position = adapter.getChPostion(s);
				if (position != -1) {
					listView.setSelection(position);
				}
			}
		});
		searchLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap flips the search bar between VISIBLE and INVISIBLE; reset also depends
				// on this state.
				if (searchLayout1.getVisibility() == View.INVISIBLE) {
					searchLayout1.setVisibility(View.VISIBLE);
				} else {
					searchLayout1.setVisibility(View.INVISIBLE);
				}

			}

		});

		searchEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Filters on every keystroke, including when the text is cleared back to empty.
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		NetworkInterfaceUtils.getExistContacts(new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Any reply other than 200 still posts INIT_DATA with an empty list, so the device
				// contacts load either way.
				if(msg.what==200){
					String s = (String) msg.obj;
					Log.d(TAG,s);
					String listStr = JsonHelper.getJsonStrByName(s, "list");
					isExistContacts = JsonHelper.jsonToList(listStr, Contact.class);
					Log.d(TAG,isExistContacts.toString());
					handler.sendEmptyMessage(INIT_DATA);
				} else {
					isExistContacts = new ArrayList<Contact>();
					handler.sendEmptyMessage(INIT_DATA);
				}
			}
		});
	}

	@Override
	int getLayout() {
		return R.layout.import_customer_layout;
	}

	@Override
	String[] getTitles() {
		Resources res = getResources();
		return new String[] { res.getString(R.string.back),
				res.getString(R.string.import_title),
				res.getString(R.string.import_customer) };
	}

	@Override
	void titleLeftBtnClick() {
		// The first press closes an open search bar, and a later press with the bar closed
		// finishes the screen.
		if (!reset()) {
			finish();
		}
	}

	@Override
	void titleRightBtnClick() {
		// Builds one bean for each selected row, with source "1", status "1" and the value 3 for
		// married, is_child, is_parent and sex.
		List<CustomerBean> customers = new ArrayList<CustomerBean>();
		for (int i = 0; i < phones.size(); i++) {
			if (phones.get(i).isSelected) {
				CustomerBean b = new CustomerBean();				
				b.setName(phones.get(i).name);
				b.setSource("1");
				b.setShort_pinyin(HanziToPinyinHelper.getInstance()
						.getShortPinYin(phones.get(i).name));
				b.setPinyin(HanziToPinyinHelper.getInstance().getStringPinYin(
						phones.get(i).name));
				b.setStatus("1");
				// Spaces and dashes are stripped again, although parseTels already removed them
				// when the list was loaded.
				b.setTels(phones.get(i).tel.replace(" ", "").replace("-", ""));
				b.setMarried("3");
				b.setIs_child("3");
				b.setIs_parent("3");
				b.setSex("3");
				customers.add(b);
			}
		}
		String jsonStr = JsonHelper.listToJson(customers);
		Log.d(TAG,jsonStr);
		NetworkInterfaceUtils.importContacts(jsonStr, handler);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Subtracts 1 for the header row. Rows marked isImported ignore taps, so they cannot be
		// selected for import.
		ImportCusAdapter.Phones phone = (ImportCusAdapter.Phones) adapter.getItem(position - 1);
		if (!phone.isImported) {
			phone.isSelected = !phone.isSelected;
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key without calling the superclass; only the back key has extra
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!reset()) {
				finish();
			}
		}
		return false;
	}

	/**
	 * Returns true only when the search bar was open. In that case it clears the text, points the
	 * adapter back at the full phones list and hides the bar.
	 */
	private boolean reset() {
		boolean isReset = false;
		if (searchLayout1.getVisibility() == View.VISIBLE) {
			searchEdt.setText("");
			adapter.updateData(phones);
			searchLayout1.setVisibility(View.INVISIBLE);
			isReset = true;
		}
		return isReset;
	}

	private void filterData(String filterStr) {

		// The list is set in both branches: empty text uses phones itself, so the sort below also
		// reorders phones in place.
		List<ImportCusAdapter.Phones> filterDateList = new ArrayList<ImportCusAdapter.Phones>();

		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = phones;
		} else {
			filterDateList.clear();
			for (ImportCusAdapter.Phones sortModel : phones) {
				String name = sortModel.name;
				// Matches a substring of the name, or a prefix of shortName or pinYin; for example
				// "zh" matches an entry whose pinYin starts with "zh".
				if (name.indexOf(filterStr.toString()) != -1
						|| sortModel.shortName.startsWith(filterStr.toString())
						|| sortModel.pinYin.startsWith(filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		adapter.updateData(filterDateList);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Compares only the first character of shortName and puts "#" after every letter, so "B…"
	 * before "#…" gives -1. Entries with the same initial compare as equal and keep their relative
	 * order, because Collections.sort is stable.
	 */
	final Comparator<ImportCusAdapter.Phones> pinyinComparator = new Comparator<ImportCusAdapter.Phones>() {

		@Override
		public int compare(ImportCusAdapter.Phones o1, ImportCusAdapter.Phones o2) {
			String l1 = String.valueOf(o1.shortName.charAt(0));
			String l2 = String.valueOf(o2.shortName.charAt(0));
			if (l1.equals(l2))
				return 0;
			if (l2.equals("#"))
				return -1;
			if (l1.equals("#"))
				return 1;
			return l1.compareTo(l2);
		}
	};

	private void parseTels(List<ImportCusAdapter.Phones> temp) {
		for (int i = 0; i < temp.size(); i++) {
			// Rewrites each tel in place on the list that later replaces phones.
			temp.get(i).tel = temp.get(i).tel.replace(" ", "").replace("-", "");
		}
	}

	/**
	 * Shape of each element in the server's "list" array, parsed by JsonHelper.jsonToList and
	 * passed to SystemHelper.setContactsStatus; both fields default to "".
	 */
	public class Contact {

		String name = "";
		String tels = "";

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getTels() {
			return tels;
		}

		public void setTels(String tels) {
			this.tels = tels;
		}

		@Override
		public String toString() {
			return "Contact [name=" + name + ", tels=" + tels + "]";
		}

	}
}
