/*
 * Binds a list of CityDetailBean to rows holding a name and a letter heading. The heading shows
 * only where the sort letter differs from the previous row, so the list must already be ordered by
 * sort letter for each letter to appear once. updateListView swaps in the whole new list and
 * refreshes, and the ItemView holder reuses the two text views of each row.
 */
package melnodex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import melnodex.app.R;
import melnodex.app.bean.CityDetailBean;

import java.util.List;

/**
 * City list sorted by pinyin. The first city of each letter shows that letter above it.
 */
public class SelectCityAdapter extends BaseAdapter {

	private Context context;
	private List<CityDetailBean> citys;

	public SelectCityAdapter(Context context, List<CityDetailBean> datas) {
		this.context = context;
		this.citys = datas;
	}

	/**
	 * Shows another list, for example the cities matching a search.
	 */
	public void updateListView(List<CityDetailBean> datas) {
		this.citys = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return citys.size();
	}

	@Override
	public Object getItem(int position) {
		return citys.get(position);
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
			convertView = LayoutInflater.from(context).inflate(R.layout.city_item, null);
			item.letterTxt = (TextView) convertView.findViewById(R.id.city_first_charector); // 首字母
			item.nameTxt = (TextView) convertView.findViewById(R.id.city);
			convertView.setTag(item);
		} else {
			item = (ItemView) convertView.getTag();
		}
		CityDetailBean city = citys.get(position);
		String letter = city.getSortLetters();
		// Example: letters A, A, B give headings on rows 0 and 2 only, because row 1 matches row
		// 0. getSortLetters must not return null, since equals is called on it.
		if (position == 0 || !letter.equals(citys.get(position - 1).getSortLetters())) {
			item.letterTxt.setVisibility(View.VISIBLE);
			item.letterTxt.setText(letter);
		} else {
			// Hidden explicitly because a recycled row may still show the heading of an earlier
			// city.
			item.letterTxt.setVisibility(View.GONE);
		}
		item.nameTxt.setText(city.getCity_name());
		return convertView;
	}

	private class ItemView {
		TextView letterTxt;
		TextView nameTxt;
	}
}
