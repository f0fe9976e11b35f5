/*
 * A horizontal pager that creates every adapter item at once as a full-size child, child i at x =
 * i * width, and shows a page by scrolling the whole view to mCurrent * width. Horizontal drags
 * past the touch slop are intercepted from the children; onTouchEvent scrolls with the finger and
 * on release picks a page from the position and fling velocity. snapToScreen starts a Scroller
 * animation that computeScroll advances frame by frame; when it ends, mNextScreen becomes mCurrent
 * and the indicator and listener are told. setSelection jumps without animation, and every scroll
 * change is forwarded to the indicator so it can follow a drag.
 */
package melnodex.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

/**
 * 横向翻页控件：adapter的每一项占满一页，手指左右滑动翻页
 */
public class ViewFlow extends AdapterView<Adapter> {
	/**
	 * Pixels per second, matching computeCurrentVelocity(1000) in onTouchEvent.
	 */
	private static final int SNAP_VELOCITY = 1000;

	private Adapter mAdapter;
	private int mCurrent;
	// Page a running snap ends on, -1 when no snap is running.
	private int mNextScreen = -1;
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	private float mLastX;
	private boolean mDragging;
	private FlowIndicator mIndicator;
	private ViewSwitchListener mListener;

	/**
	 * 翻到新的一页时回调
	 */
	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	public ViewFlow(Context context) {
		this(context, null);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		setAdapter(adapter, 0);
	}

	/**
	 * Makes one page per adapter item and shows the page at position.
	 */
	public void setAdapter(Adapter adapter, int position) {
		mAdapter = adapter;
		removeAllViewsInLayout();
		// Each item is built once, with no view to reuse, and is never recycled.
		for (int i = 0; i < adapter.getCount(); i++) {
			addViewInLayout(adapter.getView(i, null, this), -1,
					new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), true);
		}
		// Before the first layout getWidth() is 0, so this scrolls to 0; onLayout scrolls to
		// mCurrent * width once the size is set.
		setSelection(position);
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return getChildAt(mCurrent);
	}

	@Override
	public void setSelection(int position) {
		// Stopping a running snap and clearing mNextScreen keeps computeScroll from later
		// overwriting the chosen page.
		mScroller.forceFinished(true);
		mNextScreen = -1;
		mCurrent = position;
		scrollTo(position * getWidth(), 0);
		// Notifies even when position equals the current page.
		notifySwitched();
	}

	public void setFlowIndicator(FlowIndicator flowIndicator) {
		mIndicator = flowIndicator;
		mIndicator.setViewFlow(this);
		// Gives the indicator the current page at once, so it is right before any swipe.
		mIndicator.onSwitched(getSelectedView(), mCurrent);
	}

	public void setOnViewSwitchListener(ViewSwitchListener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			// Every page gets exactly the parent's size, whatever its own layout params say.
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
		if (changed) {
			// Only when size or position changed, so the shown page stays aligned after a resize.
			scrollTo(mCurrent * width, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = ev.getX();
			// A touch while a snap is still moving is taken at once, letting the user catch the
			// pages.
			mDragging = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - mLastX) > mTouchSlop) {
				mDragging = true;
				// Resetting mLastX makes onTouchEvent scroll from here rather than jump by the
				// slop.
				mLastX = ev.getX();
			}
			break;
		default:
			break;
		}
		// True hands the rest of the gesture to onTouchEvent instead of the children.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.abortAnimation();
			mNextScreen = -1;
			mLastX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving the finger left raises the scroll x, which moves the pages left; the next
			// line clamps it between the first and last page.
			int x = getScrollX() + (int) (mLastX - ev.getX());
			scrollTo(Math.max(0, Math.min(x, (getChildCount() - 1) * getWidth())), 0);
			mLastX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocity = mVelocityTracker.getXVelocity();
			// A fast fling goes to the page it points at, a slow drag to the nearest page.
			int page = (getScrollX() + getWidth() / 2) / getWidth();
			// Example with width 1000 and scroll x 2300: a slow release gives (2300+500)/1000 = 2,
			// a fling to the right page 2, a fling to the left page 3.
			if (velocity > SNAP_VELOCITY) {
				page = getScrollX() / getWidth();
			} else if (velocity < -SNAP_VELOCITY) {
				page = getScrollX() / getWidth() + 1;
			}
			snapToScreen(page);
			// Recycled and nulled so the next gesture obtains a fresh tracker.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			// The next gesture must again pass the slop before it is intercepted.
			mDragging = false;
			break;
		default:
			break;
		}
		return true;
	}

	private void snapToScreen(int page) {
		// Keeps a fling beyond the last or before the first page in range.
		mNextScreen = Math.max(0, Math.min(page, getChildCount() - 1));
		mScroller.startScroll(getScrollX(), 0, mNextScreen * getWidth() - getScrollX(), 0);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			// Asks for another frame, which calls computeScroll again until the scroller is done.
			postInvalidate();
		} else if (mNextScreen != -1) {
			// Reached once after a snap ends; snapping back to the same page notifies no one.
			boolean changed = mNextScreen != mCurrent;
			mCurrent = mNextScreen;
			mNextScreen = -1;
			if (changed) {
				notifySwitched();
			}
		}
	}

	@Override
	protected void onScrollChanged(int h, int v, int oldh, int oldv) {
		super.onScrollChanged(h, v, oldh, oldv);
		if (mIndicator != null) {
			// The indicator gets every scroll step, not only page switches.
			mIndicator.onScrolled(h, v, oldh, oldv);
		}
	}

	private void notifySwitched() {
		if (mIndicator != null) {
			mIndicator.onSwitched(getSelectedView(), mCurrent);
		}
		if (mListener != null) {
			mListener.onSwitched(getSelectedView(), mCurrent);
		}
	}
}
