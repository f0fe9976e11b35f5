/*
 * A ListView that adds a pull-down-to-refresh header and a pull-up or scroll-to-end load-more
 * footer. Construction inflates both views, measures them and hides them by setting padding to
 * minus their height. Touch events drive two state machines, state for the header and footState
 * for the footer, through NONE, PULL, RELEASE and REFRESHING. Each change calls a
 * refresh*ViewByState method that updates the arrow, texts, spinner and padding. Reaching
 * REFRESHING calls the listener, and the owner must then call onRefreshComplete or onLoadComplete
 * to return to NONE and hide the view again. Scroll callbacks cache the first visible item and the
 * scroll state; these decide when a drag is tracked and when an idle scroll onto the footer starts
 * a load.
 */
package melnodex.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import melnodex.app.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ListViewExt extends ListView implements AbsListView.OnScrollListener {

	public static final int REFRESH = 0;
	public static final int LOAD = 1;
	/**
	 * PULL (1), RELEASE (2), REFRESHING (3) and NONE (0) are the values of both state and
	 * footState.
	 */
	private static final int PULL = 1;

	/**
	 * Extra pixels a drag must pass, beyond the full header or footer height, before PULL turns
	 * into RELEASE.
	 */
	private static final int SPACE = 20;

	private ImageView arrow;
	private TextView tip;
	private TextView refresh_tip;
	private TextView lastUpdate;
	private ProgressBar refreshing;

	private ImageView ivLoaderArrow;
	private TextView more;
	private ProgressBar loading;

	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;

	/**
	 * Header top padding as inflated. REFRESHING restores it so the header shows at its natural
	 * position.
	 */
	private int headerContentInitialHeight;
	/**
	 * Measured header height. A top padding of minus this value hides the header above the list.
	 */
	private int headerContentHeight;
	private int footerContentHeight;

	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;

	private OnRefreshListener onRefreshListener;
	private OnLoadListener onLoadListener;
	private LayoutInflater inflater;

	private View header;
	private View footer;
	/**
	 * Set on ACTION_DOWN only when the list is at its top or empty, and cleared on UP or CANCEL.
	 * Both move handlers ignore events while it is false.
	 */
	private boolean isRecorded;
	private boolean isLoadFull;
	/**
	 * Blocks ifNeedLoad from starting another load until onLoadComplete clears it.
	 */
	private boolean isLoading;
	private boolean isRefreshing;
	private int startY;
	private int firstVisibleItem;
	private int scrollState;
	private int state;
	private int footState;
	private boolean loadEnable = true;
	private boolean refreshEnable = true;

	/**
	 * Compared with the count passed to setResultSize to decide whether another page may exist.
	 */
	private int pageSize = 20;

	private static final int NONE = 0;

	public ListViewExt(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public ListViewExt(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public ListViewExt(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * Turns refresh back on, but a header already removed by setRefreshEnable(false) is not added
	 * again here.
	 */
	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		refreshEnable = true;
		this.onRefreshListener = onRefreshListener;
	}

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		loadEnable = true;
		this.onLoadListener = onLoadListener;
	}

	public boolean isLoadEnable() {
		return loadEnable;
	}

	/**
	 * Turning loading off removes the footer. Turning it on again does not add the footer back.
	 */
	public void setLoadEnable(boolean loadEnable) {
		this.loadEnable = loadEnable;
		if (!loadEnable) {
			removeFooterView(footer);
		}
	}

	public void setRefreshEnable(boolean refreshEnable) {
		this.refreshEnable = refreshEnable;
		if (!refreshEnable) {
			removeHeaderView(header);
		}
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	private void initView(Context context) {
		// Both rotations turn the arrow about its centre in 100 ms, and fillAfter keeps the last
		// angle. The first flips the arrow to -180 degrees and the second turns it back.
		animation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(100);
		animation.setFillAfter(true);

		reverseAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(100);
		reverseAnimation.setFillAfter(true);

		inflater = LayoutInflater.from(context);
		footer = inflater.inflate(R.layout.loader_footer, null);
		more = (TextView) footer.findViewById(R.id.loader_tips);
		this.ivLoaderArrow = (ImageView) footer.findViewById(R.id.ivLoaderArrow);
		this.loading = (ProgressBar) footer.findViewById(R.id.pbLoaderWaiting);
		header = inflater.inflate(R.layout.refresh_header, null);
		arrow = (ImageView) header.findViewById(R.id.ivArrow);
		tip = (TextView) header.findViewById(R.id.refresh_tips);
		refresh_tip = (TextView) header.findViewById(R.id.refresh_tip);

		lastUpdate = (TextView) header.findViewById(R.id.refresh_last_time);
		refreshing = (ProgressBar) header.findViewById(R.id.pbWaiting);

		// The order matters. The inflated padding is read before topPadding overwrites it, and
		// each view is measured before its height is read. Both views are hidden before they are
		// added.
		headerContentInitialHeight = header.getPaddingTop();
		measureView(header);
		headerContentHeight = header.getMeasuredHeight();
		topPadding(-headerContentHeight);
		measureView(footer);
		// 取得组件实际大小值，并设置Padding
		footerContentHeight = footer.getMeasuredHeight();
		footerPadding(-footerContentHeight);
		addHeaderView(header);
		addFooterView(footer);

		setOnScrollListener(this);
	}

	public void onRefresh() {
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh();
		}
	}

	public void onLoad() {
		if (onLoadListener != null) {
			onLoadListener.onLoad();
		}
	}

	/**
	 * The owner calls this when its refresh ends. It shows the given time text, resets state to
	 * NONE, hides the header and resets the arrow.
	 */
	public void onRefreshComplete(String updateTime) {
		lastUpdate.setText(updateTime);
		isRefreshing = false;
		state = NONE;
		refreshHeaderViewByState();
	}

	public void onRefreshComplete() {

		Date date = new Date();
		// Uses the default locale and time zone, giving year-month-day hour:minute:second.
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String currentTime = format.format(date);

		onRefreshComplete(currentTime);
	}

	public void onLoadComplete() {
		// Clears isLoading so an idle scroll can load again. NONE collapses the footer with a
		// negative bottom padding.
		isLoading = false;
		footState = NONE;
		refreshFooterViewByState();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Cached for onTouchEvent, which tracks a drag only when row 0 or nothing is visible.
		this.firstVisibleItem = firstVisibleItem;
		this.visibleItemCount = visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
		ifNeedLoad(view, this.scrollState);
	}

	/**
	 * Starts a load when scrolling stops with the footer as the last visible row. Any exception is
	 * swallowed, and then no load starts.
	 */
	private void ifNeedLoad(AbsListView view, int scrollState) {
		if (!loadEnable) {
			return;
		}
		try {
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && !isLoading) {
				if (view.getLastVisiblePosition() == view.getPositionForView(footer)) {
					onLoad();
					// Stays true until onLoadComplete, so repeated idle scrolls at the end start
					// no new loads.
					isLoading = true;
				}
			}
		} catch (Exception e) {

		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// startY is the reference point for both the header drag and the footer drag.
			if (firstVisibleItem == 0 || this.visibleItemCount == 0) {
				isRecorded = true;
				startY = (int) ev.getY();
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// On release, a header pulled short of the threshold (PULL) snaps back. One pulled
			// past it (RELEASE) becomes REFRESHING and calls the listener. The footer follows the
			// same rule and also sets isLoading.
			if (state == PULL) {
				state = NONE;
				refreshHeaderViewByState();
			} else if (state == RELEASE) {
				state = REFRESHING;
				refreshHeaderViewByState();
				onRefresh();
			}

			if (footState == PULL) {
				footState = NONE;
				refreshFooterViewByState();
			} else if (footState == RELEASE) {
				footState = REFRESHING;
				refreshFooterViewByState();
				onLoad();
				isLoading = true;
			}
			isRecorded = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Each handler runs only when its listener is set. The enable flags are not checked
			// here.
			if (onRefreshListener != null) {
				whenMove(ev);
			}
			if (onLoadListener != null) {
				whenfooterMove(ev);
			}
			break;
		}

		// The event always reaches ListView, so normal scrolling goes on during a pull.
		return super.onTouchEvent(ev);
	}

	/**
	 * space is the downward drag since ACTION_DOWN, and the header's top padding is set to space
	 * minus headerContentHeight. Example: a height of 100 and a drag of 150 give padding 50.
	 * Because 150 > 120 (100 + SPACE) at position 0, state moves to RELEASE.
	 */
	private void whenMove(MotionEvent ev) {

		if (!isRecorded) {
			return;
		}

		int tmpY = (int) ev.getY();
		int space = tmpY - startY;
		int topPadding = space - headerContentHeight;

		switch (state) {
		case NONE:
			// Any downward move enters PULL. The padding is first applied on the next move event.
			if (space > 0) {
				state = PULL;
				refreshHeaderViewByState();
			}
			break;
		case PULL:
			topPadding(topPadding);
			if (getFirstVisiblePosition() == 0 && space > headerContentHeight + SPACE) {
				state = RELEASE;
				refreshHeaderViewByState();
			}
			break;
		case RELEASE:
			topPadding(topPadding);
			// Dragging back under the threshold returns to PULL, and dragging back above the start
			// returns to NONE. At exactly height + SPACE the state stays RELEASE.
			if (space > 0 && space < headerContentHeight + SPACE) {
				state = PULL;
				refreshHeaderViewByState();

			} else if (space <= 0) {
				state = NONE;
				refreshHeaderViewByState();
			}
			break;
		}

	}

	/**
	 * Mirrors whenMove for an upward drag and sets the footer's bottom padding to space minus
	 * footerContentHeight. Example: a height of 60 and a drag up of 90 give padding 30; RELEASE
	 * needs more than 80 while the scroll state is TOUCH_SCROLL. Tracking needs isRecorded, so the
	 * touch must have begun with row 0 visible or the list empty.
	 */
	private void whenfooterMove(MotionEvent ev) {

		if (!isRecorded) {
			return;
		}

		int tmpY = (int) ev.getY();
		int space = startY - tmpY;
		int footPadding = space - footerContentHeight;

		switch (footState) {
		case NONE:
			if (space > 0) {
				footState = PULL;
				refreshFooterViewByState();
			}
			break;
		case PULL:
			footerPadding(footPadding);
			if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL && space > footerContentHeight + SPACE) {
				footState = RELEASE;
				refreshFooterViewByState();
			}
			break;
		case RELEASE:
			footerPadding(footPadding);
			if (space > 0 && space < footerContentHeight + SPACE) {
				footState = PULL;
				refreshFooterViewByState();
			} else if (space <= 0) {
				footState = NONE;
				refreshFooterViewByState();
			}
			break;
		}

	}

	/**
	 * Written by onScroll and read by onTouchEvent.
	 */
	private int visibleItemCount;

	/**
	 * Changes only the top padding. A negative value pushes the header out of view.
	 */
	private void topPadding(int topPadding) {
		header.setPadding(header.getPaddingLeft(), topPadding, header.getPaddingRight(), header.getPaddingBottom());
		header.invalidate();
	}

	/**
	 * Changes only the bottom padding.
	 */
	private void footerPadding(int tooterPadding) {
		footer.setPadding(footer.getPaddingLeft(), footer.getPaddingTop(), footer.getPaddingRight(), tooterPadding);
		footer.invalidate();
	}

	/**
	 * Takes the item count of the latest page. With pageSize 20, a count of 0 or 13 sets
	 * isLoadFull and shows the no-more text, and 20 shows the load-more text with the arrow. Only
	 * the 0 case hides the arrow. Counts above pageSize or below 0 change nothing.
	 */
	public void setResultSize(int resultSize) {
		if (resultSize == 0) { // 没有任何数据
			isLoadFull = true;
			loading.setVisibility(View.GONE);
			ivLoaderArrow.setVisibility(View.GONE);
			more.setVisibility(View.VISIBLE);
			more.setText("无更多");
		} else if (resultSize > 0 && resultSize < pageSize) { // 数据填满
			isLoadFull = true;
			loading.setVisibility(View.GONE);
			more.setVisibility(View.VISIBLE);
			more.setText("无更多");
		} else if (resultSize == pageSize) { // 未填满
			isLoadFull = false;
			loading.setVisibility(View.GONE);
			more.setVisibility(View.VISIBLE);
			this.ivLoaderArrow.setVisibility(View.VISIBLE);
			more.setText("加载更多");
		}
	}

	/**
	 * Maps state to the header's look. RELEASE flips the arrow and PULL turns it back. REFRESHING
	 * shows the header at its inflated padding with the spinner only. NONE hides the header again.
	 */
	private void refreshHeaderViewByState() {
		switch (state) {
		case RELEASE:
			arrow.setVisibility(View.VISIBLE);
			tip.setVisibility(View.VISIBLE);
			lastUpdate.setVisibility(View.VISIBLE);
			refreshing.setVisibility(View.GONE);
			tip.setText(R.string.pull_down_for_refresh);
			tip.setText(R.string.release_for_refresh);
			refresh_tip.setText(getResources().getString(R.string.label_update));
			arrow.clearAnimation();
			arrow.setAnimation(animation);
			break;
		case PULL:
			arrow.setVisibility(View.VISIBLE);
			tip.setVisibility(View.VISIBLE);
			lastUpdate.setVisibility(View.VISIBLE);
			refreshing.setVisibility(View.GONE);
			tip.setText(R.string.pull_down_for_refresh);
			arrow.clearAnimation();
			refresh_tip.setText(getResources().getString(R.string.label_update));
			arrow.setAnimation(reverseAnimation);
			break;
		case REFRESHING:
			// The arrow, tip and time hidden here are shown again by the next PULL or RELEASE.
			topPadding(headerContentInitialHeight);
			refreshing.setVisibility(View.VISIBLE);
			arrow.clearAnimation();
			arrow.setVisibility(View.GONE);
			tip.setVisibility(View.GONE);
			refresh_tip.setText(getResources().getString(R.string.refreshing));
			lastUpdate.setVisibility(View.GONE);

			break;
		case NONE:
			// The arrow image is reset because the flip animation used fillAfter.
			topPadding(-headerContentHeight);
			tip.setText(R.string.pull_down_for_refresh);
			refreshing.setVisibility(View.GONE);
			arrow.clearAnimation();
			arrow.setImageResource(R.drawable.refresh_arrow_down);

			refresh_tip.setText(getResources().getString(R.string.label_update));
			break;
		}
	}

	/**
	 * Maps footState to the footer's look. REFRESHING opens the footer with a positive bottom
	 * padding and the spinner. NONE collapses it.
	 */
	private void refreshFooterViewByState() {
		switch (footState) {
		case RELEASE:
			loading.setVisibility(View.GONE);
			more.setText("松开加载");
			ivLoaderArrow.setVisibility(View.VISIBLE);
			break;
		case PULL:
			loading.setVisibility(View.GONE);
			more.setText("上拉加载更多");
			ivLoaderArrow.setVisibility(View.VISIBLE);
			break;
		case REFRESHING:
			loading.setVisibility(View.VISIBLE);
			more.setText("正在加载...");
			ivLoaderArrow.setVisibility(View.GONE);
			footerPadding(headerContentHeight);
			break;
		case NONE:
			footerPadding(-footerContentHeight);
			more.setText("上拉加载更多");
			loading.setVisibility(View.GONE);
			ivLoaderArrow.setVisibility(View.VISIBLE);
			break;
		}
	}

	// 估算 header / footer 的宽高，以便初始时将其隐藏
	private void measureView(View child) {
		// Without layout params the view counts as full width and wrap content. The width spec
		// uses a parent size and padding of zero. The height is exact if a positive height is set,
		// and unspecified otherwise, so the view reports its full wanted height before any layout.
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0 + 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * an Interface for Refresh listening
	 */
	public interface OnRefreshListener {
		/**
		 * Called from onTouchEvent when a pull is released past the threshold. The implementer
		 * must later call onRefreshComplete.
		 */
		public void onRefresh();
	}

	/**
	 * an Interface for Load listening
	 */
	public interface OnLoadListener {
		/**
		 * Called from ifNeedLoad or a footer release. The implementer must later call
		 * onLoadComplete.
		 */
		public void onLoad();
	}

}
