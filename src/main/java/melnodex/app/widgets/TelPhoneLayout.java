package melnodex.app.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import melnodex.app.AppContext;
import melnodex.app.R;

/**
 * Editable phone-number rows of a customer. tels is kept as the numbers joined by commas, e.g.
 * "13800000000,13900000000", the form CustomerInfoAct shows and splits.
 */
public class TelPhoneLayout extends AddBaseLayout {

	public TelPhoneLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getItemLayout() {
		return R.layout.customer_add_tel_item;
	}

	/**
	 * One row per number of AppContext.curCustomer.
	 */
	@Override
	public void init() {
		init(false);
	}

	/**
	 * @param isNew true for a customer not created yet: one empty row, nothing read from
	 *            AppContext.curCustomer
	 */
	public void init(boolean isNew) {
		super.init();
		if (isNew) {
			addRow("");
			return;
		}
		String tels = AppContext.curCustomer.getTels();
		if (!TextUtils.isEmpty(tels)) {
			for (String tel : tels.split(",")) {
				addRow(tel);
			}
		}
	}

	private void addRow(String tel) {
		View view = LayoutInflater.from(context).inflate(getItemLayout(), null);
		((EditText) view.findViewById(R.id.customer_tel_add_edittxt)).setText(tel);
		addTelLayout(view);
		findViewById(R.id.customer_devider).setVisibility(View.GONE);
	}

	/**
	 * @return the non-empty numbers of the rows, trimmed and joined by commas; "" for none
	 */
	public String getTels() {
		StringBuilder tels = new StringBuilder();
		for (View v : layouts) {
			String tel = ((EditText) v.findViewById(R.id.customer_tel_add_edittxt)).getText()
					.toString().trim();
			if (!TextUtils.isEmpty(tel)) {
				if (tels.length() > 0) {
					tels.append(",");
				}
				tels.append(tel);
			}
		}
		return tels.toString();
	}
}
