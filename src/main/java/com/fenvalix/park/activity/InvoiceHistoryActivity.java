/*
 * Shows the user's past invoice applications as a paged list. requestData fetches a page for the
 * current currpage. Page 0 replaces the list and its adapter, while later pages are appended into
 * the same array. Pull-to-refresh resets the page to 0, and load-more advances it. The requesting
 * flag lets only one request be in flight, and the empty view is toggled on the list's size after
 * each successful reply.
 */
package com.fenvalix.park.activity;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.android.frame.activity.BindActivity;
import com.android.frame.activity.Layout;
import com.android.frame.widget.Component;
import com.fenvalix.park.Entity.Result;
import com.fenvalix.park.R;
import com.fenvalix.park.Utils.DBdataUtil;
import com.fenvalix.park.Utils.HttpCallback;
import com.fenvalix.park.Utils.HttpRequest;
import com.fenvalix.park.Utils.Logs;
import com.fenvalix.park.Utils.QuitUtil;
import com.fenvalix.park.adapter.InvoiceHistoryAdapter;
import com.fenvalix.park.bean.UserBean;
import com.fenvalix.park.ui.PullToRefreshLayout;
import com.fenvalix.park.ui.PullableListView;

@Layout(id = R.layout.activity_invoice_history)
public class InvoiceHistoryActivity extends BindActivity {
    @Component
    private Button bn_back;
    @Component
    protected LinearLayout ll_empty;
    @Component
    protected PullToRefreshLayout refresh_view;
    @Component
    protected PullableListView content_view;

    private InvoiceHistoryAdapter adapter;
    private JSONArray data;
    /**
     * Zero-based page number sent to the server; it is reset by refresh and advanced by load-more.
     */
    private int currpage = 0;
    /**
     * Set when a request starts and cleared in onResponse; while it is set, requestData sends
     * nothing.
     */
    private boolean requesting = false;
    private String token;
    @Override
    public void onBindData() {
        QuitUtil.activityList.add(this);
        UserBean userBean= DBdataUtil.getUserBean(context);
        token = userBean.getToken();
        requestData(false);
    }
    @Override
    public void onBindListener(){
        bn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        refresh_view.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // If a request is already in flight, the page is reset here but requestData sends
                // nothing new.
                currpage=0;
                requestData(false);
                // The pull indicator is closed at once, before the reply arrives.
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
    }
    /**
     * added=false replaces the list with the reply and builds a new adapter. added=true appends
     * the reply to the existing array, which needs a first page to have been loaded.
     */
    private void requestData(final boolean added){
        if (!requesting){
            requesting = true;
            HttpRequest request=new HttpRequest(System.getProperty("park.invoice", "http://203.0.113.1:6001/") + "/invoice/getAll", new HttpCallback() {
                @Override
                public void onResponse(Result result) {
                    Logs.e("invoice:" + result.getData());
                    if (result.getCode().equals("0000")) {
                        if (added==false){
                            data = result.getJsonArray();
                            adapter = new InvoiceHistoryAdapter(context,data);
                            content_view.setAdapter(adapter);
                        }else{
                            // Appends into the same JSONArray that was handed to the adapter when
                            // page 0 loaded, so notifyDataSetChanged shows the new rows.
                            data.addAll(result.getJsonArray());
                        }
                        adapter.notifyDataSetChanged();
                        // With no rows after the reply, the empty placeholder is shown instead.
                        if (data.size()==0){
                            ll_empty.setVisibility(View.VISIBLE);
                        }else{
                            ll_empty.setVisibility(View.GONE);
                        }
                    }else{
                        QuitUtil.QuitActivity(InvoiceHistoryActivity.this,result);
                    }
                    requesting = false;
                }
            });
            request.addParam("token", token);
            request.addParam("currpage", currpage);
            request.run();
        }
    }
}
