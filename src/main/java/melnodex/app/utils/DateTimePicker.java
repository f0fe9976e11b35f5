/*
 * Shows an alert dialog holding a DatePicker and a 24-hour TimePicker inflated from a layout,
 * preset from an optional date string, and on OK passes a "yyyy-MM-dd HH:mm" string to the
 * callback's getDate. The pickers' column widths are changed by casting their inner child layouts
 * to LinearLayout and their columns to NumberPicker. getCalendar supplies the preset date and
 * addZeroToSingle pads each field of the result. The shown code calls only getDate, never getTime.
 */
package melnodex.app.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import melnodex.app.R;

import java.util.Calendar;
import java.util.Date;

public class DateTimePicker {
	public interface CusDateCallback {
		public void getTime(String time);

		public void getDate(String date);
	}

	public static void setDate(Context mContext, String date,
			boolean isMinDtae, final CusDateCallback callback) {
		Calendar calendar = Calendar.getInstance();
		// getCalendar changes the calendar it is given and returns that same object.
		calendar = getCalendar(date, calendar);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		final View view = View.inflate(mContext, R.layout.date_time_picker, null);
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.new_act_date_picker);
		final TimePicker timePicker = (TimePicker) view.findViewById(R.id.new_act_time_picker);


		// 调整DatePicker各列的宽度和间距
		LinearLayout dpContainer = (LinearLayout) datePicker.getChildAt(0);
		// Expects the picker's first child to hold the row of column NumberPickers; any other
		// structure throws a ClassCastException or NullPointerException here, since the date
		// section is not inside the try block.
		LinearLayout dpSpinner = (LinearLayout) dpContainer.getChildAt(0);

		NumberPicker numPicker;
		for (int i = 0; i < dpSpinner.getChildCount(); i++) {
			numPicker = (NumberPicker) dpSpinner.getChildAt(i);
			// Each date column is 120 pixels wide; LayoutParams sizes are raw pixels, not dp. Only
			// the first column gets the 10-pixel left margin.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(120,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			if (i == 0)
				params.leftMargin = 10;
			else
				params.leftMargin = 0;
			params.rightMargin = 10;
			numPicker.setLayoutParams(params);
		}

		try
		{
			// 调整TimePicker各列的宽度
			LinearLayout tpContainer = (LinearLayout) timePicker.getChildAt(0);
			LinearLayout tpSpinner = (LinearLayout) tpContainer.getChildAt(0);

			// When the first inner layout does not have three children, the second child is used
			// instead and its children's class names are logged.
			if (tpSpinner.getChildCount()!=3){
				tpSpinner = (LinearLayout) tpContainer.getChildAt(1);
				for (int i = 0; i < tpSpinner.getChildCount(); i++) {
					Log.i("team", "class"+tpSpinner.getChildAt(i).getClass().getName());
				} 
			}

			int width=80;

			for (int j = 0; j < tpSpinner.getChildCount(); j++) {
				// The child at index 1 is skipped, so only the other children are cast to
				// NumberPicker and set to 80 pixels wide.
				if (j==1)
					continue;

				numPicker = (NumberPicker) tpSpinner.getChildAt(j);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.leftMargin = 0;
				params.rightMargin = j==1?10:0;  
				numPicker.setLayoutParams(params); 
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}

		// 初始化时间，默认为当前时间
		Calendar c = Calendar.getInstance();
		int hour = c.get(Calendar.HOUR_OF_DAY); // 默认小时
		int minute = c.get(Calendar.MINUTE); // 默认分钟
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);

		// 为true时，最小可选日期为今天，时间置为0点0分
		if (isMinDtae) {
			Calendar now = Calendar.getInstance();

			// The deprecated Date constructor takes years since 1900 and gives local midnight of
			// today, which becomes the earliest selectable date.
			Date sysDate = new Date(now.get(Calendar.YEAR) - 1900, now
					.get(Calendar.MONTH), now.get(Calendar.DATE));
			datePicker.setMinDate(sysDate.getTime());

			timePicker.setCurrentHour(0);
			timePicker.setCurrentMinute(0); 
		}

		// month is zero-based, matching Calendar; no date-change listener is attached.
		datePicker.init(year, month, day, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setView(view);
		builder.setTitle(R.string.new_act_date_time_picker_title);
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				int arrive_year = datePicker.getYear();
				// DatePicker months are zero-based, hence +1 before padding.
				int arrive_month = datePicker.getMonth() + 1;
				int arrive_day = datePicker.getDayOfMonth();
				Integer arrive_hour = timePicker.getCurrentHour();
				Integer arrive_min = timePicker.getCurrentMinute();

				String date = arrive_year
						+ "-"
						+ addZeroToSingle(arrive_month)
						+ "-"
						+ addZeroToSingle(arrive_day)
						+ " "
						+ addZeroToSingle(arrive_hour)
						+ ":"
						+ addZeroToSingle(arrive_min);
				// For month 3, day 7, hour 9 and minute 5, the callback receives the year followed
				// by "-03-07 09:05".
				callback.getDate(date);
			}
		});
		builder.show();
	}



	private static Calendar getCalendar(String date, Calendar calendar) {
		// Strings shorter than 10 characters leave the calendar at now. Longer ones are cut at
		// fixed offsets, so they must begin with a zero-padded "yyyy-MM-dd"; a non-digit there
		// makes Integer.valueOf throw NumberFormatException. The time of day stays at the current
		// time.
		if (TextUtils.isEmpty(date) || date.length() < 10) {

		} else {
			String year = date.substring(0, 4);
			String month = date.substring(5, 7);
			String day = date.substring(8, 10);
			calendar.set(Integer.valueOf(year), Integer.valueOf(month) - 1,
					Integer.valueOf(day));
		}
		return calendar;
	} 

	public static String addZeroToSingle(int date) {
		String text = String.valueOf(date);
		// Pads only one-character values, so 7 becomes "07", 12 is unchanged, and -5 stays "-5".
		if (text.length() < 2)
			text = "0" + text;
		return text;
	}

}
