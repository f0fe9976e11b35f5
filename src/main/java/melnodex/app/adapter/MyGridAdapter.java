package melnodex.app.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import melnodex.app.R;
import melnodex.app.bean.CustomerNoteImageBean;
import melnodex.app.utils.NotesImageHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Photo grid of one customer note; shows at most 4 photos. A photo not yet in the cache is
 * downloaded and saved, then 102 goes to the owner's handler so it can redraw the grids.
 */
public class MyGridAdapter extends BaseAdapter {

	private ArrayList<CustomerNoteImageBean> imgs;
	private Context context;
	private Handler handler;

	public MyGridAdapter(ArrayList<CustomerNoteImageBean> imgs, Context context, Handler handler) {
		this.imgs = imgs;
		this.context = context;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return imgs.size() > 4 ? 4 : imgs.size();
	}

	@Override
	public Object getItem(int position) {
		return imgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.gridview_item, parent, false);
		}
		ImageView iv = (ImageView) convertView.findViewById(R.id.album_image);
		NotesImageHelper.getNoteImage(imgs.get(position).getImage(), context, iv, downloadHandler);
		return convertView;
	}

	/**
	 * what 1 with arg1 0 carries the cache path and the downloaded bytes.
	 */
	private Handler downloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1 && msg.arg1 == 0) {
				Bundle b = msg.getData();
				try {
					FileOutputStream fos = new FileOutputStream(b.getString("path"));
					try {
						fos.write(b.getByteArray("data"));
					} finally {
						fos.close();
					}
					handler.sendEmptyMessage(102);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	};
}
