/*
 * A five-tab bottom bar that marks the chosen tab's text and icon as selected. It also shows a
 * new-message badge on tab 1 when a message arrives while another tab is chosen, and choosing tab
 * 1 hides the badge.
 */
package melnodex.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import melnodex.app.R;
import melnodex.app.service.MyMessageReceiver;

public class MainBottomBar extends LinearLayout implements MyMessageReceiver.OnNewMessageReceivedListener {
	/**
	 * All three arrays are indexed by tab. Index 2 is filled only in layouts.
	 */
	private View[] layouts;
	private TextView[] texts;
	private ImageView[] imgs;
	private View teamNewMessage;
	private int curSelIndex;

	public MainBottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		layouts = new View[5];
		texts = new TextView[5];
		imgs = new ImageView[5];
		curSelIndex = 0;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		layouts[0] = findViewById(R.id.customers_layout);
		layouts[1] = findViewById(R.id.plan_layout);
		layouts[2] = findViewById(R.id.conveniently_layout);
		layouts[3] = findViewById(R.id.statistics_layout);
		layouts[4] = findViewById(R.id.personalInfo_layout);

		texts[0] = (TextView) findViewById(R.id.customers_text);
		texts[1] = (TextView) findViewById(R.id.teams_text);
		texts[3] = (TextView) findViewById(R.id.statistics_text);
		texts[4] = (TextView) findViewById(R.id.personalInfo_text);

		imgs[0] = (ImageView) findViewById(R.id.customers_bg_img);
		imgs[1] = (ImageView) findViewById(R.id.teams_bg_img);
		imgs[3] = (ImageView) findViewById(R.id.statistics_bg_img);
		imgs[4] = (ImageView) findViewById(R.id.personalInfo_bg_img);

		teamNewMessage = findViewById(R.id.teams_bg_tip);

		// Registers the bar as the receiver's new-message listener once the child views are found.
		MyMessageReceiver.setOnNewMessageReceivedListener(this);
	}

	/**
	 * Clears the selection at curSelIndex (0 at first), marks index as selected and records it as
	 * current.
	 */
	public void setBarSelected(int index) {

		texts[curSelIndex].setSelected(false);
		Log.i("11", "===" + imgs[curSelIndex] + curSelIndex);
		imgs[curSelIndex].setSelected(false);
		texts[index].setSelected(true);
		imgs[index].setSelected(true);
		curSelIndex = index;
		if (index == 1) {
			clearNewMessageTag();
		}
	}

	@Override
	public void onReceive() {
		// The badge is shown only while tab 1 is not the current tab.
		if (curSelIndex != 1) {
			teamNewMessage.setVisibility(View.VISIBLE);
		}
	}

	public void clearNewMessageTag() {
		teamNewMessage.setVisibility(View.GONE);
	}

}
