/*
 * Wraps an EditText and a clear button: each edit of the text shows the clear button when the box
 * holds text, hides it when empty, and passes the whole text to the listener. The clear button and
 * clear() both empty the box, which goes through the same path.
 */
package melnodex.app.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import melnodex.app.R;

/**
 * Search box (layout search_layout): every change of the text is reported to the listener, and
 * search_clear empties the box.
 */
public class SearchBar extends LinearLayout implements TextWatcher, View.OnClickListener {

	public interface OnInputFinishedLinstener {
		void onInputFinished(String s);
	}

	private EditText searchEt;
	private View clearBtn;
	private OnInputFinishedLinstener listener;

	public SearchBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.search_layout, this);
		searchEt = (EditText) findViewById(R.id.search_et);
		clearBtn = findViewById(R.id.search_clear);
		searchEt.addTextChangedListener(this);
		clearBtn.setOnClickListener(this);
		// Hidden at first, as the box starts empty; afterTextChanged decides it from then on.
		clearBtn.setVisibility(View.GONE);
	}

	public void setOnInputFinishedListener(OnInputFinishedLinstener listener) {
		this.listener = listener;
	}

	/** Empties the box; the listener hears "". */
	public void clear() {
		// setText runs afterTextChanged, which hides the clear button and reports "" to the
		// listener.
		searchEt.setText("");
	}

	@Override
	public void onClick(View v) {
		clear();
	}

	@Override
	public void afterTextChanged(Editable s) {
		clearBtn.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
		if (listener != null) {
			// Called on every edit, not just when typing stops, with the full text of the box.
			listener.onInputFinished(s.toString());
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
