package melnodex.app.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import melnodex.app.R;

/**
 * Wheel picker styled by the NumberPicker attributes (text colours and sizes, row height, rows,
 * line colour, isEnable). It reports the item under the middle row while dragging and when let go.
 */
public class ScrollerNumberPicker extends PickerView {

	public interface OnSelectListener {
		void endSelect(int id, String text);

		void selecting(int id, String text);
	}

	/** Height of one row in pixels; 0 leaves the height to the layout. */
	private int unitHeight;
	private OnSelectListener listener;

	public ScrollerNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberPicker);
		normalColor = a.getColor(R.styleable.NumberPicker_normalTextColor, normalColor);
		normalSize = a.getDimension(R.styleable.NumberPicker_normalTextSize, 0);
		selectedColor = a.getColor(R.styleable.NumberPicker_selecredTextColor, selectedColor);
		selectedSize = a.getDimension(R.styleable.NumberPicker_selecredTextSize, 0);
		unitHeight = a.getDimensionPixelSize(R.styleable.NumberPicker_unitHight, 0);
		rows = a.getInt(R.styleable.NumberPicker_itemNumber, rows);
		lineColor = a.getColor(R.styleable.NumberPicker_lineColor, lineColor);
		setEnabled(a.getBoolean(R.styleable.NumberPicker_isEnable, true));
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (unitHeight > 0) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(unitHeight * rows, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/** Selects the item at index without calling the listener. */
	public void setDefault(int index) {
		setSelected(index);
	}

	public void setOnSelectListener(OnSelectListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSelecting(int index) {
		if (listener != null) {
			listener.selecting(index, data.get(index));
		}
	}

	@Override
	protected void onEndSelect(int index) {
		if (listener != null) {
			listener.endSelect(index, data.get(index));
		}
	}
}
