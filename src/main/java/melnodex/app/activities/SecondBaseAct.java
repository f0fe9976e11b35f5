/*
 * Base for screens whose title bar has a back button, a title text and an optional right button.
 * onCreate inflates getLayout() and then runs initUi. initUi wires both buttons to
 * titleLeftBtnClick and titleRightBtnClick and fills the texts from getTitles, or from
 * getTitleString when getTitles returns null.
 */
package melnodex.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import melnodex.app.R;

abstract public class SecondBaseAct extends BaseAct {
	protected TextView rightBtn;
	protected TextView titleTxt;
	private ImageButton leftBtn;

	private View.OnClickListener baseOnclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.customer_title_left_btn:

				titleLeftBtnClick();
				break;
			case R.id.customer_title_rigth_btn:

				titleRightBtnClick();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Does nothing by default. Subclasses that need a right-button action override it.
	 */
	protected void titleRightBtnClick() {
		
	}

	abstract void titleLeftBtnClick();

	abstract int getLayout();

	abstract int[] getTitles();

	String getTitleString() {
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayout());
		initUi();
	}

	protected void initUi() {
		leftBtn = (ImageButton) findViewById(R.id.customer_title_left_btn);
		rightBtn = (TextView) findViewById(R.id.customer_title_rigth_btn);
		titleTxt = (TextView) findViewById(R.id.customer_title_text);
		leftBtn.setOnClickListener(baseOnclick);
		rightBtn.setOnClickListener(baseOnclick);

		// Element 0 is the title and element 1 is the right button's text, which also makes the
		// button visible. An empty array leaves both unchanged.
		if (getTitles() != null) {
			if (getTitles().length > 0) {
				titleTxt.setText(getTitles()[0]);
			}

			if (getTitles().length > 1) {
				rightBtn.setText(getTitles()[1]);
				rightBtn.setVisibility(View.VISIBLE);
			}
		} else {
			titleTxt.setText(getTitleString());
		}
	}

	protected void startActivity(Class<?> cls) {
		Intent intent = new Intent(this, cls);
		startActivity(intent);
	}

}
