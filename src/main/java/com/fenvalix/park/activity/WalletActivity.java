/*
 * Shows the user's wallet balance and a paged, filterable list of wallet records from the WALLET
 * endpoint. Pull-to-refresh, a filter choice, onBindData and onResume each reset to page 0 and
 * call requestData(false), which replaces the list. Pulling up raises currpage and calls
 * requestData(true), which appends to the same array the adapter holds. Callers set type and
 * currpage before calling, and requestData reads them at send time.
 */
package com.fenvalix.park.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.frame.activity.BindActivity;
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
import com.fenvalix.park.adapter.WalletAdapter;
import com.fenvalix.park.bean.UserBean;
import com.fenvalix.park.constant.MyURL;
import com.fenvalix.park.ui.PullToRefreshLayout;
import com.fenvalix.park.ui.PullableListView;
import com.fenvalix.park.wxapi.WXPayEntryActivity;

/**
 * 钱包记录
 **/
@Layout(id = R.layout.activity_wallet)
public class WalletActivity extends BindActivity {
    @Component
    protected PullableListView content_view;
    @Component
    private ViewGroup ly_condition;
    @Component
    private LinearLayout ll_empty;
    @Component
    private View ly_status;
    @Component
    private ImageView img_arrow;
    @Component
    private Button bn_back;
    @Component
    private View bn_pay;
    @Component
    private View cover;
    @Component
    private TextView xt_status;
    @Component
    private TextView xt_money;
    @Component
    protected PullToRefreshLayout refresh_view;

    /**
     * This is the same array the adapter was built with. Appending to it and notifying the adapter
     * grows the list without building a new adapter.
     */
    private JSONArray data;
    private String token;
    private WalletAdapter adapter;
    /**
     * Points to the highlighted filter button. It starts as the first button of the first row and
     * is restyled gray when another button is chosen.
     */
    private Button currentStatusBtn;
    //分页数值
    private int currpage = 0;
    /**
     * The filter value sent with each request. It is parsed from the chosen button's tag and
     * starts at 0.
     */
    private int type = 0;
    private boolean requesting = false;

    @Override
    public void onBindData() {
        QuitUtil.activityList.add(this);
        UserBean bean = DBdataUtil.getUserBean(context);
        token = bean.getToken();
        requestData(false);
    }

    @Override
    public void onBindListener() {
        refresh_view.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // The page is reset before the request so the reply replaces the list from its
                // first page.
                currpage = 0;
                requestData(false);
                // The pull indicator is closed right away, not when the reply comes.
                pullToRefreshLayout.refreshFinish(0);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // While a request is in flight the pull loads nothing, so no page is counted.
                if (!requesting) {
                    currpage++;
                    requestData(true);
                }
                pullToRefreshLayout.refreshFinish(0);
            }
        });
        bn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(WalletActivity.this, WXPayEntryActivity.class);
                startActivity(it);
            }
        });
        ly_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ly_condition.setVisibility(View.VISIBLE);
                cover.setVisibility(View.VISIBLE);
                img_arrow.setBackgroundResource(R.drawable.arrow_up);
            }
        });
        cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ly_condition.setVisibility(View.GONE);
                cover.setVisibility(View.GONE);
                img_arrow.setBackgroundResource(R.drawable.arrow_down);
            }
        });
        // ly_condition must hold only ViewGroups whose children are all Buttons. Any other child
        // makes the casts throw ClassCastException.
        for (int i = 0; i < ly_condition.getChildCount(); i++) {
            ViewGroup g = (ViewGroup) ly_condition.getChildAt(i);
            for (int k = 0; k < g.getChildCount(); k++) {
                Button bt = (Button) g.getChildAt(k);
                bt.setOnClickListener(onChoseClick);
                // The first button of the first row starts as the selected one, to match type 0.
                if (i == 0 && k == 0) {
                    currentStatusBtn = bt;
                }
            }
        }
    }

    /**
     * While a request is in flight, further calls are dropped. Any change a caller already made to
     * currpage or type stays in the fields and goes out with the next request; a type picked
     * meanwhile is loaded as soon as the reply comes. requesting is reset only inside onResponse,
     * after both the success and the error branch.
     */
    private void requestData(final boolean isLoadMore) {

        if (!requesting) {
            requesting = true;
            // The type is captured at send time so the reply can tell whether the filter changed
            // while the request was in flight.
            final int requestType = type;
            HttpRequest request = new HttpRequest(MyURL.WALLET, new HttpCallback() {
                @Override
                public void onResponse(Result result) {
                    if (result.getCode().equals("0000")) {
                        Logs.e("钱包" + result.toString());
                        JSONObject object = result.getJsonObject();
                        // The balance is refreshed by every successful reply, including replies to
                        // load-more requests.
                        String moneyStr = ConvertUtil.convertMoney(object.getDouble("balance"));
                        xt_money.setText(moneyStr);
                        if (!isLoadMore) {
                            data = object.getJSONArray("list");
                            adapter = new WalletAdapter(context, data);
                            content_view.setAdapter(adapter);
                        } else {
                            data.addAll(object.getJSONArray("list"));
                        }
                        adapter.notifyDataSetChanged();
                        // Whether the list is empty is judged on the merged list, so a load-more
                        // that returns nothing keeps the earlier rows showing.
                        if (data.size() == 0) {
                            ll_empty.setVisibility(View.VISIBLE);
                        } else {
                            ll_empty.setVisibility(View.GONE);
                        }
                    } else {
                        // On any code other than "0000", the list and balance are left as they
                        // were.
                        QuitUtil.QuitActivity(WalletActivity.this, result);
                    }
                    requesting = false;
                    // For example, suppose a type 0 request is in flight and the user picks type
                    // 2. That call is dropped, but this reply carries requestType 0, which differs
                    // from 2, so a page-0 request for type 2 is sent unless the activity is
                    // finishing.
                    if (requestType != type && !isFinishing()) {
                        requestData(false);
                    }
                }
            });
            request.addParam("token", token);
            // type and currpage are read from the fields here, so the values sent are the latest
            // ones set by any caller.
            request.addParam("type", type);
            request.addParam("currpage", currpage);
            request.run();
        }
    }

    private View.OnClickListener onChoseClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each filter button's tag must be an integer string, or parseInt throws
            // NumberFormatException.
            type = Integer.parseInt(v.getTag().toString());
            currpage = 0;
            xt_status.setText(((Button) v).getText());
            requestData(false);
            ly_condition.setVisibility(View.GONE);
            cover.setVisibility(View.GONE);
            // The newly chosen button gets the selected style, and the previous one is grayed
            // before the reference moves to the new button.
            v.setBackgroundResource(R.drawable.bt_code_style);
            ((Button) v).setTextColor(Color.WHITE);
            currentStatusBtn.setBackgroundResource(R.drawable.bt_gray_style);
            currentStatusBtn.setTextColor(0xFF7F7F7F);
            currentStatusBtn = (Button) v;
            img_arrow.setBackgroundResource(R.drawable.arrow_down);
        }
    };

    /**
     * Each return to the foreground replaces the list with the first page of the current type, and
     * paging starts again from there.
     */
    @Override
    protected void onResume() {
        super.onResume(true);
        currpage = 0;
        requestData(false);
    }
}
