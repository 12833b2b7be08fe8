/*
 * Renders the billing segments of an order, one per OrderPriceBean. Each row shows the duration
 * from TimeFormatUtil.timediff, the start and end times trimmed to their clock part, the segment's
 * cost, and a unit-price label whose unit depends on charge type and billing unit.
 */
package com.fenvalix.park.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvalix.park.R;
import com.fenvalix.park.Utils.ConvertUtil;
import com.fenvalix.park.Utils.TimeFormatUtil;
import com.fenvalix.park.bean.OrderPriceBean;

import java.util.List;

public class OrderPriceAdapter extends BaseAdapter {

    private Context mContex;
    private List<OrderPriceBean> mList;

    public OrderPriceAdapter(Context context, List<OrderPriceBean> list) {
        mContex = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContex).inflate(R.layout.adapter_pricescale, viewGroup, false);
            viewHolder.xt_period = (TextView) convertView.findViewById(R.id.xt_period);
            viewHolder.xt_cost = (TextView) convertView.findViewById(R.id.xt_cost);
            viewHolder.xt_hour = (TextView) convertView.findViewById(R.id.xt_hour);
            viewHolder.xt_time = (TextView) convertView.findViewById(R.id.xt_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        //时间段   10:00-12:00
        String start_time = mList.get(i).getStart_time();
        String end_time = mList.get(i).getEnd_time();
        // timediff gets the full strings; the trimming below overwrites start_time and end_time,
        // so it must stay after this call.
        String timediff = TimeFormatUtil.timediff(start_time, end_time);

        viewHolder.xt_time.setText(timediff);
        //2H
        if (!TextUtils.isEmpty(start_time) && start_time.length() > 11) {
            start_time = "" + start_time.substring(11);
        }
        if (!TextUtils.isEmpty(end_time) && end_time.length() > 11) {
            end_time = "" + end_time.substring(11);
        }
        String periodtime = start_time + "~" + end_time;
        viewHolder.xt_period.setText(periodtime);

        //消费金额
        String money = ConvertUtil.convertMoney(mList.get(i).getMoney());
        viewHolder.xt_cost.setText(money + "元");
        String price = ConvertUtil.convertMoney(mList.get(i).getUnit_price());
        // Charge type 1 bills by time: a unit of 30 labels the price per half hour, and any other
        // unit labels it per hour; every other charge type is labeled per use.
        if (mList.get(i).getCharge_type() == 1) { //时间组合
            if (mList.get(i).getUnit() == 30)
                viewHolder.xt_hour.setText(price + "元/半小时");
            else
                viewHolder.xt_hour.setText(price + "元/小时");
        } else { //次
            viewHolder.xt_hour.setText(price + "元/次");
        }
        return convertView;
    }

    static class ViewHolder {
        TextView xt_hour; //费用价格xY元/小时
        TextView xt_period; //收费期间
        TextView xt_time;  //使用时长
        TextView xt_cost;  //消费金额
    }
}
