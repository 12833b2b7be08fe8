/*
 * Grid adapter for licence-plate province choices: each cell shows a bean's name and is styled by
 * that bean's select flag. A changed flag shows only after the adapter is notified.
 */
package com.fenvalix.park.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvalix.park.R;
import com.fenvalix.park.bean.ProvincesBean;

import java.util.List;

/**
 * 车牌省份选择格子，选中的高亮
 */
public class ProvinceAdapter extends BaseAdapter {

    Context mContext;
    /**
     * The caller's list; getView reads each bean's select flag straight from it.
     */
    List<ProvincesBean> mlist;

    public ProvinceAdapter(Context context, List<ProvincesBean> list) {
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
        TextView xt_name;
        // Inflates only when no recycled cell is given.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_province, parent, false);
        }
        xt_name = (TextView) convertView.findViewById(R.id.xt_name);
        xt_name.setText(mlist.get(position).getName());
        // Both branches set background and text color, since a recycled cell still carries the
        // style of the item it last showed.
        if (mlist.get(position).isSelect()) {
            xt_name.setBackgroundResource(R.drawable.bt_code_style);//选中
            xt_name.setTextColor(Color.WHITE);
        } else {
            xt_name.setBackgroundResource(R.drawable.gray_n_shape);
            xt_name.setTextColor(0xff4D4D4D);
        }
        return convertView;
    }
}
