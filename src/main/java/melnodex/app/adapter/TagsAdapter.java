/*
 * Binds a list of TagsBean to single-text rows, one per tag in list order. No holder is kept: the
 * text view is looked up again each time a row is bound, and a recycled row simply takes the new
 * tag's text.
 */
package melnodex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import melnodex.app.R;
import melnodex.app.bean.TagsBean;

import java.util.List;

/**
 * Tag list of TagsAct: one row per tag with its text.
 */
public class TagsAdapter extends BaseAdapter {

	private Context context;
	private List<TagsBean> tags;

	public TagsAdapter(Context context, List<TagsBean> tags) {
		this.context = context;
		this.tags = tags;
	}

	@Override
	public int getCount() {
		return tags.size();
	}

	@Override
	public Object getItem(int position) {
		return tags.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when the list offers no recycled view.
			convertView = LayoutInflater.from(context).inflate(R.layout.tags_item, null);
		}
		TextView info = (TextView) convertView.findViewById(R.id.tags_item_info);
		info.setText(tags.get(position).getText());
		return convertView;
	}
}
