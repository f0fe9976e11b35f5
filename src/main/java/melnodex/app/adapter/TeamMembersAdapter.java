/*
 * Binds a list of UserInfoBean to rows that show each user's head picture and real name. The
 * picture goes through ImageLoaderV3 into the row's own ImageView. An Item holder stored as the
 * row tag spares the two view lookups when a row is recycled.
 */
package melnodex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import melnodex.app.R;
import melnodex.app.bean.UserInfoBean;
import melnodex.app.utils.ImageLoaderV3;

import java.util.List;

/**
 * Team member list: head picture and real name of each user.
 */
public class TeamMembersAdapter extends BaseAdapter {

	private Context context;
	private List<UserInfoBean> users;

	public TeamMembersAdapter(Context context, List<UserInfoBean> users) {
		this.context = context;
		this.users = users;
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Item item;
		if (convertView == null) {
			item = new Item();
			convertView = LayoutInflater.from(context).inflate(R.layout.team_members_item, null);
			item.head = (ImageView) convertView.findViewById(R.id.team_members_item_head);
			item.name = (TextView) convertView.findViewById(R.id.team_members_item_name);
			convertView.setTag(item);
		} else {
			item = (Item) convertView.getTag();
		}
		UserInfoBean user = users.get(position);
		// The loader gets the URL, the target view, a 36 by 36 size and two false flags; the view
		// is reused across rows, so each bind passes the current user's URL.
		ImageLoaderV3.form(context).DisplayImage(user.getHead_url(), item.head, 36, 36, false, false);
		item.name.setText(user.getRealname());
		return convertView;
	}

	private class Item {
		ImageView head;
		TextView name;
	}
}
