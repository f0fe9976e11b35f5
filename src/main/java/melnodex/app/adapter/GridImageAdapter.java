/*
 * Wraps a bitmap list owned by the caller; each cell inflates customer_showpicture_item once and
 * on reuse only swaps its bitmap.
 */
package melnodex.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import melnodex.app.R;

import java.util.List;

/**
 * Shows a list of bitmaps, one picture per cell, in a grid or a gallery.
 */
public class GridImageAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Kept by reference, not copied, so the owner's edits show after notifyDataSetChanged; the
	 * adapter never recycles these bitmaps.
	 */
	private List<Bitmap> bitmaps;

	public GridImageAdapter(Context context, List<Bitmap> bitmaps) {
		this.context = context;
		this.bitmaps = bitmaps;
	}

	@Override
	public int getCount() {
		return bitmaps.size();
	}

	@Override
	public Object getItem(int position) {
		return bitmaps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated against parent without attaching, so the cell keeps the size its XML gives
			// it in the grid.
			convertView = LayoutInflater.from(context).inflate(R.layout.customer_showpicture_item, parent, false);
		}
		ImageView iv = (ImageView) convertView.findViewById(R.id.customer_showpicture_item_iv);
		iv.setImageBitmap(bitmaps.get(position));
		return convertView;
	}
}
