/*
 * Wraps Log.e behind the isLog switch. The one-argument form uses the tag "TAGs", and str + ""
 * turns a null message into "null".
 */
package com.fenvalix.park.Utils;

import android.util.Log;

public class Logs {
    static boolean isLog = true;

    public static void e(Object str) {
        if (isLog) {
            Log.e("TAGs", str + "");
        }
    }

    public static void e(String tag, Object str) {
        if (isLog) {
            Log.e(tag, str + "");
        }
    }
}
