/*
 * Collects a rating for an order from five toggle tag buttons and a free-text comment. The submit
 * button is enabled while the text is non-empty or at least one tag is selected, a rule both the
 * toggle listener and the text watcher re-check. Submitting posts the selected tag labels, the
 * text, the order and road ids from the intent, and the stored token. On success
 * OrderDetailActivity gets an "onEvaluate" broadcast, and the screen closes whatever the reply.
 */
package com.fenvalix.park.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.frame.activity.BindActivity;
import com.android.frame.activity.Layout;
import com.android.frame.widget.Component;
import com.fenvalix.park.Entity.Result;
import com.fenvalix.park.R;
import com.fenvalix.park.Utils.DBdataUtil;
import com.fenvalix.park.Utils.HttpCallback;
import com.fenvalix.park.Utils.HttpRequest;
import com.fenvalix.park.Utils.QuitUtil;
import com.fenvalix.park.bean.UserBean;
import com.fenvalix.park.constant.MyURL;

@Layout(id=R.layout.activity_evaluate)
public class EvaluateActivity extends BindActivity {
	@Component
	private ViewGroup ly_chose_0;
	@Component
	private ViewGroup ly_chose_1;
	@Component
	private TextView xt_charcount;
	@Component
	private EditText et_content;
	@Component
	private Button bn_close;
	@Component
	private Button bn_commit;
	
	private String token;
	
	/**
	 * The first row's children fill slots from 0 and the second row's first two fill slots 3 and
	 * 4; every slot must be filled before any click or edit, as the loops below call getTag on
	 * each one.
	 */
	private Button buttons[] = new Button[5];
	/**
	 * Blocks a second submit while a request is in flight; cleared only in the response callback.
	 */
	private boolean commiting = false;
	
	//评论标签按钮监听事件
	private View.OnClickListener onChoseClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Button button = (Button)view;
			// A tag of 0 means unselected and 1 selected; each click flips it to an Integer, and
			// later checks compare toString() with "1", which matches either an Integer or a
			// String tag.
			int tag = Integer.parseInt(button.getTag().toString());
			
			if (tag == 0) {
				button.setBackgroundResource(R.drawable.rect_blue_five);
				button.setTag(1);
			}else{
				button.setBackgroundResource(R.drawable.shape_sex);
				button.setTag(0);
			}
			//如果评论内容输入框有内容，则提交按钮常亮，不再标签按钮监听事件里面完成
			if (et_content.getText().toString().trim().length()>0) {
				return;
			}
			
			// With empty text, the submit button stays enabled only if some tag is still selected
			// after this toggle.
			for (int i = 0; i < buttons.length; i++) {
				Button tag_button = buttons[i];
				if (tag_button.getTag().toString().equals("1")) {
					bn_commit.setBackgroundResource(R.drawable.bt_code_style);
					bn_commit.setEnabled(true);
					
					return;
				}
			}
			bn_commit.setBackgroundResource(R.drawable.shape_sex);
			bn_commit.setEnabled(false);
		}
	};
	
	
	@Override
	public void onBindData() {
		QuitUtil.activityList.add(this);
		UserBean bean = DBdataUtil.getUserBean(context);
		token = bean.getToken();
		for (int i = 0; i < ly_chose_0.getChildCount(); i++) {
			Button button = (Button)ly_chose_0.getChildAt(i);
			button.setOnClickListener(onChoseClick);
			buttons[i] = button;
		}
		for (int i = 0; i < 2; i++) {
			Button button = (Button)ly_chose_1.getChildAt(i);
			button.setOnClickListener(onChoseClick);
			buttons[i+3] = button;
		}
	}

	@Override
	public void onBindListener() {
		bn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		bn_commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				requestData();
			}
		});
		et_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				// Counts down from 100 as characters are typed: 30 characters show "70/100".
				int count = 100 - charSequence.length();
				xt_charcount.setText(String.valueOf(count)+"/100");
				//如果评论内容还有内容，则提交按钮变亮
				if (charSequence.length()>0) {
					bn_commit.setBackgroundResource(R.drawable.bt_code_style);
					bn_commit.setEnabled(true);
					return;
				}
				//判断几个选择标签按钮有没有被选中，没有则让提交按钮不可用
				for (int j=0; j<buttons.length; j++) {
					Button button = buttons[j];
					if (button.getTag().toString().equals("1")) {
						return;
					}
				}
				bn_commit.setBackgroundResource(R.drawable.shape_sex);
				bn_commit.setEnabled(false);
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});
	}
	//提交评论内容
	private void requestData() {
		if (commiting){
			return;
		}
		commiting = true;
		// Labels of selected tags are joined with commas and the trailing comma is cut: selecting
		// "A" and "B" gives "A,B," and then "A,B"; with none selected an empty string is sent.
		String tags = "";
		for (Button button : buttons) {
			if (Integer.parseInt(button.getTag().toString()) == 1) {
				String text = button.getText().toString();
				tags = tags + text + ",";
			}
		}
		if (!tags.equals("")) tags = tags.substring(0,tags.length()-1);
		
		HttpRequest request = new HttpRequest(MyURL.COMMENTORDER, new HttpCallback(){
			@Override
			public void onResponse(Result result) {
				// "0000" is the only code treated as success; any other result is passed to
				// QuitUtil.QuitActivity.
				if (result.getCode().equals("0000")) {
					Toast.makeText(context, "提交成功", Toast.LENGTH_SHORT).show();
					getBroadcast(OrderDetailActivity.class, "onEvaluate").send();
				}else{
					QuitUtil.QuitActivity(EvaluateActivity.this,result);
				}
				// Both outcomes clear the guard and close the screen, so a failed submit cannot be
				// retried from here.
				commiting = false;
				finish();
			}
		});
		// If the intent lacks these extras, 0 is sent for the order id and the road id.
		request.addParam("order_id", getIntent().getIntExtra("orderid", 0));
		request.addParam("park_comment", tags);
		request.addParam("content", et_content.getText().toString());
		request.addParam("park_road_id", getIntent().getIntExtra("roadid", 0));
		request.addParam("token", token);
		request.run();
	}
	
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.alpha, R.anim.alpha);
	}
}
