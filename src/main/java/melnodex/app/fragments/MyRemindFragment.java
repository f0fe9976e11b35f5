/*
 * Lists the follow-up reminders for the one customer passed to the constructor, with a header row
 * for birthday reminders. initUi builds the list, its header and an adapter over the shared datas
 * list, then asks RemindBean.getRemindOthers for reminders. The callBack field receives them,
 * appends those for this customer, shows or hides the header, and refreshes the adapter. Each row
 * shows how many days have passed since the reminder's last time, and its date.
 */
package melnodex.app.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tendcloud.tenddata.TCAgent;

import melnodex.app.R;
import melnodex.app.bean.CustomerBean;
import melnodex.app.bean.RemindBean;
import melnodex.app.utils.DateHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Silences the lint warning about this fragment having a constructor that takes an argument.
 */
@SuppressLint("ValidFragment")
public class MyRemindFragment extends BaseFragment implements View.OnClickListener
{
	/**
	 * Backing list for the adapter; the callback fills it and getView reads it by position.
	 */
	private List<RemindBean> datas;
	private ListView listView;
	private BaseAdapter adapter;
	/**
	 * Holds the row currently being bound; getView overwrites it on each call.
	 */
	Holder holder;
	private CustomerBean customer;
	private View headerView;
	public MyRemindFragment(CustomerBean customerBean)
	{
		super();
		customer = customerBean;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.my_remind_fragment_layout, container,false);
	}
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		initUi(view);
	}
	@Override
	public void onResume()
	{
		super.onResume();
		TCAgent.onResume(getActivity());
	}
	@Override
	public void onPause()
	{
		super.onPause();
		TCAgent.onPause(getActivity());
	}
	
	
	protected void initUi(View v)
	{
		listView = (ListView) v.findViewById(R.id.customer_list);
		headerView =  LayoutInflater.from(getActivity()).inflate(R.layout.birthday_remind, null);
		// Hides the header by pulling it up by its own height and marking it GONE; the callback
		// later shows it only when a birthday reminder exists.
		headerView.setPadding(0, headerView.getHeight() * -1, 0, 0);
		headerView.setVisibility(View.GONE);
		listView.addHeaderView(headerView);
		datas = new ArrayList<RemindBean>();

		adapter = new BaseAdapter()
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				// A new row is inflated once and its two TextViews are cached in a Holder tag; a
				// recycled row reuses the tag and skips findViewById.
				if (convertView==null)
				{
					holder = new Holder();
					convertView = LayoutInflater.from(getActivity()).inflate(R.layout.remind_item_layout, null);
					holder.context = (TextView) convertView.findViewById(R.id.remind_text_context);
					holder.time = (TextView) convertView.findViewById(R.id.remind_text_time);
					convertView.setTag(holder);
				}else
				{
					holder = (Holder) convertView.getTag();
				}
				// Days since the reminder's last time; for example 5 gives the text 我们已经5天没联系了 (we
				// have not been in touch for 5 days).
				int day = DateHelper.daysBetween(null, datas.get(position).getLasttime());
				holder.context.setText("我们已经"+String.valueOf(day)+"天没联系了");
				holder.time.setText(datas.get(position).getDate());
				return convertView;
			}
			@Override
			public long getItemId(int position)
			{
				return position;
			}
			@Override
			public Object getItem(int position)
			{
				return datas.get(position);
			}
			@Override
			public int getCount()
			{
				return datas.size();
			}
		};
		listView.setAdapter(adapter);
		datas.clear();
		// The result arrives through callBack, which fills datas and calls notifyDataSetChanged.
		RemindBean.getRemindOthers(callBack);
	}
	
	private void generateData(List<RemindBean> reminds)
	{
		datas.clear();
		// Parses each date as year/month/day; an entry whose date fails to parse is logged and
		// left out, and the rest stay in input order.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		Calendar old = Calendar.getInstance();
		Date nowDate = new Date();
		Calendar now = Calendar.getInstance();
		now.setTime(nowDate);
		for (int i = 0; i < reminds.size(); i++)
		{
			try
			{
				Date date = sdf.parse(reminds.get(i).getDate());
				old.setTime(date);
				// keep reminds dated at most 7 days ahead (by day of year)
				if (old.get(Calendar.DAY_OF_YEAR) - now.get(Calendar.DAY_OF_YEAR) <= 7)
				{
					datas.add(reminds.get(i));
				}
			} catch (ParseException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * 获取提醒的回调
	 */
	private RemindBean.IGetDataComplete callBack = new RemindBean.IGetDataComplete()
	{
		@Override
		public void OnResult(String json) { }
		@Override
		public void OnResult(List<RemindBean> reminds, boolean hadBirthdayRemind)
		{
			if (reminds!=null)
			{
				for(RemindBean b: reminds)
				{
					Log.v("3", "提醒的内容：" + b.toString());
					//过滤出客户信息中的人
					if (b.getCustomer_id().equals(customer.getId()))
					{
						if (b.getType().equals("1"))
						{
						}else
						{
							datas.add(b);
						}
					}
				}
			}
			
			if (hadBirthdayRemind)
			{
				headerView.setVisibility(View.VISIBLE);
			}else
			{
				headerView.setPadding(0, headerView.getHeight() * -1, 0, 0);
				headerView.setVisibility(View.GONE);
			}
			adapter.notifyDataSetChanged();
		}
	};
	@Override
	public void onClick(View v)
	{
		
	}
	@Override
	public void notifyChange()
	{
		
	}
	
	class Holder
	{
		TextView time;
		TextView context;
	}
}
