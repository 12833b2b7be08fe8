/*
 * Adapter for order rows: each row is built by OrderItem from the JSONObject at that position.
 * getView ignores convertView and builds a new row on every call. Count and items are read live
 * from the array.
 */
package com.fenvalix.park.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alibaba.fastjson.JSONArray;
import com.fenvalix.park.widget.OrderItem;

/**
 * 订单列表：每行是一个 OrderItem，用该行的 JSONObject 创建。
 * 持有调用者的 JSONArray，翻页追加后 notifyDataSetChanged 即可
 */
public class OrderAdapter extends BaseAdapter {

    private Context context;
    private JSONArray list;

    public OrderAdapter(Context context, JSONArray list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.getJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so an entry's id changes if items are inserted before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return new OrderItem(context).create(list.getJSONObject(position));
    }
}
