/*
 * Shows one order: it takes the order id and status from the Intent, asks for the order info and,
 * unless the order is still waiting to enter, the fee breakdown, and fills the views from the
 * replies. The info reply also supplies the order number and road id that the complaint and
 * evaluate buttons pass on. The evaluate button shows only for finished orders, and a broadcast
 * keyed "onEvaluate" turns it into a disabled evaluated state.
 */
package com.fenvalix.park.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.frame.activity.BindActivity;
import com.android.frame.activity.BroadReceiver;
import com.android.frame.activity.Layout;
import com.android.frame.widget.Component;
import com.fenvalix.park.Entity.Result;
import com.fenvalix.park.R;
import com.fenvalix.park.Utils.ConvertUtil;
import com.fenvalix.park.Utils.DBdataUtil;
import com.fenvalix.park.Utils.HttpCallback;
import com.fenvalix.park.Utils.HttpRequest;
import com.fenvalix.park.Utils.Logs;
import com.fenvalix.park.Utils.QuitUtil;
import com.fenvalix.park.adapter.OrderPriceAdapter;
import com.fenvalix.park.bean.OrderPriceBean;
import com.fenvalix.park.bean.UserBean;
import com.fenvalix.park.constant.MyURL;

import java.util.List;

/**
 * 订单详情：订单信息、计费明细，可投诉、评价
 */
@Layout(id = R.layout.activity_order_detail)
public class OrderDetailActivity extends BindActivity {
    @Component
    private Button bn_back;
    @Component
    private TextView xt_num;
    @Component
    private TextView xt_state;
    @Component
    private TextView xt_car;
    @Component
    private TextView xt_road;
    @Component
    private TextView xt_pretime;
    @Component
    private TextView xt_intime;
    @Component
    private TextView xt_outtime;
    @Component
    private TextView xt_money;
    @Component
    private ListView lv_price;
    @Component
    private Button bn_complaint;
    @Component
    private Button bn_evaluate;

    private String token;
    private int orderId;
    private int order_status;
    /**
     * Filled only by a successful info reply; until it arrives the complaint button sends a null
     * order number and evaluate sends road id 0.
     */
    private String orderNum;
    private int roadId;

    @Override
    public void onBindData() {
        QuitUtil.activityList.add(this);
        UserBean bean = DBdataUtil.getUserBean(context);
        token = bean.getToken();
        // Missing extras become 0, which matches no status below, so evaluate is hidden and both
        // requests are made.
        orderId = getIntent().getIntExtra("id", 0);
        order_status = getIntent().getIntExtra("order_status", 0);
        // 已完成的订单才能评价
        if (order_status != 3) {
            bn_evaluate.setVisibility(View.GONE);
        }
        // Example: status 3 keeps evaluate and makes both requests; status 2 hides it and makes
        // both; status 1 hides it and asks for info only. The two replies are independent and may
        // arrive in either order.
        requestInfo();
        // 待入场的订单还没有计费
        if (order_status != 1) {
            requestPrice();
        }
    }

    @Override
    public void onBindListener() {
        bn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bn_complaint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(OrderDetailActivity.this, ComplaintsActivity.class);
                it.putExtra("orderid", orderId);
                it.putExtra("ordernum", orderNum);
                startActivity(it);
            }
        });
        bn_evaluate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(OrderDetailActivity.this, EvaluateActivity.class);
                it.putExtra("orderid", orderId);
                it.putExtra("roadid", roadId);
                startActivity(it);
            }
        });
    }

    //订单信息
    private void requestInfo() {
        HttpRequest request = new HttpRequest(MyURL.ORDERINFO, new HttpCallback() {
            @Override
            public void onResponse(Result result) {
                Logs.e("订单详情" + result.toString());
                if (result.getCode().equals("0000")) {
                    JSONObject object = result.getJsonObject();
                    // Stored as well as shown, because the buttons read these two fields later.
                    orderNum = object.getString("order_num");
                    roadId = object.getIntValue("park_road_id");
                    xt_num.setText(orderNum);
                    // The label comes from the server's order_status, not the Intent value that
                    // chose the buttons and requests.
                    xt_state.setText(getState(object.getIntValue("order_status")));
                    xt_car.setText(object.getString("car_license"));
                    xt_road.setText(object.getString("road"));
                    xt_pretime.setText(object.getString("pre_order_time"));
                    xt_intime.setText(object.getString("in_time"));
                    xt_outtime.setText(object.getString("out_time"));
                    // pay_money is formatted by ConvertUtil and then suffixed with the yuan sign.
                    xt_money.setText(ConvertUtil.convertMoney(object.getDoubleValue("pay_money")) + "元");
                } else {
                    QuitUtil.QuitActivity(OrderDetailActivity.this, result);
                }
            }
        });
        request.addParam("id", orderId);
        request.addParam("token", token);
        request.run();
    }

    //计费明细
    private void requestPrice() {
        HttpRequest request = new HttpRequest(MyURL.ORDERPRICE, new HttpCallback() {
            @Override
            public void onResponse(Result result) {
                Logs.e("计费明细" + result.toString());
                if (result.getCode().equals("0000")) {
                    // data is parsed straight into one bean per fee segment; each reply sets a new
                    // adapter, replacing any earlier one.
                    List<OrderPriceBean> list = JSON.parseArray(result.getData(), OrderPriceBean.class);
                    lv_price.setAdapter(new OrderPriceAdapter(context, list));
                } else {
                    QuitUtil.QuitActivity(OrderDetailActivity.this, result);
                }
            }
        });
        request.addParam("id", orderId);
        request.addParam("token", token);
        request.run();
    }

    /**
     * Maps status codes to labels; 4 and any other unlisted code give an empty label.
     */
    private String getState(int status) {
        switch (status) {
            case 1:
                return "待入场";
            case 2:
                return "待离场";
            case 3:
                return "已完成";
            case 5:
                return "已受理";
            case 6:
                return "已处理";
        }
        return "";
    }

    /**
     * EvaluateActivity 评价提交成功后发来
     */
    @BroadReceiver(key = "onEvaluate")
    public void onEvaluate() {
        // Disabled afterwards so the same order can't be evaluated again from this screen.
        bn_evaluate.setText("已评价");
        bn_evaluate.setBackgroundResource(R.drawable.shape_sex);
        bn_evaluate.setEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume(true);
    }
}
