/*
 * Payment screen: gives CustomerBaseAct its layout and a middle title, and the left title button
 * closes it.
 */
package melnodex.app.activities;

import melnodex.app.R;

public class PayAct extends CustomerBaseAct {
	@Override
	int getLayout() {
		return R.layout.pay_layout;
	}

	@Override
	String[] getTitles() {
		return new String[] { "", "支付", "" };
	}

	@Override
	void titleLeftBtnClick() {
		finish();
	}

	@Override
	void titleRightBtnClick() {
	}
}
