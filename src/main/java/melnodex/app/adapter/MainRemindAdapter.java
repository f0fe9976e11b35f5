/*
 * Shows reminders in an expandable list, with one group per key of the date-keyed map and that
 * key's reminders as its children. The group list starts empty. It is rebuilt from the map keys
 * only inside notifyDataSetChanged, so nothing shows until that is called after construction or
 * after the map changes. Tapping a row stores the reminder's customer in AppContext and opens the
 * customer communication screen. Long-pressing a row asks for confirmation and then hands the
 * reminder to the registered delete listener, which owns the actual removal.
 */
package melnodex.app.adapter;

import android.content.Context;
import android.content.Intent;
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
import melnodex.app.widgets.ExtAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MainRemindAdapter extends BaseExpandableListAdapter{
	private Context context;
	private ExpandableListView listView;
	private LinkedHashMap<String,List<RemindBean>> datas;
	private List<String> dateGroup;
	private OndeleteListener onDelete;
	/**
	 * Computed once when the adapter is created and indexed by group position in getGroupView, so
	 * there must never be more groups than entries here or binding throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private String[] dates = DateHelper.getInweekDate();
	private HashMap<Integer,Integer> groupStatusMap = new HashMap<Integer,Integer>();
	
	public MainRemindAdapter(Context context,ExpandableListView listView,LinkedHashMap<String,List<RemindBean>> datas){
		this.context = context;
		this.listView = listView;
		this.datas = datas;
		// Empty until generateGroupData runs, so getGroupCount reports zero before the first
		// notifyDataSetChanged.
		this.dateGroup = new ArrayList<String>();
	}
	
	public void setOndeleteListener(OndeleteListener onDelete){
		this.onDelete = onDelete;
	}
	
	@Override
	public int getGroupCount() {
		return this.dateGroup.size()>0?this.dateGroup.size():0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Children are found by using the group's key to look up the map, so dateGroup and the
		// map's keys must stay in step, which notifyDataSetChanged keeps.
		return datas.size()>0&&groupPosition>=0?
		datas.get(getGroup(groupPosition)).size():0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// A negative position yields null instead of throwing, but a position past the end still
		// throws.
		return dateGroup.size()>0&&groupPosition>=0?dateGroup.get(groupPosition):null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return datas.size()>0?datas.get(getGroup(groupPosition)).get(childPosition):null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildItem item;
		if(convertView==null){
			item = new ChildItem();
			convertView = LayoutInflater.from(context).inflate(R.layout.remind_list_child_item, null);
			item.status = (ImageView)convertView.findViewById(R.id.custoemr_item_status_img);
			item.name = (TextView)convertView.findViewById(R.id.customer_name);
			item.content = (TextView)convertView.findViewById(R.id.content);
			item.outDate = (TextView)convertView.findViewById(R.id.out_date);
			// The holder goes under a keyed tag because tag_second on the same view carries the
			// bound reminder.
			convertView.setTag(R.id.tag_first, item);
		}else{
			item = (ChildItem)convertView.getTag(R.id.tag_first);
		}
		
		final RemindBean remind = (RemindBean)getChild(groupPosition, childPosition);
		// Status is stored 1-based, so "3" becomes image index 2. Zero or below leaves the
		// background untouched, and a non-numeric status throws NumberFormatException.
		int tmp = Integer.parseInt(remind.getStatus())-1;
		if(tmp>=0) item.status.setBackgroundResource(Consts.getStatusImgRes(tmp));
		
		item.name.setText(remind.getName());
		// The day count returned here is inserted into the row's reminder message.
		int day = DateHelper.daysBetween(null, remind.getLasttime());
		item.content.setText("距离上次联系"+String.valueOf(day)+"天，记得没联系！");
		// Listeners read the reminder back from the view's tag, so a recycled row acts on
		// whichever reminder it was last bound to.
		convertView.setTag(R.id.tag_second, remind);
		convertView.setOnLongClickListener(new View.OnLongClickListener(){

			@Override
			public boolean onLongClick(View v) {
				final RemindBean remindBean = (RemindBean)v.getTag(R.id.tag_second);
				ExtAlertDialog.showSureDlg(context,R.string.delete,R.string.is_delete_remind,new ExtAlertDialog.IExtDlgClick() {
					@Override
					public void Oclick(int result) {
						// A result of 1 means the user confirmed. The adapter does not touch the
						// map itself, so the row stays until the listener updates the data and
						// calls notifyDataSetChanged.
						if(result==1&&onDelete!=null)
							onDelete.onDelete(remindBean);
					}
					
				});
				return true;
			}
			
		});
		convertView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				RemindBean remindBean = (RemindBean)v.getTag(R.id.tag_second);
				// The customer is passed to the next screen through this static field rather than
				// intent extras, so it must be set before startActivity.
				AppContext.curCustomer = remindBean.getCustomer();
				Intent intent = new Intent(context, CustomerCommunicateInfoAct.class);
				context.startActivity(intent);
			}
			
		});
		
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		GroupItem item;
		if(convertView==null){
			item = new GroupItem();
			convertView = LayoutInflater.from(context).inflate(R.layout.remind_list_group_item, null);
			item.remindDay = (TextView)convertView.findViewById(R.id.remind_day);
			item.remindDate = (TextView)convertView.findViewById(R.id.remind_date);
			convertView.setTag(item);
		}else{
			item = (GroupItem)convertView.getTag();
		}
		
		// The group title is the map key, and the date shown beside it comes from the precomputed
		// week array at the same position.
		item.remindDay.setText(dateGroup.get(groupPosition));
		item.remindDate.setText(dates[groupPosition]);
		return convertView;
	}
	
	@Override
	public void notifyDataSetChanged() {
		// Group keys are regenerated before the base class notifies observers, so the list's
		// counts are recomputed against the current map.
		generateGroupData(this.datas);
		super.notifyDataSetChanged();
	}

	private void generateGroupData(LinkedHashMap<String,List<RemindBean>> datas){
		this.dateGroup.clear();
		// A LinkedHashMap iterates in insertion order, so groups appear in the order their keys
		// were put into the map.
		for(Iterator<Map.Entry<String, List<RemindBean>>> iter = datas.entrySet().iterator();iter.hasNext();){
			Map.Entry<String, List<RemindBean>> entry = iter.next();
			this.dateGroup.add(entry.getKey());
		}
	}
	
	class ChildItem{
		ImageView status;
		TextView name;
		TextView content;
		TextView outDate;
	}
	
	class GroupItem{
		TextView remindDay;
		TextView remindDate;
	}
	
	/**
	 * Receives a reminder only after the user confirms deletion in the long-press dialog.
	 */
	public interface OndeleteListener{
		public void onDelete(RemindBean remind);
	}
}
