/*
 * A centred RelativeLayout holding an indeterminate spinner with a loading label to its right.
 * Both children are built in code once inflation finishes.
 */
package melnodex.app.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import melnodex.app.R;

public class LoaderLayout extends RelativeLayout {

	private ProgressBar progressBar;
	private TextView textView;

	/**
	 * Only the XML constructor exists, and init runs from onFinishInflate, so the children exist
	 * only after the view is inflated from a layout.
	 */
	public LoaderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void init() {

		Resources res = getResources();
		// setTextSize(float) takes sp, so the pixel dimension is divided by scaledDensity.
		// Example: 42 px at 3.0 gives 14. The cast truncates.
		int textSize = (int) (res.getDimensionPixelSize(R.dimen.g_txt_middle) / res.getDisplayMetrics().scaledDensity);
		int textColor = res.getColor(R.color.loader_layout_text_color);

		this.setGravity(Gravity.CENTER);

		// ProgressBar
		int progressBarSize = res.getDimensionPixelSize(R.dimen.ab_progress_bar_size_small);
		LayoutParams layoutParams = new LayoutParams(progressBarSize, progressBarSize);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		progressBar = new ProgressBar(getContext());
		progressBar.setIndeterminate(true);
		// The id lets the label's RIGHT_OF and ALIGN_TOP rules point at the spinner.
		progressBar.setId(R.id.progressBar);
		progressBar.setLayoutParams(layoutParams);
		addView(progressBar);

		// TextView
		layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.progressBar);
		layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.progressBar);
		// A raw 20-pixel margin, not scaled by density.
		layoutParams.leftMargin = 20;
		textView = new TextView(getContext());
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setMaxLines(2);
		textView.setTextColor(textColor);
		textView.setTextSize(textSize);
		textView.setText(R.string.loading);
		textView.setLayoutParams(layoutParams);
		addView(textView);

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		init();
	}

}
