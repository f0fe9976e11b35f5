/*
 * Shows a bottom popup with year, month and day wheels and reports the chosen birthday as text
 * after every completed scroll. Each wheel lists "未知" first, then its numbers, then "未知" again.
 * The listeners store the numeric part in year, month and day, and a month choice also resizes the
 * day wheel to that month's length when the year is known. Each change posts REFRESH_VIEW to the
 * handler, whose onfinish builds "year-month-day" and passes it to OnfinishSelect.
 */
package melnodex.app.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import melnodex.app.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * @description 出生日期选择
 */
public class BirthdaySelectWindow {

	private PopupWindow popupWindow;
	private ScrollerNumberPicker yearPicker;
	private ScrollerNumberPicker monthPicker;
	private ScrollerNumberPicker dayPicker;
	private List<String> yearValue = new ArrayList<String>();
	private List<String> monthValue = new ArrayList<String>();
	private List<String> dayvalue = new ArrayList<String>();
	private Context context;

	private OnfinishSelect finishListenser;

	private final String defaultVaue = "未知";

	/**
	 * Hold the current selection as plain numbers such as "1990", "3" or "12", or defaultVaue when
	 * unknown.
	 */
	private String year = defaultVaue,
			month = defaultVaue,
			day = defaultVaue;

	private final static int REFRESH_VIEW = 1;	//更新view

	public BirthdaySelectWindow(Context context, OnfinishSelect listen) {
		this.context = context;
		this.finishListenser = listen;
	}

