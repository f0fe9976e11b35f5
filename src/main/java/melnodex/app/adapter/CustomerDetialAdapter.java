/*
 * Shows a customer's detail fields as list rows of a label and a hint, and can put a section
 * header above work rows and purchase rows. Each item's type picks the branch in getView, and
 * getView reads the item's isFirst flag to decide whether that row's header is shown.
 * notifyDataSetChanged sets the flag on the first work item and the first home item. Purchase
 * items get isFirst and index from whoever fills the list. The adapter keeps the caller's list and
 * reads it on every call, so edits to that list show after notifyDataSetChanged.
 */
package melnodex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import melnodex.app.R;

import java.util.List;

public class CustomerDetialAdapter extends BaseAdapter {

	/**
	 * Type codes are stored in each item's type field and returned as-is by getItemViewType, so
	 * they must stay within 0..3 to fit getViewTypeCount.
	 */
	public static final int DEFAULT_TYEP = 0;
	public static final int WORK_TYPE = 1;
	public static final int HOME_TYPE = 2;
	public static final int BOUGHT_TYPE = 3;
	
	LayoutInflater inflater;
	private List<DetialItemKeyValue> datas;
	private Context context;
	
	private boolean isFirstWorkItem = false;
	private boolean isFirstHomeItem = false;

	
	public CustomerDetialAdapter(Context context,List<DetialItemKeyValue> datas) {
		this.context = context;
		this.datas = datas;
		inflater = LayoutInflater.from(context);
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
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		DetialItemKeyValue msg = datas.get(position);
		return msg.type;
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DetialItemKeyValue item = (DetialItemKeyValue)getItem(position);
		int type = getItemViewType(position);
		// A new row is inflated once and its three TextViews are cached in a TextItem tag. A
		// recycled row comes from a row of the same view type, so its tag can be cast and only the
		// bound data changes.
		if(convertView==null){
			switch (type) {
			case DEFAULT_TYEP:
				convertView = inflater.inflate(R.layout.detial_info_item, null);
				TextItem itemLayout = new TextItem();
				itemLayout.titlte = (TextView)convertView.findViewById(R.id.detial_info_title);
				itemLayout.keyTxt = (TextView)convertView.findViewById(R.id.key);
				itemLayout.valuetxt = (TextView)convertView.findViewById(R.id.value);
				itemLayout.keyTxt.setText(item.key);
				// The value goes in as a hint, not as text, so the default "— —" appears as hint
				// text when no value was given.
				itemLayout.valuetxt.setHint(item.value);
				convertView.setTag(itemLayout);
				break;
			case WORK_TYPE:
				convertView = inflater.inflate(R.layout.detial_info_item, null);
				itemLayout = new TextItem();
				itemLayout.titlte = (TextView)convertView.findViewById(R.id.detial_info_title);
				itemLayout.keyTxt = (TextView)convertView.findViewById(R.id.key);
				itemLayout.valuetxt = (TextView)convertView.findViewById(R.id.value);
				// Only a row flagged first shows the header. Visibility is set both ways because a
				// recycled row may still carry the previous row's state.
				if(item.isFirst==1){
					itemLayout.titlte.setText("工作信息");				
					itemLayout.titlte.setVisibility(View.VISIBLE);
				}else{
					itemLayout.titlte.setVisibility(View.GONE);
				}
				itemLayout.keyTxt.setText(item.key);
				itemLayout.valuetxt.setHint(item.value);
				convertView.setTag(itemLayout);
				break;
			case BOUGHT_TYPE:
				convertView = inflater.inflate(R.layout.detial_info_item, null);
				itemLayout = new TextItem();
				itemLayout.titlte = (TextView)convertView.findViewById(R.id.detial_info_title);
				itemLayout.keyTxt = (TextView)convertView.findViewById(R.id.key);
				itemLayout.valuetxt = (TextView)convertView.findViewById(R.id.value);
				itemLayout.keyTxt.setText(item.key);
				itemLayout.valuetxt.setHint(item.value);
				convertView.setTag(itemLayout);
				if(item.isFirst==1){
					// The header number comes from the item's index, e.g. index 2 gives "投保记录2".
					itemLayout.titlte.setText("投保记录"+String.valueOf(item.index));
					itemLayout.titlte.setVisibility(View.VISIBLE);
				}else{
					itemLayout.titlte.setVisibility(View.GONE);
				}
				break;
			}
		}else{
			switch (type) {
			case DEFAULT_TYEP:
				TextItem itemLayout = (TextItem)convertView.getTag();
				itemLayout.keyTxt.setText(item.key);
				itemLayout.valuetxt.setHint(item.value);
				break;
			case WORK_TYPE:
				itemLayout = (TextItem)convertView.getTag();
				itemLayout.keyTxt.setText(item.key);
				itemLayout.valuetxt.setHint(item.value);
				if(item.isFirst==1){
					itemLayout.titlte.setText("工作信息");
					itemLayout.titlte.setVisibility(View.VISIBLE);
				}else{
					itemLayout.titlte.setVisibility(View.GONE);
				}
				break;
			case BOUGHT_TYPE:
				itemLayout = (TextItem)convertView.getTag();		
				if(item.isFirst==1){
					itemLayout.titlte.setText("投保记录"+String.valueOf(item.index));
					itemLayout.titlte.setVisibility(View.VISIBLE);
				}else{
					itemLayout.titlte.setVisibility(View.GONE);
				}
				itemLayout.keyTxt.setText(item.key);
				itemLayout.valuetxt.setHint(item.value);				
				break;
			}
		}
		convertView.invalidate();
		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Marks only the first WORK_TYPE item and the first HOME_TYPE item; types [0,1,1,2,2] flag
		// positions 1 and 3. Flags are only ever set here, never cleared.
		boolean isWork = false,isHome = false;
		for(int i=0;i<datas.size();i++){
			if(datas.get(i).type==WORK_TYPE&&isWork==false){
				datas.get(i).isFirst = 1;
				isWork = true;
			}
			if(datas.get(i).type==HOME_TYPE&&isHome==false){
				datas.get(i).isFirst = 1;
				isHome = true;
			}
		}
	}

	class TextItem {
		TextView titlte;
		TextView keyTxt;
		TextView valuetxt;
	}

	/**
	 * One detail row: type selects the branch, key is the label, value is the hint, and isFirst is
	 * 1 when the row should show its section header.
	 */
	public static class DetialItemKeyValue {
		public int type;
		public String key;
		public String value = "— —";
		public int isFirst = 0;
		public int index = 0; //在投保记录中是显示第几次
	}
	
}
