/*
 * List row for one wallet transaction. It shows the type name, creation time and formatted amount,
 * and colors the amount by its sign.
 */
package com.fenvalix.park.widget;

import android.content.Context;
import android.widget.TextView;

import com.android.frame.activity.Layout;
import com.android.frame.widget.Compon;
import com.android.frame.widget.Component;
import com.fenvalix.park.R;
import com.fenvalix.park.Utils.ConvertUtil;

@Layout(id = R.layout.item_wallet)
public class WalletItem extends Compon {
    @Component
    private TextView xt_time,xt_money,xt_type;

    public WalletItem(Context context) {
        super(context);
    }

    @Override
    public void onBindData() {
        xt_type.setText(data.getString("type_name"));
        xt_time.setText(data.getString("create_at"));
        String money = ConvertUtil.convertMoney(data.getDouble("money"));
        xt_money.setText(money + "元");

        // Negative amounts are red. Zero, positive or missing amounts (getDoubleValue gives 0) are
        // blue.
        if (data.getDoubleValue("money") < 0) {
            xt_money.setTextColor(0xffff7070);
        } else {
            xt_money.setTextColor(0xff45abfc);
        }
    }

    @Override
    public void onBindListener() {

    }
}
