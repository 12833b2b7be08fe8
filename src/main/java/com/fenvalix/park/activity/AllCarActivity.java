/*
 * Lists the user's saved cars from the local store and lets them add, pick or delete one. It talks
 * to MainActivity through the framework's keyed broadcasts. Picking a row sends that car to
 * MainActivity as "CARNUM" and closes the screen. A "CARINFO" broadcast reloads the list and asks
 * MainActivity to refresh its car count. Deleting takes three steps: a "DELETE" broadcast stores
 * the car id and opens a confirm dialog; a "confire" broadcast, whose key matches the dialog's
 * confirm button, runs deleteCar; the server reply then updates the stored list and the adapter.
 */
package com.fenvalix.park.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.frame.activity.BindActivity;
import com.android.frame.activity.BroadReceiver;
import com.android.frame.activity.Layout;
import com.android.frame.activity.P;
import com.android.frame.intent.BroadExtra;
import com.android.frame.intent.Broadcast;
import com.android.frame.widget.Component;
import com.fenvalix.park.Entity.Result;
import com.fenvalix.park.R;
import com.fenvalix.park.Utils.DBdataUtil;
import com.fenvalix.park.Utils.HttpCallback;
import com.fenvalix.park.Utils.HttpRequest;
import com.fenvalix.park.Utils.Logs;
import com.fenvalix.park.Utils.QuitUtil;
import com.fenvalix.park.Utils.ToastUtil;
import com.fenvalix.park.adapter.CarInfoAdapter;
import com.fenvalix.park.bean.CarBean;
import com.fenvalix.park.bean.UserBean;
import com.fenvalix.park.constant.MyURL;
import com.fenvalix.park.widget.Dialog;

import java.util.List;

@Layout(id = R.layout.activity_car_info)
public class AllCarActivity extends BindActivity implements CarInfoAdapter.Callback {

	@Component
	private Button bn_back;
	@Component
	private TextView xt_add;
	@Component
	private ListView car_info_listview;
	@Component
	private LinearLayout ll_empty;

	private List<CarBean> carBeanList;
	private CarInfoAdapter adapter;
	/**
	 * Mode passed in by the caller as "tag" (0 if absent). It goes to every CarInfoAdapter and is
	 * forwarded as "mTag" when adding a car.
	 */
	private int tag;
	/**
	 * Car id from the latest "DELETE" broadcast. deleteCar sends it to the server and matches it
	 * against the stored list, so it must be set before confirming.
	 */
	private int id;
	private CarBean carBean;

	@Override
	public void onBindData() {
		// Registered so that QuitUtil.exitClient can finish this screen on a "0003" reply.
		QuitUtil.activityList.add(this);
		tag = getIntent().getIntExtra("tag", 0);
		carBeanList = DBdataUtil.getCarBeanList(this);
		// An empty store shows the ll_empty placeholder instead of the list, and the adapter is
		// not created.
		if (carBeanList.size() > 0) {
			ll_empty.setVisibility(View.GONE);
			car_info_listview.setVisibility(View.VISIBLE);
			adapter = new CarInfoAdapter(this, this, carBeanList, tag, this);
			car_info_listview.setAdapter(adapter);
		} else {
			car_info_listview.setVisibility(View.GONE);
			ll_empty.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBindListener() {
		xt_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(AllCarActivity.this, UpdateCarInfoActivity.class);
				it.putExtra("tag", 1);
				it.putExtra("mTag", tag);
				startActivity(it);
			}
		});
		bn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void click(final int position) {
		// 发广播给mainactivity
		getBroadcast(MainActivity.class, "CARNUM").send(
				new BroadExtra() {
					@Override
					public void set(Intent intent) {
						// position indexes carBeanList, so that field must be the list the current
						// adapter shows. getCarNum and deleteCar replace both together.
						intent.putExtra("carbean", carBeanList.get(position));
					}
				});
		finish();
	}

	public void delete() {
		car_info_listview.setVisibility(View.GONE);
		ll_empty.setVisibility(View.VISIBLE);
	}

