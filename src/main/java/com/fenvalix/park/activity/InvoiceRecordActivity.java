/*
 * Lists the user's invoiceable orders page by page so the user can pick some and return them to
 * InvoiceActivity. Every row fetched gets a "chosed" flag set to false before it is shown, and
 * InvoiceActivity later reads that flag. As in the history screen, page 0 replaces the list and
 * adapter, and later pages append under a single-request flag. The confirm button hands the whole
 * list back through setResult, and each onResume reloads from page 0.
 */
package com.fenvalix.park.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.fenvalix.park.adapter.InvoiceAdapter;
import com.fenvalix.park.bean.UserBean;
import com.fenvalix.park.ui.PullToRefreshLayout;
import com.fenvalix.park.ui.PullableListView;

@Layout(id = R.layout.activity_un_order)
public class InvoiceRecordActivity extends BindActivity {
    @Component
    private Button bn_back;
    @Component
    protected LinearLayout ll_empty;
    @Component
    protected PullToRefreshLayout refresh_view;
    @Component
    protected PullableListView content_view;
    @Component
    private TextView bn_yes;
    private InvoiceAdapter adapter;
    /**
     * The rows shown and returned. It stays null until the first successful page, which is why the
     * confirm handler checks it before adding it to the intent.
     */
    private JSONArray data;
    /**
     * Zero-based page number sent to the server; it is reset by refresh and onResume and advanced
     * by load-more.
     */
    private int currpage = 0;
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
    public void onBindListener() {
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
        bn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the first page arrives, or after a failed load, no list goes back.
                Logs.e(String.valueOf(data));
                Intent intent=new Intent();
                if (data != null) {
                    intent.putExtra("data", data);
                }
                // Result code 0 is passed, but InvoiceActivity ignores the code and only reads the
                // "data" extra.
                setResult(0,intent);
                finish();
            }
        });
    }
    /**
     * Fetches one page of orders and tags each row with "chosed" = false. added=false replaces the
     * list and its adapter; added=true appends to the existing array.
     */
    private void requestData(final boolean added){
        if (!requesting){
            requesting = true;
            HttpRequest request=new HttpRequest(System.getProperty("park.invoice", "http://203.0.113.1:6001/") + "/invoice/getOrders", new HttpCallback() {
                @Override
                public void onResponse(Result result) {
                    Logs.e(result.getData());
                    if (result.getCode().equals("0000")) {
                        // Each row gets a "chosed" value before use, so InvoiceActivity's boolean
                        // unboxing finds a Boolean even on rows the user never touched.
                        for(int i=0;i<result.getJsonArray().size();i++){
                            result.getJsonArray().getJSONObject(i).put("chosed",false);
                        }
                        if (added==false){
                            data = result.getJsonArray();
                            for(int i=0;i<data.size();i++){
                                data.getJSONObject(i).put("chosed",false);
                            }
                            adapter = new InvoiceAdapter(context,data);
                            content_view.setAdapter(adapter);
                        }else{
                            JSONArray jsonArray=result.getJsonArray();
                            for(int i=0;i<jsonArray.size();i++){
                                jsonArray.getJSONObject(i).put("chosed",false);
                            }
                            // Appends into the array the adapter was built with, so
                            // notifyDataSetChanged shows the new page.
                            data.addAll(jsonArray);
                        }
                        adapter.notifyDataSetChanged();
                        // With no rows after the reply, the empty placeholder is shown instead.
                        if (data.size()==0){
                            ll_empty.setVisibility(View.VISIBLE);
                        }else{
                            ll_empty.setVisibility(View.GONE);
                        }
                    }else{
                        QuitUtil.QuitActivity(InvoiceRecordActivity.this,result);
                    }
                    requesting = false;
                }
            });
            request.addParam("token", token);
            request.addParam("currpage", currpage);
            request.run();
        }
    }
    @Override
    protected void onResume() {
        super.onResume(true);
        // Each return to this screen reloads page 0, which replaces the list and resets all
        // "chosed" flags. When a request is still in flight, the requesting guard drops this
        // reload.
        currpage = 0;
        requestData(false);
    }
}
