/*
 * Shows a bottom popup with a TimePicker and writes the confirmed time as "HH:mm" into the given
 * TextView. Picker changes are copied into static fields. On confirm, the code uses the current
 * clock if the picker was never touched and the last picked values otherwise. It also builds
 * recordTime from today's date plus the hour and minute. All of this state is static and shared by
 * every popup shown.
 */
package com.fenvalix.park.Utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fenvalix.park.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 专门选取时间的工具类
 * */

public class ExepctTimeUtil {

    /**
     * These are the zero-padded hour and minute strings set by the picker listener and read when
     * the time is confirmed.
     */
    private static String hourStr;
    private static String minuteStr;
    private static int hour;
    /**
     * This is the text shown in the TextView, for example "09:05".
     */
    private static  String dateStr;
    /**
     * Twelve digits in the form yyyyMMddHHmm: today's date followed by the chosen hour and minute.
     */
    private static String recordTime;
    private static String recordyear;
    /**
     * Stays true until the picker reports a change, and selects the current-time branch on
     * confirm.
     */
    private static boolean isFiretIn = true;

    public static void showTimePopWindow(Context context, final TextView main_tv_time) {
        // Each popup starts from the current time, however the last one was closed.
        isFiretIn = true;
        View view = LayoutInflater.from(context).inflate(R.layout.activity_time, null);
        TimePicker timerPicer = (TimePicker) view.findViewById(R.id.time_picker);
        // Blocking descendant focus stops the picker's inner text fields from taking focus.
        timerPicer.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);

        timerPicer.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                // Any change, even one back to the starting value, makes confirm use the picked
                // values.
                isFiretIn = false;
                hour = hourOfDay;

                // 两位补零，与 HH:mm / yyyyMMddHHmm 格式一致
                hourStr = String.format("%02d", hour);
                // For example, hour 9 and minute 5 give "09" and "05", so dateStr becomes "09:05".
                minuteStr = String.format("%02d", minute);
                dateStr = hourStr + ":" + minuteStr;
            }
        });
        final PopupWindow window = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        window.setBackgroundDrawable(dw);
        window.setAnimationStyle(R.style.time_anim_style);
        // The anchor view only supplies the window. The popup sits at the bottom of the screen
        // with zero offsets.
        window.showAtLocation(main_tv_time, Gravity.BOTTOM, 0, 0);
        TextView time_sure = (TextView) view.findViewById(R.id.time_sure);
        time_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleDateFormat df =new SimpleDateFormat("HH:mm");
                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm");//初始化Formatter的转换格式。
                SimpleDateFormat formatymd = new SimpleDateFormat("yyyyMMdd");

                // The date part is taken at the moment of confirmation, not when the popup opened.
                long timer_year = System .currentTimeMillis();
                Date d1_year=new Date(timer_year);
                recordyear=formatymd.format(d1_year);
                // An untouched picker uses the clock. At 14:05, dateStr becomes "14:05" and
                // recordTime becomes today's yyyyMMdd followed by "1405".
                if (isFiretIn) {
                    long timers = System .currentTimeMillis();
                    Date d1=new Date(timers);
                    dateStr = df.format(d1);
                    recordTime=formatter.format(d1);
                }else {
                    try {
                        df.parse(hourStr + ":" + minuteStr);
                        // With hourStr "09" and minuteStr "05", recordTime becomes today's
                        // yyyyMMdd followed by "0905". If parsing throws, recordTime keeps its
                        // previous value.
                        recordTime=recordyear+hourStr+minuteStr;
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                window.setFocusable(true);
                main_tv_time.setText(dateStr);
                window.setAnimationStyle(R.style.time_anim_style);
                window.dismiss();
            }
        });
        final TextView time_canel = (TextView) view.findViewById(R.id.time_canel);
        time_canel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the popup without touching the TextView or the static fields.
                window.dismiss();
            }
        });
    };

}
