/*
 * Renders customer records as list rows showing an initial badge, name, company and job title, a
 * last-note summary, the update time, label chips and a status text. Each getView call reads one
 * ExtendBusinessBean and maps its fields through lookup tables in Consts. The label chips are
 * rebuilt on every bind. A tap on the status text reports the row position to the
 * StatusClickListener given at construction; the adapter itself never changes the list.
 */
package melnodex.app.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import melnodex.app.Consts;
import melnodex.app.R;
import melnodex.app.bean.ExtendBusinessBean;
import melnodex.app.utils.DateHelper;

import java.util.List;

public class ExtendBusinessAdapter extends BaseAdapter {
	private Activity activity;
	private List<ExtendBusinessBean> infos;
	private LayoutInflater inflater;
	private StatusClickListener statusClickListener;
	
	public interface StatusClickListener
	{
		void statusClick(int position);
	}
	
	public ExtendBusinessAdapter(Activity activity,List<ExtendBusinessBean> infos,StatusClickListener statusClickListener)
	{
		this.activity = activity;
		this.infos = infos;
		this.statusClickListener = statusClickListener;
		inflater = LayoutInflater.from(activity);
	}
	
	@Override
	public int getCount() {
		return infos == null ? 0 : infos.size();
	}

	@Override
	public Object getItem(int pos) {
		return infos.get(pos);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}
	
	
	@Override
	public View getView(final int position, View v, ViewGroup arg2) {
		ExtendBusinessBean info = infos.get(position);
		ViewHolder holder = null;
		if(v == null)
		{
			v = inflater.inflate(R.layout.extend_business_item, null);
			holder = new ViewHolder();
			holder.lastname = (TextView)v.findViewById(R.id.extend_item_lastname);
			holder.name = (TextView)v.findViewById(R.id.extend_item_name);
			holder.splitline = v.findViewById(R.id.extend_item_splitline);
			holder.company = (TextView)v.findViewById(R.id.extend_item_company);
			holder.time = (TextView)v.findViewById(R.id.extend_item_time);
			holder.position = (TextView)v.findViewById(R.id.extend_item_position);
			holder.status = (TextView)v.findViewById(R.id.extend_item_status);
			holder.tags = (LinearLayout)v.findViewById(R.id.extend_item_tags);
			v.setTag(holder);
		}else{
			holder = (ViewHolder)v.getTag();
		}
		
		holder.lastname.setText(info.getFirstletter());
		// Badge backgrounds cycle by position; with a four-entry table, row 6 would use entry 2.
		holder.lastname.setBackgroundResource(Consts.LASTNAME_BACKGROUP[position % Consts.LASTNAME_BACKGROUP.length]);
		
		// The divider shows only when there is a name and at least one of company or position.
		if(TextUtils.isEmpty(info.getName()) || (TextUtils.isEmpty(info.getCompany()) && TextUtils.isEmpty(info.getPosition())))
		{
			holder.splitline.setVisibility(View.GONE);
		}else{
			holder.splitline.setVisibility(View.VISIBLE);
		}
		
		// A missing or empty name falls back to a fixed placeholder text.
		holder.name.setText(TextUtils.isEmpty(info.getName()) ? "姓名未设置" : info.getName());
		// Null parts become empty strings, and the space follows the company only when it is
		// non-null; company "A" with no position gives "A ".
		holder.company.setText(((info.getCompany() == null ? "" : info.getCompany() + " ") + (info.getPosition() == null ? "" : info.getPosition())));
		
		holder.position.setText(getLastTalk(info));
		// DateHelper turns the update time into the text shown in the time field.
		String gap = DateHelper.getExtendItemTime(info.getUpdate_time());
		holder.time.setText(gap);
		
		if(!TextUtils.isEmpty(info.getLabels()))
		{
			holder.tags.setVisibility(View.VISIBLE);
			// Chips left from the recycled row's previous item are removed before the new ones are
			// added.
			holder.tags.removeAllViews();
			
			DisplayMetrics metric = new DisplayMetrics(); 
			activity.getWindowManager().getDefaultDisplay().getMetrics(metric); 
			float density = metric.density;   //屏幕密度（0.75 / 1.0 / 1.5） 
			
			// Labels are a comma-separated list of integer codes, and each entry has to parse with
			// Integer.parseInt.
			String[] labels = info.getLabels().split(",");
			for(int i = 0; i < labels.length; i++)
			{
				int label = Integer.parseInt(labels[i]);
				// Only codes 1 to 3 are shown, with code 2 mapping to Consts.LABELS[1]; all other
				// codes are skipped.
				if(label > 3 || label < 1)
					continue;
				
				TextView tv = new TextView(activity);
				tv.setBackgroundResource(R.drawable.extend_label_shap);
				tv.setText(Consts.LABELS[label - 1]);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2,-2);
				// The 8 dp left margin is converted to pixels, for example 12 pixels at density
				// 1.5.
				params.setMargins((int)(8 * density), 0, 0, 0);
				tv.setLayoutParams(params);
				tv.setTextSize(13);
				tv.setTextColor(activity.getResources().getColor(R.color.v3_light_gray_text));
				holder.tags.addView(tv);
			}
		}else{
			holder.tags.setVisibility(View.GONE);
		}

		// Status values of zero or below are clamped to the first entry; status 3 maps to
		// Consts.STATUS[2].
		int index = info.getStatus()  - 1 < 0 ? 0 : info.getStatus() - 1;
		holder.status.setText(Consts.STATUS[index]);
		holder.status.setTag(position);
		holder.status.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The position is read from the tag set during binding, not from the captured
				// parameter.
				int pos = (Integer)v.getTag();
				statusClickListener.statusClick(pos);
			}
		});
		return v;
	}
	
	/**
	 * Summarises the customer's latest note by its data type. Types 3 and 5 show the note text,
	 * and types 1, 2 and 4 show a bracketed type marker. A missing note or any other type gives an
	 * empty string.
	 */
	private String getLastTalk(ExtendBusinessBean info)
	{
		String s = "";
		
		if(info.getCustomer_notes() == null)
		{
			s = "";
		}else{
			int status = info.getCustomer_notes().getData_type();
			switch(status)
			{
			case 1:
				s = "[图文笔记]";
				break;
			case 2:
				s = "[图片]";
				break;
			case 3:
				s = info.getCustomer_notes().getNotes();
				break;
			case 4:
				s = "[语音记录]";
				break;
			case 5:
				s = info.getCustomer_notes().getNotes();
				break;
			default:
				break;
			}
		}
		return s;
	}
	
	private class ViewHolder{
		private TextView lastname;
		private TextView name;
		private View splitline;
		private TextView company;
		private TextView time;
		private TextView position;
		private TextView status;
		private LinearLayout tags;
	}

}
