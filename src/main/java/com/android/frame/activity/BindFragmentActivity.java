/*
 * Fragment-hosting counterpart of BindActivity. It runs a hook, sets the layout from Layout, then
 * runs the Bind steps, which also read the container id from FlagmentContainer that forward
 * replaces fragments into. onResume(boolean) also checks SocketService's static client. It starts
 * the service when the client is null, or sends a broadcast when the client is closed or closing.
 */
package com.android.frame.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.android.frame.BindConstructor;
import com.android.frame.intent.Broadcast;
import com.android.frame.widget.BindFragment;
import com.fenvalix.park.Utils.Logs;
import com.fenvalix.park.Utils.QuitUtil;
import com.fenvalix.park.service.SocketService;

/**
 * 绑定一个Flagment的Activity基类，注意，不能直接使用代替BindActivity
 */
public abstract class BindFragmentActivity extends FragmentActivity implements BindConstructor.Bind {

	private BroadcastReceiver receiver;
	/**
	 * Set in onBindView; forward depends on it being read first.
	 */
	private int containerId;
	private FragmentManager fm;

	private BindFragment bindFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onBeforeContentView();
		Layout layout = getClass().getAnnotation(Layout.class);
		setContentView(layout.id());

		// Assigned before onBind so that forward can already be called from onBindData or
		// onBindListener.
		fm = getSupportFragmentManager();
		BindConstructor.onBind(this);
	}

	/**
	 * 在setContentView和BindConstructor.onBind(this);之前执行
	 */
	protected void onBeforeContentView() {
	}

	/**
	 * 子类Activity的onResume()方法修改为当前方法
	 * @param isOpenBroadcast true 子类有接收广播 false，子类没有接收广播，而且不要求在onresume中做监听
	 */
	protected void onResume(boolean isOpenBroadcast) {
		super.onResume();

		// The null check keeps repeated resumes from registering a second receiver.
		if (isOpenBroadcast && receiver == null) {
			receiver = BindConstructor.onCreateBroadReceiver(this);
		}
		
		// 在每一个Activity中都添加心跳检测service
		if(SocketService.client != null){
			Logs.e("心跳：client有值，判断是否close:"+SocketService.client.isOpen() + "," +SocketService.client.isClosing() + ","+
					SocketService.client.isClosed() + "," +SocketService.client.isConnecting() + ","+
					SocketService.client.isFlushAndClose());
			// An existing client that is closed or closing is signalled by a broadcast whose
			// action is SocketService's class name; an open client is left alone.
			if(SocketService.client.isClosed() || SocketService.client.isClosing()){
				Logs.e("心跳：client is close》》》》》》");
				Intent intent=new Intent(SocketService.class.getName());
				this.sendBroadcast(intent);
			}
		}
		else{
			Logs.e("心跳：client为Null，启动service");
			Intent intent=new Intent(this,SocketService.class);
			startService(intent);
		}
	}

	@Override
	protected void onDestroy() {
		// Unlike BindActivity, super.onDestroy runs before the receiver is unregistered and the
		// activity leaves the quit list.
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		// 关闭的界面离开 onBindData 时加入的退出列表
		QuitUtil.activityList.remove(this);
	}

	@Override
	public void onBindView() {
		try {
			BindConstructor.bindView(this, BindApplication.id);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// FlagmentContainer is required: without it f is null, and this line throws outside the
		// try.
		FlagmentContainer f = getClass().getAnnotation(FlagmentContainer.class);
		containerId = f.id();
	}

	/**
	 * 显示fragment并使用replace方法将旧的覆盖
	 * 
	 * @param fragment
	 */
	public void forward(BindFragment fragment) {
		// Keeps the last fragment passed in.
		bindFragment = fragment;

		FragmentTransaction ft = fm.beginTransaction();
		// The tag is the fragment's class name, so findFragmentByTag with that name returns it.
		ft.replace(containerId, fragment, fragment.getClass().getName());
		// commit is asynchronous, and it throws IllegalStateException if called after the activity
		// has saved its state.
		ft.commit();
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
