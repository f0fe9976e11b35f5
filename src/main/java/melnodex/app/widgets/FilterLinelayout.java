/*
 * A filter bar built from R.array.filter_array. It shows a horizontally scrolling strip of items
 * and a toggle button that reveals a panel, supplied via setFilterview, in which the same items
 * wrap into rows. Items in both sets use their index as view id, so a click in either maps to the
 * same position, and a tag tells them apart ("1" strip, "2" panel). A click restyles the old and
 * new strip items, moves the panel selection and notifies the listener; a panel click also closes
 * the panel and scrolls the strip. setFilterview and setOnselectChange must be called before any
 * item click.
 */
package melnodex.app.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import melnodex.app.R;

public class FilterLinelayout extends RelativeLayout implements
		View.OnClickListener {
	/**
	 * textViews are the strip items and filterTxts the panel items. Both are indexed by position
	 * and sized to the filter array.
	 */
	private TextView[] textViews;
	private String[] filtersStr;
	private HorizontalScrollView scrollView;
	private LinearLayout filterLayout, scrollviewBar;
	private ImageButton showFilterViewBtn;
	private boolean isShow = false;// 筛选面板是否显示
	/**
	 * The index highlighted in both sets. Its start value of 0 matches the initial styling of item
	 * 0.
	 */
	private int selectIndex = 0;
	private OnFilterSelectChange selectchange;
	private TextView tv_changeTag;// 点击筛选滚动条到顶部的提示
	/**
	 * The default display width, used as the wrap limit for panel rows.
	 */
	private int screenW;
	private TextView[] filterTxts;

	public FilterLinelayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		filtersStr = context.getResources().getStringArray(R.array.filter_array);
		textViews = new TextView[filtersStr.length];
		filterTxts = new TextView[filtersStr.length];
		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		screenW = wm.getDefaultDisplay().getWidth();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		scrollviewBar = (LinearLayout) findViewById(R.id.scrollview_container);
		scrollView = (HorizontalScrollView) findViewById(R.id.scroll_view);
		showFilterViewBtn = (ImageButton) findViewById(R.id.filter_btn);
		showFilterViewBtn.setOnClickListener(this);
		tv_changeTag = (TextView) findViewById(R.id.tv_changeTag);

		// The filter array must be non-empty, because item 0 is styled right after this loop.
		for (int i = 0; i < filtersStr.length; i++) {
			textViews[i] = (TextView) inflate(getContext(),
					R.layout.filter_text_style, null);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			if (i == 0) {
				param.setMargins(0, 0, 0, 0);
			} else {
				param.setMargins(16, 0, 0, 0);
			}
			textViews[i].setLayoutParams(param);
			textViews[i].setText(filtersStr[i]);
			// The id equals the index, which is how onClick finds the item in both arrays.
			textViews[i].setId(i);
			textViews[i].setOnClickListener(this);
			textViews[i].setTag("1");
			scrollviewBar.addView(textViews[i]);
		}

		textViews[0].setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		textViews[0].setTextColor(Color.parseColor("#e64646"));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.filter_btn) {// 点击筛选按钮
			showFilter();
		} else {// 点击条目
			// 左侧条目点击
			textViews[selectIndex].setTextSize(14);
			textViews[selectIndex].setTextColor(Color.parseColor("#666666"));
			textViews[v.getId()].setTextColor(Color.parseColor("#e64646"));
			textViews[v.getId()].setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

			// 筛选条目点击
			filterTxts[selectIndex].setSelected(false);
			filterTxts[v.getId()].setSelected(true);

			// The listener is called without a null check, so it must be set before any item can
			// be clicked.
			selectchange.selectChanged(v.getId());

			// Tag "2" marks a panel item, so the panel closes and the strip scrolls to show the
			// choice. selectIndex is updated last because the restyling above needs the previous
			// index.
			if (v.getTag().toString().compareToIgnoreCase("2") == 0) {
				showFilter();
				scrollowToIndex(v.getId());
			}
			selectIndex = v.getId();
		}
	}

	private void showFilter() {
		if (isShow == false) {
			filterLayout.setVisibility(VISIBLE);
			tv_changeTag.setVisibility(View.VISIBLE);
			showFilterViewBtn.setSelected(true);
			// The strip is made INVISIBLE rather than GONE, so it keeps its space while the panel
			// is shown.
			scrollviewBar.setVisibility(View.INVISIBLE);
			isShow = true;
		} else {
			filterLayout.setVisibility(INVISIBLE);
			tv_changeTag.setVisibility(View.INVISIBLE);
			isShow = false;
			showFilterViewBtn.setSelected(false);
			scrollviewBar.setVisibility(View.VISIBLE);
		}
	}

	public void setOnselectChange(OnFilterSelectChange selectchange) {
		this.selectchange = selectchange;
	}

	public interface OnFilterSelectChange {
		void selectChanged(int position);
	}

	/**
	 * Items are packed into horizontal rows no wider than screenW. Example: with screenW 720 and
	 * widths 300, 300, 200, the first two fit (l=600), but 600+200 is not < 720, so the row is
	 * flushed and a new row starts with l=200. The last row is added after the final item.
	 */
	public void setFilterview(View v) {
		filterLayout = (LinearLayout) v;
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.HORIZONTAL);
		int l = 0;
		for (int i = 0; i < filtersStr.length; i++) {
			filterTxts[i] = (TextView) inflate(getContext(),R.layout.filter_up_text, null);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			if (i == 0) {
				param.setMargins(16, 10, 0, 10);
			} else {
				param.setMargins(16, 10, 0, 10);
			}

			filterTxts[i].setLayoutParams(param);
			filterTxts[i].setText(filtersStr[i]);
			filterTxts[i].setId(i);
			filterTxts[i].setOnClickListener(this);
			filterTxts[i].setTag("2");
			int w = getTxtWidth(filterTxts[i]);
			if (l + w < screenW) {
				l = l + w;
				layout.addView(filterTxts[i]);
			} else {
				filterLayout.addView(layout);
				layout = new LinearLayout(getContext());
				layout.setOrientation(LinearLayout.HORIZONTAL);
				layout.addView(filterTxts[i]);
				l = 0;
				l = l + w;
			}
			if (i == filterTxts.length - 1) {
				filterLayout.addView(layout);
			}
			// This marks the first panel item selected to match selectIndex 0.
			filterTxts[0].setSelected(true);
		}
	}

	private int getTxtWidth(TextView txtView) {
		int w[] = new int[1];
		int w1 = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		txtView.measure(w1, h);
		// The measure is unconstrained, and 16 is added for the left margin placed between items.
		w[0] = txtView.getMeasuredWidth() + 16;
		return w[0];
	}

	private void scrollowToIndex(int index) {
		int pos = 0;
		// Example: for index 2 with measured widths 80 and 100, the strip scrolls to x = 96 + 116
		// = 212.
		for (int i = 0; i < index; i++) {
			pos += getTxtWidth(textViews[i]);
		}
		scrollView.scrollTo(pos, 0);
	}
}
