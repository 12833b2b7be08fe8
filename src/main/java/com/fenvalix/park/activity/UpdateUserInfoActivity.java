/*
 * Lets the user change nickname and sex. onBindData loads the stored UserBean, fills in the name
 * and phone and highlights the current sex; the two sex buttons only change newsex and the
 * visuals. Save checks every character and rejects an empty or unchanged entry, then posts token,
 * sex and nickname. On "0000" the stored UserBean is updated, MainActivity gets a "NEWUSER"
 * broadcast and the screen closes; other codes go to QuitUtil.QuitActivity.
 */
package com.fenvalix.park.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.frame.activity.BindActivity;
import com.android.frame.activity.Layout;
import com.android.frame.intent.BroadExtra;
import com.android.frame.widget.Component;
import com.fenvalix.park.Entity.Result;
import com.fenvalix.park.R;
import com.fenvalix.park.Utils.DBdataUtil;
import com.fenvalix.park.Utils.HttpCallback;
import com.fenvalix.park.Utils.HttpRequest;
import com.fenvalix.park.Utils.Logs;
import com.fenvalix.park.Utils.QuitUtil;
import com.fenvalix.park.Utils.ToastUtil;
import com.fenvalix.park.bean.UserBean;
import com.fenvalix.park.constant.MyURL;

import java.util.regex.Pattern;

@Layout(id = R.layout.userinfo_layout)
public class UpdateUserInfoActivity extends BindActivity {

	@Component
	private ImageView img_head;
	@Component
	private Button bn_back, bt_nan, bt_nv;
	@Component
	private TextView xt_save, xt_phone;
	@Component
	private EditText et_username;
	private String token, newUsername, username;
	/**
	 * sex is the loaded value and newsex the pending choice; 1 shows the male head, any other
	 * value the female one, and the buttons set 1 or 2.
	 */
	private int sex, newsex;
	@Override
	public void onBindData() {
		QuitUtil.activityList.add(this);
		UserBean userBean = DBdataUtil.getUserBean(context);
		sex = userBean.getSex();
		newsex = sex;
		token = userBean.getToken();
		if (sex == 1) {
			img_head.setBackgroundResource(R.drawable.head_man);
			bt_nan.setBackgroundResource(R.drawable.rect_blue_five);
			bt_nv.setBackgroundResource(R.drawable.shape_sex);
		} else {
			img_head.setBackgroundResource(R.drawable.head_women);
			bt_nan.setBackgroundResource(R.drawable.shape_sex);
			bt_nv.setBackgroundResource(R.drawable.rect_blue_five);
		}
		username = userBean.getNickname();
		et_username.setText(username);
		xt_phone.setText(userBean.getPhone());
		
	}

	@Override
	public void onBindListener() {
		bt_nan.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				img_head.setBackgroundResource(R.drawable.head_man);
				bt_nan.setBackgroundResource(R.drawable.rect_blue_five);
				bt_nv.setBackgroundResource(R.drawable.shape_sex);
				newsex = 1;
			}
			
		});
		bt_nv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				img_head.setBackgroundResource(R.drawable.head_women);
				bt_nan.setBackgroundResource(R.drawable.shape_sex);
				bt_nv.setBackgroundResource(R.drawable.rect_blue_five);
				newsex = 2;
			}
			
		});
		xt_save.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				newUsername = et_username.getText().toString();
				// Every character must be a digit, an ASCII letter or a character in
				// checkUserName's CJK range; "ab_1" stops at "_" with a toast.
				for (int i = 0; i < newUsername.length(); i++) {
					String strchar = String.valueOf(newUsername.charAt(i));
					if (!checkUserName(strchar)) {
						ToastUtil.makeText(context, "用户名只能由字母数字和汉字组成！");
						return;
					}
				}
				Logs.e("tag", newUsername + "," + username);
				if (TextUtils.isEmpty(newUsername)) {
					ToastUtil.makeText(UpdateUserInfoActivity.this, "用户名不能为空");
				}else if(username.equals(newUsername)&&sex==newsex) {
					ToastUtil.makeText(UpdateUserInfoActivity.this, "您还没有做更改偶~");
				}else{
					saveUserInfo();
				}
				
			}
			
		});
		bn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * Called with one character at a time; "[0-9]*" also matches the empty string.
	 */
	public boolean checkUserName(String s){
		return Pattern.compile("[0-9]*").matcher(s).matches()||Pattern.compile("[a-zA-Z]").matcher(s).matches()||Pattern.compile("[\u4e00-\u9fa5]").matcher(s).matches();
	}
	//修改用户信息
	private void saveUserInfo() {
		HttpRequest request = new HttpRequest(MyURL.UPDATEUSER, new HttpCallback() {
			@Override
			public void onResponse(Result response) {
				// The local copy is changed only after the server reports success, and the
				// broadcast is sent only if storing succeeds.
				if (response.getCode().equals("0000")) {
					UserBean userBean = DBdataUtil.getUserBean(context);
					userBean.setSex(newsex);
					userBean.setNickname(newUsername);
					if (DBdataUtil.putUserBean(context, userBean)) {
						ToastUtil.makeText(UpdateUserInfoActivity.this, "保存成功");
						getBroadcast(MainActivity.class, "NEWUSER").send(
								new BroadExtra() {
									@Override
									public void set(Intent intent) {
										UpdateUserInfoActivity.this.finish();
									}
								});							
					}
				} else {
					QuitUtil.QuitActivity(UpdateUserInfoActivity.this, response);
				}
			}
		});
		request.addParam("token", token);
		request.addParam("sex", "" + newsex);
		request.addParam("nickname", newUsername);
		request.run();
	}
}
