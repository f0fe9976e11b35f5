/*
 * Lists phone contacts for import, each showing a selection toggle or an imported status, with a
 * letter header above the first contact of each initial. The overridden notifyDataSetChanged
 * rebuilds a map from the first character of shortName to the first row using it, then refreshes.
 * getView reads that map to decide where headers appear, and getChPostion uses it for lookups. The
 * map is built only there, so notifyDataSetChanged or updateData must run before rows are bound.
 */
package melnodex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mm.sdk.platformtools.Log;

import melnodex.app.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImportCusAdapter extends BaseAdapter{
	private Context context;
	private List<Phones> phones;
	/**
	 * Keys are single characters taken as-is, so "a" and "A" count as different groups.
	 */
	private Map<String, Integer> letterPos;
	
	public ImportCusAdapter(Context context,List<Phones> datas) {
		this.context = context;
		this.phones = datas;
	}

	@Override
	public int getCount() {
		return phones.size();
	}

	@Override
	public Object getItem(int arg0) {
		return phones.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View v, ViewGroup arg2) {
		ItemView item;
		if(v == null) {
			item = new ItemView();
			v = LayoutInflater.from(context).inflate(R.layout.import_customer_item, null);
			item.letterTxt = (TextView)v.findViewById(R.id.letter_index);
			item.nameTxt = (TextView)v.findViewById(R.id.customer_item_name);
			item.selectStatus = (ImageView)v.findViewById(R.id.status_img);
			item.statusTxt = (TextView)v.findViewById(R.id.status);
			v.setTag(item);
		} else {
			item = (ItemView) v.getTag();
		}
		
		Phones phone = (Phones) getItem(position);
		
		// shortName must be non-empty, since its first character picks the group.
		String ch = String.valueOf(phone.shortName.charAt(0));
		if(letterPos.get(ch) == null) {
			Log.d("s", "sd");
		}
		// Only the first row of a group shows the header, upper-cased.
		if(letterPos.get(ch) == position) {
			item.letterTxt.setVisibility(View.VISIBLE);
			item.letterTxt.setText(ch.toUpperCase());
		}else {
			item.letterTxt.setVisibility(View.GONE);
		}
		
		// Imported rows hide the selector and show the status text. Other rows show the selector
		// and hide the status text, then toggle the selected state.
		item.selectStatus.setVisibility(View.VISIBLE);
		// Both visibilities are reset on every bind so that a recycled imported row does not leave
		// the selector hidden.
		item.statusTxt.setVisibility(View.GONE);
		if(phone.isImported) {
			item.selectStatus.setVisibility(View.GONE);
			item.statusTxt.setVisibility(View.VISIBLE);
		} else if(phone.isSelected) {
			item.selectStatus.setSelected(true);
		}else if(!phone.isSelected) {
			item.selectStatus.setSelected(false);
		}
		
		item.nameTxt.setText(phone.name);
		return v;
	}

	private class ItemView {
		public  TextView letterTxt;
		public ImageView selectStatus;
		public TextView statusTxt;
		public TextView nameTxt;
	}
	
	public void notifyDataSetChanged() {
		letterPos = new HashMap<String, Integer>();
		// The first index wins, so the list must already be grouped by initial for the headers to
		// fall at group starts.
		for(int i=0;i<phones.size();i++) {
			String ch = String.valueOf(phones.get(i).shortName.charAt(0));
			if(letterPos.get(ch) == null) {
				letterPos.put(ch, i);
			}
		}
		super.notifyDataSetChanged();
	}
	
	public void updateData(List<Phones> datas) {
		this.phones = datas;
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the first row whose shortName starts with ch, or -1 when no row does.
	 */
	public int getChPostion(String ch) {
		Integer it = letterPos.get(ch);
		return it !=null ? it : -1;
	}
	
	public static class Phones {
		public String name;
		public String shortName;
		public String tel;
		public String pinYin;
		public boolean isSelected = false;
		public boolean isImported = false;
	}

}
