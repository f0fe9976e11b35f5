/*
 * Lists customers by name, each with a one-character label whose background resource cycles
 * through a fixed array by row position. Rows reuse their views through an ItemView holder kept in
 * the row's tag. onClick passes the String[] held in the clicked view's tag to
 * SystemHelper.sendMsg or SystemHelper.callPhone, or shows a dialog when that array is empty.
 */
package melnodex.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import melnodex.app.Consts;
import melnodex.app.R;
import melnodex.app.bean.CustomerBean;
import melnodex.app.utils.SystemHelper;
import melnodex.app.widgets.ExtAlertDialog;

import java.util.List;

public class CustomerLetterAdpter extends BaseAdapter implements View.OnClickListener {

	private Context context;
	private List<CustomerBean> custoemrs;
	

	public CustomerLetterAdpter(Context context, List<CustomerBean> datas) {
		this.context = context;
		this.custoemrs = datas;
	}

	@Override
	public int getCount() {
		return custoemrs.size();
	}

	@Override
	public Object getItem(int position) {
		return custoemrs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView item;
		if (convertView == null) {
			item = new ItemView();
			convertView = LayoutInflater.from(context).inflate(R.layout.customer_list_item, null);
			item.letterTxt = (TextView) convertView.findViewById(R.id.letter_index); // 首字母
			item.lastname = (TextView) convertView.findViewById(R.id.custoemr_item_lastname);
			item.nameTxt = (TextView) convertView.findViewById(R.id.customer_item_name);
			convertView.setTag(item);
		} else {
			item = (ItemView) convertView.getTag();
		}
		CustomerBean customer = (CustomerBean) getItem(position);
		String name = customer.getName();
		item.nameTxt.setText(name);
		// When no first letter is stored, the label falls back to the name's first character, e.g.
		// "Li Ming" gives "L". An empty name gives an empty label.
		String s = customer.getFirstletter();
		if (TextUtils.isEmpty(s)) {
			if (customer.getName().length() > 0) {
				s = String.valueOf(customer.getName().charAt(0));
			} else {
				s = "";
			}
		}
		item.lastname.setText(s);
		// The background index wraps with modulo; with five backgrounds, position 7 would use
		// entry 2.
		item.lastname.setBackgroundResource(Consts.LASTNAME_BACKGROUP[position % Consts.LASTNAME_BACKGROUP.length]);
		return convertView;
	}

	private class ItemView {
		public TextView letterTxt;
		public ImageButton callButton;
		public View devider;
		public ImageButton smsButton;
		public TextView nameTxt;
		public TextView lastname;
		public TextView noteTxt;
	}

	/**
	 * The clicked view's tag must be a String[], and the context must be an Activity for the
	 * SystemHelper calls. An empty array shows the no_tels dialog instead.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.contact_msg) {
			String[] tels = (String[]) v.getTag();
			if (tels.length > 0) {
				SystemHelper.sendMsg((Activity) context, tels);
			} else {
				ExtAlertDialog.showDialog(context, R.string.tip, R.string.no_tels);
			}
		} else if (v.getId() == R.id.contact_phone) {
			String[] msgs = (String[]) v.getTag();
			if (msgs.length > 0) {
				SystemHelper.callPhone((Activity) context, msgs);
			} else {
				ExtAlertDialog.showDialog(context, R.string.tip, R.string.no_tels);
			}
		}
	}
}
