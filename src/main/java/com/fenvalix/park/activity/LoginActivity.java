/*
 * Runs a phone-number and SMS-code login screen. Typing 11 characters into the phone field enables
 * the get-code button, and typing 4 into the code field enables submit. A get-code click checks
 * the number, starts a 60-second countdown on the button and requests an SMS. Submit posts phone,
 * code and ChannelID; an accepted reply goes to saveInfo, which writes the cars and user to
 * SnappyDB and keeps the token. saveInfo then calls initData, which sends that token with the app
 * version, stores the InitBean and opens the next screen. ChannelID must be set in onBindData
 * before login, and token in saveInfo before initData.
 */
package com.fenvalix.park.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.frame.activity.BindActivity;
import com.android.frame.activity.Layout;
import com.android.frame.widget.Component;
import com.snappydb.DB;
import com.snappydb.DBFactory;
import com.snappydb.SnappydbException;
import com.fenvalix.park.Entity.Result;
import com.fenvalix.park.R;
import com.fenvalix.park.Utils.DBdataUtil;
import com.fenvalix.park.Utils.HttpCallback;
import com.fenvalix.park.Utils.HttpRequest;
import com.fenvalix.park.Utils.Logs;
import com.fenvalix.park.Utils.MyUtils;
import com.fenvalix.park.Utils.ToastUtil;
import com.fenvalix.park.bean.CarBean;
import com.fenvalix.park.bean.DbListBean;
import com.fenvalix.park.bean.InitBean;
import com.fenvalix.park.bean.UnFinishOrderBean;
import com.fenvalix.park.bean.UserBean;
import com.fenvalix.park.constant.MyURL;
import com.fenvalix.park.wxapi.WXPayEntryActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@Layout(id = R.layout.activity_login)
public class LoginActivity extends BindActivity {
	@Component
	private Button login_btn_commit;
	@Component
	private Button login_btn_getCode;
	@Component
	private EditText login_ed_phone;
	@Component
	private EditText login_ed_code;
	@Component
	private TextView login_tv_agreement;
	/**
	 * Shared by every countdown tick; after it falls below zero the tick that sees it resets it to
	 * 60 for the next request.
	 */
	private int recLen = 60;//倒计时的秒数
	/**
	 * A new Timer is made on each accepted get-code click; it is cancelled when the countdown ends
	 * or in onDestroy.
	 */
	private Timer timer;
	private DB ParkSnappyDB;
	/**
	 * Filled in saveInfo from the login reply and sent by initData, which saveInfo calls only
	 * after this is set.
	 */
	private String token;
	/**
	 * Sent as the "channel" parameter of the login request.
	 */
	private String ChannelID;
	@Override
	public void onBindData() {
		ApplicationInfo appInfo = null;
		try {
			appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		ChannelID = appInfo.metaData.getString("ChannelID");	
		// A missing or empty "ChannelID" meta-data value becomes "SYSTEMS".
		if (TextUtils.isEmpty(ChannelID)) {
			ChannelID = "SYSTEMS";
		}
	}
	@Override
	public void onBindListener() {
		login_ed_phone.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String phone = login_ed_phone.getText().toString().trim();
				// Only the length is checked while typing; the number's format is checked on click
				// by isMobile.
				if(phone.length()==11){
					login_btn_getCode.setEnabled(true);
					login_btn_getCode.setBackgroundResource(R.drawable.bt_code_style);
					login_btn_getCode.setTextColor(Color.parseColor("#FFFFFF"));
				}else {
					// During a countdown the label holds the countdown text, so a shorter number
					// leaves the countdown styling alone; the end of the countdown decides the
					// state from the phone length instead.
					if (login_btn_getCode.getText().equals("获取验证码")){
						login_btn_getCode.setEnabled(false);
						login_btn_getCode.setBackgroundResource(R.drawable.rect_gray_five);
						login_btn_getCode.setTextColor(Color.parseColor("#4d4d4d"));
					}
				}
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		login_ed_code.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String code = login_ed_code.getText().toString().trim();
				// Exactly 4 characters enables submit; the return skips the branch that greys it
				// out again. The soft keyboard is toggled off only when a phone number has also
				// been typed.
				if(code.length()==4){
					login_btn_commit.setEnabled(true);
					login_btn_commit.setBackgroundResource(R.drawable.bt_code_style);
					login_btn_commit.setTextColor(Color.parseColor("#FFFFFF"));
					login_btn_commit.setEnabled(true);
					if (!TextUtils.isEmpty(login_ed_phone.getText().toString())){
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
						imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					}
					return;
				}else {
					login_btn_commit.setEnabled(false);
					login_btn_commit.setBackgroundResource(R.drawable.rect_gray_five);
					login_btn_commit.setTextColor(Color.parseColor("#4d4d4d"));
				}
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		//获取验证码按钮
		login_btn_getCode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clicks are ignored unless the button shows its idle label, so a running
				// countdown cannot start a second timer.
				if (login_btn_getCode.getText().equals("获取验证码")){
					String phone = login_ed_phone.getText().toString();
					isMobile(phone);
					if (!isMobile(phone)){
						ToastUtil.makeText(context, "请输入正确的手机号");
					}else {
						login_btn_getCode.setEnabled(false);
						login_btn_getCode.setBackgroundResource(R.drawable.rect_gray_five);
						login_btn_getCode.setTextColor(Color.parseColor("#4d4d4d"));
						// Ticks start at once and repeat every 1000 ms, and each tick posts its
						// work to the UI thread so the button can be changed. Trace: tick 1 turns
						// 60 into 59 and shows "(59s)后获取". Tick 60 shows 0. Tick 61 reaches -1,
						// cancels the timer and restores the idle label in the same run.
						timer = new Timer();  
				        timer.schedule(new TimerTask() {  
				            public void run() {  
				                runOnUiThread(new Runnable() {       //UI thread  
				                    @Override  
				                    public void run() {  
				                        recLen--;  
				                        login_btn_getCode.setText("("+recLen+"s)后获取");  
				                        if(recLen < 0){  
				                            timer.cancel();  
				                            login_btn_getCode.setText("获取验证码");
				                            recLen = 60;  
				                            // On finish, the button's state is chosen from the
				                            // current phone length, in the same way the phone
				                            // watcher does it.
				                            if(login_ed_phone.getText().length()==11){
												login_btn_getCode.setEnabled(true);
												login_btn_getCode.setBackgroundResource(R.drawable.bt_code_style);
												login_btn_getCode.setTextColor(Color.parseColor("#FFFFFF"));
												
											}else {
												login_btn_getCode.setEnabled(false);
												login_btn_getCode.setBackgroundResource(R.drawable.rect_gray_five);
												login_btn_getCode.setTextColor(Color.parseColor("#4d4d4d"));
											}
				                        }  
				                    }  
				                });  
				            }  
				        }, 0, 1000); 
						// The SMS request is sent after the countdown starts, and the countdown
						// runs on whatever the reply is.
						getCode(login_ed_phone.getText().toString());
					}
					
				}
				
			}
		});
		
		//提交按钮
		login_btn_commit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String phone = login_ed_phone.getText().toString();
				String code = login_ed_code.getText().toString();
				// Only emptiness is checked here; the 4-character rule is enforced by whether
				// submit is enabled.
				if(TextUtils.isEmpty(phone)||TextUtils.isEmpty(code)){
					ToastUtil.makeText(LoginActivity.this, "请输入完整的内容");
				}else{
					getLogin(phone, code);
				}
			}
		});
		
		//服务协议
		login_tv_agreement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it  = new Intent(LoginActivity.this,UserAgreementActivity.class);
				startActivity(it);
			}
		});
	}

	/**
	 * Returns false for null or empty input. matches() requires the whole string to fit the
	 * pattern, so "13800000000" passes, while "12800000000" and a 12-digit string fail.
	 */
	public static boolean isMobile(String mobiles) {
		String telRegex = "[1][34578]\\d{9}";// "[1]"代表第1位为数字1，"[34578]"代表第二位可以为3、4、5、7、8中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
		if (TextUtils.isEmpty(mobiles))
			return false;
		else
			return mobiles.matches(telRegex);
	}
	
	//登录
		private void getLogin(String phone,String code){
			// The reply codes "2001" and "0000" are both taken as success, and the code is passed
			// on to saveInfo and then to initData. Any other code shows the server's message.
			HttpRequest request = new HttpRequest(MyURL.LOGIN, new HttpCallback() {
				
				@Override
				public void onResponse(Result result) {
					Logs.e("tag", "登录"+result.getCode());
					if (result.getCode().equals("2001")||result.getCode().equals("0000")) {
						JSONObject data = result.getJsonObject();
						saveInfo(data,result.getCode());
					}else {
						ToastUtil.makeText(LoginActivity.this, result.getMsg());
					}
				}
			});
			request.addParam("phone", phone);
			request.addParam("code", code);
			request.addParam("channel", ChannelID);
			request.run();
		}
		
		
		//初始化接口
		private void initData(final String codeState){
			// codeState is the login reply code, not the init reply code; it decides below which
			// screen follows and what saveAct stores.
			HttpRequest request  = new HttpRequest(MyURL.INIT, new HttpCallback() {
				
				@Override
				public void onResponse(Result response) {
					Logs.e("init---"+response.toString());
					if (response.getCode().equals("0000")) {
						InitBean initBean = new InitBean();
						JSONObject jsonObject = response.getJsonObject();
						initBean.setACTIVITY_SWITH(jsonObject.getBoolean("ACTIVITY_SWITH"));
						initBean.setDEFAULT_PARK_TIME(jsonObject.getInteger("DEFAULT_PARK_TIME"));
						initBean.setDOWNLOAD_URL(jsonObject.getString("DOWNLOAD_URL"));
						initBean.setDYN_TIME_SWITCH(jsonObject.getBoolean("DYN_TIME_SWITCH"));
						initBean.setMONEY_SWITCH(jsonObject.getBoolean("MONEY_SWITCH"));
						initBean.setNEED_LOGIN(jsonObject.getBoolean("NEED_LOGIN"));
						initBean.setNEED_UPDATE(jsonObject.getInteger("NEED_UPDATE"));
						initBean.setNEW_VERSION(jsonObject.getString("NEW_VERSION"));
						initBean.setUPDATE_CONTENT(jsonObject.getString("UPDATE_CONTENT"));
						initBean.setINVOICE_SWITCH(jsonObject.getBoolean("INVOICE_SWITCH"));
						initBean.setHas_unfinish(jsonObject.getBoolean("has_unfinish"));
						UnFinishOrderBean unFinishOrderBean  = new UnFinishOrderBean();
						// The unfinished order is optional; without it the InitBean carries no
						// UnFinishOrderBean.
						JSONObject jsonObject2 = jsonObject.getJSONObject("unfinish_order");
						if (jsonObject2!=null) {
							unFinishOrderBean.setCar_license(jsonObject2.getString("car_license"));
							unFinishOrderBean.setIn_time(jsonObject2.getString("in_time"));
							unFinishOrderBean.setOrder_id(jsonObject2.getInteger("order_id"));
							unFinishOrderBean.setOrder_status(jsonObject2.getInteger("order_status"));
							unFinishOrderBean.setPark_road_id(jsonObject2.getInteger("park_road_id"));
							unFinishOrderBean.setPre_order_time(jsonObject2.getString("pre_order_time"));
							initBean.setUnFinishOrderBean(unFinishOrderBean);
						}
						// MainActivity opens only if DBdataUtil.putInitBean reports that the bean
						// was stored.
						boolean putInitBean = DBdataUtil.putInitBean(context, initBean);
						if (putInitBean) {
							Intent it = new Intent(LoginActivity.this,MainActivity.class);
							startActivity(it);
							finish();
						}
						
						// A login code of "0000" stores false through saveAct. Any other login
						// code that reaches here, which can only be "2001", stores true and opens
						// WXPayEntryActivity.
						if (codeState.equals("0000")) {
							DBdataUtil.saveAct(context, false);
						}else {
							DBdataUtil.saveAct(context, true);
							Intent it = new Intent(LoginActivity.this,WXPayEntryActivity.class);
							startActivity(it);
							finish();
						}
						
					}else if(response.getCode().equals("2001")){
						DBdataUtil.saveAct(context, true);
						Intent it = new Intent(LoginActivity.this,WXPayEntryActivity.class);
						startActivity(it);
					}else {
						Toast.makeText(LoginActivity.this, response.getMsg(), Toast.LENGTH_SHORT).show();
					}
				}
			});
			// token was set by saveInfo before this call, so the init request carries the token
			// just received from login.
			request.addParam("version", MyUtils.getVersionName(context));//app外部版本号
			request.addParam("token", token);
			request.run();
		}
		
		//保存一些用户信息到DB
		private void saveInfo(JSONObject data,String statusCode){
			try {
				ParkSnappyDB = DBFactory.open(context, "ParkSnappyDB");
				// Both car entries are written only when the list is non-empty: the raw array
				// under "cars" and a DbListBean of CarBean objects under "carBeanList". With an
				// empty list neither key is written.
				if (data.getJSONArray("cars").size()>0) {
					ParkSnappyDB.put("cars", data.getJSONArray("cars"));
					JSONArray jsonArray = data.getJSONArray("cars");
					List<CarBean> carBeanList = new ArrayList<>();
					DbListBean dbListBean = new DbListBean();
					for (int i = 0; i < jsonArray.size(); i++) {
						CarBean carBean = new CarBean();
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						String license = jsonObject.getString("license");
						int user_id = jsonObject.getInteger("user_id");
						int model = jsonObject.getInteger("model");
						int id = jsonObject.getInteger("id");
						boolean is_defaule = jsonObject.getBoolean("is_defaule");
						boolean is_delete = jsonObject.getBoolean("is_delete");
						carBean.setLicense(license);
						carBean.setUser_id(user_id);
						carBean.setModel(model);
						carBean.setId(id);
						carBean.setIs_defaule(is_defaule);
						carBean.setIs_delete(is_delete);
						carBeanList.add(carBean);
					}
					dbListBean.setCarBeanList(carBeanList);
					ParkSnappyDB.put("carBeanList", dbListBean); 
				}
				data.remove("cars");
				int balance = data.getInteger("balance");
				int car_count = data.getInteger("car_count");
				int error_order_count = data.getInteger("error_order_count");
				int message_count = data.getInteger("message_count");
				String nickname = data.getString("nickname").toString();
				int order_count= data.getInteger("order_count");
				String phone = data.getString("phone").toString();
				int sex = data.getInteger("sex");
				 // Kept in the field as well as in UserBean, because initData reads the field.
				 token = data.getString("token").toString();
				int userId = data.getInteger("id");
				UserBean userBean = new UserBean();
				userBean.setUserId(userId);
				userBean.setBalance(balance);
				userBean.setCar_count(car_count);
				userBean.setError_order_count(error_order_count);
				userBean.setMessage_count(message_count);
				userBean.setNickname(nickname);
				userBean.setOrder_count(order_count);
				userBean.setPhone(phone);
				userBean.setSex(sex);
				userBean.setToken(token);
				ParkSnappyDB.put("UserBean", userBean);
				// The database is closed before initData starts the next network call.
				ParkSnappyDB.close();
				initData(statusCode);
			} catch (SnappydbException e) {
				e.printStackTrace();
				ToastUtil.makeText(context, "保存用户信息失败，请重新登录");
			}
		}
		
		//获取验证码
			private void getCode(String phone){
				// Only "0000" is reported as a sent code; any other reply shows the server's
				// message.
				HttpRequest request = new HttpRequest(MyURL.GETSMSCODE, new HttpCallback() {
					
					@Override
					public void onResponse(Result result) {
						Logs.e("tag", "获取验证码"+result.toString());
						if (result.getCode().equals("0000")) {
							Toast.makeText(LoginActivity.this, "获取验证码成功，请注意查收", Toast.LENGTH_SHORT).show();
						}else {
							Toast.makeText(LoginActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
						}
					}
				});
				request.addParam("phone", phone);
				request.run();
			}

	@Override
	protected void onDestroy() {
		// The countdown stops with the screen.
		if (timer != null) {
			// timer is null when no get-code click ever passed the number check.
			timer.cancel();
		}
		super.onDestroy();
	}
	
}
