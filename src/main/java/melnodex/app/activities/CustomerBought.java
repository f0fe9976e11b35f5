/*
 * Edits the current customer's bought-insurance history inside the shared customer screen frame,
 * which supplies the layout id and the three title strings (left, centre, right). Both title
 * buttons save the history through InsuranceItemLayout.saveBought and then close the screen.
 */
package melnodex.app.activities;

import android.content.Intent;
import android.content.res.Resources;

import melnodex.app.R;
import melnodex.app.widgets.InsuranceItemLayout;

public class CustomerBought extends CustomerBaseAct {

	private InsuranceItemLayout insuraHistoryLayout;
	
	@Override
	int getLayout() {
		return R.layout.customer_history_insurance;
	}
	
	@Override
	protected void initUi() {
		super.initUi();
		insuraHistoryLayout = (InsuranceItemLayout) findViewById(R.id.customer_insuran_history_lyout);
		// The insurance layout must be initialised before saveBought is called from the title
		// buttons.
		insuraHistoryLayout.init();
	}

	@Override
	String[] getTitles() {
		Resources res = getResources();
		String[] strs = {res.getString(R.string.cancel), res.getString(R.string.customer_bought_info), res.getString(R.string.save)};
		return strs;
	}
	
	@Override
	void titleLeftBtnClick() {
		// The left "cancel" button also saves, so leaving this screen never discards edits.
		titleRightBtnClick();
	}

	@Override
	void titleRightBtnClick() {
		insuraHistoryLayout.saveBought();
		finish();
	}
	
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
	}

}
