/*
 * Holds the ids object in a static field that the activities read when binding views.
 */
package com.android.frame.activity;

import android.app.Application;

public class BindApplication extends Application {
    public static Object id;

    public BindApplication(Object id) {
        BindApplication.id = id;
    }
}
