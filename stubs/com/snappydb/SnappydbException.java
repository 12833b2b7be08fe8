// Stand-in for SnappyDB's SnappydbException: any failure of the store (missing key, I/O, bad value).
package com.snappydb;

public class SnappydbException extends Exception {

    public SnappydbException(String message) {
        super(message);
    }

    public SnappydbException(String message, Throwable cause) {
        super(message, cause);
    }
}
