/*
 * A zoomable, draggable image view that draws through its own Matrix. fitImage rebuilds the matrix
 * whenever the drawable, the view size or the crop rect changes: it sets mMinScale so the image
 * fits the view, or covers the crop rect, and centres it. Touches go to a pinch detector, and to a
 * gesture detector only while no pinch is running; the gesture detector pans on scroll and turns a
 * confirmed single tap into a click. Every zoom or pan ends in fixTranslation, which pulls the
 * image back against the bounds, and canScrollHorizontally tells a parent pager whether the image
 * still extends past a side.
 */
package melnodex.app.widgets;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放、拖动的图片。单击仍触发OnClickListener
 */
public class TouchImageView extends ImageView {
	/**
	 * The limit is relative to mMinScale: a fit scale of 0.5 allows zooming up to 2.
	 */
	private static final float MAX_ZOOM = 4f;

	private final Matrix mMatrix = new Matrix();
	// Scale at which the image fits the bounds, the smallest allowed.
	private float mMinScale = 1f;
	// Set by ClipImageLayout: the image then covers this rect instead of fitting inside the view.
	private RectF mCropRect;
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public TouchImageView(Context context) {
		this(context, null);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The matrix set by setImageMatrix is only used for drawing in MATRIX scale type.
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = getScale();
				// Clamps the new absolute scale, then divides by the current one to get the
				// relative factor postScale needs. Example: scale 1, mMinScale 0.5, factor 3 gives
				// target min(3, 2) = 2, a post-scale of 2.
				float target = Math.max(mMinScale, Math.min(scale * detector.getScaleFactor(), mMinScale * MAX_ZOOM));
				mMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
				fixTranslation();
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// onTouchEvent consumes every event, so the click listener only runs from here, on
				// a tap not followed by a second one.
				return performClick();
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is old minus new position, so negating it moves the image with the
				// finger.
				mMatrix.postTranslate(-distanceX, -distanceY);
				fixTranslation();
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	void setCropRect(RectF rect) {
		mCropRect = rect;
		fitImage();
	}

	private RectF bounds() {
		return mCropRect != null ? mCropRect : new RectF(0, 0, getWidth(), getHeight());
	}

	/** Scales the image to fit the bounds (to cover the crop rect) and centres it. */
	private void fitImage() {
		Drawable d = getDrawable();
		// Before layout the width is 0, and some drawables report -1 as their size; onSizeChanged
		// calls this again once there is a size.
		if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0) {
			return;
		}
		RectF b = bounds();
		float sx = b.width() / d.getIntrinsicWidth();
		float sy = b.height() / d.getIntrinsicHeight();
		// Example: an 800x600 image in 400x400 bounds gives sx 0.5 and sy 0.667; fitting uses 0.5
		// (400x300), covering a crop rect uses 0.667 (533x400).
		mMinScale = mCropRect != null ? Math.max(sx, sy) : Math.min(sx, sy);
		mMatrix.setScale(mMinScale, mMinScale);
		mMatrix.postTranslate(b.centerX() - d.getIntrinsicWidth() * mMinScale / 2,
				b.centerY() - d.getIntrinsicHeight() * mMinScale / 2);
		setImageMatrix(mMatrix);
	}

	private float getScale() {
		float[] values = new float[9];
		mMatrix.getValues(values);
		// Only uniform scales and translations are ever applied, so the x scale is the scale on
		// both axes.
		return values[Matrix.MSCALE_X];
	}

	private RectF imageRect() {
		Drawable d = getDrawable();
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mMatrix.mapRect(r);
		return r;
	}

	/** Keeps a smaller image centred in the bounds and leaves no gap at the edges of a larger one. */
	private void fixTranslation() {
		if (getDrawable() == null) {
			return;
		}
		RectF r = imageRect();
		RectF b = bounds();
		mMatrix.postTranslate(fixOffset(r.left, r.right, b.left, b.right), fixOffset(r.top, r.bottom, b.top, b.bottom));
		setImageMatrix(mMatrix);
	}

	private static float fixOffset(float start, float end, float min, float max) {
		// If the image span fits in the bounds it is centred; otherwise the edge that has moved
		// inside the bounds is pulled back out. Example: span 50..450 in 0..400 fits, giving
		// (0+400-50-450)/2 = -50; span 20..820 gives -20.
		if (end - start <= max - min) {
			return (min + max - start - end) / 2;
		} else if (start > min) {
			return min - start;
		} else if (end < max) {
			return max - end;
		}
		return 0;
	}

	/** Lets ExtendedViewPager know whether a zoomed image still has content that side. */
	@Override
	public boolean canScrollHorizontally(int direction) {
		if (getDrawable() == null) {
			return false;
		}
		RectF r = imageRect();
		// The one-pixel margin absorbs float rounding, so an image flush with the edge lets the
		// pager take the swipe.
		return direction < 0 ? r.left < -1 : r.right > getWidth() + 1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The pinch detector sees every event so it notices a second finger; skipping the gesture
		// detector during a pinch keeps the pinch from also panning.
		mScaleDetector.onTouchEvent(event);
		if (!mScaleDetector.isInProgress()) {
			mGestureDetector.onTouchEvent(event);
		}
		return true;
	}
}
