/*
 * Turns date strings in "yyyy-MM-dd", "yyyy-MM-dd HH:mm" or "yyyy-MM-dd HH:mm:ss" form into
 * display labels measured against the device clock, and builds seven-day label arrays that start
 * at today. Every method is static and makes its own SimpleDateFormat and Calendar on each call,
 * so the constant weekday table is the only shared state. The parsing methods catch
 * ParseException, print it, and fall back to the input string, an empty string, false, or a zero
 * gap. The three relative-time methods share one cascade: under 60 seconds, then minutes under 60,
 * hours under 24, days up to 7, and finally a plain date.
 */
package melnodex.app.utils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateHelper {
	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one, so index 0 is Sunday and index 6 is Saturday;
	 * getTime and getDates depend on this order.
	 */
	static final String[] weekDay = new String[]{"周日","周一","周二","周三","周四","周五","周六"};  

	/**
	 * 根据日期 显示：今天、明天、周一 周二、周日
	 * 
	 * @param dateStr
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getTime(String dateStr) {
		String result = null; 
		String [] day={"今天","明天"};
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); 
		try {
			Date date = sdf.parse(dateStr);
			Calendar old = Calendar.getInstance();
			old.setTime(date); 
			// The target is pushed to 23:59:59 and today is pulled to 00:00:00, so a target of
			// today gives a difference of 86399 seconds, which divides down to 0, and tomorrow
			// gives 1.
			old.set(Calendar.HOUR_OF_DAY, 23);
			old.set(Calendar.MINUTE, 59);
			old.set(Calendar.SECOND, 59);

			Date nowDate=new Date();
			Calendar now = Calendar.getInstance();
			now.setTime(nowDate);
			now.set(Calendar.HOUR_OF_DAY, 0);
			now.set(Calendar.MINUTE, 0);
			now.set(Calendar.SECOND, 0);

			long old_ = old.getTimeInMillis(); 
			long now_ = now.getTimeInMillis();

			int dayDiff= (int) ((old_ - now_) / (1000 * 60 * 60 * 24)); 
			// Integer division truncates toward zero, so a past date such as yesterday (a
			// difference of about -1 second) would also give 0; the old_ >= now_ test keeps it out
			// of the day array. Dates two or more days ahead, and all past dates, get a weekday
			// label.
			if (old_ >= now_ && dayDiff<=1) 
				result= day[dayDiff]; 
			else 
				result= weekDay[old.get(Calendar.DAY_OF_WEEK) - 1]; 
		} catch (ParseException e) {
			e.printStackTrace();
			// The fallback parses with the same pattern, so it fails too and hands back dateStr
			// unchanged.
			result= getFormatTime(dateStr);
		} 
		return result;
	}

	/**
	 * Returns the weekday labels for today through six days ahead, then overwrites the first two
	 * entries with the today and tomorrow labels.
	 */
	public static String[] getDates(){
		String [] weekDays= new String[7];
		Date date = new Date(); 
		Calendar cal = Calendar.getInstance(); 
		cal.setTime(date); 
		// Stepping back one day lets the loop add a day before each read, so index 0 is today.
		cal.add(Calendar.DATE, - 1);  
		for (int i = 0; i < weekDays.length; i++) {
			cal.add(Calendar.DATE, 1);
			weekDays[i]= weekDay[cal.get(Calendar.DAY_OF_WEEK)-1];
		}
		weekDays[0]="今天";
		weekDays[1]="明天";
		return weekDays;
	}  

	/**
	 * Walks the same seven days as getDates, but each entry is month and day with unit characters;
	 * Calendar.MONTH is zero-based, so March 5 becomes "3月5日".
	 */
	public static String[] getInweekDate(){
		String [] weekDays= new String[7];
		Date date = new Date(); 
		Calendar cal = Calendar.getInstance(); 
		cal.setTime(date); 
		cal.add(Calendar.DATE, - 1);  
		for (int i = 0; i < weekDays.length; i++) {
			cal.add(Calendar.DATE, 1);
			weekDays[i]= new StringBuilder(String.valueOf(cal.get(Calendar.MONTH)+1)).append("月")
					.append(String.valueOf(cal.get(Calendar.DATE))).append("日")
					.toString(); 
		}  
		return weekDays;
	}  

	@SuppressLint("SimpleDateFormat")
	public static String getFormatTime(String dateStr) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		String result= dateStr;
		try {
			Date date = sdf.parse(dateStr);
			result= sdf1.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Does the same normalising round trip as getFormatTime, down to the minute; seconds or other
	 * trailing text are dropped.
	 */
	public static String getNoteTime(String dateStr) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String result= dateStr;
		try {
			Date date = sdf.parse(dateStr);
			result= sdf1.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}

	@SuppressLint("SimpleDateFormat")
	public static String getFormatTime1(String dateStr) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm"); 
		String result= dateStr;
		try {
			Date date = sdf.parse(dateStr);
			result= sdf1.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}


	
	/**
	 * Rewrites a "yyyy-MM-dd" string with year, month and day unit characters, adding no unit
	 * after the day; the input is returned unchanged if it does not parse.
	 */
	public static String getBirthdayFormat(String dateStr) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy年MM月dd"); 
		String result= dateStr;
		try {
			Date date = sdf.parse(dateStr);
			result= sdf1.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}


	@SuppressLint("SimpleDateFormat")
	public static String getCurrentDate(){
		SimpleDateFormat   df   =   new   SimpleDateFormat( "yyyy-MM-dd HH:mm");//设置日期格式
		return df.format(new Date());
	}

	/**
	 * Produces the seconds-precision form that getHourTime and the relative-time methods parse.
	 */
	public static String getCurrentDate1(){
		SimpleDateFormat   df   =   new   SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");//设置日期格式
		return df.format(new Date());
	}
	public static long getCurrentTime(){
		SimpleDateFormat  df   =   new   SimpleDateFormat( "yyyy-MM-dd");
		df.format(new Date());
		// format sets the formatter's internal calendar to the given instant, so this returns the
		// current time in milliseconds including the time of day; the pattern only shapes the
		// discarded string.
		Calendar   c   =   df.getCalendar();
		return c.getTime().getTime();
	}


	/**
	 * 显示更新时间
	 * @param dateStr
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static String getHourTime(String dateStr){
		// Returns "HH:mm" plus the update suffix, or "yyyy/MM/dd" plus the suffix, or an empty
		// string when parsing fails.
		SimpleDateFormat  sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		try {
			Date date = sdf.parse(dateStr);
			Date date1=new Date();
			// Year, month and day are each compared on their own, not as one date; the time branch
			// is taken only when every field of the parsed date is at least today's.
			if (date1.getYear()<=date.getYear()&&date1.getMonth()<=date.getMonth()&&date1.getDate()<=date.getDate()){
				return (date.getHours()>9?date.getHours():("0"+date.getHours()))+":"
				+(date.getMinutes()>9?date.getMinutes():("0"+date.getMinutes()))+"更新" ; 
			} else {
				// Date.getYear counts from 1900 and getMonth is zero-based, so both are shifted
				// before they are padded to two digits.
				return (date.getYear()+1900)+"/" +(date.getMonth()+1>9?(date.getMonth()+1):("0"+(date.getMonth()+1)))+"/"
				+(date.getDate()>9?date.getDate():("0"+date.getDate()))+"更新";
			} 

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String getDay(String dateStr){
		String result="";
		// Gives month and day with unit characters, such as "3月5日", or an empty string when
		// parsing fails.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); 
		try {
			Date date = sdf.parse(dateStr); 
			Calendar   ca   =   Calendar. getInstance(); 
			ca.setTime(date); 
			result= new StringBuilder(String.valueOf(ca.get(Calendar.MONTH)+1)).append("月")
					.append(String.valueOf(ca.get(Calendar.DATE))).append("日")
					.toString(); 
		} catch (ParseException e) {
			e.printStackTrace();
		} 
		return result;
	}

	/**
	 * 
	 * @param smdate 参照时间
	 * @param bdate 比较时间
	 * @return
	 */
	public static int daysBetween(String  smdate,String  bdate){     
		// A null smdate stands for today with hour, minute and second zeroed; a non-null one is
		// parsed to midnight. If either parse fails, between_days stays 0 and the method returns
		// 1.
		SimpleDateFormat sdf= new SimpleDateFormat( "yyyy-MM-dd");     
		Calendar cal = Calendar. getInstance();     
		long between_days = 0;
		try {     
			if (smdate==null){
				Date date = new Date(); 
				cal.setTime(date); 
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
			}else
				cal.setTime(sdf.parse(smdate));     
			long time1 = cal.getTimeInMillis();                  
			cal.setTime(sdf.parse(bdate));     
			long time2 = cal.getTimeInMillis();          
			between_days=(time2-time1)/(1000*3600*24);      

		} catch (ParseException e) {     
			e.printStackTrace();     
		}  
		// The sign is dropped and one is added, so for two parsed dates the same day gives 1,
		// consecutive days give 2, and the order of the arguments does not matter.
		return Integer.parseInt(String.valueOf(Math.abs(between_days)))+1;     
	} 


	/**
	 * 根据与当前时间的间隔 显示：刚刚、几分钟前、时:分、昨天、星期几或日期
	 * 
	 * @param bdate
	 * @return
	 */
	public static String getExtendItemTime(String bdate){
		// Labels a seconds-precision time by its distance from now. Because the gap is absolute,
		// future times are labelled as if they were past, and a parse failure leaves the gap at 0,
		// which gives the just-now label.
		SimpleDateFormat  sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");              
		Calendar cal = Calendar. getInstance();     
		int bYear=0;
		int curYear=0;
		int curHour=0;
		double gap=0; 
		try {     
			Date date = new Date(); 
			cal.setTime(date); 
			long time1 = cal.getTimeInMillis(); 
			curYear = cal.get(Calendar.YEAR);
			curHour = cal.get(Calendar.HOUR_OF_DAY);

			cal.setTime(sdf.parse(bdate));     
			long time2 = cal.getTimeInMillis();          
			bYear = cal.get(Calendar.YEAR);

			// Long division makes whole seconds before widening to double; later divisions are
			// fractional, so 150 seconds becomes 2.5 minutes and the int cast shows 2.
			gap = Math.abs(time2 - time1) / 1000;
		} catch (ParseException e) {     
			e.printStackTrace();     
		}  

		if (gap < 60) {// 一分钟
			return "刚刚";
		} else {
			gap = gap / 60;
			if (gap >= 1 && gap < 60) {// 一小时
				return (int) gap
						+ "分钟" + "前";
			} else {
				gap = gap / 60;
				if (gap >= 1 && gap < 24) {// 一天 
					int hour = cal.get(Calendar.HOUR_OF_DAY);// 小时
					// Between one and 24 hours, a clock hour at or after the current hour can only
					// belong to the previous calendar day.
					if (hour>=curHour){
						return "昨天";
					}else{
						// Only the minute is padded, so 9:05 is shown without a leading zero on
						// the hour.
						int minute = cal.get(Calendar.MINUTE);// 分钟
						return hour + ":"
								+ (minute < 10 ? ("0" + minute) : minute);
					}  
				} else {
					// Flooring whole days means 24 to 47 hours counts as 1 and is labelled
					// yesterday; 2 to 7 days shows the target's weekday, and 8 or more falls
					// through to a date.
					gap = Math.floor(gap / 24);
					if (gap >= 1 && gap <= 7) {
						if (gap == 1) {// 一天
							return "昨天";
						}
						int whichDay = cal.get(Calendar.DAY_OF_WEEK);

						return whichDay == Calendar.SUNDAY ? "星期日"
								: (whichDay == Calendar.MONDAY ? "星期一"
										: (whichDay == Calendar.TUESDAY ? "星期二"
												: (whichDay == Calendar.WEDNESDAY ? "星期三"
														: (whichDay == Calendar.THURSDAY ? "星期四"
																: (whichDay == Calendar.FRIDAY ? "星期五"
																		: (whichDay == Calendar.SATURDAY ? "星期六"
																				: ""))))));
					} 
					// The same year gives "M-d" with no padding; otherwise the year is put in
					// front, as "yyyy-M-d".
					if (curYear == bYear) {
						return new StringBuilder(String.valueOf(cal.get(Calendar.MONTH)+1)).append("-").append(cal.get(Calendar.DAY_OF_MONTH)).toString();
					} else { 
						return new StringBuilder(String.valueOf(cal.get(Calendar.YEAR))).append("-").append(cal.get(Calendar.MONTH)+1).append("-").append(cal.get(Calendar.DAY_OF_MONTH)).toString();
					}
				}
			}
		}
	}


	/**
	 * 获取便捷时间文字
	 * 
	 * @param bdate 原始时间，格式 yyyy-MM-dd HH:mm:ss
	 * @return
	 */
	public static String getConvenientlyTimeTag(String bdate){
		// Follows the same cascade as getExtendItemTime, but adds "H:mm" to the yesterday, weekday
		// and date labels, and the hours case stores its label in result instead of returning it.
		SimpleDateFormat  sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");              
		Calendar cal = Calendar. getInstance();     
		int bYear=0;
		int curYear=0;
		int curHour=0;
		double gap=0;
		String result = ""; 
		try {     
			Date date = new Date(); 
			cal.setTime(date); 
			long time1 = cal.getTimeInMillis(); 
			curYear = cal.get(Calendar.YEAR);
			curHour = cal.get(Calendar.HOUR_OF_DAY);
			cal.setTime(sdf.parse(bdate));     
			long time2 = cal.getTimeInMillis();          
			bYear = cal.get(Calendar.YEAR);

			gap = Math.abs(time2 - time1) / 1000;
		} catch (ParseException e) {     
			e.printStackTrace();     
		}  
		// Read after the try block; if parsing failed, cal still holds the current time, but the
		// zero gap returns just-now first.
		int hour = cal.get(Calendar.HOUR_OF_DAY);// 小时
		int minute = cal.get(Calendar.MINUTE);// 分钟


		if (gap < 60) {// 一分钟
			return "刚刚";
		} else {
			gap = gap / 60;
			if (gap >= 1 && gap < 60) {// 一小时
				return (int) gap
						+ "分钟" + "前";
			} else {
				gap = gap / 60;
				if (gap >= 1 && gap < 24) {// 一天 								
					// In the one-to-24-hour range, a clock hour at or after the current one must
					// fall on the previous day, so it gets the yesterday prefix.
					if (hour >= curHour) {
						result = "昨天 " + hour + ":"
								+ (minute < 10 ? ("0" + minute) : minute);
					} else {
						result = hour + ":"
								+ (minute < 10 ? ("0" + minute) : minute);
					}
				} else {
					gap = Math.floor(gap / 24);
					if (gap >= 1 && gap <= 7) {
						if (gap == 1) {// 一天
							result = "昨天 " + hour + ":"
									+ (minute < 10 ? ("0" + minute) : minute);
							return result;
						}
						int whichDay = cal.get(Calendar.DAY_OF_WEEK); 
						result= whichDay == Calendar.SUNDAY ? "星期日 "+hour+":"+(minute < 10 ? ("0" + minute) : minute)
								: (whichDay == Calendar.MONDAY ? "星期一 "+hour+":"+(minute < 10 ? ("0" + minute) : minute)
										: (whichDay == Calendar.TUESDAY ? "星期二 "+hour+":"+(minute < 10 ? ("0" + minute) : minute)
												: (whichDay == Calendar.WEDNESDAY ? "星期三 "+hour+":"+(minute < 10 ? ("0" + minute) : minute)
														: (whichDay == Calendar.THURSDAY ? "星期四 "+hour+":"+(minute < 10 ? ("0" + minute) : minute)
																: (whichDay == Calendar.FRIDAY ? "星期五 "+hour+":"+(minute < 10 ? ("0" + minute) : minute)
																		: (whichDay == Calendar.SATURDAY ? "星期六 "+hour+":"+(minute < 10 ? ("0" + minute) : minute)
																				: "")))))); 

						return result;
					}
					if (curYear == bYear) {
						return new StringBuilder(String.valueOf(cal.get(Calendar.MONTH)+1)).append("-").append(cal.get(Calendar.DAY_OF_MONTH))
								.append(" ").append(hour).append(":").append((minute < 10 ? ("0" + minute) : minute)).toString();
					} else { 
						return new StringBuilder(String.valueOf(cal.get(Calendar.YEAR))).append("-").append(cal.get(Calendar.MONTH)+1).append("-").append(cal.get(Calendar.DAY_OF_MONTH))
								.append(" ").append(hour).append(":").append((minute < 10 ? ("0" + minute) : minute)).toString();
					}
				}
			}
		}
		// Reached only from the hours branch, which sets result without returning.
		return result;
	}

	/**
	 * 获取便捷时间文字-动态时间格式
	 * 
	 * @param bdate 原始时间，格式 yyyy-MM-dd HH:mm:ss
	 * @return
	 */
	public static String getTeamDynamicTime(String bdate){
		// Uses the same cascade and labels as getExtendItemTime, except that dates more than seven
		// days away always include the year.
		SimpleDateFormat  sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");              
		Calendar cal = Calendar. getInstance();     
		int bYear=0;
		int curYear=0;
		int curHour=0;
		double gap=0;
		try {     
			Date date = new Date(); 
			cal.setTime(date); 
			long time1 = cal.getTimeInMillis(); 
			curYear = cal.get(Calendar.YEAR);
			curHour = cal.get(Calendar.HOUR_OF_DAY);

			cal.setTime(sdf.parse(bdate));     
			long time2 = cal.getTimeInMillis();          
			bYear = cal.get(Calendar.YEAR);

			gap = Math.abs(time2 - time1) / 1000;
		} catch (ParseException e) {     
			e.printStackTrace();     
		}  


		if (gap < 60) {// 一分钟
			return "刚刚";
		} else {
			gap = gap / 60;
			if (gap >= 1 && gap < 60) {// 一小时
				return (int) gap
						+ "分钟" + "前";
			} else {
				gap = gap / 60;
				if (gap >= 1 && gap < 24) {// 一天 
					int hour = cal.get(Calendar.HOUR_OF_DAY);// 小时
					if (hour>=curHour){
						return "昨天"; 
					}else{
						int minute = cal.get(Calendar.MINUTE);// 分钟
						return hour + ":"
								+ (minute < 10 ? ("0" + minute) : minute);
					}  
				} else {  
					gap = Math.floor(gap / 24);
					if (gap >= 1 && gap <= 7) {
						if (gap == 1) {// 一天
							return "昨天";
						} 
						int whichDay = cal.get(Calendar.DAY_OF_WEEK);

						return whichDay == Calendar.SUNDAY ? "星期日"
								: (whichDay == Calendar.MONDAY ? "星期一"
										: (whichDay == Calendar.TUESDAY ? "星期二"
												: (whichDay == Calendar.WEDNESDAY ? "星期三"
														: (whichDay == Calendar.THURSDAY ? "星期四"
																: (whichDay == Calendar.FRIDAY ? "星期五"
																		: (whichDay == Calendar.SATURDAY ? "星期六"
																				: ""))))));
					} 
					
						return new StringBuilder(String.valueOf(cal.get(Calendar.YEAR))).append("-").append(cal.get(Calendar.MONTH)+1).append("-").append(cal.get(Calendar.DAY_OF_MONTH)).toString();
					
				}
			}
		}
	}

	/**
	 * Compares only month and day of month, ignoring the year; returns false when the string does
	 * not parse.
	 */
	public static boolean isTodayBirthday(String date){
		boolean isBirthday=false;
		SimpleDateFormat  sdf= new SimpleDateFormat("yyyy-MM-dd");              
		Calendar cal = Calendar. getInstance();     
		try {
			cal.setTime(sdf.parse(date));
			Calendar now = Calendar.getInstance();  
			now.setTime(new Date());
			int oldM = cal.get(Calendar.MONTH); 
			int nowM = now.get(Calendar.MONTH); 
			int oldD = cal.get(Calendar.DATE);
			int nowD = now.get(Calendar.DATE); 
			if (oldM==nowM&&oldD==nowD)
				isBirthday=true;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return isBirthday;
	}
}