	/**
	 * @description 弹出出生日期选择
	 * @param anchor
	 */
	public void showPop(View anchor) {
		View root = LayoutInflater.from(context).inflate(R.layout.customer_birthday_date_select, null);
		yearPicker = (ScrollerNumberPicker) root.findViewById(R.id.year);
		monthPicker = (ScrollerNumberPicker) root.findViewById(R.id.month);
		dayPicker = (ScrollerNumberPicker) root.findViewById(R.id.day);

		popupWindow = new PopupWindow(root, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);

		popupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));

		yearValue.clear();
		monthValue.clear();
		dayvalue.clear();
		yearValue.add(defaultVaue);			//添加一个默认选项
		monthValue.add(defaultVaue);
		dayvalue.add(defaultVaue);

		//年月日填充数据
		for (int i = 1900; i <= 2050; i++) {
			yearValue.add(String.valueOf(i) + "年");
		}
		for (int i = 1; i <= 12; i++) {
			monthValue.add(String.valueOf(i) + "月");
		}
		for (int i = 1; i <= 31; i++) {
			dayvalue.add(String.valueOf(i) + "日");
		}

		//添加一个默认选项
		yearValue.add(defaultVaue);
		monthValue.add(defaultVaue);
		dayvalue.add(defaultVaue);

		yearPicker.setData((ArrayList<String>) yearValue);
		monthPicker.setData((ArrayList<String>) monthValue);
		dayPicker.setData((ArrayList<String>) dayvalue);

		/**
		 * 设置默认为 "未知"
		 */
		yearPicker.setDefault(0);
		monthPicker.setDefault(0);
		dayPicker.setDefault(0);

		//选择监听
		yearPicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {

			@Override
			public void endSelect(int id, String text) {
				// Both "未知" entries equal index 0, so either end of the wheel means unknown;
				// otherwise the first four characters are kept, e.g. "1990年" becomes "1990".
				if (text.compareTo(yearValue.get(0)) == 0) {
					year = defaultVaue;
				} else {
					year = text.substring(0, 4);
				}

				sendMessage();
			}

			@Override
			public void selecting(int id, String text) {

			}
		});
		monthPicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {

			@Override
			public void endSelect(int id, String text) {
				if (text.compareTo(monthValue.get(0)) == 0) {
					month = defaultVaue;

					//添加当前
					dayvalue.clear();	//先清空
					dayvalue.add(defaultVaue); //默认值
					for (int i = 1; i <= 31; i++) {
						dayvalue.add(String.valueOf(i) + "日");
					}
					dayvalue.add(defaultVaue); //默认值
				} else {

					// Drops the trailing "月", e.g. "12月" becomes "12".
					month = text.substring(0, text.length() - 1);

					//选择完年月之后设置 当月的天数
					if (year.compareTo(yearValue.get(0)) != 0) {
						int yearTemp = Integer.
								valueOf(year.
										substring(0, 4));

						dayvalue.clear();	//先清空
						dayvalue.add(defaultVaue); //默认值

						/**
						 * 闰年：    能被4除尽并且不能被100除尽
						 * 或闰年：  能被400除尽
						 */
						int months = Integer.valueOf(month);
						int days = 30;
						if (months == 2) {
							// Gregorian leap rule: 2000 is divisible by 400 and gets 29 days, 1900
							// is divisible by 100 but not by 400 and gets 28, and 2024 gets 29.
							if ((yearTemp % 4 == 0 && yearTemp % 100 != 0)
									|| yearTemp % 400 == 0) {
								days = 29;
							} else {
								days = 28;
							}

						} else if (months == 1 ||
								months == 3 ||
								months == 5 ||
								months == 7 ||
								months == 8 ||
								months == 10 ||
								months == 12) {
							days = 31;
						}

						for (int i = 1; i <= days; i++) {
							dayvalue.add(String.valueOf(i) + "日");
						}
						dayvalue.add(defaultVaue);	//默认值
					}
					dayPicker.setData((ArrayList<String>) dayvalue);
					// A day past the month's end becomes unknown, as the picker now shows it.
					if (isNumeric(day) && Integer.valueOf(day) > dayvalue.size() - 2) {
						day = defaultVaue;
					}
				}
				sendMessage();
			}

			@Override
			public void selecting(int id, String text) {

			}
		});
		dayPicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {

			@Override
			public void endSelect(int id, String text) {
				if (text.compareTo(dayvalue.get(0)) == 0) {
					day = defaultVaue;
				} else {
					// Strips the trailing "日", e.g. "5日" becomes "5".
					day = text.substring(0, text.length() - 1);
				}

				sendMessage();
			}

			@Override
			public void selecting(int id, String text) {

			}
		});

		popupWindow.showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	//完成选择
	private void onfinish() {
		// Nothing is reported until at least one part is numeric; unknown parts then become "0000"
		// or "00", and numbers are not padded, e.g. year 1990 with day 5 gives "1990-00-5".
		if (this.finishListenser != null &&
				(isNumeric(year) ||
						isNumeric(month) ||
						isNumeric(day))) {
			if (year.compareTo(yearValue.get(0)) == 0) year = "0000";
			if (month.compareTo(monthValue.get(0)) == 0) month = "00";
			if (day.compareTo(dayvalue.get(0)) == 0) day = "00";

			String date = year + "-" + month + "-" + day;
			if (date.compareTo("0000-00-00") == 0) {
				date = "--";
			}
			this.finishListenser.onFinish(date);
		}
	}

	/**
	 * 判断是否为数字
	 */
	public boolean isNumeric(String str) {
		// Accepts an optional sign with digits and an optional fraction, or a bare fraction like
		// ".5"; the empty string also matches, while "未知" does not.
		Pattern pattern = Pattern.compile("^[-+]?(([0-9]+)([.]([0-9]+))?|([.]([0-9]+))?)$");
		return pattern.matcher(str).matches();
	}

	public interface OnfinishSelect {
		void onFinish(String date);
	}

	/**
	 * 发送一条view 事件
	 */
	private void sendMessage() {
		// Posting instead of calling onfinish directly defers the callback until the listener has
		// returned, on the thread that created the handler.
		Message message = new Message();
		message.what = REFRESH_VIEW;
		handler.sendMessage(message);
	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case REFRESH_VIEW:
				onfinish();
				break;

			default:
				break;
			}
		}
	};
}
