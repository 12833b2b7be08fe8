/*
 * Adds a new vehicle or edits an existing one. The plate is a province character picked from a
 * grid, followed by up to seven characters typed into an edit field whose characters are mirrored
 * into separate cells; the vehicle type is picked from three tiles. The intent extra "tag" picks
 * the mode in onBindData, which pre-fills the cells and the type when editing, and onBindListener
 * wires the tiles, the mirroring watcher and the save button. Saving joins the province cell and
 * the seven cells into license and posts it with id, model and the stored token. On a "0000"
 * answer it updates the locally stored car list, broadcasts to the main or car-list screen and
 * finishes.
 */
package com.fenvalix.park.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.frame.activity.BindActivity;
import com.android.frame.activity.Layout;
import com.android.frame.intent.BroadExtra;
import com.android.frame.widget.Component;
import com.fenvalix.park.Entity.Result;
import com.fenvalix.park.R;
import com.fenvalix.park.Utils.DBdataUtil;
import com.fenvalix.park.Utils.HttpCallback;
import com.fenvalix.park.Utils.HttpRequest;
import com.fenvalix.park.Utils.Logs;
import com.fenvalix.park.Utils.QuitUtil;
import com.fenvalix.park.Utils.ToastUtil;
import com.fenvalix.park.adapter.ProvinceAdapter;
import com.fenvalix.park.bean.CarBean;
import com.fenvalix.park.bean.ProvincesBean;
import com.fenvalix.park.bean.UserBean;
import com.fenvalix.park.constant.MyURL;
import com.fenvalix.park.widget.CarTypeWeight;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 修改，添加车辆信息页面
 */
@Layout(id = R.layout.activity_add_car)
public class UpdateCarInfoActivity extends BindActivity {
    /**
     * xt0 shows the province character; xt1 to xt7 are the seven remaining plate cells, gathered
     * into xts in onBindData.
     */
    @Component
    private TextView xt_title, xt_hint,xt0,
            xt1, xt2, xt3, xt4, xt5, xt6,xt7;//车牌
    @Component
    private CarTypeWeight w_jiaoche, w_suv, w_mpv;//车型
    @Component
    private Button bn_back, bt_save;
    @Component
    private EditText et_carNum;
    @Component
    private GridView gv;
    /**
     * Ordered plate cells: xts[i] shows the (i+1)th character typed into et_carNum, that is, plate
     * character i+1.
     */
    TextView[] xts = new TextView[7];

    private String license;//车牌号
    private String defauleLicence;
    private String token;
    /**
     * model is 1 for the w_jiaoche tile, 2 for w_suv and 3 for w_mpv, and starts at 1 for a new
     * car; id stays 0 unless edit mode loads it.
     */
    private int id, model=1;//id  车型id
    private int tag;//tag     1：添加车辆,2:修改车辆信息
    /**
     * Length of et_carNum's text after the previous change; onTextChanged compares against it to
     * tell an added character from a removed one.
     */
    private int licenseLength = 0;
    private CarBean carBean;
    /**
     * Set by the save click and cleared when the server answers; saveCarInfo and updateCarInfo
     * send only while it is true.
     */
    private boolean req_saveInfo = false;

    private List<ProvincesBean> provinces;
    private ProvinceAdapter provinceAdapter;
    private List<CarBean> carBeanList;
    @Component
    private RelativeLayout rl;

    /**
     * Province characters for the picker grid; getProvinces preselects the first entry.
     */
    private final String[] strings = new String[]{"津", "京", "冀", "皖", "渝"
            , "闽", "甘", "粤", "桂", "贵"
            , "琼", "豫", "黑", "鄂", "湘"
            , "吉", "苏", "赣", "辽", "蒙"
            , "宁", "青", "鲁", "晋", "陕"
            , "沪", "川", "藏", "新", "云"
            , "浙"};

    /**
     * Read from the "mTag" extra (default 1) and returned unchanged as extra "name" in the
     * "CARINFO" broadcast.
     */
    private int mTag;

