/*
 * Lists orders from a fastjson JSONArray for invoice selection, showing each order's end point,
 * creation time, paid amount and a selection mark. Selection lives in each object's "chosed" key
 * and is changed in place by the click listener, so whoever holds the same JSONArray can read the
 * choices afterwards. Orders marked is_user_invoice 1 get a grey background, an "already applied"
 * suffix and a disabled order area. Clicks go through MyAdapterListener, which shares the mvId and
 * tag fields across all rows, and it finishes with notifyDataSetChanged so every row's mark is
 * redrawn from its own flag.
 */
package com.fenvalix.park.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvalix.park.R;
import com.fenvalix.park.Utils.ConvertUtil;
import com.fenvalix.park.Utils.Logs;

public class InvoiceAdapter extends BaseAdapter {

    private JSONArray list;
    private ViewHolder viewHolder; // 自定义控件集合
    /**
     * Starts at 0, so a first click on position 0 is treated as a repeat click on the same item;
     * tag is still 1 then, so the result is the same.
     */
    private int mvId; //上次点击的item
    /**
     * Shared by all rows. 1 means the next tap toggles the item by its flag; 2 means the last tap
     * selected an item and the next tap on that item clears it.
     */
    private int tag = 1;
    private Context context;

    public InvoiceAdapter(Context context, JSONArray list) {
        super();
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //对自定义控件集合进行初始化
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_invoice, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.bn_chose = (Button) convertView.findViewById(R.id.bn_chose);
            viewHolder.xt_type = (TextView) convertView.findViewById(R.id.xt_type);
            viewHolder.xt_time = (TextView) convertView.findViewById(R.id.xt_time);
            viewHolder.xt_money = (TextView) convertView.findViewById(R.id.xt_money);
            viewHolder.rl_bg = (RelativeLayout) convertView.findViewById(R.id.rl_bg);
            viewHolder.ll_order = (LinearLayout) convertView.findViewById(R.id.ll_order);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        JSONObject jsonObject = list.getJSONObject(position);
        Logs.e(jsonObject.toString());
        String type = jsonObject.getString("end_point");
        String time = jsonObject.getString("create_at");
        String money = ConvertUtil.convertMoney(jsonObject.getFloat("pay_money"));
        // pay_money goes through ConvertUtil.convertMoney before display, and the invoice flag is
        // compared with 1 below.
        int is_user_invoice = jsonObject.getInteger("is_user_invoice"); //是否申请过发票

        viewHolder.xt_time.setText(time);
        viewHolder.xt_money.setText(money);
        // Text, background and enabled state are set in both branches because rows are recycled,
        // and a reused view would otherwise keep the previous order's look.
        if (is_user_invoice == 1) {
            viewHolder.xt_type.setText(type + "  (已申请)");
            viewHolder.rl_bg.setBackgroundColor(0xffefefef);
            viewHolder.ll_order.setEnabled(false);
        } else {
            viewHolder.xt_type.setText(type);
            viewHolder.rl_bg.setBackgroundColor(Color.WHITE);
            viewHolder.ll_order.setEnabled(true);
        }


        // A new listener per bind holds the position the row shows now.
        viewHolder.ll_order.setOnClickListener(new MyAdapterListener(position));

        // The mark is drawn from the stored "chosed" flag on each bind, which keeps it right after
        // notifyDataSetChanged.
        if (jsonObject.getBoolean("chosed")) {
            viewHolder.bn_chose.setBackgroundResource(R.drawable.ic_tishi_select);
        } else {
            viewHolder.bn_chose.setBackgroundResource(R.drawable.ic_tishi_unselect);
        }

        return convertView;
    }

    /**
     * Toggles one order's "chosed" flag, using the adapter-wide tag and mvId to tell a repeat
     * click on the same item from a click on a new one.
     */
    class MyAdapterListener implements View.OnClickListener {

        private int pos;

        public MyAdapterListener(int position) {
            pos = position;
        }

        @Override
        public void onClick(View v) {
            //item的id
            int vId = v.getId();
            // Example: tap item 3 while it is unchosen with tag 1, and it becomes chosen with tag
            // 2; tap item 3 again and tag 2 clears it, setting tag back to 1; tap item 5 next and
            // mvId differs, so tag resets to 1 and item 5 toggles by its own flag.
            if (mvId != pos) { //点击的不是同一个的item的时候
                tag = 1;
            }
            mvId = pos;
            // Only clicks whose view id matches the order area's id change selection; other views
            // routed here are ignored.
            if (vId == viewHolder.ll_order.getId()) {
                JSONObject jsonObject = list.getJSONObject(pos);
                if (tag == 1) {
                    if (jsonObject.getBoolean("chosed")) {
                        viewHolder.bn_chose.setBackgroundResource(R.drawable.ic_tishi_unselect);
                        jsonObject.put("chosed", false);
                        tag = 1;
                    } else {
                        viewHolder.bn_chose.setBackgroundResource(R.drawable.ic_tishi_select);
                        jsonObject.put("chosed", true);
                        tag = 2;
                    }

                } else {
                    // With tag 2, the last click on this same item selected it, so this click
                    // clears it without reading the flag.
                    viewHolder.bn_chose.setBackgroundResource(R.drawable.ic_tishi_unselect);
                    jsonObject.put("chosed", false);
                    tag = 1;
                }
                // Redraws all rows so each selection mark follows its object's flag, not just the
                // view touched here.
                notifyDataSetChanged();
            }
        }
    }


    static class ViewHolder {
        Button bn_chose; //选中按钮
        TextView xt_type; //类型
        TextView xt_time;  //开票时间
        TextView xt_money; //开票金额
        RelativeLayout rl_bg;  //背景色
        LinearLayout ll_order;
    }
}
