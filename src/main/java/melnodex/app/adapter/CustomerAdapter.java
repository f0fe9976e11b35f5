/*
 * Shows customers with their name, a status icon and, when phone numbers exist, SMS and call
 * buttons. Numbers come from a comma-separated string, with the first three characters of each
 * entry removed. The resulting array is stored as the tag of both buttons. The adapter is their
 * click listener: it reads the array back and hands it to SystemHelper to send a message or dial.
 * The context must be an Activity for those calls to work.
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
import android.widget.ImageView;
import android.widget.TextView;

import melnodex.app.R;
import melnodex.app.bean.CustomerBean;
import melnodex.app.utils.SystemHelper;
import melnodex.app.widgets.ExtAlertDialog;

import java.util.List;

public class CustomerAdapter extends BaseAdapter implements View.OnClickListener {
	/**
	 * Must not be null, since getCount reads its size directly.
	 */
	private List<CustomerBean> custoemrs;
	private Context context;

	public CustomerAdapter(Context context, List<CustomerBean> datas) {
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
		ItemView holder;
		if (convertView == null) {
			holder = new CustomerAdapter.ItemView();
			convertView = LayoutInflater.from(context).inflate(R.layout.customer_list_item, null);
			holder.statusImgView = (ImageView) convertView.findViewById(R.id.custoemr_item_status_img);
			holder.nameTxt = (TextView) convertView.findViewById(R.id.customer_item_name);
			holder.smsButton = (ImageButton) convertView.findViewById(R.id.contact_msg);
			holder.callButton = (ImageButton) convertView.findViewById(R.id.contact_phone);
			holder.content = (TextView) convertView.findViewById(R.id.customer_note);
			holder.devider = (View) convertView.findViewById(R.id.customer_devider);
			convertView.setTag(holder);
		} else {
			holder = (CustomerAdapter.ItemView) convertView.getTag();
		}
		CustomerBean customer = (CustomerBean) getItem(position);
		// 设置显示内容，图片，名字，电话，短信按钮
		holder.nameTxt.setText(customer.getName());

		// Status is a numeric string counted from 1, e.g. "1" gives index 0, the
		// customer_new_status drawable; values of 0 or below set no icon.
		int tmp = Integer.valueOf(customer.getStatus()) - 1;
		if (tmp >= 0)
			holder.statusImgView.setImageResource(getStatusImgRes(tmp));

		String msgsStr = customer.getTels();
		String[] msgs = null;
		// A null or empty string leaves msgs null, which hides both buttons below.
		if (!TextUtils.isEmpty(msgsStr))
		{
			msgs = msgsStr.split(",");
			// Each entry needs at least three characters or substring throws; e.g.
			// "0011111,0022222" becomes {"1111", "2222"}.
			for (int i=0;i<msgs.length;i++)
			{
				// 去掉每个号码的前三个字符
				msgs[i] = msgs[i].substring(3);
			}
		}

		if (msgs != null && msgs.length > 0) {
			holder.smsButton.setVisibility(View.VISIBLE);
			holder.callButton.setVisibility(View.VISIBLE);
			holder.smsButton.setTag(msgs);
			holder.smsButton.setOnClickListener(this);
			holder.callButton.setTag(msgs);
			holder.callButton.setOnClickListener(this);
		} else {
			// INVISIBLE keeps the buttons' space in the layout.
			holder.smsButton.setVisibility(View.INVISIBLE);
			holder.callButton.setVisibility(View.INVISIBLE);
		}

		// The divider is hidden on every row.
		holder.devider.setVisibility(View.GONE);

		return convertView;
	}

	private int getStatusImgRes(int status) {
		// Values above 8 are replaced by 0 before indexing the eight drawables at indices 0 to 7.
		if (status > 8)
			status = 0;

		int[] imgRes = new int[] { R.drawable.customer_new_status, R.drawable.customer_invite_status,
				R.drawable.cutomer_fisrt_status, R.drawable.customer_plan_status, R.drawable.cutomer_facilitate_status,
				R.drawable.customer_signing_status, R.drawable.customer_send_status, R.drawable.customer_back_status };
		return imgRes[status];
	}

	private String getStatusDesc(int status) {
		if (status > 8)
			status = 0;
		// The description comes from the customer_status string array, after the same replacement
		// of values above 8.
		String[] statusTxts = context.getResources().getStringArray(R.array.customer_status);
		return statusTxts[status];

	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id; both buttons carry the number array set in getView, and an empty
		// array shows the no-numbers tip instead.
		if (v.getId() == R.id.contact_msg) {
			String[] tels = (String[]) v.getTag();
			if (tels.length > 0)
				SystemHelper.sendMsg((Activity) context, tels);
			else
				ExtAlertDialog.showDialog(context, R.string.tip, R.string.no_tels);
		} else if (v.getId() == R.id.contact_phone) {
			String[] msgs = (String[]) v.getTag();
			if (msgs.length > 0)
				SystemHelper.callPhone((Activity) context, msgs);
			else
				ExtAlertDialog.showDialog(context, R.string.tip, R.string.no_tels);
		}
	}

	/**
	 * Holder kept in each row's tag so the view lookups run only once per inflated row.
	 */
	private class ItemView {
		public ImageView statusImgView;
		public TextView nameTxt;
		public ImageButton smsButton;
		public ImageButton callButton;
		public TextView content;
		public View devider;
	}
}
