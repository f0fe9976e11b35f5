package melnodex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ToggleButton;

import melnodex.app.R;
import melnodex.app.bean.ImageItem;
import melnodex.app.utils.BitmapUtils;

import java.util.ArrayList;

/**
 * Album grid: a camera cell first, then every picture of dataList. A tap on a cell's toggle is
 * reported with the index into dataList, or -1 for the camera cell.
 */
public class AlbumGridViewAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<ImageItem> dataList;
	/**
	 * The caller's working selection; a cell shows as chosen when a picture with its path is in it.
	 */
	private ArrayList<ImageItem> selectedDataList;

	public AlbumGridViewAdapter(Context c, ArrayList<ImageItem> dataList,
			ArrayList<ImageItem> oldSelected, ArrayList<ImageItem> selectedDataList) {
		this.context = c;
		this.dataList = dataList;
		this.selectedDataList = selectedDataList;
	}

	@Override
	public int getCount() {
		return dataList.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return position == 0 ? null : dataList.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.plugin_camera_select_imageview, parent, false);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
			holder.toggleButton = (ToggleButton) convertView.findViewById(R.id.toggle_button);
			holder.choosetoggle = (Button) convertView.findViewById(R.id.choosedbt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Grid position 0 is the camera; picture cells report their index into dataList.
		int index = position - 1;
		boolean checked = false;
		if (index < 0) {
			holder.imageView.setImageResource(R.drawable.camera);
		} else {
			String path = dataList.get(index).getImagePath();
			holder.imageView.setImageBitmap(path == null ? null : BitmapUtils.decodeBitmap(path, 100, 100));
			checked = isSelected(path);
		}
		holder.toggleButton.setTag(index);
		holder.toggleButton.setChecked(checked);
		holder.choosetoggle.setVisibility(checked ? View.VISIBLE : View.GONE);
		holder.toggleButton.setOnClickListener(new ToggleClickListener(holder.choosetoggle));
		return convertView;
	}

	private boolean isSelected(String path) {
		if (path == null) {
			return false;
		}
		for (ImageItem item : selectedDataList) {
			if (path.equals(item.getImagePath())) {
				return true;
			}
		}
		return false;
	}

	private class ViewHolder {
		ImageView imageView;
		ToggleButton toggleButton;
		Button choosetoggle;
	}

	public interface OnItemClickListener {
		/**
		 * position is the index into dataList, -1 for the camera cell; isChecked is the toggle's
		 * state after the tap.
		 */
		void onItemClick(ToggleButton view, int position, boolean isChecked, Button chooseBt);
	}

	private OnItemClickListener mOnItemClickListener;

	public void setOnItemClickListener(OnItemClickListener l) {
		mOnItemClickListener = l;
	}

	private class ToggleClickListener implements View.OnClickListener {
		Button chooseBt;

		public ToggleClickListener(Button choosebt) {
			chooseBt = choosebt;
		}

		@Override
		public void onClick(View view) {
			ToggleButton toggleButton = (ToggleButton) view;
			if (mOnItemClickListener != null) {
				mOnItemClickListener.onItemClick(toggleButton, (Integer) toggleButton.getTag(),
						toggleButton.isChecked(), chooseBt);
			}
		}
	}
}
