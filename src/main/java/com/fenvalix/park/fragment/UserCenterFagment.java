/*
 * Shows the signed-in user's profile and sends taps on its entries to other screens, to logout, or
 * to a WeChat share. onBindData reads the stored UserBean to fill the avatar, name and phone, and
 * caches token and userId in fields. The logout request sends that token and the share link
 * carries that userId, so both depend on onBindData having run first. updateUserInfo re-reads the
 * store to refresh the name and avatar. Logout goes through a confirmation dialog whose
 * "onConfirm" key matches onConfirm, which calls exit; the exiting flag lets only one logout
 * request run at a time.
 */
package com.fenvalix.park.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.frame.activity.Layout;
import com.android.frame.widget.BindFragment;
import com.android.frame.widget.Component;
import com.snappydb.DB;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.fenvalix.park.Entity.Result;
import com.fenvalix.park.R;
import com.fenvalix.park.Utils.DBdataUtil;
import com.fenvalix.park.Utils.HttpCallback;
import com.fenvalix.park.Utils.HttpRequest;
import com.fenvalix.park.Utils.Logs;
import com.fenvalix.park.Utils.QuitUtil;
import com.fenvalix.park.activity.AboutSoftActivity;
import com.fenvalix.park.activity.AllCarActivity;
import com.fenvalix.park.activity.InvoiceActivity;
import com.fenvalix.park.activity.LoginActivity;
import com.fenvalix.park.activity.QuestionActivity;
import com.fenvalix.park.activity.UpdateUserInfoActivity;
import com.fenvalix.park.activity.WalletActivity;
import com.fenvalix.park.bean.InitBean;
import com.fenvalix.park.bean.UserBean;
import com.fenvalix.park.constant.MyURL;
import com.fenvalix.park.service.SocketService;
import com.fenvalix.park.widget.Dialog;
import com.fenvalix.park.wxapi.Util;
import com.fenvalix.park.wxapi.WXPayEntryActivity;

@Layout(id = R.layout.fragment_usercentert)
public class UserCenterFagment extends BindFragment {
    @Component
    private ImageView img_head;
    @Component
    private TextView xt_username;
    @Component
    private TextView xt_phone;
    @Component
    private TextView bn_exit;
    @Component
    private View bn_wallet;
    @Component
    private View bn_car;
    @Component
    private View bn_invoice;
    @Component
    private View bn_about;
    @Component
    private View bn_question;
    @Component
    private View bn_pay;
    @Component
    private Button bn_share;

    /**
     * Session token copied from the stored UserBean in onBindData and sent as the only logout
     * parameter; it stays null until onBindData runs.
     */
    private String token;
    /**
     * Copied in onBindData and appended as the id query parameter of the shared page in shareToWX;
     * before binding it is 0.
     */
    private int userId;
    private DB ParkSnappyDB;

