/*
 * Draws one dot per page of a ViewFlow and one active dot over them, which marks the current page
 * or follows the scroll as it happens. setViewFlow reads the page count and scroll, onScrolled and
 * onSwitched update the scroll and page, and each of these redraws. Colours, fill or stroke, size,
 * spacing, centring, snapping and fade-out come from the CircleFlowIndicator attributes read once
 * in the constructor.
 */
package melnodex.app.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import melnodex.app.R;

/**
 * ViewFlow的页码指示器：每页画一个圆点，当前页的圆点跟随滑动
 */
public class CircleFlowIndicator extends View implements FlowIndicator {
	// Values of the activeType/inactiveType attrs.
	private static final int STYLE_STROKE = 0;
	private static final int STYLE_FILL = 1;

	/**
	 * Paint for the one dot at the current position, drawn over the inactive dots.
	 */
	private final Paint mPaintActive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintInactive = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Radius and gap between dots, in pixels; both default to 4 dp, e.g. 8 px at density 2.
	 */
	private float radius;
	private float spacing;
	private boolean centered;
	private boolean snap;
	// Milliseconds without scrolling before the dots fade out, 0 keeps them shown.
	private int fadeOut;
	private ViewFlow viewFlow;
	/**
	 * Stays 0 until setViewFlow, so onDraw returns before it reads viewFlow.
	 */
	private int count;
	private int currentScroll;
	private int currentPosition;

	/**
	 * Posted by resetFade to fade the whole view out after fadeOut milliseconds without scrolling.
	 */
	private final Runnable fadeRunnable = new Runnable() {
		@Override
		public void run() {
			animate().alpha(0f);
		}
	};

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleFlowIndicator);
		initPaint(mPaintActive, a.getColor(R.styleable.CircleFlowIndicator_activeColor, 0xFFFFFFFF),
				a.getInt(R.styleable.CircleFlowIndicator_activeType, STYLE_FILL));
		initPaint(mPaintInactive, a.getColor(R.styleable.CircleFlowIndicator_inactiveColor, 0x44FFFFFF),
				a.getInt(R.styleable.CircleFlowIndicator_inactiveType, STYLE_STROKE));
		radius = a.getDimension(R.styleable.CircleFlowIndicator_radius, 4 * density);
		spacing = a.getDimension(R.styleable.CircleFlowIndicator_spacing, 4 * density);
		centered = a.getBoolean(R.styleable.CircleFlowIndicator_centered, false);
		fadeOut = a.getInt(R.styleable.CircleFlowIndicator_fadeOut, 0);
		snap = a.getBoolean(R.styleable.CircleFlowIndicator_snap, false);
		a.recycle();
	}

	private void initPaint(Paint paint, int color, int type) {
		paint.setColor(color);
		paint.setStyle(type == STYLE_FILL ? Paint.Style.FILL : Paint.Style.STROKE);
	}

	@Override
	public void setViewFlow(ViewFlow view) {
		viewFlow = view;
		// The page count is read once here, so the dots do not follow later changes to the
		// adapter.
		count = view.getAdapter().getCount();
		currentScroll = view.getScrollX();
		resetFade();
		requestLayout();
		invalidate();
	}

	@Override
	public void onScrolled(int h, int v, int oldh, int oldv) {
		currentScroll = h;
		resetFade();
		invalidate();
	}

	@Override
	public void onSwitched(View view, int position) {
		currentPosition = position;
		invalidate();
	}

	private void resetFade() {
		if (fadeOut > 0) {
			// Drops the pending fade and any running fade, shows the dots fully again, then starts
			// the wait over.
			removeCallbacks(fadeRunnable);
			animate().cancel();
			setAlpha(1f);
			postDelayed(fadeRunnable, fadeOut);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// One separation (2 * radius + spacing) per dot, plus padding; e.g. 5 dots at radius 8 and
		// spacing 8 need 5 * 24 = 120 px, and the + 1 covers the cut of the float to int.
		int width = (int) (getPaddingLeft() + getPaddingRight() + count * (2 * radius + spacing) + 1);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (count == 0) {
			return;
		}
		float separation = 2 * radius + spacing;
		float left = getPaddingLeft() + radius;
		if (centered) {
			// Moves the row by half the spare width; the row itself is count * separation less the
			// one trailing spacing.
			left += (getWidth() - getPaddingLeft() - getPaddingRight() - (count * separation - spacing)) / 2;
		}
		float cy = getPaddingTop() + radius;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * separation, cy, radius, mPaintInactive);
		}
		// Without snap the active dot moves with the scroll, one separation per page width.
		float active = currentPosition * separation;
		if (!snap && viewFlow.getWidth() > 0) {
			// e.g. separation 24, a ViewFlow 480 px wide scrolled to 720 px gives 36, halfway
			// between the second and third dot.
			active = currentScroll * separation / viewFlow.getWidth();
		}
		canvas.drawCircle(left + active, cy, radius, mPaintActive);
	}
}
