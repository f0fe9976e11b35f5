/*
 * Shows a bottom popup with one wheel of validity periods and reports the chosen text when the
 * popup closes. onSelect stores the picked period in yearTxt, and onDismiss, reached through the
 * confirm button or a touch outside, passes it to DissmissListen.
 */
package melnodex.app.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import melnodex.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 提供宝贝有效期的时间选择
 */
public class BoughtTimePicker implements PopupWindow.OnDismissListener {

	private PopupWindow popupWindow;
	private Context context;
	private Button btn_confirm;
	private PickerView yearPicker;
	private PickerView monthPicker;
	private String yearTxt;
	/**
	 * Each showPop fills this list again, so after two shows it holds each period twice; the
	 * lookup in onSelect stops at the first match, so the result is unchanged.
	 */
	List<String> year = new ArrayList<String>();

	private DissmissListen dissmissListen;

	public BoughtTimePicker(Context context, DissmissListen listen) {
		this.context = context;
		this.dissmissListen = listen;
	}

	/**
	 * @description 弹出选择宝贝有效期的popwindow
	 * @param anchor   popwundow依附的view
	 */
	public void showPop(View anchor) {
		View root = LayoutInflater.from(context).inflate(R.layout.select_period_layout, null);
		yearPicker = (PickerView) root.findViewById(R.id.year_picker);
		monthPicker = (PickerView) root.findViewById(R.id.month_picker);
		// Only the year wheel is used; the month wheel stays hidden.
		monthPicker.setVisibility(View.GONE);

		btn_confirm = (Button) root.findViewById(R.id.btn_time_picker);

		popupWindow = new PopupWindow(root, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// Together with focusable and outside-touchable, a background lets a touch outside or the
		// back key dismiss the popup, which also runs onDismiss.
		popupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));
		popupWindow.setOnDismissListener(this);

		//选择确定
		btn_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		//宝贝有效期
		List<String> tempList = new ArrayList<String>();
		tempList.add("请选择");
		tempList.add("3年");
		tempList.add("5年");
		tempList.add("6年");
		tempList.add("8年");
		tempList.add("10年");
		tempList.add("15年");
		tempList.add("20年");
		tempList.add("25年");
		tempList.add("30年");
		year.addAll(tempList);

		//设置数据
		yearPicker.setData(tempList);

		/**
		 * 年度选择
		 */
		yearPicker.setOnSelectListener(new PickerView.onSelectListener() {

			@Override
			public void onSelect(String text) {
				// The "请选择" placeholder or empty text yields "0"; any other entry is stored as its
				// own text, e.g. "5年".
				if (!TextUtils.isEmpty(text) && !text.equals(year.get(0))) {
					for (int i = 1; i < year.size(); i++) {
						if (text.compareTo(year.get(i)) == 0) {
							yearTxt = year.get(i);
							break;
						}
					}
				} else {
					yearTxt = "0";
				}
			}
		});

		yearPicker.setSelected(0);

		popupWindow.showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	public interface DissmissListen {
		void dissMiss(String txt);
	}

	@Override
	public void onDismiss() {
		if (dissmissListen != null) {
			// yearTxt is null until onSelect has run, and it keeps its last value across shows.
			dissmissListen.dissMiss(yearTxt);
		}
	}
}
