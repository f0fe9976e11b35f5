/*
 * Feeds a list with team join requests: each row shows the sender's avatar and name, then either
 * an accept button or a status label chosen by the request's data_type. Rows are recycled through
 * a ViewHolder kept in the row view's tag. A click on the button is reported by row position to an
 * optional AcceptRequestListener, which the hosting screen sets after construction.
 */
package melnodex.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import melnodex.app.R;
import melnodex.app.bean.RequestInfoBean;
import melnodex.app.utils.ImageLoaderV3;
import melnodex.app.widgets.CircularImage;

import java.util.List;

public class TeamRequestsAdapter extends BaseAdapter {

	/**
	 * Held by reference; a null list shows as empty because getCount then returns 0.
	 */
	private List<RequestInfoBean> infos;
	private LayoutInflater inflater;
	private AcceptRequestListener acceptRequestListener;
	private Activity activity;
	public TeamRequestsAdapter(Activity activity,
			List<RequestInfoBean> infos){
		this.activity = activity;
		this.infos=infos;
		inflater = LayoutInflater.from(activity);
	}
	
	@Override
	public int getCount() {
		return infos==null?0:infos.size();
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			holder=new ViewHolder();
			convertView=inflater.inflate(R.layout.team_requests_item,null);
			holder.head = (CircularImage) convertView.findViewById(R.id.team_requests_item_head);
			holder.name = (TextView) convertView.findViewById(R.id.team_requests_item_name);
			holder.isAccepted = (TextView) convertView.findViewById(R.id.team_requests_item_tv);
			holder.accept = (Button)convertView.findViewById(R.id.team_requests_item_btn);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		ImageLoaderV3.form(activity).DisplayImage(infos.get(position).getSender_head_url(), holder.head,36,36,false,false);
		holder.name.setText(infos.get(position).getSender_name());
		
        // 1 shows the button and hides the label; 2 and 3 hide the button and show the label with
        // the accepted or rejected text. Any other value changes neither view, so a recycled row
        // keeps whatever state the last bound request left.
        switch(infos.get(position).getData_type())
        {
        case 1: //未接受
			holder.isAccepted.setVisibility(View.GONE);
			holder.accept.setVisibility(View.VISIBLE);
        	break;
        case 2: //已接受
			holder.isAccepted.setVisibility(View.VISIBLE);
			holder.accept.setVisibility(View.GONE);
			holder.isAccepted.setText("已接受");
        	break;
        case 3: //已拒绝
			holder.isAccepted.setVisibility(View.VISIBLE);
			holder.accept.setVisibility(View.GONE);
			holder.isAccepted.setText("已拒绝");
        	break;
        }
		
		// The position is read back from the tag at click time, so a recycled button reports the
		// row it now shows rather than the one it was first inflated for.
		holder.accept.setTag(position);
		holder.accept.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int pos = (Integer)v.getTag();
				// The listener is looked up when the click happens, so one set after the list
				// appears still works; with none set the click does nothing.
				if(acceptRequestListener!=null)
					acceptRequestListener.accept(pos);
			}
		});
		return convertView;
	}

	public void setAcceptRequestListener(AcceptRequestListener accept){
		this.acceptRequestListener = accept;
	}
	
	public interface AcceptRequestListener{
		public void accept(int position);
	}
	
	
	private class ViewHolder{
		private CircularImage head;
		private TextView name;
		private TextView isAccepted;
		private Button accept;
	}
}
