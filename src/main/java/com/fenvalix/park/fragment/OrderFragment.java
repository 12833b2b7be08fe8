/*
 * Fragment that lists the user's orders, filtered by order status and by car, with pull-to-refresh
 * and load-more paging. The fields currpage, license, status and token hold the current query, and
 * requestData sends all of them on every call. Choosing a filter or refreshing resets the page to
 * 0 and replaces the list, while load-more advances the page and appends. Car filter buttons are
 * fetched from the server the first time the car menu opens and are added after the built-in first
 * button. onBindListener relies on currentCarBtn already having been set by onBindData.
 */
package com.fenvalix.park.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.frame.activity.Layout;
import com.android.frame.widget.BindFragment;
import com.android.frame.widget.Component;
import com.fenvalix.park.Entity.Result;
import com.fenvalix.park.R;
import com.fenvalix.park.Utils.DBdataUtil;
import com.fenvalix.park.Utils.HttpCallback;
import com.fenvalix.park.Utils.HttpRequest;
import com.fenvalix.park.Utils.QuitUtil;
import com.fenvalix.park.adapter.OrderAdapter;
import com.fenvalix.park.bean.UserBean;
import com.fenvalix.park.constant.MyURL;
import com.fenvalix.park.ui.PullToRefreshLayout;
import com.fenvalix.park.ui.PullableListView;

@Layout(id = R.layout.fragment_order)
public class OrderFragment extends BindFragment{

    @Component
    protected View ly_cars;
    @Component
    protected ViewGroup ly_mycars;
    @Component
    protected View status_cover;
    @Component
    protected View ly_orders;
    @Component
    protected PullableListView content_view;
    @Component
    protected ViewGroup ly_status;
    @Component
    protected View status_mycars;
    @Component
    protected TextView xt_chosecar;
    @Component
    protected TextView xt_chosestatus;
    @Component
    protected PullToRefreshLayout refresh_view;
    @Component
    protected LinearLayout ll_empty;
    @Component
    protected ViewGroup ly_scroll;
    @Component
    private ImageView img_arrow_car;
    @Component
    private ImageView img_arrow_order;


    private Button currentStatusBtn;
    private Button currentCarBtn;
    /**
     * Zero-based page index; only onLoadMore increases it.
     */
    private int currpage = 0;
    /**
     * Empty string means no car filter, and the parameter is then left out of the request.
     */
    private String license = "";
    private int status = 0;

    /**
     * Holds every page loaded so far; null until the first successful response.
     */
    private JSONArray data;
    private String token;
    private OrderAdapter orderAdapter;


    @Override
    public void onBindData() {

        // The token is read once here and reused by every later request from this fragment.
        UserBean userBean = DBdataUtil.getUserBean(getContext());
        token = userBean.getToken();
        requestData(false);
        // The first child of ly_scroll is the initially selected car button; the child-count
        // checks in the car menu treat it as the only button present before cars are fetched.
        currentCarBtn = (Button)ly_scroll.getChildAt(0);

    }



    //请求订单信息
    private void requestData(final boolean added){


        HttpRequest httpRequest = new HttpRequest(MyURL.ALLORDERS, new HttpCallback() {
            @Override
            public void onResponse(Result result) {
                // "0000" is the success code; any other result is passed to QuitUtil.QuitActivity.
                if(result.getCode().equals("0000")){
                    // A first-page load replaces both the array and the adapter. Appending assumes
                    // an earlier load has already set data and orderAdapter.
                    if(!added){
                        data = result.getJsonArray();
                        orderAdapter = new OrderAdapter(getContext(), data);
                        content_view.setAdapter(orderAdapter);
                    }else{
                        data.addAll(result.getJsonArray());
                    }
                    orderAdapter.notifyDataSetChanged();
                    // The empty view depends on the total accumulated count, not on the size of
                    // the last page.
                    if(data.size()==0){
                        ll_empty.setVisibility(View.VISIBLE);
                    }else{
                        ll_empty.setVisibility(View.GONE);
                    }

                }else{
                    QuitUtil.QuitActivity(getActivity(),result);
                }
            }
        });


        if(!this.license.equals("")){
            httpRequest.addParam("license", this.license);
        }
        // Sent on every call, so the page, status and car filters always travel together.
        httpRequest.addParam("currpage", currpage);
        httpRequest.addParam("status", status);
        httpRequest.addParam("token", token);

        httpRequest.run();

    }

    //查询车辆信息
    private void requestCars(){
        HttpRequest httpRequest = new HttpRequest(MyURL.CARLIST, new HttpCallback() {
            @Override
            public void onResponse(Result result) {
                if(result.getCode().equals("0000")){
                    JSONArray carlist = result.getJsonArray();
                    // 车辆菜单连点两次时两个请求都会回来，按钮只加一次
                    if(carlist != null && ly_scroll.getChildCount() <= 1){
                        // One button per returned car, added in the server's order.
                        for (int i=0; i<carlist.size(); i++){
                            createCarButton(carlist.getJSONObject(i));
                        }
                    }
                }else{
                    QuitUtil.QuitActivity(getActivity(),result);
                }
            }
        });
        httpRequest.addParam("token", token);
        httpRequest.run();

    }