    @Override
    public void onBindData() {
        QuitUtil.activityList.add(this);
        xts[0] = xt1;
        xts[1] = xt2;
        xts[2] = xt3;
        xts[3] = xt4;
        xts[4] = xt5;
        xts[5] = xt6;
        xts[6] = xt7;
        // Without a "tag" extra the screen adds a car; 2 means edit, and the add-success path also
        // checks for 3.
        tag = getIntent().getIntExtra("tag", 1);
        mTag = getIntent().getIntExtra("mTag",1);
        if (tag == 2) {//修改车辆信息
            et_carNum.setText("1");
            xt_title.setText("修改车辆信息");
            xt_hint.setVisibility(View.GONE);
            carBean = (CarBean) getIntent().getSerializableExtra("carBean");
            defauleLicence = carBean.getLicense();
            id = carBean.getId();
            model = carBean.getModel();
            // Plate character 0 goes to xt0 and characters 1 onward fill xts in order, so the
            // stored plate must be at most eight characters; a 7-character plate fills xt1 to xt6
            // and leaves xt7 blank.
            for (int i = 1; i < defauleLicence.length(); i++) {
                xts[i - 1].setText(String.valueOf(defauleLicence.charAt(i)));
            }
            xt0.setText(String.valueOf(defauleLicence.charAt(0)));
            license = et_carNum.getText().toString();
            et_carNum.setText(license);
            // Highlights the stored type's tile; any model other than 1 or 2 highlights the MPV
            // tile.
            if (model == 1){
                w_jiaoche.setBackground(R.drawable.bt_code_style);
                w_suv.setBackground(R.drawable.gray_n_shape);
                w_mpv.setBackground(R.drawable.gray_n_shape);
            }else if (model == 2){
                w_suv.setBackground(R.drawable.bt_code_style);
                w_jiaoche.setBackground(R.drawable.gray_n_shape);
                w_mpv.setBackground(R.drawable.gray_n_shape);
            }else{
                w_mpv.setBackground(R.drawable.bt_code_style);
                w_jiaoche.setBackground(R.drawable.gray_n_shape);
                w_suv.setBackground(R.drawable.gray_n_shape);
            }
        } else {
            xt_title.setText("添加车辆");
            xt_hint.setVisibility(View.VISIBLE);
            // Save starts disabled in add mode; the text watcher enables it once more than five
            // characters are typed.
            bt_save.setBackgroundResource(R.drawable.shape_gray_order);
            bt_save.setEnabled(false);
        }
        UserBean userbean = DBdataUtil.getUserBean(context);
        token = userbean.getToken();
        getProvinces();
    }

    /**
     * Builds one ProvincesBean per entry of strings with only index 0 selected and attaches the
     * adapter; the grid click handler later changes this same list.
     */
    private void getProvinces() {
        provinces = new ArrayList<>();
        for (int i = 0; i < strings.length; i++) {
            ProvincesBean bean = new ProvincesBean();
            bean.setName(strings[i]);
            if (i == 0) {
                bean.setSelect(true);
            } else {
                bean.setSelect(false);
            }
            provinces.add(bean);
        }
        provinceAdapter = new ProvinceAdapter(this, provinces);
        gv.setAdapter(provinceAdapter);
    }

