/*
 * Base activity that sets its layout from the class's Layout annotation, then runs the Bind steps,
 * binding Component fields against the ids object held in BindApplication. Subclasses call
 * onResume(true) to register the broadcast receiver once. onDestroy unregisters it and removes the
 * activity from QuitUtil's list.
 */
package com.android.frame.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Bundle;

import com.android.frame.BindConstructor;
import com.android.frame.intent.Broadcast;
import com.fenvalix.park.Utils.QuitUtil;

public abstract class BindActivity extends Activity implements BindConstructor.Bind {
	private BroadcastReceiver receiver;
	protected Context context;
	protected Bundle savedInstanceState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		this.savedInstanceState = savedInstanceState;

		// Without Layout on this class or an inherited one, layout is null and this line throws.
		Layout layout = getClass().getAnnotation(Layout.class);
		setContentView(layout.id());

		BindConstructor.onBind(this);
	}
	
	/**
	 * 子类Activity的onResume()方法修改为当前方法
	 * @param isOpenBroadcast true 子类有接收广播 false，子类没有接收广播，而且不要求在onresume中做监听
	 */
	protected void onResume(boolean isOpenBroadcast) {
		super.onResume();
		
		// The null check stops repeated resumes from registering a second receiver; it stays
		// registered through pauses until onDestroy.
		if (isOpenBroadcast && receiver == null) {
			receiver = BindConstructor.onCreateBroadReceiver(this);
		}
	}

	@Override
	protected void onDestroy() {
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		// 关闭的界面离开 onBindData 时加入的退出列表
		QuitUtil.activityList.remove(this);
		super.onDestroy();
	}

	@Override
	public void onBindView() {
		try {
			BindConstructor.bindView(this, BindApplication.id);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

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
