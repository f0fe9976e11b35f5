/*
 * Lets the user pick one or several entries from the string array passed in "LIST_SRC" and returns
 * the choice to the caller. In single mode the tapped row is marked, and 50 ms later its 0-based
 * position is returned as the int extra "SELECT_RESULT". In multi mode taps toggle rows in
 * curSelect, and the "完成" title button returns a comma-separated string of 1-based indices. The
 * adapter draws check marks only from the index or array it was last given, so every selection
 * change copies curSelect into it and calls notifyDataSetChanged.
 */
package melnodex.app.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import melnodex.app.R;

import java.util.ArrayList;
import java.util.List;

public class CustomerSrcSelLstAct extends CustomerBaseAct implements
		AdapterView.OnItemClickListener {
	private ListView listView;
	DataAdapter adapter = new DataAdapter();
	private String[] lists;
	private boolean multiSelect;
	private List<Integer> curSelect;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initUi() {
		// Set before super.initUi runs, so the flag is ready for any overridden method the base
		// setup calls.
		multiSelect = getIntent().getBooleanExtra("multiSelect", false);
		super.initUi();
		rightBtn.setVisibility(View.VISIBLE);
		// Must exist before initData, which fills it from the incoming selection.
		curSelect = new ArrayList<Integer>();
		initData();
		listView = (ListView) findViewById(R.id.customer_add_listview);
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);
	}

	private void initData() {
		lists = getIntent().getStringArrayExtra("LIST_SRC");
		if(multiSelect){
			// In multi mode SELECT_INDEX is a 1-based int array that is converted to 0-based rows,
			// so {1,3} marks rows 0 and 2.
			int[] selected = getIntent().getIntArrayExtra("SELECT_INDEX");
			if (selected != null && selected.length > 0) {

				for (int i = 0; i < selected.length; i++) {
					curSelect.add(selected[i]-1);
				}
				int[] temp = new int[curSelect.size()];
				for (int i = 0; i < curSelect.size(); i++) {
					temp[i] = curSelect.get(i);
				}
				adapter.setIndex(temp);
			}
			adapter.notifyDataSetChanged();
		}else{
			// In single mode SELECT_INDEX is already 0-based. The default of -1 matches no row, so
			// nothing is marked.
			int selected = getIntent().getIntExtra("SELECT_INDEX", -1);
			adapter.setIndex(selected);
		}
	}

	@Override
	int getLayout() {
		return R.layout.customer_add_list_sel_layout;
	}

	@Override
	String[] getTitles() {
		Resources res = getResources();
		int title = getIntent().getIntExtra("SELECT_TITLE", R.string.empty);
		return new String[] { res.getString(R.string.back),
				res.getString(title), multiSelect ? "完成" : "" };
	}

	@Override
	void titleLeftBtnClick() {
		finish();
	}

	@Override
	void titleRightBtnClick() {
		// Indices go back to 1-based in tap order, not sorted, so curSelect [2,0] gives "3,1". An
		// empty selection returns "". In single mode this button does nothing.
		if (multiSelect) {
			String s = "";
			for (int i = 0; i < curSelect.size(); i++) {
				if (i == curSelect.size()-1) {
					s = s + (curSelect.get(i)+1);
				} else {
					s = s + (curSelect.get(i)+1) + ",";
				}
				
			}
			Intent i = new Intent();
			i.putExtra("SELECT_RESULT", s);
			setResult(RESULT_OK, i);
			finish();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view,
			final int position, long id) {
		if (multiSelect) {
			if (curSelect.contains(position)) {
				// Removing through indexOf deletes the element equal to position. remove(position)
				// on the int would remove by list index instead.
				curSelect.remove(curSelect.indexOf(position));
			} else {
				curSelect.add(position);
			}

			int[] temp = new int[curSelect.size()];
			for (int i = 0; i < curSelect.size(); i++) {
				temp[i] = curSelect.get(i);
			}
			adapter.setIndex(temp);

			adapter.notifyDataSetChanged();
		} else {
			adapter.setIndex(position);
			adapter.notifyDataSetChanged();
			// Finishing is posted 50 ms after the redraw request, so the newly marked row can be
			// drawn before the screen closes.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent();
					intent.putExtra("SELECT_RESULT", position);
					setResult(RESULT_OK, intent);
					finish();
				}
			}, 50);
		}
	}

	private class DataAdapter extends BaseAdapter {
		private ViewHolder holder;
		/**
		 * Used only in single mode. It stays 0 until setIndex is called, and initData always calls
		 * setIndex in that mode. A null indexs, used in multi mode, marks no rows.
		 */
		private int index;
		private int[] indexs;

		public void setIndex(int index) {
			this.index = index;
		}

		public void setIndex(int[] indexs) {
			this.indexs = indexs;
		}

		@Override
		public int getCount() {
			// lists comes from the "LIST_SRC" extra, so a caller that omits it makes this throw.
			return lists.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(CustomerSrcSelLstAct.this)
						.inflate(R.layout.customer_add_list_item, null);
				holder.text = (TextView) convertView
						.findViewById(R.id.customer_list_item_txt);
				holder.img = (ImageView) convertView
						.findViewById(R.id.cutomer_list_item_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String str = lists[position];
			holder.text.setText(str);
			if (multiSelect) {
				boolean has = false;
				// Linear scan of the selected positions for each row drawn.
				for (int i = 0; indexs != null && i < indexs.length; i++) {
					if (indexs[i] == position) {
						has = true;
						break;
					}
				}
				if (has) {
					holder.img.setVisibility(View.VISIBLE);
				} else {
					holder.img.setVisibility(View.GONE);
				}
			} else {
				if (index == position) {
					holder.img.setVisibility(View.VISIBLE);
				} else {
					holder.img.setVisibility(View.GONE);
				}
			}

			return convertView;
		}

		class ViewHolder {
			TextView text;
			ImageView img;
		}
	}
}
