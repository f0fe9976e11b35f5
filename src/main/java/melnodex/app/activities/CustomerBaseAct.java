package melnodex.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import melnodex.app.R;

/**
 * Base for screens with the customer title bar: a left label, the title and a right label, from
 * getTitles() = {left, title, right}. onCreate sets getLayout() as the content view and then runs
 * initUi(), so subclasses may set what getTitles reads before calling super.initUi().
 */
public abstract class CustomerBaseAct extends BaseAct {
	protected TextView rightBtn;
	protected TextView titleTxt;

	private View.OnClickListener baseOnclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.customer_title_left_text) {
				titleLeftBtnClick();
			} else {
				titleRightBtnClick();
			}
		}
	};

	abstract int getLayout();

	abstract String[] getTitles();

	abstract void titleLeftBtnClick();

	abstract void titleRightBtnClick();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayout());
		initUi();
	}

	protected void initUi() {
		TextView leftBtn = (TextView) findViewById(R.id.customer_title_left_text);
		titleTxt = (TextView) findViewById(R.id.customer_title_text);
		rightBtn = (TextView) findViewById(R.id.customer_title_right_text);
		leftBtn.setOnClickListener(baseOnclick);
		rightBtn.setOnClickListener(baseOnclick);

		String[] titles = getTitles();
		leftBtn.setText(titles[0]);
		titleTxt.setText(titles[1]);
		setRightBtnText(titles[2]);
	}

	/** An empty text hides the right button. */
	void setRightBtnText(String text) {
		rightBtn.setText(text);
		rightBtn.setVisibility(TextUtils.isEmpty(text) ? View.INVISIBLE : View.VISIBLE);
	}

	protected void startActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}
}
