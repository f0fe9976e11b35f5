package melnodex.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import melnodex.app.R;

/**
 * Text (desc_tv) cut to MAX_LINES lines; when it is longer, desc_op_tv shows and a click on it
 * asks the listener to show the whole text.
 */
public class CollapsibleTextView extends LinearLayout implements View.OnClickListener {

	public interface ShowAllInfoListener {
		void show();
	}

	private static final int MAX_LINES = 6;

	private TextView desc;
	private TextView op;
	private ShowAllInfoListener listener;

	public CollapsibleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.collapsible_textview_layout, this);
		desc = (TextView) findViewById(R.id.desc_tv);
		op = (TextView) findViewById(R.id.desc_op_tv);
		op.setOnClickListener(this);
	}

	/** Sets the text; the line count is known only after layout, so the cut is made then. */
	public void setDesc(CharSequence text, TextView.BufferType type) {
		desc.setMaxLines(Integer.MAX_VALUE);
		desc.setText(text, type);
		op.setVisibility(View.GONE);
		desc.post(new Runnable() {
			@Override
			public void run() {
				if (desc.getLineCount() > MAX_LINES) {
					desc.setMaxLines(MAX_LINES);
					op.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	public void setShowAllInfoListener(ShowAllInfoListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			listener.show();
		}
	}
}
