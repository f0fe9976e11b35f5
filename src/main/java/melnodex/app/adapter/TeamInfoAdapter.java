/*
 * Shows one row per TeamHomeInfoBean with the sender's round 50 by 50 head, the name, the message
 * words, a formatted send time and a new-dynamic marker. Rows are recycled through a ViewHolder
 * kept in the view tag, and every field is set again on each bind so a reused row shows no
 * leftover data.
 */
package melnodex.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import melnodex.app.R;
import melnodex.app.bean.TeamHomeInfoBean;
import melnodex.app.utils.DateHelper;
import melnodex.app.utils.ImageLoaderV3;
import melnodex.app.widgets.CircularImage;

import java.util.List;

public class TeamInfoAdapter extends BaseAdapter {
	private Activity context;
	private LayoutInflater inflater;
	private List<TeamHomeInfoBean> dynamic;
	public TeamInfoAdapter(Activity context, List<TeamHomeInfoBean> dynamic) {
		super();
		this.context = context;
		this.dynamic = dynamic;
		this.inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		// A null list yields zero rows instead of throwing.
		return dynamic == null ? 0 : dynamic.size();
	}
	@Override
	public Object getItem(int position) {
		return dynamic.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are found once per inflated row and then reused from the tag.
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.team_member_item_layout, null);
			holder.img = (CircularImage)convertView.findViewById(R.id.member_img);
			holder.dynamic = convertView.findViewById(R.id.member_new_dynamic);
			holder.name = (TextView)convertView.findViewById(R.id.member_name);
			holder.time = (TextView)convertView.findViewById(R.id.member_time);
			holder.tip = (TextView)convertView.findViewById(R.id.member_tip);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.tip.setText(dynamic.get(position).getWords());
		holder.name.setText(dynamic.get(position).getSender_name());
		ImageLoaderV3.form(context).DisplayImage(dynamic.get(position).getSender_head_url(), holder.img,50,50,false,false);
		// The marker is hidden only when isread is 1; any other value, including 0, shows it.
		holder.dynamic.setVisibility(dynamic.get(position).getIsread()==1 ? View.GONE:View.VISIBLE);
		// The send time is formatted by DateHelper.getExtendItemTime, unlike the dynamic list,
		// which uses getTeamDynamicTime.
		holder.time.setText(DateHelper.getExtendItemTime(dynamic.get(position).getSend_time()));
		return convertView;
	}

	private class ViewHolder{
		//头像
		private CircularImage img;
		//名字
		private TextView name; 
		//是否有最新动态
		private View dynamic;
		//时间
		private TextView time;
		//提示符
		private TextView tip;

	}
}
