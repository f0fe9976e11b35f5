/*
 * Shows a send-success screen. Both the back button and the acknowledge button finish it with
 * RESULT_OK, so the caller sees success whichever way the user leaves.
 */
package melnodex.app.activities;

import android.view.View;
import android.widget.Button;

import melnodex.app.R;

public class SendSuccessAct extends SecondBaseAct implements View.OnClickListener {
	private Button know;

	@Override
	protected void initUi() {
		super.initUi();
		know = (Button) findViewById(R.id.send_success_know);
		know.setOnClickListener(this);
	}

	@Override
	int getLayout() {
		return R.layout.send_success_layout;
	}

	@Override
	int[] getTitles() {
		return new int[] { R.string.send_success };
	}

	@Override
	void titleLeftBtnClick() {
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_success_know:
			setResult(RESULT_OK);
			finish();
			break;
		}
	}
}
