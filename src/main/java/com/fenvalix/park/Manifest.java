/*
 * Holds the permission name for the status bar service as a string constant.
 */
package com.fenvalix.park;

public final class Manifest {
    public static final class permission {
        public static final String STATUS_BAR_SERVICE="android.permission.STATUS_BAR_SERVICE";
    }
}
