/*
 * Collects an invoice application. The user picks orders on InvoiceRecordActivity, and
 * onActivityResult folds the returned list into a comma-joined id string and a summed amount. The
 * user then chooses personal or company type and fills in the title, tax number and email. The
 * confirm handler checks those fields in a fixed order and only then calls requestConfirm, which
 * posts everything in one request guarded by req_shenqing. ids, money and type are shared state:
 * the result handler and the type buttons write them, and they are read at send time.
 */
package com.fenvalix.park.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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
import com.fenvalix.park.bean.UserBean;

import java.util.List;
import java.util.Map;

import okhttp3.Call;

@Layout(id = R.layout.activity_invoice)
public class InvoiceActivity extends BindActivity {

    @Component
    private TextView xt_phone,xt_money,xt_record;
    @Component
    private Button bn_single,bn_company,bn_confirm,bn_back;
    @Component
    private View ly_money,ly_tax_num;
    @Component
    private EditText et_title,et_tax_num,et_email;
    /**
     * token is read once in onBindData and sent with the request. ids holds the chosen order ids
     * joined by commas. myID ends up holding only the last chosen id and is not sent.
     */
    private String token,ids,myID;
    private int money =0,type = 1;//1、单个人发票；2、企业发票
    private boolean req_shenqing=false;//发票申请加锁

    /**
     * Request and result codes are not checked, so any return from the picker, even one with no
     * data, first clears the earlier selection.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ids = "";
        money = 0;
        // The shown amount goes with the cleared choice until a list comes back.
        xt_money.setText("");
        if (data != null) {
            if (data.hasExtra("data")){
                // Each map is one order row as returned by InvoiceRecordActivity, carrying at
                // least "id", "pay_money" and the "chosed" flag.
                List<Map<String, Object>> list = (List)data.getSerializableExtra("data");
                for(int i=0;i<list.size();i++){
                    Map<String, Object> map = list.get(i);
                    for(Object entryObject:map.entrySet()){
                        Map.Entry entry = (Map.Entry)entryObject;
                        // Only the "chosed" entry of each row matters. Its value is unboxed as a
                        // boolean, so a non-Boolean value there throws ClassCastException.
                        if(entry.getKey().equals("chosed")){
                            boolean chosen=(boolean)entry.getValue();
                            if(chosen){
                                //有选中的一项
                                ids += map.get("id")+",";
                                // pay_money must parse as an int, so a value such as "12.5" throws
                                // NumberFormatException. For example, chosen rows with ids 7 and 9
                                // and amounts 300 and 150 give ids "7,9," and money 450.
                                money += Integer.valueOf(map.get("pay_money").toString());
                                myID = String.valueOf(map.get("id"));
                            }
                        }
                    }
                }
                // Drops the trailing comma, turning "7,9," into "7,9". The guard matters because
                // substring(0, -1) on an empty string would throw.
                if(ids.length()>0){
                    ids =ids.substring(0,ids.length()-1);
                }
                // Only the label is formatted; money keeps the raw sum that is sent as the "money"
                // parameter.
                String tx = ConvertUtil.convertMoney(money);
                xt_money.setText(tx);
            }
        }
    }
    @Override
    public void onBindData() {
        // Registers this screen in QuitUtil's shared activity list.
        QuitUtil.activityList.add(this);
        UserBean userBean= DBdataUtil.getUserBean(context);
        token = userBean.getToken();
        xt_phone.setText(userBean.getPhone());
    }

    @Override
    public void onBindListener() {
        bn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        xt_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(InvoiceActivity.this,InvoiceHistoryActivity.class);
                startActivity(it);
            }
        });
        ly_money.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 0; the chosen rows come back through onActivityResult.
                startActivityForResult(new Intent(context,InvoiceRecordActivity.class),0);
            }
        });
        bn_single.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching to personal hides and clears the tax number, so a personal invoice is
                // sent with an empty tax_num. Switching to company keeps whatever was typed
                // before.
                type =1;
                ly_tax_num.setVisibility(View.GONE);
                et_tax_num.setText("");
                bn_single.setBackgroundResource(R.drawable.bt_code_style);
                bn_company.setBackgroundResource(R.drawable.vcode_n);
            }
        });
        bn_company.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type =2;
                ly_tax_num.setVisibility(View.VISIBLE);
                bn_single.setBackgroundResource(R.drawable.vcode_n);
                bn_company.setBackgroundResource(R.drawable.bt_code_style);
            }
        });
        bn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String title = et_title.getText().toString();
                // The checks run in this order and the first failure shows a toast and stops.
                // money is 0 both when nothing was picked and when the chosen orders sum to zero.
                if(money==0){
                    Toast.makeText(context,"请选择要开票的订单",Toast.LENGTH_SHORT).show();
                }else if (title.equals("")){
                    Toast.makeText(context, "请输入完成的抬头信息", Toast.LENGTH_SHORT).show();
                }else {
                    String tax_num = et_tax_num.getText().toString();
                    // The tax number is only required for company invoices (type 2).
                    if (type == 2 && tax_num.equals("")) {
                        Toast.makeText(context, "企业发票必须填写税号", Toast.LENGTH_SHORT).show();
                    } else {
                        String email = et_email.getText().toString();
                        if (email.equals("")) {
                            Toast.makeText(context, "未填写电子邮箱地址", Toast.LENGTH_SHORT).show();
                        } else {
                            Logs.e("ids-----"+ids);
                            requestConfirm(title, email, tax_num);
                        }
                    }
                }
            }
        });
    }

    /**
     * Sends one invoice application built from the current ids, money and type plus the three
     * field values. The req_shenqing flag is cleared on any reply or error, so a retry is possible
     * only after the request settles.
     */
    private void requestConfirm(String title,String email,String tax_num) {
        // One application at a time: taps before the reply send nothing more.
        if (!req_shenqing){
            req_shenqing = true;
            HttpRequest request=new HttpRequest(System.getProperty("park.invoice", "http://203.0.113.1:6001/") + "/invoice/addInvoice", new HttpCallback() {
                @Override
                public void onResponse(Result result) {
                    Logs.e("invoice:" + result.toString());
                    req_shenqing = false;
                    // "0000" is the success code. Any other reply goes to QuitUtil.QuitActivity
                    // with the whole result, and the screen stays open.
                    if (result.getCode().equals("0000")) {
                        Toast.makeText(context,"发票申请成功",Toast.LENGTH_SHORT).show();
                        finish();
                    }else{
                        QuitUtil.QuitActivity(InvoiceActivity.this,result);
                    }
                }

                @Override
                public void onError(Call call, Exception e) {
                    super.onError(call, e);
                    req_shenqing = false; // 没有回复时可以再申请
                }
            });
            request.addParam("token", token);
            // type is 1 or 2, money is the raw summed amount, and order_ids is the comma-joined
            // list such as "7,9".
            request.addParam("type", type);
            request.addParam("title", title);
            request.addParam("tax_num", tax_num);
            request.addParam("email", email);
            request.addParam("money", money);
            request.addParam("order_ids", ids);
            request.run();
        }
    }
    @Override
    protected void onResume() {
        super.onResume(true);

    }
}
