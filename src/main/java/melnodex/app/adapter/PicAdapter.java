/*
 * Backs the picture grid of an upload form from the shared Bimp.tempSelectBitmap list, which every
 * method reads afresh, so the grid follows whatever that list holds when it refreshes. getCount
 * and getView use one layout: picked pictures fill positions 0 to size-1, and position size is the
 * add cell while fewer than 9 are picked. A click hands control to AlbumActivity for the add cell,
 * or to ViewImgDialog for a picture, with isFastRecord passed along.
 */
package melnodex.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import melnodex.app.R;
import melnodex.app.activities.AlbumActivity;
import melnodex.app.bean.ImageItem;
import melnodex.app.utils.Bimp;
import melnodex.app.utils.BitmapUtils;
import melnodex.app.widgets.ViewImgDialog;

/**
 * Grid of the pictures picked in Bimp.tempSelectBitmap, followed by an add cell while fewer than
 * 9 are picked. The add cell opens the album; a picture opens the full-screen viewer.
 */
public class PicAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Passed unchanged to ViewImgDialog when a picture is tapped; the adapter uses it nowhere
	 * else.
	 */
	private boolean isFastRecord;

	public PicAdapter(Context context, boolean isFastRecord) {
		this.context = context;
		this.isFastRecord = isFastRecord;
	}

	@Override
	public int getCount() {
		int size = Bimp.tempSelectBitmap.size();
		// Example: 3 picked gives 4 cells, the 3 pictures plus the add cell at position 3; 9 or
		// more picked gives 9 cells and no add cell.
		return size >= 9 ? 9 : size + 1;
	}

	@Override
	public Object getItem(int position) {
		// The add cell has no item, so its position yields null.
		return position < Bimp.tempSelectBitmap.size() ? Bimp.tempSelectBitmap.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.relese_grid_item, parent, false);
		}
		ImageView iv = (ImageView) convertView.findViewById(R.id.item_grida_image);
		// By getCount, this position exists only while fewer than 9 pictures are picked.
		if (position == Bimp.tempSelectBitmap.size()) {
			iv.setImageResource(R.drawable.icon_addpic_unfocused);
			// The listener is set on every bind, replacing any listener left on a recycled cell of
			// the other kind.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					context.startActivity(new Intent(context, AlbumActivity.class));
				}
			});
		} else {
			// A photo just taken by the camera has only its bitmap.
			ImageItem item = Bimp.tempSelectBitmap.get(position);
			String path = item.getImagePath();
			// Album pictures are decoded from their file with 100 and 100 passed to
			// BitmapUtils.decodeBitmap on each bind; camera shots, which have no path, use the
			// bitmap held in memory.
			iv.setImageBitmap(path == null ? item.getBitmap() : BitmapUtils.decodeBitmap(path, 100, 100));
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new ViewImgDialog(context, isFastRecord).showImg(Bimp.tempSelectBitmap, position);
				}
			});
		}
		return convertView;
	}
}