    @Override
    public void onBindListener() {
        // Each type tile highlights itself, greys the other two and sets model; nothing is sent
        // until save.
        w_jiaoche.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                w_jiaoche.setBackground(R.drawable.bt_code_style);
                w_suv.setBackground(R.drawable.gray_n_shape);
                w_mpv.setBackground(R.drawable.gray_n_shape);
                model = 1;
            }
        });
        w_suv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                w_suv.setBackground(R.drawable.bt_code_style);
                w_jiaoche.setBackground(R.drawable.gray_n_shape);
                w_mpv.setBackground(R.drawable.gray_n_shape);
                model = 2;
            }
        });
        w_mpv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                w_mpv.setBackground(R.drawable.bt_code_style);
                w_jiaoche.setBackground(R.drawable.gray_n_shape);
                w_suv.setBackground(R.drawable.gray_n_shape);
                model = 3;
            }
        });
        bt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                req_saveInfo = true;
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < xts.length; i++) {
                    sb.append(xts[i].getText().toString());
                }
                // The plate is the province cell followed by the seven cells in order, and empty
                // cells add nothing. For example, a province plus six typed characters gives a
                // 7-character license.
                license = xt0.getText().toString()+sb.toString();
                if (tag == 2) {
                    updateCarInfo();//修改车辆信息
                } else {
                    saveCarInfo();//添加车辆
                }
            }
        });
        et_carNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Logs.e("tag", "beforeTextChanged");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // length is the whole new text length, and each change is treated as one character
                // added to or removed from the end.
                int length = s.length();
                Logs.e("tag", "" + length);
                // Clearing the field blanks all seven cells, shows the hint and disables save.
                if (length == 0) {
                    bt_save.setBackgroundResource(R.drawable.shape_gray_order);
                    bt_save.setEnabled(false);
                    for (int i = 0; i < 7; i++) {
                        xts[i].setText("");
                        xt_hint.setVisibility(View.VISIBLE);
                    }
                } else if (licenseLength <= length) {
                    xt_hint.setVisibility(View.GONE);
                    CharSequence cs = s.subSequence(length - 1, length);
                    Pattern p = Pattern.compile("[a-zA-Z]");
                    Matcher m = p.matcher(cs);
                    String str = null;
                    if (m.matches()) {
                        str = String.valueOf(cs).toUpperCase();
                    } else {

                        str = String.valueOf(cs);
                    }
                    xts[length - 1].setText(str);
                    xts[length - 1].setTextColor(context.getResources().getColor(R.color.black));
                } else {
                    xts[length].setText("");
                    xts[length].setTextColor(context.getResources().getColor(R.color.black));
                }
                // Save is enabled only from six typed characters upward, which together with the
                // province makes a plate of at least seven.
                if (length > 5) {
                    bt_save.setBackgroundResource(R.drawable.bt_code_style);
                    bt_save.setEnabled(true);
                } else {
                    bt_save.setBackgroundResource(R.drawable.shape_gray_order);
                    bt_save.setEnabled(false);
                }
                // Kept so that the next change can be classified as a growth or a shrink.
                licenseLength = length;
            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                // A grid click leaves exactly one province selected, redraws the grid, hides the
                // picker overlay rl, puts the name into xt0 and shows the edit field again.
                for (int j = 0; j < provinces.size(); j++) {
                    provinces.get(j).setSelect(false);
                }
                provinces.get(i).setSelect(true);
                provinceAdapter.notifyDataSetChanged();
                rl.setVisibility(View.GONE);
                xt0.setText(provinces.get(i).getName());
                et_carNum.setVisibility(View.VISIBLE);
            }
        });
        // Tapping the province cell opens the picker overlay and hides the edit field; tapping the
        // overlay itself closes it without changing the selection.
        xt0.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                rl.setVisibility(View.VISIBLE);
                et_carNum.setVisibility(View.GONE);
            }
        });
        rl.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                rl.setVisibility(View.GONE);
                et_carNum.setVisibility(View.VISIBLE);
            }
        });
        bn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public boolean checkLicense(String s) {
        Logs.e("" + Pattern.compile("[0-9]*").matcher(s).matches()
                + Pattern.compile("[a-zA-Z]").matcher(s).matches()
                + Pattern.compile("[\u4e00-\u9fa5]").matcher(s).matches());
        return Pattern.compile("[0-9]*").matcher(s).matches() || Pattern.compile("[a-zA-Z]").matcher(s).matches() || Pattern.compile("[\u4e00-\u9fa5]").matcher(s).matches();
    }

    /**
     * On "0000" the response data is parsed as the new car's id and the car is appended to the
     * stored list. If storing succeeds, the screen notifies MainActivity (tag 3) or AllCarActivity
     * and finishes. Any other code is handed to QuitUtil.QuitActivity.
     */
    private void saveCarInfo() {//添加车辆
        Logs.e("添加车辆---" + id + "," + model + "," + license);
        if (req_saveInfo) {
            HttpRequest request = new HttpRequest(MyURL.ADDCAR, new HttpCallback() {
                @Override
                public void onResponse(Result response) {
                    req_saveInfo = false;
                    if (response.getCode().equals("0000")) {
                        // The response data must be a decimal integer string; otherwise parseInt
                        // throws NumberFormatException.
                        int id = Integer.parseInt(response.getData().toString());
                        List<CarBean> carBeanList = DBdataUtil.getCarBeanList(UpdateCarInfoActivity.this);
                        Logs.e("carBeanList:" + carBeanList);
                        final CarBean carBean = new CarBean();
                        carBean.setLicense(license);
                        carBean.setModel(model);
                        carBean.setId(id);

                        carBeanList.add(carBean);
                        if (DBdataUtil.putCarBeanList(UpdateCarInfoActivity.this, carBeanList)) {
                            ToastUtil.makeText(UpdateCarInfoActivity.this, "添加成功");
                            // With tag 3, the new car goes to MainActivity as "carbean" on the
                            // "CARNUM" broadcast, and the screen finishes inside the extra setter.
                            if (tag == 3) {
                                getBroadcast(MainActivity.class, "CARNUM").send(new BroadExtra() {
                                    @Override
                                    public void set(Intent intent) {
                                        intent.putExtra("carbean", carBean);
                                        UpdateCarInfoActivity.this.finish();
                                    }
                                });
                            } else {
                                SendBraoad();
                            }
                        }
                    } else {
                        QuitUtil.QuitActivity(UpdateCarInfoActivity.this, response);
                    }
                }
            });
            request.addParam("id", id);
            request.addParam("model", model);//型号,  1:交车 2:SUV 3:MPV
            request.addParam("license", license);//车牌
            request.addParam("token", token);
            request.run();
        }
    }

    /**
     * On "0000" it finds the stored car whose id matches, updates its model and license in place
     * and saves the list. If the plate as first loaded equals DBdataUtil.getLicence, MainActivity
     * also receives the updated car on "CARNUM".
     */
    private void updateCarInfo() {
        if (req_saveInfo) {
            HttpRequest request = new HttpRequest(MyURL.UPDATECAR, new HttpCallback() {
                @Override
                public void onResponse(Result response) {
                    Logs.e("tag", "修改车辆" + response.toString());
                    req_saveInfo = false;
                    if (response.getCode().equals("0000")) {
                        List<CarBean> carbeanList = DBdataUtil.getCarBeanList(context);
                        for (int i = 0; i < carbeanList.size(); i++) {
                            if (id == carbeanList.get(i).getId()) {
                                final CarBean carBean = carbeanList.get(i);
                                carBean.setModel(model);
                                carBean.setLicense(license);
                                String defaleCar = DBdataUtil.getLicence(context);
                                // Compares the plate as it was when the screen opened, not the
                                // newly built one.
                                if (defauleLicence.equals(defaleCar)) {
                                    getBroadcast(MainActivity.class, "CARNUM").send(new BroadExtra() {
                                        @Override
                                        public void set(Intent intent) {
                                            intent.putExtra("carbean", carBean);
                                        }
                                    });
                                }
                            }
                        }
                        // The list is written back and the success path runs even when no stored
                        // id matched.
                        if (DBdataUtil.putCarBeanList(context, carbeanList)) {
                            ToastUtil.makeText(UpdateCarInfoActivity.this, "修改成功");
                            SendBraoad();
                        }
                    } else {
                        QuitUtil.QuitActivity(UpdateCarInfoActivity.this, response);
                    }
                }
            });
            request.addParam("id", id);
            request.addParam("model", model);
            request.addParam("license", license);
            request.addParam("token", token);
            request.run();
        }
    }
    /**
     * Broadcasts "CARINFO" to AllCarActivity with mTag as "name" and finishes this screen from
     * inside the extra setter.
     */
    private void SendBraoad() {
        getBroadcast(AllCarActivity.class, "CARINFO").send(new BroadExtra() {
            @Override
            public void set(Intent intent) {
                intent.putExtra("name", mTag);
                UpdateCarInfoActivity.this.finish();

            }
        });
    }
}
