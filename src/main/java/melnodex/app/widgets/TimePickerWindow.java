/*
 * Shows a bottom-anchored popup with two pickers, one for a count of years and one for a month,
 * and reports the choice as a single number of months. showPop builds the views, fills both label
 * lists and wires each picker's selection callback to record the position of the chosen label. The
 * confirm button only dismisses the popup. Dismissal, by the button or by a touch outside, runs
 * onDismiss, which combines the two stored positions and hands the result to the listener given to
 * the constructor.
 */
package melnodex.app.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import melnodex.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 时间选择
 */
public class TimePickerWindow implements OnDismissListener {
	private Context context;
	private Button btn_confirm;
	private PopupWindow popupWindow;
	private PickerView yearPicker; // 年
	private PickerView monthPicker; // 月
	/**
	 * Positions into year and month; 0 means the leading placeholder entry is selected.
	 */
	private int yearIndex, monthIndex;
	List<String> year = new ArrayList<String>(); // 年集合
	List<String> month = new ArrayList<String>(); // 月集合
	private DissmissListen dissmissListen;

	public static interface DissmissListen {
		/**
		 * Receives yearIndex * 12 + monthIndex when the popup closes.
		 */
		void dissMiss(int month);
	}

	public TimePickerWindow(Context context, DissmissListen dissmissListen) {
		this.context = context;
		this.dissmissListen = dissmissListen;
	}

	public void showPop(View view) {
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.select_period_layout, null);
		yearPicker = (PickerView) contentView.findViewById(R.id.year_picker);
		monthPicker = (PickerView) contentView.findViewById(R.id.month_picker);
		btn_confirm = (Button) contentView.findViewById(R.id.btn_time_picker);
		popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable(context
				.getResources(), (Bitmap) null));
		popupWindow.setOnDismissListener(this);
		btn_confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		List<String> tempList = new ArrayList<String>();
		tempList.add("请选择");
		tempList.add("一年");
		tempList.add("二年");
		tempList.add("三年");
		tempList.add("四年");
		tempList.add("五年");
		tempList.add("六年");
		tempList.add("七年");
		tempList.add("八年");
		tempList.add("九年");
		tempList.add("十年");
		// Index 0 is the placeholder, so index n holds the label for n years, up to 10.
		year.addAll(tempList);
		List<String> tempMon = new ArrayList<String>();
		tempMon.add("请选择");
		// Months 1 to 12 land at indexes 1 to 12, so monthIndex equals the month number.
		for (int i = 1; i < 13; i++) {
			tempMon.add(String.valueOf(i) + "月");
		}
		month.addAll(tempMon);
		// 添加数据
		yearPicker.setData(tempList);
		yearPicker.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				// Empty text or the placeholder maps to 0; otherwise the label's position is found
				// by scanning from index 1, and if nothing matches, yearIndex keeps its previous
				// value.
				if (TextUtils.isEmpty(text) || text.equals(year.get(0))) {
					yearIndex = 0 ;
				} else {
					for (int i = 1; i < year.size(); i++) {
						if (text.compareTo(year.get(i)) == 0) {
							yearIndex = i;
							break;
						}
					}
				}
			}
		});
		monthPicker.setData(tempMon);
		monthPicker.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				// Same mapping as the year picker; an unmatched label leaves monthIndex unchanged.
				if (TextUtils.isEmpty(text) || text.equals(month.get(0))) {
					monthIndex = 0;
				} else {
					for (int i = 1; i < month.size(); i++) {
						if (text.equals(month.get(i))) {
							monthIndex = i ;
							break;
						}
					}
				}
			}
		});
		yearPicker.setSelected(0);
		monthPicker.setSelected(0);
		popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	@Override
	public void onDismiss() {
		if (dissmissListen != null) {
			// For example, year index 3 and month index 5 give 3 * 12 + 5 = 41; leaving both
			// pickers on the placeholder gives 0.
			dissmissListen.dissMiss((yearIndex * 12) + monthIndex);
		}
	}
}
