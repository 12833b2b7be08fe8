/*
 * Shows a waiting screen while a parking-space search runs. A view spins without end, and a
 * seconds counter on screen counts up. The user can cancel the order through the server with the
 * button or the back key. A Timer thread raises second once a second and hands the value to a
 * main-thread Handler, which writes it into xt_second. A successful cancel reply and the three
 * broadcast handlers each stop the timer, set isStop and finish; onDestroy cancels the timer once
 * more.
 */
package com.fenvalix.park.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.TextView;

import com.android.frame.activity.BindActivity;
import com.android.frame.activity.BroadReceiver;
import com.android.frame.activity.Layout;
import com.android.frame.activity.P;
import com.android.frame.widget.Component;
import com.fenvalix.park.Entity.Result;
import com.fenvalix.park.R;
import com.fenvalix.park.Utils.DBdataUtil;
import com.fenvalix.park.Utils.HttpCallback;
import com.fenvalix.park.Utils.HttpRequest;
import com.fenvalix.park.Utils.Logs;
import com.fenvalix.park.Utils.QuitUtil;
import com.fenvalix.park.bean.UserBean;
import com.fenvalix.park.constant.MyURL;
import com.fenvalix.park.widget.Dialog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 等待搜索车位界面
 */
@Layout(id = R.layout.activity_search_wait)
public class WaitSearchActivity extends BindActivity
		{

	@Component
	private View rect;
	@Component
	private Button bn_cancel;
	@Component
	private TextView xt_second;



	/**
	 * Raised only on the Timer thread. The first tick fires with no delay, so the first text shown
	 * is "1s".
	 */
	private int second = 0;
	private String token;
	public String ORDER_NUM;//订单号
	private int range;
	private Timer timer;
	/**
	 * Blocks a second STOPORDER request while one is in flight, for example after repeated taps or
	 * back presses. It is cleared when any reply arrives, whatever its code.
	 */
	boolean canceling = false;
	//判断是否结束定时器
	boolean isStop = false;

	@Override
	public void onBindData() {
		QuitUtil.activityList.add(this);
		range = getIntent().getIntExtra("range", 1);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		float density = dm.density;

		// The pivot sits 90dp from the view's left and top edges, converted to pixels with
		// density. For example, density 2 gives a pivot of (180, 180) px.
		RotateAnimation rotateAnim = new RotateAnimation(0f, 360f, 90f * density, 90f * density);
		rotateAnim.setDuration(2000);
		rotateAnim.setRepeatCount(Animation.INFINITE);
		rotateAnim.setRepeatMode(Animation.RESTART);
		rect.startAnimation(rotateAnim);
		ORDER_NUM = getIntent().getStringExtra("ordernum");
		// The token is read once here and reused by every cancel request.
		UserBean bean = DBdataUtil.getUserBean(context);
		token=bean.getToken();
		/**
		 * 设置定时任务
		 * */
		timer = new Timer();
		// The task runs on the Timer's own thread, so it cannot touch views. It posts each count
		// to the handler instead.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				second++;
				Message msg = new Message();
				Bundle b = new Bundle();// 存放数据
				b.putString("second", second + "");
				msg.setData(b);
				handler.sendMessage(msg);
			}
		}, 0, 1000);
	}

	@Override
	public void onBindListener() {
		bn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();

			}
		});
	}

	/**
	 * Sends the order number and token to STOPORDER and returns at once. The screen closes only
	 * when the reply arrives.
	 */
	private void cancel(){
		if (!canceling){
			canceling=true;
			HttpRequest request=new HttpRequest(MyURL.STOPORDER, new HttpCallback() {
				@Override
				public void onResponse(Result result) {
					canceling=false;
					Logs.e("取消订单------"+result.toString());
					// Only code "0000" counts as cancelled. Any other code goes to
					// QuitUtil.QuitActivity, and the timer keeps running.
					if (result.getCode().equals("0000")){
						timer.cancel();
						isStop = true;
						finish();
					}else {
						QuitUtil.QuitActivity(WaitSearchActivity.this,result);
					}
				}
			});
			request.addParam("orderNum",ORDER_NUM);
			request.addParam("token",token);
			request.run();
		}
	}
	@BroadReceiver(key = "onCancel")
	public void onCancel(@P(name = "onCancel") String name) {
		Logs.e("cancel--------");
		timer.cancel();
		isStop = true;
		finish();
	}

	@BroadReceiver(key = "onOrderSuccess")
	public void onOrderSuccess(@P(name = "name") String name) {
		timer.cancel();
		isStop = true;
		finish();
		Dialog dialog = new Dialog(context);
		dialog.addButton("知道了", "onCancel");
		dialog.setText("预约成功", name);
		dialog.create(context);

	}
	@BroadReceiver(key = "onOrderFail")
	public void onOrderFail(@P(name = "name") String name) {
		Log.e("socket","收到广播");
		timer.cancel();
		isStop = true;
		// A failed search moves on to NoneSearchActivity instead of simply closing.
		Intent it = new Intent(this, NoneSearchActivity.class);
		startActivity(it);
		finish();

	}
	/**
	 * The Handler is created with the activity, on the main thread, so handleMessage can safely
	 * set the text.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String s = msg.getData().getString("second");
			xt_second.setText(s + "s");
		}
	};

	@Override
	protected void onResume() {
		super.onResume(true);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only back cancels the search; other keys keep their default handling.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		Logs.e("返回------------");
		// Back asks the server to cancel. Returning true consumes the key, so the screen stays
		// open until the reply closes it.
		cancel();
		return true;
	}

	@Override
	protected void onDestroy() {
		// However the screen closes, the counter stops with it.
		timer.cancel();
		super.onDestroy();
	}


	}
