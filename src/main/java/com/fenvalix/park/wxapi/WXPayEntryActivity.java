/*
 * Recharge screen that also receives WeChat pay results. onBindData reads the user token, creates
 * the WeChat API object and asks the server for the amounts shown in the grid; tapping an amount
 * makes it the only selected one. The pay button asks the server for a signed order for the
 * selected amount, copies its fields into a PayReq and hands that to WeChat. The result comes back
 * as an intent that handleIntent passes to onResp, which shows a toast.
 */
package com.fenvalix.park.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.frame.activity.BindActivity;
import com.android.frame.activity.Layout;
import com.android.frame.widget.Component;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.fenvalix.park.Entity.Result;
import com.fenvalix.park.R;
import com.fenvalix.park.Utils.DBdataUtil;
import com.fenvalix.park.Utils.HttpCallback;
import com.fenvalix.park.Utils.HttpPost;
import com.fenvalix.park.Utils.HttpRequest;
import com.fenvalix.park.Utils.Logs;
import com.fenvalix.park.Utils.QuitUtil;
import com.fenvalix.park.Utils.ToastUtil;
import com.fenvalix.park.adapter.PrePayAdapter;
import com.fenvalix.park.application.ParkApplication;
import com.fenvalix.park.bean.PrepayBean;
import com.fenvalix.park.bean.UserBean;
import com.fenvalix.park.constant.MyURL;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值：选择金额，通过微信支付；微信的支付结果也回到这里
 */
@Layout(id = R.layout.activity_pay)
public class WXPayEntryActivity extends BindActivity implements IWXAPIEventHandler {
    @Component
    private Button bn_back;
    @Component
    private GridView gv_money;
    @Component
    private Button bn_pay;

    /**
     * Created in onBindData; onCreate, onNewIntent and the pay button all use it, so it must be
     * set before any of them runs.
     */
    private IWXAPI api;
    private String token;
    /**
     * The same list object the adapter shows. It is refilled in place and never replaced, so the
     * adapter keeps seeing it. Selection lives in each bean's select flag.
     */
    private List<PrepayBean> list = new ArrayList<PrepayBean>();
    private PrePayAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest result intent while the activity is already
        // running.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onBindData() {
        QuitUtil.activityList.add(this);
        UserBean userBean = DBdataUtil.getUserBean(context);
        token = userBean.getToken();
        api = WXAPIFactory.createWXAPI(context, ParkApplication.WXAPP_ID);
        adapter = new PrePayAdapter(context, list);
        gv_money.setAdapter(adapter);
        requestData();
    }

    @Override
    public void onBindListener() {
        bn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 每次只选中一个金额
        gv_money.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every bean's flag is rewritten, so exactly the tapped amount ends up selected.
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setSelect(i == position);
                }
                adapter.notifyDataSetChanged();
            }
        });
        bn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No order is requested unless the WeChat app is installed.
                if (!api.isWXAppInstalled()) {
                    ToastUtil.makeText(context, "您还没有安装微信!");
                    return;
                }
                // Only the first selected amount is paid; with none selected, e.g. an empty list,
                // the click does nothing. The int cast drops any fraction of the amount.
                for (PrepayBean bean : list) {
                    if (bean.isSelect()) {
                        requestPay((int) bean.getMoney());
                        return;
                    }
                }
            }
        });
    }

    //充值金额列表
    private void requestData() {
        HttpRequest request = new HttpRequest(MyURL.PREPAY, new HttpCallback() {
            @Override
            public void onResponse(Result result) {
                Logs.e("充值列表" + result.toString());
                // Any code other than "0000" is passed whole to QuitUtil.
                if (result.getCode().equals("0000")) {
                    list.clear();
                    list.addAll(JSON.parseArray(result.getData(), PrepayBean.class));
                    // 默认选中第一个
                    if (list.size() > 0) {
                        // Selecting the first amount lets the pay button work without a tap.
                        list.get(0).setSelect(true);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    QuitUtil.QuitActivity(WXPayEntryActivity.this, result);
                }
            }
        });
        request.addParam("token", token);
        request.run();
    }

    //向服务器要支付订单，再交给微信
    private void requestPay(int money) {
        HttpPost post = new HttpPost(MyURL.getURL("wxpay", context), new HttpCallback() {
            @Override
            public void onResponse(Result result) {
                Logs.e("微信支付" + result.toString());
                if (result.getCode().equals("0000")) {
                    JSONObject object = result.getJsonObject();
                    // The server's answer fields are copied one to one into the PayReq.
                    PayReq req = new PayReq();
                    req.appId = object.getString("appid");
                    req.partnerId = object.getString("partnerid");
                    req.prepayId = object.getString("prepayid");
                    req.packageValue = object.getString("package");
                    req.nonceStr = object.getString("noncestr");
                    req.timeStamp = object.getString("timestamp");
                    req.sign = object.getString("sign");
                    // The app id is registered right before the request is sent.
                    api.registerApp(ParkApplication.WXAPP_ID);
                    api.sendReq(req);
                } else {
                    QuitUtil.QuitActivity(WXPayEntryActivity.this, result);
                }
            }
        });
        post.addParam("token", token);
        post.addParam("money", money);
        post.run();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    //微信返回的支付结果
    @Override
    public void onResp(BaseResp resp) {
        Logs.e("支付结果" + resp.errCode);
        // Only pay responses are handled: errCode 0 shows success, -2 shows cancelled, and any
        // other value shows failure.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == 0) {
                ToastUtil.makeText(context, "支付成功");
            } else if (resp.errCode == -2) {
                ToastUtil.makeText(context, "已取消支付");
            } else {
                ToastUtil.makeText(context, "支付失败");
            }
        }
    }
}