	@BroadReceiver(key = "CARINFO")
	public void getCarNum(@P(name = "name") int mTag) {
		ll_empty.setVisibility(View.GONE);
		car_info_listview.setVisibility(View.VISIBLE);
		tag = mTag;
		carBeanList = DBdataUtil.getCarBeanList(context);
		CarInfoAdapter adapter = new CarInfoAdapter(this, this, carBeanList,
				tag, this);
		car_info_listview.setAdapter(adapter);
		// 刷新我的车辆数目
		getBroadcast(MainActivity.class, "UPDATECARNUM").send(
				new BroadExtra() {

					@Override
					public void set(Intent intent) {
						intent.putExtra("name", "update");
					}
				});
	}

	@BroadReceiver(key = "DELETE")
	public void getCarId(@P(name = "id") int carid) {
		id = carid;
		Logs.e("id------" + id);
		// The buttons carry the keys "cancel" and "confire"; only "confire" has a receiver in this
		// class.
		Dialog dialog = new Dialog(context);
		dialog.addButton("我再想想", "cancel");
		dialog.addButton("确认删除", "confire");
		dialog.setText("删除", "确定删除当前车辆吗？");
		dialog.create(context);
	}

	@BroadReceiver(key = "confire")
	public void ConfiredeleteCar(){
		deleteCar();
	}

	private void deleteCar() {
		UserBean userBean = DBdataUtil.getUserBean(context);
		String token = userBean.getToken();
		HttpRequest request = new HttpRequest(MyURL.DELETECAR,
				new HttpCallback() {

					@Override
					public void onResponse(Result response) {
						Logs.e("tag", "删除车辆" + response.toString());
						// "0000" means the server deleted the car. Any other code goes to
						// QuitUtil, which may log the user out.
						if (response.getCode().equals("0000")) {
							// The list is reloaded from the store, then the car matching id is
							// flagged is_delete.
							carBeanList = DBdataUtil.getCarBeanList(context);
							for (int i = 0; i < carBeanList.size(); i++) {
								if (id == carBeanList.get(i).getId()) {
									carBean = carBeanList.get(i);
									carBean.setIs_delete(true);
									CarBean hisCarBean = DBdataUtil.getHisCarBean(context);
									// If the deleted car is the stored history car, that history
									// entry is removed too.
									if(hisCarBean!=null&&carBean.getLicense().equals(hisCarBean.getLicense())){
										DBdataUtil.deleteCarBean(context);
									}
									Logs.e("delete car-----"+carBean.getLicense()+","+DBdataUtil.getLicence(context));
									// If the deleted car's licence is the current one,
									// MainActivity gets the flagged car under "CARNUM" so it can
									// react.
									if(carBean.getLicense().equals(DBdataUtil.getLicence(context))){
										new Broadcast(context, MainActivity.class, "CARNUM").send(
												new BroadExtra() {
													
													@Override
													public void set(Intent intent) {
														intent.putExtra("carbean", carBean);
													}
												});
									}
									break;
								}
							}
							// Removal relies on carBean being the object taken from this freshly
							// loaded list in the loop above.
							carBeanList.remove(carBean);
							// The trimmed list is written back. Only if that write succeeds do the
							// toast, the new adapter and the empty-state check run.
							if (DBdataUtil.putCarBeanList(context, carBeanList)) {
								ToastUtil.makeText(context, "删除成功");
								adapter = new CarInfoAdapter(AllCarActivity.this, AllCarActivity.this,
										carBeanList, tag, AllCarActivity.this);
								car_info_listview.setAdapter(adapter);
								// Removing the last car switches to the empty placeholder.
								if(carBeanList.size()==0){
									delete();
								}
							}
						} else {
							QuitUtil.QuitActivity(AllCarActivity.this, response);
						}
					}
				});
		request.addParam("id", id);
		request.addParam("token", token);
		request.run();
	}

	@Override
	protected void onResume() {
		super.onResume(true);
	}

}