    //创建车辆按钮
    private Button createCarButton(JSONObject data){
        // Sizes below are in dp converted to pixels; with density 2.0 a button is 160×80 px with
        // 12 px side margins.
        float density = getContext().getResources().getDisplayMetrics().density;
        Button button = new Button(getContext());
        button.setText(data.getString("licens")); // 车牌信息
        button.setTextColor(0xff7f7f7f); // 字体颜色，
        button.setTextSize(12.0f); // 字体大小
        button.setBackgroundResource(R.drawable.bt_gray_style); // 设置背景为灰色
        button.setOnClickListener(onChoseCarClick);
        // The button must be added first so that ly_scroll supplies its layout params; the cast
        // below assumes ly_scroll is a LinearLayout.
        ly_scroll.addView(button);

        LinearLayout.LayoutParams lp =(LinearLayout.LayoutParams) button.getLayoutParams();
        // 设置按钮为宽度为80dp
        lp.width = (int) (80 * density);
        // 设置按钮的高度为40dp
        lp.height = (int) (40 * density);
        // 设置左右外边距的宽度为6dp
        lp.leftMargin = (int) (6 * density);
        lp.rightMargin = (int) (6 * density);
        lp.gravity = Gravity.CENTER_VERTICAL;
        button.setLayoutParams(lp);
        return button;
    }

    @Override
    public void onBindListener() {

        refresh_view.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // A refresh always reloads the first page with the current filters.
                currpage = 0;
                requestData(false);
                // Called right after the request is sent, so the spinner closes before the
                // response arrives.
                pullToRefreshLayout.refreshFinish(0);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // 第一页还没取到时没有可追加的列表，先取第一页
                if(data != null){
                    currpage ++;
                }
                // Example: with page 0 loaded, currpage becomes 1 and the results are appended;
                // with nothing loaded yet, the page stays 0 and the list is replaced.
                requestData(data != null);
                pullToRefreshLayout.refreshFinish(0);
            }
        });


        // Status buttons sit in two rows; each button's tag must parse as an integer status code,
        // or parseInt throws.
        ViewGroup vg = (ViewGroup)ly_status.findViewById(R.id.ly_status_0);

        for(int i = 0 ; i < vg.getChildCount(); i++){
            Button btn = (Button)vg.getChildAt(i);
            btn.setOnClickListener(onChoseStatusClick);
            // Only the first row is scanned for the tag-0 button that starts out selected.
            if(Integer.parseInt(btn.getTag().toString()) == 0){
                currentStatusBtn = btn;
            }
        }
        ViewGroup vg2 = (ViewGroup)ly_status.findViewById(R.id.ly_status_1);
        for(int i = 0 ; i < vg2.getChildCount(); i++){
            Button btn = (Button)vg2.getChildAt(i);
            btn.setOnClickListener(onChoseStatusClick);
        }
        currentCarBtn.setOnClickListener(onChoseCarClick);
        ly_cars.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cars are fetched only while the built-in button is the sole child, so reopening
                // the menu does not refetch.
                if(ly_scroll.getChildCount() <= 1){
                    requestCars();
                }

                // Only one dropdown is open at a time, and the arrows show which one.
                ly_status.setVisibility(View.GONE);
                ly_mycars.setVisibility(View.VISIBLE);
                img_arrow_order.setBackgroundResource(R.drawable.arrow_down);
                img_arrow_car.setBackgroundResource(R.drawable.arrow_up);
            }
        });

        ly_orders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ly_mycars.setVisibility(View.GONE);
                ly_status.setVisibility(View.VISIBLE);
                img_arrow_order.setBackgroundResource(R.drawable.arrow_up);
                img_arrow_car.setBackgroundResource(R.drawable.arrow_down);
            }
        });


        // Tapping either backdrop closes both dropdowns.
        status_cover.setOnClickListener(onCoverClick);
        status_mycars.setOnClickListener(onCoverClick);

    }


    private android.view.View.OnClickListener onCoverClick = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ly_mycars.setVisibility(View.GONE);
            ly_status.setVisibility(View.GONE);
            img_arrow_car.setBackgroundResource(R.drawable.arrow_down);
            img_arrow_order.setBackgroundResource(R.drawable.arrow_down);
        }
    };


    private android.view.View.OnClickListener onChoseStatusClick = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A new status filter restarts paging at page 0 and replaces the list.
            status = Integer.parseInt(v.getTag().toString());
            currpage = 0;
            xt_chosestatus.setText(((TextView) v).getText());
            requestData(false);
            ly_status.setVisibility(View.GONE);
            img_arrow_order.setBackgroundResource(R.drawable.arrow_down);
            v.setBackgroundResource(R.drawable.bt_code_style);
            ((Button) v).setTextColor(Color.WHITE);
            // 再次点击已选中的按钮时保持选中样式
            if(currentStatusBtn != v){
                currentStatusBtn.setBackgroundResource(R.drawable.bt_gray_style);
                currentStatusBtn.setTextColor(0xff7f7f7f);
            }
            currentStatusBtn = ((Button) v);
        }
    };

    private android.view.View.OnClickListener onChoseCarClick = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String licens = ((Button) v).getText().toString();
            // The built-in all-cars label clears the filter instead of being sent as a licence.
            if(!licens.equals("全部车辆")){
                license = licens;
            }else{
                license = "";
            }
            currpage = 0;
            xt_chosecar.setText(licens);
            requestData(false);
            ly_mycars.setVisibility(View.GONE);
            img_arrow_car.setBackgroundResource(R.drawable.arrow_down);
            v.setBackgroundResource(R.drawable.bt_code_style);
            ((Button) v).setTextColor(Color.WHITE);
            // 再次点击已选中的按钮时保持选中样式
            if(currentCarBtn != v){
                currentCarBtn.setBackgroundResource(R.drawable.bt_gray_style);
                currentCarBtn.setTextColor(0xff7f7f7f);
            }
            currentCarBtn = ((Button) v);
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.setContentView(inflater, container);
    }

    /**
     * Reloads the first page and keeps the current status and car filters.
     */
    public void updateOrderState() {
        requestData(false);
    }

    /**
     * Same effect as updateOrderState: a first-page reload with the current filters.
     */
    public void refeshOrder() {
        requestData(false);
    }


}
