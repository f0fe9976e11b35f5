/*
 * Shows the notes for the customer passed to the constructor in a list, with buttons to call the
 * customer, message them or add a note. onViewCreated gives the adapter the same list object that
 * onItemClick indexes by position. The call and message buttons split the customer's phone string
 * on commas, drop the first three characters of each entry, and pass the result to SystemHelper,
 * or show a tip dialog if there are none. Note screens are opened through AppContext.note: a
 * tapped note is stored there, while the add button leaves it null.
 */
package melnodex.app.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import melnodex.app.AppContext;
import melnodex.app.R;
import melnodex.app.activities.CustomerEditCommunicate;
import melnodex.app.adapter.CustomerNotesAdapter;
import melnodex.app.bean.CustomerBean;
import melnodex.app.bean.CustomerNoteBean;
import melnodex.app.utils.SystemHelper;
import melnodex.app.widgets.ExtAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Silences lint's check for a public no-argument constructor, which this class lacks because the
 * customer arrives through the constructor.
 */
@SuppressLint("ValidFragment")
public class MyCustomerCommentFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView listView;
	private CustomerNotesAdapter adapter;
	private List<CustomerNoteBean> notes;
	private final int INIT = 1;
	/**
	 * Must be non-null before a button is clicked, since onClick calls customer.getTels().
	 */
	private CustomerBean customer;
	private View addNote, phoneBnt, msgBtn;

	public MyCustomerCommentFragment(CustomerBean c) {
		super();
		this.customer = c;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.customer_comment_fragment_layout, null);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listView = (ListView) view.findViewById(R.id.customer_list);
		listView.setOnItemClickListener(this);
		notes = new ArrayList<CustomerNoteBean>();
		adapter = new CustomerNotesAdapter(getActivity(), notes);
		listView.setAdapter(adapter);

		addNote = view.findViewById(R.id.add_note);
		addNote.setOnClickListener(this);
		phoneBnt = view.findViewById(R.id.contact_phone);
		phoneBnt.setOnClickListener(this);
		msgBtn = view.findViewById(R.id.contact_msg);
		msgBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String[] tels;
		switch (v.getId()) {
		case R.id.contact_phone:
			// The isEmpty check is needed because "".split(",") returns one empty entry, and
			// substring(3) would then throw. An entry shorter than three characters throws the
			// same way.
			tels = customer.getTels().isEmpty() ? new String[0] : customer.getTels().split(",");
			for (int i = 0; i < tels.length; i++) {
				// Keeps each entry from its fourth character on, e.g. "abc5551234" becomes
				// "5551234".
				tels[i] = tels[i].substring(3);
			}
			if (tels.length > 0) {
				SystemHelper.callPhone(getActivity(), tels);
			} else {
				ExtAlertDialog.showDialog(getActivity(), R.string.tip,
						R.string.no_tels);
			}
			break;
		case R.id.contact_msg:
			tels = customer.getTels().isEmpty() ? new String[0] : customer.getTels().split(",");
			for (int i = 0; i < tels.length; i++) {
				tels[i] = tels[i].substring(3);
			}
			if (tels.length > 0) {
				SystemHelper.sendMsg(getActivity(), tels);
			} else {
				ExtAlertDialog.showDialog(getActivity(), R.string.tip,
						R.string.no_tels);
			}
			break;
		case R.id.add_note:
			// startActivity returns before the new activity is created, so the editor sees the
			// null set below rather than a note left by an earlier tap.
			startActivity(CustomerEditCommunicate.class);
			AppContext.note = null;
			break;
		}
	}

	@Override
	public void notifyChange() {
	}

	private int curPage = 0;
	private int curStatus = INIT;

	/**
	 * Runs on every onResume. It only resets curStatus to INIT.
	 */
	private void loadData() {
		curStatus = INIT;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list has no header views, so position indexes notes directly.
		AppContext.note = notes.get(position);
		Intent intent = new Intent(getActivity(),
				CustomerEditCommunicate.class);
		// create_new is 0 here; the add-note path passes no such extra.
		intent.putExtra("create_new", 0);
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		loadData();
	}
}
