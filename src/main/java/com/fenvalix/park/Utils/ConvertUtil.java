package com.fenvalix.park.Utils;

import android.text.TextUtils;

import java.text.DecimalFormat;

/**
 * 数据转换工具类
 *
 */

public class ConvertUtil {

    /**
     * 将字符串转换成float数据
     *
     * @param data         需要转换的字符串
     * @param defaultValue 默认值 当字符串为空或则数据格式不对时返回
     * @return
     */
    public static float convertToFloat(String data, float defaultValue) {
        // Null or empty text, and text that fails to parse, both return defaultValue.
        if (!TextUtils.isEmpty(data)) {
            try {
                defaultValue = Float.parseFloat(data);
            } catch (Exception e) {
            }
        }
        return defaultValue;
    }

    /**
     * 将字符串转换成double数据
     *
     * @param data         需要转换的字符串
     * @param defaultValue 默认值 当字符串为空或则数据格式不对时返回
     * @return
     */
    public static double convertToDouble(String data, double defaultValue) {
        if (!TextUtils.isEmpty(data)) {
            try {
                defaultValue = Double.parseDouble(data);
            } catch (Exception e) {
            }
        }
        return defaultValue;
    }

    /**
     * 将字符串转换成int数据
     *
     * @param data         需要转换的字符串
     * @param defaultValue 默认值 当字符串为空或则数据格式不对时返回
     * @return
     */

    public static int convertToInt(String data, int defaultValue) {
        if (!TextUtils.isEmpty(data)) {
            try {
                defaultValue = Integer.parseInt(data);
            } catch (Exception e) {
            }
        }
        return defaultValue;
    }

    /**
     * The input counts hundredths. 0 gives "0.0". For example 50 gives "0.5", 150 gives "1.5" and
     * 25000 gives "250.0".
     */
    public static String convertMoney(double fl_money) {
        String money = "0.0";
        DecimalFormat df = null;
        // Any amount other than 0 is formatted, so 50 fen shows "0.5" and not "0.0".
        if (fl_money != 0) {
            df = new DecimalFormat("0.0");
            money = df.format(fl_money / 100);
        }
        return money;
    }
}
