// Stand-in for SnappyDB's DBFactory: opens the store of that name for the context, a private app directory.
package com.snappydb;

import android.content.Context;

import java.io.File;

public class DBFactory {

    public static DB open(Context context, String dbName) throws SnappydbException {
        File dir = context.getDir(dbName, Context.MODE_PRIVATE);
        if (!dir.isDirectory()) {
            throw new SnappydbException("Can not open " + dbName);
        }
        return new DB(dir);
    }
}
