/*
 * Parses "yyyy-MM-dd HH:mm:ss" strings and returns either the hour and minute of one time, or the
 * span between two times as day, hour and minute text. Each call builds its own SimpleDateFormat,
 * so no formatter state is shared. Parse failures print a stack trace instead of throwing.
 */
package com.fenvalix.park.Utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeFormatUtil {
	public static String getDateTime(String time){
		String strDate = null;
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date date = simpleDateFormat.parse(time);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);
			// The fields are not zero-padded, so 09:05 gives "9:5". If parsing failed, the result
			// is null.
			strDate = hour+":"+minute;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return strDate;
	}
	
	
	
	
	public static String timediff(String start_time,String end_time){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        StringBuffer sb = new StringBuffer();
        Calendar calendar_start = Calendar.getInstance();
        Calendar calendar_end = Calendar.getInstance();
        try {
        	calendar_start.setTime(simpleDateFormat.parse(start_time));
			long startMill = calendar_start.getTimeInMillis();
			calendar_end.setTime(simpleDateFormat.parse(end_time));
			long endMill = calendar_end.getTimeInMillis();
			// Example: a 183,600,000 ms span gives 2 days and 10,800,000 ms left over, which is 3
			// hours and 0 minutes. The zero part is skipped, so the result is "2天3小时".
			long diff = endMill - startMill;
			long time_day = 1000 * 60 * 60 * 24;
			long time_hour = 1000 * 60 * 60;
			long time_minutes = 1000 * 60;
			time_day = diff / time_day;
			if (time_day > 0) {
				sb.append(time_day + "天");
			}
			time_hour = (diff - (time_day * 1000 * 60 * 60 * 24))/ time_hour;
			if (time_hour > 0) {
				sb.append(time_hour + "小时");
			}
			time_minutes = (diff - (time_day * 1000 * 60 * 60 * 24)- (time_hour * 1000 * 60 * 60))/ time_minutes;
			if (time_minutes > 0) {
				sb.append(time_minutes + "分钟");
			}
			// A span under a minute, or a negative one (end before start), adds no parts, so "1分钟"
			// is shown. A parse failure skips this step and returns "".
			if(TextUtils.isEmpty(sb.toString())){
		        sb.append("1分钟");
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

}
