/*
 * Lists the people who sent a praise, showing each sender's name and an avatar fetched
 * asynchronously. A placeholder head is shown first. The downloaded image replaces it only if the
 * row has not since been rebound to another position.
 */
package melnodex.app.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import melnodex.app.R;
import melnodex.app.bean.PraiseBean;
import melnodex.app.utils.BitmapUtils;
import melnodex.app.utils.OSSHelper;
import melnodex.app.widgets.CircularImage;

import java.util.List;

public class PraiseDetailAdapter extends BaseAdapter {
	private Activity activity;
	private List<PraiseBean> infos;
	private LayoutInflater inflater;

	public PraiseDetailAdapter(Activity activity, List<PraiseBean> infos) {
		this.activity = activity;
		this.infos = infos;
		this.inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		// A null list gives an empty view. getItem does no such check and needs a non-null list.
		return infos == null ? 0 : infos.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// 缓存
		if (convertView == null) {
			holder = new ViewHolder();
			// 装载一个布局
			convertView = inflater.inflate(R.layout.praise_detail_item, null);
			holder.head = (CircularImage) convertView
					.findViewById(R.id.praise_detail_item_head);
			holder.name = (TextView) convertView
					.findViewById(R.id.praise_detail_item_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ViewHolder finalHolder=holder;
		// This fresh token is stored on the image view so a late download can tell whether the row
		// still shows the same item.
		final Object bindToken = new Object();
		finalHolder.head.setTag(bindToken);
		// Resets the recycled image to the default head so the previous item's avatar is not shown
		// while loading.
		finalHolder.head.setImageResource(R.drawable.user_default_head2x);
		OSSHelper.downloadFileV3(infos.get(position).getSender_head_url(),
				false, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// what == 1 marks a finished download whose obj is a local file path. A
						// tag mismatch means the row was reused, and the stale image is dropped.
						if (msg.what == 1 && finalHolder.head.getTag() == bindToken) {
							String path = (String) msg.obj;
							// The image is decoded from the downloaded file and scaled to 36 by 36
							// before being shown.
							Bitmap bitmap = BitmapUtils.scaleImage(activity,
									path, 36, 36);
							finalHolder.head.setImageBitmap(bitmap);
						}
					}
				});

		holder.name.setText(infos.get(position).getSender_name());

		return convertView;
	}

	private class ViewHolder {
		private CircularImage head;
		private TextView name;
	}
}
