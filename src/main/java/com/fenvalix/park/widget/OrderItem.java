/*
 * List row for a parking order. It shows the plate with a gap after two characters and the entry
 * and exit times of day. It also shows a colored status label, then either the paid price for
 * finished orders or the expected arrival time for the rest, plus an icon for the car model.
 * Tapping the row opens OrderDetailActivity with the order's id and status.
 */
package com.fenvalix.park.widget;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.frame.activity.Layout;
import com.android.frame.widget.Compon;
import com.android.frame.widget.Component;
import com.fenvalix.park.R;
import com.fenvalix.park.Utils.ConvertUtil;
import com.fenvalix.park.Utils.Logs;
import com.fenvalix.park.activity.OrderDetailActivity;

@Layout(id = R.layout.item_order)
public class OrderItem extends Compon {
    @Component
    private TextView xt_car,xt_intime,xt_outtime,xt_time,xt_time_name,xt_state;

    @Component
    private ImageView img_car;

    @Component
    private View ly_container,ly_time;

    public OrderItem(Context context) {
        super(context);
    }

    @Override
    public void onBindData() {
        Logs.e(data);
        String license = data.getString("car_license");
        // Example: "AB12345" becomes "AB  12345". A plate shorter than two characters makes insert
        // throw.
        license = new StringBuffer(license).insert(2,"  ").toString();
        xt_car.setText(license);
        // substring(11) drops the first 11 characters, so a "yyyy-MM-dd HH:mm:ss" value shows as
        // "HH:mm:ss". A missing key shows empty; a present value shorter than 11 characters
        // throws.
        xt_intime.setText(data.containsKey("in_time") ? data.getString("in_time").substring(11) : "");
        xt_outtime.setText(data.containsKey("out_time") ? data.getString("out_time").substring(11) : "");
        // The default color has zero alpha. A status with no case, such as 4, shows an empty label
        // in a transparent color.
        int order_status = data.getIntValue("order_status"),color = 0x000000ff;
        String state = "";
        switch (order_status) {
            case 1: // 待入场
                color = 0xff3EA9FF;
                state = "待入场";
                break;
            case 2: // 待离场
                color = 0xff3EA9FF;
                state = "待离场";
                break;
            case 3: //3 已完成
                color = 0xff5EEAA7;
                state = "已完成";
                break;
            case 5: // 已受理
                color = 0xffffa143;
                state = "已受理";
                break;
            case 6: // 已处理
                color = 0xffC96CFF;
                state = "已处理";
                break;
        }
        xt_state.setText(state);
        xt_state.setTextColor(color);
        // Only status 3 shows the price, in orange. Every other status, including unknown ones,
        // shows the expected arrival time.
        if (order_status == 3) {
            xt_time_name.setText("价格:");
            String money = ConvertUtil.convertMoney(data.getDouble("pay_money"));
            xt_time.setText("¥" + money + "元");
            xt_time.setTextColor(0xffff9161);
        } else {
            xt_time_name.setText("预计到达时间:");
            xt_time.setText((data.containsKey("pre_order_time") ? data.getString("pre_order_time").substring(11) : "") + "前到达");
            xt_time.setTextColor(0xff4D4D4D);
        }
        // getInteger returns an Integer that is unboxed here, so a missing car_model throws. Model
        // 1 shows the small car, 2 the SUV, and any other value the big car.
        int car_model = data.getInteger("car_model");
        if (car_model == 1)
            img_car.setBackgroundResource(R.drawable.ic_car_small);
        else if (car_model == 2)
            img_car.setBackgroundResource(R.drawable.ic_car_suv);
        else
            img_car.setBackgroundResource(R.drawable.ic_car_big);
    }

    @Override
    public void onBindListener() {
        ly_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both extras are ints; getIntValue turns missing values into 0.
                Intent intent = new Intent(context, OrderDetailActivity.class);
                intent.putExtra("id",data.getIntValue("id"));
                intent.putExtra("order_status",data.getIntValue("order_status"));
                context.startActivity(intent);
            }
        });
    }
}
