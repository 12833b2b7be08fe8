/*
 * Builds an intent whose action is a target class's name and whose "BROAD" extra is the key. It
 * sends it through the stored context's sendBroadcast, found by reflection. The same intent is
 * reused, so extras set for one send remain on later sends.
 */
package com.android.frame.intent;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import java.lang.reflect.Method;

public class Broadcast {
	Object context;
	private Intent intent;

	public Broadcast(Activity activity, Class<?> c, String key) {
		context = activity;
		intent = new Intent(c.getName());
		intent.putExtra("BROAD", key);
	}

	public Broadcast(Service service, Class<?> c, String key) {
		context = service;
		intent = new Intent(c.getName());
		intent.putExtra("BROAD", key);
	}

	public Broadcast(Context c, Class<?> cls, String key) {
		context = c;
		intent = new Intent(cls.getName());
		intent.putExtra("BROAD", key);
	}

	/**
	 * The listener is called first, so it must not be null; reflection errors are only printed.
	 */
	public void send(BroadExtra listener) {
		listener.set(intent);
		try {
			Method m = context.getClass().getMethod("sendBroadcast",
					new Class[] { Intent.class });
			m.invoke(context, new Object[] { intent });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 当发送广播时，不需要设置广播参数，那么可以使用此方法
	 */
	public void send() {
		try {
			Method m = context.getClass().getMethod("sendBroadcast",
					new Class[] { Intent.class });
			m.invoke(context, new Object[] { intent });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
