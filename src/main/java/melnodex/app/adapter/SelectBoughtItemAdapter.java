/*
 * Binds a list of SelectBoughtItemBean to rows of text plus a tick view, and shows the tick only
 * for entries whose ischecked flag is set. The adapter keeps a reference to the caller's list, so
 * a change of flags in that list shows after notifyDataSetChanged. An ItemView holder, stored as
 * each row's tag, saves repeating the view lookups when a row is recycled.
 */
package melnodex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import melnodex.app.R;
import melnodex.app.bean.SelectBoughtItemBean;

import java.util.List;

/**
 * Choice list of SelectBoughtItemAct; the current value carries a tick.
 */
public class SelectBoughtItemAdapter extends BaseAdapter {

	private List<SelectBoughtItemBean> infos;
	private Context context;

	public SelectBoughtItemAdapter(List<SelectBoughtItemBean> infos, Context context) {
		this.infos = infos;
		this.context = context;
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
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
			convertView = LayoutInflater.from(context).inflate(R.layout.select_bought_item, null);
			item.content = (TextView) convertView.findViewById(R.id.select_bought_item_content);
			item.ischecked = convertView.findViewById(R.id.select_bought_item_ischecked);
			convertView.setTag(item);
		} else {
			item = (ItemView) convertView.getTag();
		}
		SelectBoughtItemBean info = infos.get(position);
		item.content.setText(info.getContent());
		// GONE rather than INVISIBLE, so an unticked row frees the tick's space; both branches are
		// set because a recycled row may still show the tick of its previous entry.
		item.ischecked.setVisibility(info.isIschecked() ? View.VISIBLE : View.GONE);
		return convertView;
	}

	/**
	 * Holder stored as the row's tag; one is built for each newly inflated row.
	 */
	private class ItemView {
		TextView content;
		View ischecked;
	}
}
