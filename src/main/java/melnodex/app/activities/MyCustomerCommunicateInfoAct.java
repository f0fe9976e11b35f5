/*
 * Shows one customer's summary and communication notes, taken from the shared
 * AppContext.curCustomer. initUi wires the header views, the contact buttons and an empty note
 * list with its adapter. onResume refreshes the header from the customer bean and resets the
 * paging state each time the screen comes back. Tapping a note hands it to the edit screen through
 * AppContext.note, while a long press goes through two confirmation dialogs before asking the
 * server to delete it. The phone and message buttons use cutTels to turn the stored
 * comma-separated numbers into an array.
 */
package melnodex.app.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import melnodex.app.AppContext;
import melnodex.app.Consts;
import melnodex.app.R;
import melnodex.app.adapter.CustomerNotesAdapter;
import melnodex.app.bean.CustomerBean;
import melnodex.app.bean.CustomerNoteBean;
import melnodex.app.utils.AstrologyUtils;
import melnodex.app.utils.DateHelper;
import melnodex.app.utils.JsonHelper;
import melnodex.app.utils.NetworkInterfaceUtils;
import melnodex.app.utils.ShareUtils;
import melnodex.app.utils.SystemHelper;
import melnodex.app.widgets.ExtAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class MyCustomerCommunicateInfoAct extends SecondBaseAct implements View.OnClickListener, AdapterView.OnItemClickListener {
	@Override
	int getLayout() {
		return R.layout.customer_detail_layout;
	}

	private View phoneBnt;
	private View msgBtn;
	private ImageView cusPic;

	private View infoBtn;
	private TextView nameTxt;
	private TextView positionTxt;
	private TextView ageTxt;
	private TextView zodiacTxt;
	private TextView constellationTxt;
	private TextView sexStatus;
	private View addNote;
	private ListView listView;
	private CustomerBean customer;
	private List<CustomerNoteBean> notes;
	private CustomerNotesAdapter adapter;
	private View footView;

	@Override
	protected void initUi() {
		// Refers to the same object as AppContext.curCustomer, so the later setStatus call changes
		// the shared bean too.
		customer = AppContext.curCustomer;
		super.initUi();
		listView = (ListView) findViewById(R.id.customer_list);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(onItemLongClick);
		// The footer is inflated with a null parent and is not added to the list here;
		// onScrollStateChanged checks getFooterViewsCount to see whether one is attached.
		footView = LayoutInflater.from(this).inflate(R.layout.loader_layout, null);
		nameTxt = (TextView) findViewById(R.id.customer_name);
		positionTxt = (TextView) findViewById(R.id.customer_position);
		ageTxt = (TextView) findViewById(R.id.customer_age);
		zodiacTxt = (TextView) findViewById(R.id.customer_shuxiang);
		constellationTxt = (TextView) findViewById(R.id.customer_xinzuo);
		sexStatus = (TextView) findViewById(R.id.customer_sex);
		cusPic = (ImageView) findViewById(R.id.customer_business_card);
		cusPic.setOnClickListener(this);
		infoBtn = findViewById(R.id.customer_info);
		infoBtn.setOnClickListener(this);
		addNote = findViewById(R.id.add_note);
		addNote.setOnClickListener(this);
		phoneBnt = findViewById(R.id.contact_phone);
		phoneBnt.setOnClickListener(this);
		msgBtn = findViewById(R.id.contact_msg);
		msgBtn.setOnClickListener(this);
		// The adapter wraps this same list, so removing from notes and then calling
		// notifyDataSetChanged is what updates the rows on screen.
		notes = new ArrayList<CustomerNoteBean>();
		adapter = new CustomerNotesAdapter(this, notes);
		listView.setAdapter(adapter);
	}

	private void initData() {
		nameTxt.setText(customer.getName());
		// The position label shows the customer's update time as formatted by
		// DateHelper.getHourTime.
		positionTxt.setText(DateHelper.getHourTime(customer.getUpdate_time()));
		ageTxt.setText(AstrologyUtils.getAge(customer.getBirthday()) + "   |");
		zodiacTxt.setText(AstrologyUtils.getzodiac(customer.getBirthday()));
		constellationTxt.setText(AstrologyUtils.date2Astrology(customer.getBirthday()) + "   |");
		// getSex is parsed as an integer: 1 shows Consts.SEX[0], 2 shows Consts.SEX[1], and any
		// other number leaves the label's previous text in place.
		if (Integer.valueOf(customer.getSex()) == 1) {
			sexStatus.setText(Consts.SEX[0]);
		} else if (Integer.valueOf(customer.getSex()) == 2) {
			sexStatus.setText(Consts.SEX[1]);
		}
	}

	private AdapterView.OnItemLongClickListener onItemLongClick = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
			// The long press opens a one-item menu. Choosing that item shows a second confirmation
			// through showSureDlg, and only a result of 1 there sends the delete request.
			new AlertDialog.Builder(MyCustomerCommunicateInfoAct.this).setTitle("删除记录").setItems(new String[] { "删除该记录" }, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					ExtAlertDialog.showSureDlg(MyCustomerCommunicateInfoAct.this, R.string.delete, R.string.is_delete_note, new ExtAlertDialog.IExtDlgClick() {
						@Override
						public void Oclick(int result) {
							if (result == 1) {
								// position was captured when the row was long-pressed, so it
								// indexes notes as the list stood at that moment.
								int noteID = Integer.valueOf(notes.get(position).getId());
								// The note leaves the list once the server has deleted it. When the
								// last note is removed, the customer's status is set to "1".
								NetworkInterfaceUtils.delRecord(noteID, new Handler() {
									@Override
									public void handleMessage(Message msg) {
										// Nothing changes locally unless the reply's success field
										// is 1; any other reply leaves the note in the list.
										if (JsonHelper.getIntByName((String) msg.obj, "success") == 1) {
											notes.remove(position);
											if (notes.size() <= 0) {
												customer.setStatus("1");
											}
											adapter.notifyDataSetChanged();
											loadData();
										}
									}
								});
							}
						}
					});
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dlg, int which) {
					dlg.dismiss();
				}
			}).show();
			// Returning true consumes the long press, so onItemClick does not also fire for it.
			return true;
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Both run on every resume, so changes made to the shared customer in screens opened from
		// here show up on return.
		initData();
		loadData();
	}

	@Override
	int[] getTitles() {
		return new int[] { R.string.customer_text };
	}

	@Override
	void titleLeftBtnClick() {
		finish();
	}

	@Override
	public void onClick(View v) {
		String[] tels;
		switch (v.getId()) {
		case R.id.contact_phone:
			// Both contact buttons parse the numbers the same way; an empty result shows the
			// no_tels tip instead of starting a call or message.
			tels = cutTels(customer.getTels());
			if (tels.length > 0) {
				SystemHelper.callPhone(this, tels);
			} else {
				ExtAlertDialog.showDialog(this, R.string.tip, R.string.no_tels);
			}
			break;
		case R.id.contact_msg:
			tels = cutTels(customer.getTels());
			if (tels.length > 0) {
				SystemHelper.sendMsg(this, tels);
			} else {
				ExtAlertDialog.showDialog(this, R.string.tip, R.string.no_tels);
			}
			break;
		case R.id.contact_wecht:
			ShareUtils.share(this);
			break;
		case R.id.customer_business_card:
			startActivity(TakePhotoAct.class);
			break;
		case R.id.add_note:
			// Adding a note clears AppContext.note, whereas onItemClick fills it with the tapped
			// note and passes create_new=0.
			startActivity(CustomerEditCommunicate.class);
			AppContext.note = null;
			break;
		case R.id.customer_info:
			startActivity(CustomerDetailInfoAct.class);
			break;
		default:
			break;
		}
	}

	/**
	 * Splits on commas and keeps each piece longer than three characters, with its first three
	 * characters removed. For example, "abc12345,xy" gives {"12345"}, because "xy" has length 2.
	 * An empty string splits into one empty piece, which is dropped, giving an empty array.
	 */
	private static String[] cutTels(String raw) {
		List<String> list = new ArrayList<String>();
		for (String t : raw.split(",")) {
			if (t.length() > 3) {
				list.add(t.substring(3));
			}
		}
		return list.toArray(new String[list.size()]);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent;
		AppContext.note = notes.get(position);
		intent = new Intent(MyCustomerCommunicateInfoAct.this, CustomerEditCommunicate.class);
		intent.putExtra("create_new", 0);
		startActivity(intent);
	}

	private AbsListView.OnScrollListener loadMoreOnScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Runs when scrolling settles with the last row visible. If no footer is attached and
			// the status is not INIT, curStatus moves to LOAD_MORE_DATA.
			if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
				if (listView.getFooterViewsCount() <= 0) {
					if (curStatus != INIT) {
						curStatus = LOAD_MORE_DATA;
					}
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};

	/**
	 * The two paging states held in curStatus; each onResume resets it to INIT through loadData.
	 */
	private final int INIT = 1;
	private final int LOAD_MORE_DATA = 2;
	private int curPage = 0;
	private int curStatus = INIT;

	private void loadData() {
		// Resets only the paging state; the note rows are neither fetched nor changed here.
		curStatus = INIT;
	}
}
