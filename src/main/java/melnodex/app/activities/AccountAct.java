/*
 * Account and security screen: it puts the username from AppContext.userInfo into the phone-number
 * field and opens the password-change screen when that row is tapped.
 */
package melnodex.app.activities;

import android.view.View;
import android.widget.TextView;

import melnodex.app.AppContext;
import melnodex.app.R;

public class AccountAct extends SecondBaseAct implements View.OnClickListener {

	private View modify;
	private TextView telNum;

	@Override
	protected void initUi() {
		super.initUi();

		modify = findViewById(R.id.modify_password);
		modify.setOnClickListener(this);
		telNum = (TextView) findViewById(R.id.tel_num);
		// Reads the shared AppContext.userInfo, so that must be filled before this screen opens.
		telNum.setText(AppContext.userInfo.getUsername());
	}

	@Override
	int getLayout() {
		return R.layout.account_layout;
	}

	@Override
	int[] getTitles() {
		return new int[] { R.string.account_and_safe };
	}

	@Override
	void titleLeftBtnClick() {
		finish();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.modify_password:
			startActivity(ModifyPasswordAct.class);
			break;
		default:
			break;
		}
	}

}
