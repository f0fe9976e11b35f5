/*
 * Adapts a list of BoughtPandectBean to rows of bought_pandent_item, copying three prepared
 * strings per bean into the who, insurance and ratio labels. Views are reused through an ItemView
 * holder stored as the row's tag.
 */
package melnodex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import melnodex.app.R;
import melnodex.app.bean.BoughtPandectBean;

import java.util.List;

/**
 * Policy overview of a customer: one row per family member with the coverage and the "n/7" count
 * of insurance categories.
 */
public class BoughtPandectAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference, so a caller that changes the list must call notifyDataSetChanged for the
	 * rows to follow.
	 */
	private List<BoughtPandectBean> datas;

	public BoughtPandectAdapter(Context context, List<BoughtPandectBean> datas) {
		this.context = context;
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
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
			// Inflated with a null parent, so layout parameters set on the row's root in the XML
			// are not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.bought_pandent_item, null);
			item.who = (TextView) convertView.findViewById(R.id.bought_pandent_item_who);
			item.insurance = (TextView) convertView.findViewById(R.id.bought_pandent_item_insurance);
			item.ratio = (TextView) convertView.findViewById(R.id.bought_pandent_item_ratio);
			convertView.setTag(item);
		} else {
			item = (ItemView) convertView.getTag();
		}
		BoughtPandectBean bean = datas.get(position);
		item.who.setText(bean.familyMember);
		item.insurance.setText(bean.memberCoverage);
		// The bean supplies the ratio already formatted, for example 3 of the 7 categories as
		// "3/7".
		item.ratio.setText(bean.policyCount);
		return convertView;
	}

	private class ItemView {
		TextView who;
		TextView insurance;
		TextView ratio;
	}
}
