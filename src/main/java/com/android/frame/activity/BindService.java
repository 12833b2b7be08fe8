package com.android.frame.activity;

import android.app.Service;

import com.android.frame.intent.Broadcast;

public abstract class BindService extends Service {
	/**
	 * 用于生成广播
	 * 
	 * @param c
	 * @param key
	 * @return
	 */
	public Broadcast getBroadcast(Class<?> c, String key) {
		return new Broadcast(this, c, key);
	}
}
