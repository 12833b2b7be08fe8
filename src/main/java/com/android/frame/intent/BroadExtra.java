/*
 * Callback that adds extras to a Broadcast's intent just before it is sent.
 */
package com.android.frame.intent;

import android.content.Intent;

/**
 * 用于在发送广播前附加参数
 */
public interface BroadExtra {
	void set(Intent intent);
}
