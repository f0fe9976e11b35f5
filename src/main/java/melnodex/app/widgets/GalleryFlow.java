/*
 * Shows Gallery children tilted about the vertical axis and pushed back by how far each one's
 * centre is from the gallery's centre. The static transformation of each child is built with a
 * Camera, up to 45 degrees and 120 depth units at one child width away or more.
 */
package melnodex.app.widgets;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * 画廊效果的Gallery：离中心越远的图片绕Y轴转得越多、退得越远
 */
@SuppressWarnings("deprecation")
public class GalleryFlow extends Gallery {
	private static final float MAX_ROTATION = 45f;
	private static final float MAX_DEPTH = 120f;
	private final Camera mCamera = new Camera();

	public GalleryFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		super.getChildStaticTransformation(child, t);
		int width = child.getWidth();
		int height = child.getHeight();
		int center = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
		// -1 one item width or more left of the centre, 1 as far right.
		float offset = width == 0 ? 0 : Math.max(-1f, Math.min(1f, (child.getLeft() + width / 2f - center) / width));
		t.setTransformationType(Transformation.TYPE_BOTH);
		Matrix matrix = t.getMatrix();
		mCamera.save();
		mCamera.translate(0, 0, Math.abs(offset) * MAX_DEPTH);
		mCamera.rotateY(-offset * MAX_ROTATION);
		mCamera.getMatrix(matrix);
		mCamera.restore();
		// Moves the child's centre to the origin first and back afterwards, so the turn is about
		// the child's centre, not its corner.
		matrix.preTranslate(-width / 2f, -height / 2f);
		matrix.postTranslate(width / 2f, height / 2f);
		return true;
	}
}
