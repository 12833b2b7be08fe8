/*
 * Lets the user file a complaint about one order, then reports the outcome to MainActivity.
 * onBindData reads the order id and number from the intent, shows the current time and loads the
 * token. The commit button posts the content, order id and token. A "0000" reply broadcasts tag 1,
 * a "0008" reply shows the server's message and broadcasts tag 2, and any other code goes to
 * QuitUtil.
 */
package com.fenvalix.park.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.frame.activity.BindActivity;
import com.android.frame.activity.Layout;
import com.android.frame.intent.BroadExtra;
import com.android.frame.widget.Component;
import com.fenvalix.park.Entity.Result;
import com.fenvalix.park.R;
import com.fenvalix.park.Utils.DBdataUtil;
import com.fenvalix.park.Utils.HttpCallback;
import com.fenvalix.park.Utils.HttpRequest;
import com.fenvalix.park.Utils.QuitUtil;
import com.fenvalix.park.bean.UserBean;
import com.fenvalix.park.constant.MyURL;

import java.text.SimpleDateFormat;
import java.util.Date;

@Layout(id = R.layout.activity_complaints)
public class ComplaintsActivity extends BindActivity {

	@Component
	private Button bn_back;
	@Component
	private Button bn_commit;
	@Component
	private EditText et_content;
	@Component
	private TextView xt_num;
	@Component
	private TextView xt_time;
	private int orderId;
	private String token;
	/**
	 * Value sent to MainActivity as "tag": 1 when the complaint is accepted, 2 for a "0008" reply.
	 * It is set just before sendBroad reads it.
	 */
	private int tag = 1;

	@Override
	public void onBindData() {
		QuitUtil.activityList.add(this);
		// The order id defaults to 0 when the intent has no "orderid".
		orderId = getIntent().getIntExtra("orderid",0);
		String num = getIntent().getStringExtra("ordernum");
		xt_num.setText(num);
		// Shows the device time at minute precision when the screen opens. This time is not sent
		// to the server.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String date = f.format(new Date());
		xt_time.setText(date);

		UserBean userBean = DBdataUtil.getUserBean(context);
		token = userBean.getToken();
	}

	@Override
	public void onBindListener() {
		bn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bn_commit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				requestData();
			}
		});
	}

	private void requestData() {
		String content = et_content.getText().toString();
		// Empty input is replaced with a default complaint text, so the request never sends empty
		// content.
		if(content.equals("")){
			content = "到达停车场后，没有预留泊位，无法停车";
		}
		HttpRequest request = new HttpRequest(MyURL.COMPLAINORDER,new HttpCallback() {

			@Override
			public void onResponse(Result result) {
				if(result.getCode().equals("0000")){
					Toast.makeText(context, "投诉已受理", Toast.LENGTH_SHORT).show();
					tag = 1;
					sendBroad();
				}else if(result.getCode().equals("0008")){
					Toast.makeText(context, result.getMsg(), Toast.LENGTH_SHORT).show();
					tag = 2;
					sendBroad();
				}else{
					QuitUtil.QuitActivity(ComplaintsActivity.this, result);
				}
			}
		});
		request.addParam("content",content);
		request.addParam("order_id",orderId);
		request.addParam("token",token);
		request.run();
	}

	public void sendBroad(){
		getBroadcast(MainActivity.class, "COMPLAINTS").send(
				new BroadExtra() {

					@Override
					public void set(Intent intent) {
						intent.putExtra("tag", tag);
						// finish() is called inside set, so the screen closes only when the
						// broadcast helper invokes this callback.
						finish();
					}
				});
	}

}
