/*
 * Shows the recharge amount options, one row per PrepayBean. Each row has the amount divided by
 * 100, an optional first-recharge gift line, and a highlighted background when that bean is marked
 * selected.
 */
package com.fenvalix.park.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvalix.park.R;
import com.fenvalix.park.bean.PrepayBean;

import java.util.List;

public class PrePayAdapter extends BaseAdapter {

    Context  mContext;
    List<PrepayBean> mlist;

    public PrePayAdapter(Context context,List<PrepayBean> list){
        mContext = context;
        mlist = list;
    }

    @Override
    public int getCount() {
        return mlist.size();
    }

    @Override
    public Object getItem(int position) {
        return mlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView==null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_prepay,parent,false);
            viewHolder.xt = (TextView) convertView.findViewById(R.id.xt);
            viewHolder.xt_neirong = (TextView) convertView.findViewById(R.id.xt_neirong);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // The cast applies to the amount before dividing, so the division is on integers and
        // truncates: 5050 shows as "50元" and 99 as "0元".
        int money = (int)mlist.get(position).getMoney()/100;
        String money_str=String.valueOf(money);
        viewHolder.xt.setText(money_str.toString() + "元");

        int gift_money = (int)mlist.get(position).getGift_money()/100;
        // A gift below 100 truncates to 0 and shows no gift text, also on a reused row.
        if(gift_money>0){
            String str_money=String.valueOf(gift_money);
            viewHolder.xt_neirong.setVisibility(View.VISIBLE);
            viewHolder.xt_neirong.setText("首充送"+str_money.toString()+"元");
        }else{
            viewHolder.xt_neirong.setVisibility(View.GONE);
        }
        // Both branches set the background so a recycled row never keeps another option's
        // highlight.
        if(mlist.get(position).isSelect()){
            viewHolder.xt.setBackgroundResource(R.drawable.bt_code_style);
        }else{
            viewHolder.xt.setBackgroundResource(R.drawable.gray_n_shape);//普通图标
        }
        return convertView;
    }

    static class ViewHolder {
        TextView xt;  //预定金额
        TextView xt_neirong;     //奖励内容
    }
}
