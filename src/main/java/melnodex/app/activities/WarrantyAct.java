/*
 * Shows a warranty screen with a total amount and an expandable list. initUi looks up both views,
 * fills the total with a fixed value and then attaches the item click handler.
 */
package melnodex.app.activities;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import melnodex.app.R;

public class WarrantyAct extends SecondBaseAct implements AdapterView.OnItemClickListener{

	private TextView tv_warranty_total_amount;
	private ExpandableListView elv_warranty_list;
	
	@Override
	int getLayout() {
		return R.layout.warranty_layout;
	}

	@Override
	int[] getTitles() {
		return new int[] { R.string.warranty_list };
	}

	@Override
	void titleLeftBtnClick() {
		finish();
	}

	@Override
	protected void initUi() {
		super.initUi();
		
		tv_warranty_total_amount = (TextView)findViewById(R.id.tv_warranty_total_amount);
		elv_warranty_list = (ExpandableListView)findViewById(R.id.elv_warranty_list);
		
		
		// Both calls use the fields assigned just above, so they must follow the findViewById
		// lookups.
		initData();
		
		listen();
	}

	private void initData() {
		tv_warranty_total_amount.setText("1000000");
		
		
		
	}

	/**
	 * 各种监听
	 */
	private void listen() {
		// Item clicks are routed to this activity's onItemClick.
		elv_warranty_list.setOnItemClickListener(this);
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}
	
}
