/*
 * Static helpers that read app and device facts from the platform: version name, OS release, model
 * and a device identifier.
 */
package com.fenvalix.park.Utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class MyUtils {

    //app 版本名（versionName）
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Empty string instead of an exception, so callers such as the crash log always get a
            // value.
            return "";
        }
    }

    //系统版本
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    //手机型号
    public static String getPhoneName() {
        return Build.MODEL;
    }

    /**
     * IMEI；没有权限或取不到时用 ANDROID_ID
     */
    public static String getPhoneIMEI(Context context) {
        String imei = null;
        // The hardware id is tried only when the phone-state permission is granted; a
        // SecurityException still leaves imei null.
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                imei = tm.getDeviceId();
            } catch (SecurityException e) {
                // 新系统不再给普通应用 IMEI
            }
        }
        // Covers all three misses, no permission, the exception or an empty reply, by falling back
        // to the secure-settings id.
        if (TextUtils.isEmpty(imei)) {
            imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return imei;
    }
}