    /**
     * True while a logout request is outstanding, so repeated confirms send only one request; the
     * response callback resets it whatever code comes back.
     */
    private boolean exiting = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns whatever view BindFragment's setContentView builds; this class adds nothing to
        // inflation.
        return super.setContentView(inflater, container);

    }

    @Override
    public void onBindData() {
      UserBean userBean=DBdataUtil.getUserBean(getContext());
      token=userBean.getToken();
        userId=userBean.getUserId();
        // Avatar rule: sex 1 selects the male head drawable, and any other value, including 0,
        // selects the female one.
        if (userBean.getSex()==1){
            img_head.setBackgroundResource(R.drawable.head_man);
        }else {
            img_head.setBackgroundResource(R.drawable.head_women);
        }
        xt_username.setText(userBean.getNickname());
        xt_phone.setText(userBean.getPhone());
    }

    @Override
    public void onBindListener() {
        bn_wallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it=new Intent(getContext(), WalletActivity.class);
                startActivity(it);


            }
        });
        //跳转或者我的车主状态
        bn_car.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it=new Intent(getContext(), AllCarActivity.class);
                // Extra "tag" 2 is read by AllCarActivity, and its meaning is defined there.
                it.putExtra("tag",2);
                startActivity(it);

            }
        });
        //个人信息
        img_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it=new Intent(getContext(), UpdateUserInfoActivity.class);
                startActivity(it);

            }
        });

        bn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second argument of each addButton is a string key; "onConfirm" matches the
                // public onConfirm method below, which starts the logout.
                Dialog dialog=new Dialog(getContext());
                dialog.addButton("我再想想","onCancel");
                dialog.addButton("确认退出","onConfirm");
                dialog.setText("退出账号","确定退出当前账号吗？");
                dialog.create(getContext());
            }
        });
        bn_invoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // INVOICE_SWITCH is read from the stored InitBean on every tap, so a changed
                // setting applies without rebinding; when it is off, only a toast is shown.
                InitBean initBean=DBdataUtil.getInitBean(getContext());
                if (initBean.isINVOICE_SWITCH()){
                    Intent it=new Intent(getContext(),InvoiceActivity.class);
                    startActivity(it);
                }else {
                    Toast.makeText(getContext(),"发票申请暂未开放，请随时关注。",Toast.LENGTH_SHORT).show();
                }
            }
        });
        bn_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it=new Intent(getContext(),AboutSoftActivity.class);
                startActivity(it);
            }
        });
        bn_question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it=new Intent(getContext(),QuestionActivity.class);
                startActivity(it);
            }
        });
        bn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it=new Intent(getContext(),WXPayEntryActivity.class);
                startActivity(it);
            }
        });
        bn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //分享
                Logs.e("-----微信分享---------");
                Dialog dialog=new Dialog(getContext());
                dialog.addButton("取消","onCancel");
                dialog.addButton("立即分享","onWXShare");
                dialog.setText("推荐有礼",tsMsg);
                dialog.create(getContext());
            }
        });
    }

    /**
     * Body text of the recommend dialog opened by the share button; wxTitle below is the title of
     * the shared web page.
     */
    private String tsMsg="成功推荐身边的朋友下载并充值，每推荐一人，奖励充值费用10%的停车费!多推多送上不封顶!";
    private String  wxTitle="车主必备!出门预约车位，目的地直接停车。首次充值，充多少送多少!";
    /**
     * Builds a web-page message for a share page carrying userId, attaches the ic_wxshare
     * thumbnail, and sends it to the timeline scene, or only shows a toast when WeChat is not
     * installed. A new IWXAPI is created and registered on every call.
     */
    public void shareToWX(){
        Logs.e("userid-----"+userId);
        String APP_ID = "YOUR_WX_APP_ID";
        IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), APP_ID, true);
        api.registerApp(APP_ID);
        //初始化一个WXWebpageObject对象，填写分享的网页地址
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = "http://www.share-host.example/share/index.html?id="+userId;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title=wxTitle;
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_wxshare);
        msg.thumbData = Util.bmpToByteArray(thumb, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        // buildTransaction is called again for the log line, so the logged value can carry a
        // different timestamp from req.transaction.
        req.transaction = buildTransaction("webpage");
        Logs.e("share---transcation------"+buildTransaction("webpage"));
        req.scene = SendMessageToWX.Req.WXSceneTimeline;//通过这个属性控制分享到会话还是朋友圈(会话：WXSceneSession  朋友圈：WXSceneTimeline)
        if (!api.isWXAppInstalled()) {
            Toast.makeText(getActivity(), "您还没有安装微信!", Toast.LENGTH_SHORT).show();
        } else {
            api.sendReq(req);
        }

    }
    /**
     * Appends the current time in milliseconds to type: "webpage" at 1234 ms gives "webpage1234".
     * A null type yields the bare timestamp.
     */
    private String buildTransaction(String type)
    {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Public entry for the logout dialog's confirm key; it only delegates to exit, which does the
     * duplicate-request check.
     */
    public void onConfirm(){

        //退出登录
        exit();
    }
    /**
     * Uses the same sex rule as onBindData, but refreshes only the nickname and avatar; phone,
     * token and userId keep their bound values.
     */
    public void updateUserInfo(){
        UserBean userBean=DBdataUtil.getUserBean(getContext());
        xt_username.setText(userBean.getNickname());
        if (userBean.getSex()==1){
            img_head.setBackgroundResource(R.drawable.head_man);
        }else {
            img_head.setBackgroundResource(R.drawable.head_women);
        }

    }
    // 退出登录
    private void exit(){
        // A second tap while a request is in flight is ignored instead of sending another logout.
        if (!exiting) {
            exiting = true;
            HttpRequest request = new HttpRequest(MyURL.LOGOUT, new HttpCallback() {
                @Override
                public void onResponse(Result result) {
                    Logs.e("tag", "退出登录"+result.toString());
                    // On code "0000" the session is torn down in order: close the shared socket
                    // client, clear the local database, start the login screen, then finish the
                    // host activity so Back cannot return here. Any other code goes to
                    // QuitUtil.QuitActivity.
                    if (result.getCode().equals("0000")){
                        //关闭连接，清空本地数据库，回到登录页
                        SocketService.client.close();
                        DBdataUtil.deleteDB(getContext());
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                        getActivity().finish();
                    }else {
                        QuitUtil.QuitActivity(getActivity(), result);
                    }
                    // Reset after both branches so that a failed logout can be tried again.
                    exiting = false;
                }
            });
            request.addParam("token",token);
            request.run();
        }
    }
    /**
     * Posts to MyURL.PROMPT with no parameters and logs the response; getJsonObject is called only
     * on code "0000".
     */
    public void getContentText(){
        HttpRequest request = new HttpRequest(MyURL.PROMPT, new HttpCallback() {
            @Override
            public void onResponse(Result response) {
                Logs.e("文字内容"+response.toString());
                if (response.getCode().equals("0000")){
                    response.getJsonObject();

                }

            }
        });
        request.run();

    }
}
