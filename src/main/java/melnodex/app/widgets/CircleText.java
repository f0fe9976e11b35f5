/*
 * Draws a filled circle with a stroked border and a bold line of text centred inside it. The
 * constructor reads the text, colours and size from XML attributes and builds three Paint objects
 * once. onMeasure derives the circle's bounds, and onDraw paints the fill, border and text from
 * those bounds, so a measure pass must come before drawing. Each setter updates both the stored
 * value and its Paint, then calls invalidate to redraw.
 */
package melnodex.app.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import melnodex.app.R;

/**
 * 圆形文字view
 * 功能：生成一个圆形并包含文字,可设置颜色及文字内容
 * 
 */
public class CircleText extends View {
	private String text = "0";
	private RectF circleRect;
	private int paintWidht;
	private Paint innerPaint, outPaint;
	private Paint textPaint;

	private int solidColr = Color.parseColor("#e7221a");
	private int borderColor = Color.parseColor("#e7221a");
	private int textColor = 0xffff0000;
	private int textSize = 34;

	public CircleText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attributes are read by index into the CircleText styleable array: 0 text, 1 text colour,
		// 2 fill, 3 border, 4 text size in pixels. Missing text becomes a fixed label, and a
		// missing text colour becomes white rather than the field's initial value.
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CircleText);
		text = array.getString(0);
		if (text == null)
			text = "提醒";
		solidColr = array.getColor(2, solidColr);
		borderColor = array.getColor(3, borderColor);
		textColor = array.getColor(1, 0xffffffff);
		textSize = array.getDimensionPixelSize(4, 34);
		array.recycle();
		// init runs after the attributes are read so that the paints pick up the XML values.
		init();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
		int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
		int diameter = Math.min(parentWidth, parentHeight);
		// The rectangle is inset by half the stroke width (3 / 2 = 1 in integer maths) so the
		// border stroke stays inside the view; for a 100 px diameter it spans 1 to 99 on both
		// axes.
		circleRect = new RectF(paintWidht / 2, paintWidht / 2, diameter - paintWidht / 2, diameter - paintWidht
				/ 2);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private void init() {
		// This is the stroke width in pixels; onMeasure also uses it to inset the circle.
		paintWidht = 3;
		innerPaint = new Paint();
		outPaint = new Paint();
		innerPaint.setColor(solidColr);
		innerPaint.setStyle(Paint.Style.FILL);
		innerPaint.setAntiAlias(true);
		outPaint.setStrokeWidth(paintWidht);
		outPaint.setColor(borderColor);
		outPaint.setStyle(Paint.Style.STROKE);
		outPaint.setAntiAlias(true);

		textPaint = new Paint();
		textPaint.setColor(textColor);
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(textSize);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawArc(circleRect, 0.0f, 360.0f, false, innerPaint);
		canvas.drawArc(circleRect, 0.0f, 360.0f, false, outPaint);

		Rect bounds = new Rect();
		// The text bounds supply the width used to centre the text horizontally, and the baseline
		// is placed half the text height below the circle's centre. For example, a 98 px circle
		// with 40×20 bounds draws the text at x 29 with its baseline at 59.
		textPaint.getTextBounds(text, 0, text.length(), bounds);
		//绘制文字并居中
		canvas.drawText(text, (circleRect.width() - bounds.width()) / 2, circleRect.height() / 2 + bounds.height()
				/ 2, textPaint);
	}

	/**
	 * 设置圆心颜色
	 * 
	 * @param color
	 */
	public void setSolidColor(int color) {
		this.solidColr = color;
		innerPaint.setColor(solidColr);
		invalidate();
	}

	/**
	 * 设置外圈颜色
	 * 
	 * @param color
	 */
	public void setBorderColor(int color) {
		this.borderColor = color;
		outPaint.setColor(borderColor);
		invalidate();
	}

	/**
	 * 设置文本颜色
	 * 
	 * @param color
	 */
	public void setTextColor(int color) {
		this.textColor = color;
		textPaint.setColor(textColor);
		invalidate();
	}

	/**
	 * 设置文字内容
	 * 
	 * @param txt
	 */
	public void setText(String txt) {
		this.text = txt;
		invalidate();
	}
}
