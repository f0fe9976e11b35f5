package melnodex.app.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 头像裁剪布局：可缩放拖动的图片上盖一个居中的正方形裁剪框，clip()取出框内的图
 */
public class ClipImageLayout extends RelativeLayout {
	private final TouchImageView mImageView;
	private final Rect mFrame = new Rect();
	private final Paint mMaskPaint = new Paint();
	private final Paint mBorderPaint = new Paint();
	private int mFrameSide;

	public ClipImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mImageView = new TouchImageView(context);
		addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mMaskPaint.setColor(0xAA000000);
		mBorderPaint.setColor(0xFFFFFFFF);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	/**
	 * Sets how wide the square frame is: EditUserIocnActivity passes the screen width less 200, and
	 * what the frame leaves of the width pads it equally on the left and the right.
	 */
	public void setHorizontalPadding(int frameSide) {
		mFrameSide = frameSide;
		requestLayout();
	}

	public void setImage(Bitmap bitmap) {
		mImageView.setImageBitmap(bitmap);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		int left = (getWidth() - mFrameSide) / 2;
		int top = (getHeight() - mFrameSide) / 2;
		Rect frame = new Rect(left, top, left + mFrameSide, top + mFrameSide);
		// Refit only when the frame moves, so a relayout keeps the user's zoom.
		if (!frame.equals(mFrame)) {
			mFrame.set(frame);
			mImageView.setCropRect(new RectF(mFrame));
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Darken everything outside the frame, then outline the frame.
		canvas.drawRect(0, 0, getWidth(), mFrame.top, mMaskPaint);
		canvas.drawRect(0, mFrame.bottom, getWidth(), getHeight(), mMaskPaint);
		canvas.drawRect(0, mFrame.top, mFrame.left, mFrame.bottom, mMaskPaint);
		canvas.drawRect(mFrame.right, mFrame.top, getWidth(), mFrame.bottom, mMaskPaint);
		canvas.drawRect(mFrame, mBorderPaint);
	}

	/** Returns the part of the image inside the frame, at screen size. */
	public Bitmap clip() {
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		mImageView.draw(new Canvas(bitmap));
		return Bitmap.createBitmap(bitmap, mFrame.left, mFrame.top, mFrame.width(), mFrame.height());
	}
}
