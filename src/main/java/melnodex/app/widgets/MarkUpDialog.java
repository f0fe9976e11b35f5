/*
 * A dialog with no title that shows the labels in Consts.STATUS as clickable tags, wrapped into
 * rows that fit the dialog width, with the customer's current status marked. Clicking a tag sends
 * status index + 1 through NetworkInterfaceUtils and closes the dialog. When the reply reaches the
 * handler, the dialog reports the result to OnMarkCompleteListener, and on success it also updates
 * AppContext.curCustomer. setData needs the views built in onCreate, so it must be called after
 * the dialog is created.
 */
package melnodex.app.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import melnodex.app.AppContext;
import melnodex.app.Consts;
import melnodex.app.R;
import melnodex.app.bean.CustomerNotesV3;
import melnodex.app.utils.JsonHelper;
import melnodex.app.utils.NetworkInterfaceUtils;

public class MarkUpDialog extends Dialog implements View.OnClickListener {

	private TextView name;
	private LinearLayout contanier;
	private Button cancel;
	private TextView[] tags;
	private String[] tagsStr;

	private int customerId;

	private int curStatus;

	private OnMarkCompleteListener completeListener;

	private Context context;

	private int dialogWidth;
	float density;

	/**
	 * The context is cast to Activity to read the screen metrics. dialogWidth is the screen width
	 * minus 80 dp; example: 1080 px at density 3 gives 840.
	 */
	public MarkUpDialog(Context context) {
		super(context);
		this.context = context;
		tagsStr = Consts.STATUS;
		tags = new TextView[tagsStr.length];

		DisplayMetrics metrics = new DisplayMetrics();

		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);

		density = metrics.density;

		int dialogWidthidth = metrics.widthPixels;

		dialogWidth = (int) (dialogWidthidth - density * 80);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.marker_layout);

		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		initUi();
	}

	private void initUi() {
		this.name = (TextView) findViewById(R.id.marker_customername);
		this.contanier = (LinearLayout) findViewById(R.id.marker_tagcontanier);
		this.cancel = (Button) findViewById(R.id.marker_cancel);
		cancel.setOnClickListener(this);
		inflateTag();
	}

	/**
	 * Fills rows greedily. A tag that does not fit closes the current row and starts a new one.
	 * The last row is added after the last tag, so an empty status list adds no row.
	 */
	private void inflateTag() {

		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.HORIZONTAL);

		int lineWidth = 0;

		for (int i = 0; i < tagsStr.length; i++) {
			tags[i] = (TextView) View.inflate(getContext(), R.layout.filter_up_text, null);
			tags[i].setTextColor(context.getResources().getColor(R.color.v3_gray_text1));
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			param.setMargins(16, 30, 0, 30);
			tags[i].setLayoutParams(param);
			tags[i].setText(tagsStr[i]);
			// The view id is the tag index, which onClick uses as the position and sends as status
			// pos + 1.
			tags[i].setId(i);
			tags[i].setOnClickListener(this);

			// 当前行放不下时换到新的一行
			int tagWidth = getTxtWidth(tags[i]);
			// Adds a 20 dp margin. Example: dialogWidth 840, density 3, lineWidth 700 and a tag of
			// 100 give 860, which is not less than 840, so the tag starts a new row.
			if (lineWidth + tagWidth + 20 * density < dialogWidth) {
				lineWidth += tagWidth;
				layout.addView(tags[i]);
			} else {
				contanier.addView(layout);
				layout = new LinearLayout(getContext());
				layout.setOrientation(LinearLayout.HORIZONTAL);
				layout.addView(tags[i]);
				lineWidth = 0;
				lineWidth += tagWidth;
			}
			if (i == tags.length - 1) {
				contanier.addView(layout);
			}
		}
	}

	public void setData(String customerName, int customerId, int curStatus) {
		this.name.setText(customerName);
		this.customerId = customerId;
		// Statuses are 1-based, and a value of 0 or less is treated as 1.
		this.curStatus = curStatus <= 0 ? 1 : curStatus;
		tags[this.curStatus - 1].setSelected(true);
	}

	@Override
	public void onClick(View v) {
		int pos = v.getId();
		// The cancel button is told apart by its resource id, while tag ids run from 0 upward.
		if (pos == R.id.marker_cancel) {
			dismiss();
		} else {
			// The old tag's background is reset and the new one highlighted before the request.
			// The dialog closes at once, without waiting for the reply.
			tags[this.curStatus - 1].setBackgroundResource(R.drawable.extend_label_shap);
			tags[pos].setBackgroundResource(R.drawable.markup_status_shap);
			// The Handler is bound to the calling thread's looper. msg.obj must be the reply
			// string, where success == 1 means the status changed.
			NetworkInterfaceUtils.setMarkCustomerNotes(customerId, pos + 1, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					String result = (String) msg.obj;
					int success = JsonHelper.getIntByName(result, "success");
					if (success == 1) {

						if (AppContext.curCustomer != null) {
							String data = JsonHelper.getJsonStrByName(result, "data");
							Log.d("123", result);
							CustomerNotesV3 note = JsonHelper.jsonToObj(data, CustomerNotesV3.class);
							AppContext.curCustomer.setStatus(note.getStatus() + "");

						}

						// A listener must be set before a tag is clicked, since it is called on
						// both outcomes.
						completeListener.onMarkComplete(true);
					} else {
						completeListener.onMarkComplete(false);
						String str = JsonHelper.getJsonStrByName(result, "msg");
						Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
					}
				}
			});

			dismiss();
		}
	}

	/**
	 * Measures with unspecified specs to get the natural text width and adds 16, the left margin
	 * set in inflateTag. Example: 84 px gives 100.
	 */
	private int getTxtWidth(TextView txtView) {

		int w = 0;

		int[] as = new int[1];

		int wSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int hSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

		txtView.measure(wSpec, hSpec);

		w = 16;
		w += txtView.getMeasuredWidth();

		as[0] = w;

		return as[0];

	}

	public void setOnMarkCompleteListener(OnMarkCompleteListener listener) {
		this.completeListener = listener;
	}

	public interface OnMarkCompleteListener {
		public void onMarkComplete(boolean isSuccess);
	}
}
