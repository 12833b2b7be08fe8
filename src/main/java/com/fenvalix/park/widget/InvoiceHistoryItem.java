/*
 * List row for one invoice request. It shows the title, creation time, a status text and the
 * formatted amount taken from the row's data object.
 */
package com.fenvalix.park.widget;

import android.content.Context;
import android.widget.TextView;

import com.android.frame.activity.Layout;
import com.android.frame.widget.Compon;
import com.android.frame.widget.Component;
import com.fenvalix.park.R;
import com.fenvalix.park.Utils.ConvertUtil;

@Layout(id = R.layout.item_invoice_history)
public class InvoiceHistoryItem extends Compon {
    @Component
    private android.widget.Button bn_chose;

    @Component
    private TextView xt_title,xt_time,xt_money,xt_status;

    public InvoiceHistoryItem(Context context) {
        super(context);
    }

    @Override
    public void onBindData() {
        xt_title.setText(data.getString("title"));
        xt_time.setText(data.getString("create_at"));
        // fastjson's getIntValue returns 0 for a missing value, so a row with no status also shows
        // "处理中"; any non-zero status shows "已开票".
        xt_status.setText(data.getIntValue("status") == 0 ? "处理中" : "已开票");
        // ConvertUtil formats the amount and the row appends "元".
        String money = ConvertUtil.convertMoney(data.getDouble("money"));
        xt_money.setText(money + "元");
    }

    @Override
    public void onBindListener() {

    }
}
