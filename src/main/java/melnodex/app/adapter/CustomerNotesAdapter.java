/*
 * Binds customer notes into list rows, each showing update time, a status icon, a type label, the
 * note text and an optional grid of photo thumbnails. Photos arrive as one comma-separated string,
 * which is split per row into CustomerNoteImageBean items for a MyGridAdapter. Every grid adapter
 * is given this adapter's Handler, and message 102 on it refreshes all tracked grid adapters.
 * Tapping a thumbnail opens ImagePagerActivity with all of that note's photo URLs and the tapped
 * index.
 */
package melnodex.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import melnodex.app.Consts;
import melnodex.app.R;
import melnodex.app.activities.ImagePagerActivity;
import melnodex.app.bean.CustomerNoteBean;
import melnodex.app.bean.CustomerNoteImageBean;
import melnodex.app.utils.DateHelper;
import melnodex.app.widgets.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

public class CustomerNotesAdapter extends BaseAdapter {

	private Context context;
	private List<CustomerNoteBean> notes;
	/**
	 * The grid adapter currently set on each row is kept here, so message 102 can refresh all of them.
	 * A row's previous grid adapter is dropped when the row is bound again.
	 */
	private List<MyGridAdapter> mGridAdapters;

	public CustomerNotesAdapter(Context context, List<CustomerNoteBean> datas) {
		this.context = context;
		notes = datas;
		mGridAdapters = new ArrayList<MyGridAdapter>();
	}

	@Override
	public int getCount() {
		return notes.size();
	}

	@Override
	public Object getItem(int position) {
		return notes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A Handler built with no Looper argument uses the looper of the thread that creates the
	 * adapter, so message 102 is handled on that thread.
	 */
	private Handler ImageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 102) {
				for (int i = 0; i < mGridAdapters.size(); i++) {
					mGridAdapters.get(i).notifyDataSetChanged();
				}
			}
		}
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView item;
		if (convertView == null) {
			item = new ItemView();
			convertView = LayoutInflater.from(context).inflate(R.layout.my_customer_note_adapter_layout, null);
			item.statusImgView = (ImageView) convertView.findViewById(R.id.custoemr_item_status_img);
			item.dateTxt = (TextView) convertView.findViewById(R.id.customer_time_txt);
			item.noteType = (TextView) convertView.findViewById(R.id.tv_type);
			item.noteTxt = (TextView) convertView.findViewById(R.id.customer_base_txt);
			item.moreImage = (ImageView) convertView.findViewById(R.id.customer_notify_list_item_more_image);
			item.layout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout);
			item.gridView = (NoScrollGridView) convertView.findViewById(R.id.gridView);
			convertView.setTag(item);
		} else {
			item = (ItemView) convertView.getTag();
		}
		CustomerNoteBean note = (CustomerNoteBean) getItem(position);
		 item.dateTxt.setText(DateHelper.getNoteTime(note.getUpdate_time()));
		// Status is a numeric string, 1-based; "3" maps to index 2. A value of 0 or less clears
		// the image. Non-numeric text throws NumberFormatException.
		int tmp = Integer.valueOf(note.getStatus()) - 1;
		if (tmp >= 0) {
			item.statusImgView.setImageResource(Consts.getStatusImgRes(tmp));
		} else {
			item.statusImgView.setImageDrawable(null);
		}
		// Type is read as 1-based, like status: "1" picks COMMUNICATE_TYPE[0], while a value of 0
		// or less gives an empty label.
		item.noteType.setText(Integer.valueOf(note.getType()) - 1 < 0 ? "" : Consts.COMMUNICATE_TYPE[Integer.valueOf(note.getType()) - 1]);
		if (TextUtils.isEmpty(note.getNotes())) {
			item.noteTxt.setText("");
		} else {
			item.noteTxt.setText(note.getNotes());
		}
		// "a.jpg,b.jpg" becomes two beans. A null or empty string leaves the list empty, which
		// hides the photo area below.
		String imgsString = note.getPhotos();
		final ArrayList<CustomerNoteImageBean> imgs;
		ArrayList<CustomerNoteImageBean> temp = new ArrayList<CustomerNoteImageBean>();
		if (!TextUtils.isEmpty(imgsString)) {
			String[] photoNames = imgsString.split(",");
			for (String string : photoNames) {
				CustomerNoteImageBean bean = new CustomerNoteImageBean();
				bean.setImage(string);
				temp.add(bean);
			}
		}
		imgs = temp;
		if (imgs != null && imgs.size() > 0) {

			item.layout.setVisibility(View.VISIBLE);
			item.gridView.setVisibility(View.VISIBLE);
			// The more indicator appears only past four photos: five shows it, four hides it.
			if (imgs.size() > 4) {
				item.moreImage.setVisibility(View.VISIBLE);
			} else {
				item.moreImage.setVisibility(View.GONE);
			}

			MyGridAdapter mGridAdapter = new MyGridAdapter(imgs, context, ImageHandler);
			// On a recycled row, getAdapter returns the adapter set on that row's last bind.
			if (item.gridView.getAdapter() != null) {
				mGridAdapters.remove(item.gridView.getAdapter());
			}
			mGridAdapters.add(mGridAdapter);
			item.gridView.setAdapter(mGridAdapter);

			// A new listener is set on each bind so that it captures this row's own imgs. Its
			// position parameter is the tapped grid cell, not the list row, e.g. tapping the
			// second of three photos opens at index 1.
			item.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					String[] urls = new String[imgs.size()];
					for (int i = 0; i < imgs.size(); i++) {
						urls[i] = imgs.get(i).getImage();
					}
					imageBrower(position, urls);
				}
			});

		} else {
			// All three photo views are hidden so that a recycled row from a note with photos
			// shows no stale grid.
			item.layout.setVisibility(View.GONE);
			item.gridView.setVisibility(View.GONE);
			item.moreImage.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Passes the URL array and the start index under the "image_urls" and "image_index" extras,
	 * then starts the viewer from this adapter's context.
	 */
	private void imageBrower(int position, String[] urls) {
		Intent intent = new Intent(context, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		context.startActivity(intent);
	}

	private class ItemView {
		public ImageView statusImgView;
		public TextView dateTxt;
		public TextView noteTxt;
		public TextView noteType;
		public NoScrollGridView gridView;
		private RelativeLayout layout;
		private ImageView moreImage;
		public int imgcount;
	}
}
