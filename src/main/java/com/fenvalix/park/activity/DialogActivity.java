/*
 * Shows a generic dialog whose title, body, button labels, button keys and target class all come
 * from the starting intent. onBindData builds the buttons and tags each with its broadcast key; a
 * click sends that key to the class named by the "CLASS" extra and closes the dialog. A broadcast
 * with key "onClose" also closes it, and every close fades out with the alpha animation.
 */
package com.fenvalix.park.activity;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.frame.activity.BindActivity;
import com.android.frame.activity.BroadReceiver;
import com.android.frame.activity.Layout;
import com.android.frame.widget.Component;
import com.fenvalix.park.R;

import java.util.ArrayList;

@Layout(id=R.layout.activity_dialog)
public class DialogActivity extends BindActivity {

	@Component
	private ViewGroup ly_button;
	@Component
	private TextView xt_title;
	@Component
	private TextView xt_content;
	
	private String classname;
	
	/**
	 * Shared by all buttons; the key comes from the clicked view's tag. If the class name cannot
	 * be loaded, the trace is printed and the dialog stays open, because finish() is skipped.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String key = String.valueOf(v.getTag());
			try {
				getBroadcast(Class.forName(classname),key).send(); 
				finish();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	};
	
	
	@Override
	public void onBindData() {

	// Only one or two labels produce buttons; any other count leaves the row empty. keys needs an
	// entry at each index used, as each button reads keys at its own index.
	ArrayList<String> texts = getIntent().getStringArrayListExtra("BUTTON");//按钮的个数和各个按钮的名称
	ArrayList<String> keys = getIntent().getStringArrayListExtra("LISTENER");//各个按钮需要发送的广播的key
	if (texts.size() == 1) {
		Button button = addButton(texts.get(0));
		button.setTag(keys.get(0));
		button.setBackgroundResource(R.drawable.bt_dialog_center);
		button.setOnClickListener(onClickListener);
	}
	if (texts.size() == 2) {
		Button button = addButton(texts.get(0));
		button.setTag(keys.get(0));
		button.setBackgroundResource(R.drawable.bt_dialog_left);
		button.setOnClickListener(onClickListener);
		// Both buttons get weight 1 so they share the row equally, with the divider between them.
		LinearLayout.LayoutParams l_button = (LinearLayout.LayoutParams)button.getLayoutParams();
		l_button.weight  = 1;
		addSplit();
		button = addButton(texts.get(1));
		button.setTag(keys.get(1));
		button.setBackgroundResource(R.drawable.bt_dialog_right);
		button.setOnClickListener(onClickListener);
		l_button = (LinearLayout.LayoutParams)button.getLayoutParams();
		l_button.weight  = 1;
	}
	xt_title.setText(getIntent().getStringExtra("TITLE"));
	xt_content.setText(getIntent().getStringExtra("CONTENT"));
	classname = getIntent().getStringExtra("CLASS");
	}

	@Override
	public void onBindListener() {
	}
	//添加按钮
	public Button addButton(String text) {
		// Height is 40 dp converted to pixels: at a density of 2.0 the button is 80 px tall.
		float density = context.getResources().getDisplayMetrics().density;
		
		Button button = new Button(context);
		button.setText(text);
		button.setTextColor(0xff4d4d4d);
		button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(40*density));
		button.setLayoutParams(lp);
		ly_button.addView(button);
		return button;
	}
	/**
	 * 添加分隔符
	 */
	public void addSplit() {
		View view = new View(context);
		view.setBackgroundColor(0xffcccccc);
		// One pixel wide and 10 pixels tall, in raw pixels rather than dp.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(1, 10);
		lp.gravity = Gravity.CENTER_VERTICAL;
		view.setLayoutParams(lp);
		ly_button.addView(view);
	}
	
	@Override
	protected void onResume() {
		super.onResume(true);
		
	}
	
	@BroadReceiver(key = "onClose")
	public void onClose(){
		finish();
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.alpha, R.anim.alpha);
	}
}
