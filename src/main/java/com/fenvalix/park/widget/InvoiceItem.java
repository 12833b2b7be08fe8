/*
 * List row for an order that may be picked for an invoice. Rows whose is_user_invoice is 1 get a
 * grey background, a "（已申请）" suffix and ignore taps. Other rows flip a "chosed" flag in their own
 * data object on each tap and swap the check icon, so whoever holds the data list can read the
 * choices back.
 */
package com.fenvalix.park.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.android.frame.activity.Layout;
import com.android.frame.widget.Compon;
import com.android.frame.widget.Component;
import com.fenvalix.park.R;
import com.fenvalix.park.Utils.ConvertUtil;

@Layout(id = R.layout.item_invoice)
public class InvoiceItem extends Compon {
    @Component
    private android.widget.Button bn_chose;

    @Component
    private TextView xt_type,xt_time,xt_money;

    @Component
    private View ly_bg,ly_order;

    /**
     * Reset on every bind so that a reused row does not keep the locked state of an earlier order.
     */
    private boolean used = false;

    public InvoiceItem(Context context) {
        super(context);
    }

    @Override
    public void onBindData() {
        // Overwritten in both branches below; only the branch decides what finally shows.
        xt_type.setText(data.getString("end_point"));
        xt_time.setText(data.getString("create_at"));
        String money = ConvertUtil.convertMoney(data.getDouble("pay_money"));
        xt_money.setText(money + "元");

        if (data.getIntValue("is_user_invoice") == 1) {
            used = true;
            ly_bg.setBackgroundColor(0xffEFEFEF);
            xt_type.setText(data.getString("end_point") + "（已申请）");
        } else {
            used = false;
            ly_bg.setBackgroundColor(0xffffffff);
            xt_type.setText(data.getString("end_point"));
        }
    }

    @Override
    public void onBindListener() {
        ly_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!used) {
                    // getBooleanValue returns false for a missing key, so the first tap on a fresh
                    // row selects it.
                    if (data.getBooleanValue("chosed")) {
                        data.put("chosed", false);
                        bn_chose.setBackgroundResource(R.drawable.ic_tishi_unselect);
                    } else {
                        data.put("chosed", true);
                        bn_chose.setBackgroundResource(R.drawable.ic_tishi_select);
                    }
                }
            }
        });
    }
}
