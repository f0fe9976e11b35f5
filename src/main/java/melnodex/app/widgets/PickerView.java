package melnodex.app.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical text picker: the selected item sits in the middle row, dragging up or down moves the
 * selection one item per row height, and letting go reports the selected text.
 */
public class PickerView extends View {

	public interface onSelectListener {
		void onSelect(String text);
	}

	protected List<String> data = new ArrayList<String>();
	protected int selected = 0;
	/** Rows shown at once; the selected one is the middle row. */
	protected int rows = 5;
	protected int normalColor = Color.GRAY, selectedColor = Color.BLACK, lineColor = 0;
	/** Text sizes in pixels; 0 takes them from the row height. */
	protected float normalSize = 0, selectedSize = 0;

	private float offset, lastY;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private onSelectListener listener;

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/** Keeps the selected index, moved back to the last item when the new list is shorter. */
	public void setData(List<String> data) {
		this.data = data;
		selected = Math.max(0, Math.min(selected, data.size() - 1));
		invalidate();
	}

	public void setOnSelectListener(onSelectListener listener) {
		this.listener = listener;
	}

	/** Shows the item at index in the middle row without calling the listener. */
	public void setSelected(int index) {
		selected = index;
		offset = 0;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float row = (float) getHeight() / rows;
		float centre = getHeight() / 2f;
		if (lineColor != 0) {
			paint.setColor(lineColor);
			canvas.drawLine(0, centre - row / 2, getWidth(), centre - row / 2, paint);
			canvas.drawLine(0, centre + row / 2, getWidth(), centre + row / 2, paint);
		}
		for (int i = 0; i < data.size(); i++) {
			float y = centre + (i - selected) * row + offset;
			if (y < -row || y > getHeight() + row) {
				continue;
			}
			boolean isSelected = i == selected;
			paint.setColor(isSelected ? selectedColor : normalColor);
			float size = isSelected ? selectedSize : normalSize;
			paint.setTextSize(size > 0 ? size : row * (isSelected ? 0.5f : 0.4f));
			canvas.drawText(data.get(i), getWidth() / 2f, y - (paint.descent() + paint.ascent()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || data.isEmpty()) {
			return false;
		}
		float row = (float) getHeight() / rows;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			offset += event.getY() - lastY;
			lastY = event.getY();
			int old = selected;
			while (offset > row / 2 && selected > 0) {
				selected--;
				offset -= row;
			}
			while (offset < -row / 2 && selected < data.size() - 1) {
				selected++;
				offset += row;
			}
			if (selected != old) {
				onSelecting(selected);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			offset = 0;
			onEndSelect(selected);
			break;
		}
		invalidate();
		return true;
	}

	/** Called each time the drag moves the selection to another item. */
	protected void onSelecting(int index) {
	}

	/** Called when the finger is lifted. */
	protected void onEndSelect(int index) {
		if (listener != null) {
			listener.onSelect(data.get(index));
		}
	}
}
