/*
 * Argument-less callback with no result.
 */
package com.android.frame.listener;

public interface Callback {
	void run();
}
