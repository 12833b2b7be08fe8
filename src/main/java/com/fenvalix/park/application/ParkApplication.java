/*
 * Application entry point that hands the generated R.id holder to the base class and installs the
 * crash handler once the process starts.
 */
package com.fenvalix.park.application;

import com.android.frame.activity.BindApplication;
import com.fenvalix.park.R;
import com.fenvalix.park.Utils.CrashHandle;

public class ParkApplication extends BindApplication{

    public final static String WXAPP_ID = "WXAPP_ID_PLACEHOLDER";//从微信后台拿到的id

    /**
     * Read from the park.server system property when set, else the fixed fallback address.
     */
    public static final String BASE_URL = System.getProperty("park.server", "http://203.0.113.10:6001/");

    public ParkApplication() {
        super(new R.id());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CrashHandle crashHandler = CrashHandle.getInstance();
        crashHandler.init(getApplicationContext());
    }

}
