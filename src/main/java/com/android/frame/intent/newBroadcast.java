/*
 * Same as Broadcast, but built from any Context or Service, with only the send that takes a
 * BroadExtra.
 */
package com.android.frame.intent;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

import java.lang.reflect.Method;

public class newBroadcast {
	Object context;
	private Intent intent;

	public newBroadcast(Context activity, Class<?> c, String key) {
		context = activity;
		intent = new Intent(c.getName());
		intent.putExtra("BROAD", key);
	}

	public newBroadcast(Service service, Class<?> c, String key) {
		context = service;
		intent = new Intent(c.getName());
		intent.putExtra("BROAD", key);
	}

	/**
	 * The listener must not be null, and the extras it sets stay on the reused intent for later
	 * sends.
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
}
