/*
 * Feeds an ExpandableListView with birthday reminders grouped by date. The constructor copies the
 * keys of the ordered date-to-reminders map into a list, and that list decides group count and
 * order, while children are looked up in the map under the group's key. Each child row shows the
 * customer's name and status icon, plus either a today marker or the number of days left. Tapping
 * a row opens the customer communication screen for that reminder's customer. The key list is a
 * copy, so after the map changes, this adapter's notifyDataSetChanged must be called to rebuild
 * it.
 */
package melnodex.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import melnodex.app.AppContext;
import melnodex.app.Consts;
import melnodex.app.R;
import melnodex.app.activities.CustomerCommunicateInfoAct;
import melnodex.app.bean.RemindBean;
import melnodex.app.utils.DateHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BirthdayAdapter extends BaseExpandableListAdapter{
	private ExpandableListView listView;
	private Context context;
	/**
	 * Group keys copied from datas in map order; index i here is group position i.
	 */
	private List<String> dateGroup;
	/**
	 * Keys are date strings; the iteration order of this LinkedHashMap is the order in which
	 * groups appear.
	 */
	private LinkedHashMap<String,List<RemindBean>> datas;
	private HashMap<Integer,Integer> groupStatusMap = new HashMap<Integer,Integer>();
	
	public BirthdayAdapter(Context context, ExpandableListView listView, LinkedHashMap<String,List<RemindBean>> datas) {
		super();
		this.context = context;
		this.listView = listView;
		this.datas = datas;
		
		dateGroup = new ArrayList<String>();
		generateGroupData(datas);
	}
	
	@Override
	public int getGroupCount() {
		return dateGroup.size()>0?dateGroup.size():0;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return (dateGroup.size()>0&&groupPosition>=0)?dateGroup.get(groupPosition):null;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Resolves the group's date key through getGroup and returns the size of that key's list;
		// an empty map or a negative position gives 0.
		return (datas.size()>0&&groupPosition>=0)?datas.get(getGroup(groupPosition)).size():0;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Child childPosition of group i is that element of the list stored under group i's date
		// key.
		return (datas.size()>0)?datas.get(getGroup(groupPosition)).get(childPosition):null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, so they are not stable across data changes.
		return false;
	}
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildItem item;
		if(convertView==null){
			item = new ChildItem();
			convertView = LayoutInflater.from(context).inflate(R.layout.remind_birthday_child_item, null);
			item.status = (ImageView) convertView.findViewById(R.id.custoemr_item_status_img);
			item.name = (TextView) convertView.findViewById(R.id.customer_name);
			item.date = (TextView) convertView.findViewById(R.id.date);
			item.countDay = (TextView) convertView.findViewById(R.id.count_day);
			item.birthIcon = (ImageView) convertView.findViewById(R.id.birthday_icon);
			item.contentTxt = (TextView) convertView.findViewById(R.id.customer_base_txt);
			item.dayTxt = (TextView) convertView.findViewById(R.id.day);
			convertView.setTag(item);
		}else{
			item = (ChildItem) convertView.getTag();
		}
		RemindBean remind = (RemindBean) getChild(groupPosition, childPosition);
		item.name.setText(remind.getName());
		
		// Status is a numeric string counted from 1, so subtracting 1 gives the zero-based index
		// for Consts.getStatusImgRes, e.g. "3" gives index 2; values of 0 or below set no icon.
		int tmp = Integer.valueOf(remind.getStatus()) -1;
		if(tmp >= 0)
			item.status.setImageResource(Consts.getStatusImgRes(tmp));
		// On the birthday itself the day count and its unit are hidden and the cake icon and a red
		// label are shown. Both branches set every toggled view, so a recycled row keeps nothing
		// from its previous item.
		if(DateHelper.isTodayBirthday(remind.getDate())){
			item.countDay.setVisibility(View.INVISIBLE);
			item.dayTxt.setVisibility(View.INVISIBLE);
			item.birthIcon.setVisibility(View.VISIBLE);
			item.contentTxt.setText("今天生日");
			item.contentTxt.setTextColor(Color.rgb(240, 50, 60));
			item.date.setText(DateHelper.getDay(remind.getDate()));
		}else{
			item.countDay.setVisibility(View.VISIBLE);
			item.dayTxt.setVisibility(View.VISIBLE);
			item.birthIcon.setVisibility(View.INVISIBLE);
			item.contentTxt.setText("距离生日");
			item.contentTxt.setTextColor(Color.rgb(151, 151, 151));
			item.date.setText(DateHelper.getDay(remind.getDate()));
			// daysBetween gets null as its first argument and the reminder date as its second; the
			// returned number is shown as the count.
			item.countDay.setText(String.valueOf(DateHelper.daysBetween(null, remind.getDate())));
		}
		// The bean goes under a second key because the plain tag already holds the ChildItem
		// holder; reading it from the clicked view makes a recycled row open whichever reminder it
		// currently shows.
		convertView.setTag(R.id.tag_second,remind);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RemindBean remindBean = (RemindBean)v.getTag(R.id.tag_second);
				// The activity is started without extras, so the chosen customer reaches it
				// through the shared AppContext.curCustomer field, which has to be set before
				// startActivity.
				AppContext.curCustomer = remindBean.getCustomer();
				Intent intent = new Intent(context,CustomerCommunicateInfoAct.class);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupItem item;
		if(convertView == null){
			item = new GroupItem();
			convertView = LayoutInflater.from(context).inflate(R.layout.remind_birthday_list_group, null);
			item.remindDay = (TextView) convertView.findViewById(R.id.date);
			convertView.setTag(item);
		}else{
			item = (GroupItem) convertView.getTag();
		}
		// Header text is the group's date key formatted by DateHelper.getTime.
		item.remindDay.setText(DateHelper.getTime(dateGroup.get(groupPosition)));
		return convertView;
	}
	
	@Override
	public void notifyDataSetChanged(){
		// Rebuilds dateGroup from the same map object given to the constructor, so new data must
		// be put into that map rather than into a new one.
		super.notifyDataSetChanged();
		//重新刷新group数据
		generateGroupData(datas);
	}
	
	/**
	 * Clears dateGroup and refills it with the map's keys in iteration order; an empty map leaves
	 * no groups.
	 */
	private void generateGroupData(LinkedHashMap<String,List<RemindBean>> datas){
		dateGroup.clear();
		Iterator<Map.Entry<String, List<RemindBean>>> iter = datas.entrySet().iterator();
		while(iter.hasNext()){
			Map.Entry<String, List<RemindBean>> entry = iter.next();
			dateGroup.add(entry.getKey());
		}
	}

	/**
	 * Holders live in each row's tag so the findViewById lookups run only when a row is inflated.
	 */
	class GroupItem{
		TextView remindDay;
	}
	
	class ChildItem{
		ImageView status;
		 ImageView birthIcon;
		 TextView countDay;
		 TextView dayTxt;
		 TextView date;
		 TextView name;
		 TextView contentTxt;
	}
}
