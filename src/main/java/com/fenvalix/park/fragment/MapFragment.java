/*
 * Runs the home map screen for booking a roadside parking spot. It shows the user's live position
 * through the AMap location client, lets the user pick a car and a destination, posts a booking,
 * and switches the map and buttons between booked, in-lot and idle states. onBindData sets up the
 * map, starts a deadline clock and calls initData. The server's reply then sends the user to
 * login, restores an unfinished order through showUnFinishUI and getParkInfo, or resets the screen
 * through carOut. Coordinate fields, the order id and the token are shared by the navigation
 * buttons, requestOrder and cancelOrder.
 */
package com.fenvalix.park.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.android.frame.activity.Layout;
import com.android.frame.intent.BroadExtra;
import com.android.frame.widget.BindFragment;
import com.android.frame.widget.Component;
import com.fenvalix.park.Entity.Result;
import com.fenvalix.park.R;
import com.fenvalix.park.Utils.ConvertUtil;
import com.fenvalix.park.Utils.DBdataUtil;
import com.fenvalix.park.Utils.ExepctTimeUtil;
import com.fenvalix.park.Utils.HttpCallback;
import com.fenvalix.park.Utils.HttpPost;
import com.fenvalix.park.Utils.HttpRequest;
import com.fenvalix.park.Utils.Logs;
import com.fenvalix.park.Utils.MyUtils;
import com.fenvalix.park.Utils.QuitUtil;
import com.fenvalix.park.activity.AllCarActivity;
import com.fenvalix.park.activity.DestinationActivity;
import com.fenvalix.park.activity.LoginActivity;
import com.fenvalix.park.activity.MainActivity;
import com.fenvalix.park.activity.SingleRouteCalculateActivity;
import com.fenvalix.park.activity.UpdateCarInfoActivity;
import com.fenvalix.park.activity.WaitSearchActivity;
import com.fenvalix.park.activity.WalkRouteCalculateActivity;
import com.fenvalix.park.bean.CarBean;
import com.fenvalix.park.bean.InitBean;
import com.fenvalix.park.bean.ParkInfoBean;
import com.fenvalix.park.bean.PoiResultBean;
import com.fenvalix.park.bean.UnFinishOrderBean;
import com.fenvalix.park.bean.UserBean;
import com.fenvalix.park.constant.MyURL;
import com.fenvalix.park.mapclazz.PoiOverlay;
import com.fenvalix.park.mapclazz.newPoiOverlay;
import com.fenvalix.park.widget.Dialog;
import com.fenvalix.park.wxapi.WXPayEntryActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * mapview首页
 */

@Layout(id = R.layout.fragment_map)
@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class MapFragment extends BindFragment implements LocationSource, AMapLocationListener {
    /**
     * The map view's onCreate, onResume, onPause, onSaveInstanceState and onDestroy are each
     * forwarded from the fragment's matching callback, so the map follows the fragment's
     * lifecycle.
     */
    @Component
    private TextureMapView mapView;
    @Component
    private LinearLayout ll_parkbt;
    @Component
    private Button bt_park_cancel;
    @Component
    private Button bt_walknavi;
    @Component
    private Button bt_park_native;
    @Component
    private Button bn_myLocation;
    @Component
    private ImageView img_carType;
    @Component
    private TextView xt_car;
    @Component
    private TextView xt_hujia;
    @Component
    private TextView xt_search;
    @Component
    private TextView xt_time;
    private double des_lat;//目的地纬度
    private double des_lon;//目的地经度
    /**
     * park_lat and park_lon are set only by addParkMarker or getParkInfo and stay 0.0 until then;
     * CarNavi and WalkNavi send them as they are.
     */
    private double park_lat;//停车场纬度
    private double park_lon;//停车场经度
    private double user_lat;//用户实时纬度
    private double user_lon;//用户实时经度
    private boolean isFirst = true; //是否是第一次定位
    private AMap aMap;
    private OnLocationChangedListener mListener;
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    private MyLocationStyle myLocationStyle;
    /**
     * An alpha of 180 out of 255 keeps the accuracy circle's border mostly opaque, while the
     * fill's alpha of 10 leaves it almost transparent.
     */
    private final static int STROKE_COLOR = Color.argb(180, 3, 145, 255);
    private final static int FILL_COLOR = Color.argb(10, 0, 0, 180);
    private PoiOverlay poiOverlay;
    private UiSettings mUiSettings;
    /**
     * mParkInfoBean is filled by getParkInfo from the server reply, while parkInfoBean holds
     * whatever addParkMarker received and is also passed to the overlay in onPoiSearch, where it
     * may still be null.
     */
    private ParkInfoBean mParkInfoBean;//路侧停车位信息
    private ParkInfoBean parkInfoBean;
    private newPoiOverlay newpoi;
    private String token;
    private int id;
    @Component
    private LinearLayout bn_car;
    /**
     * Read by isFinish: true resets the screen through carOut and false closes the host activity.
     * CheckInfoComplet and cancelOrder's success path set it to true, and a successful
     * requestOrder sets it to false.
     */
    private boolean isMian = false;
    /**
     * Number of minutes added to the current time, both for the displayed deadline and for the
     * preTime sent with an order. It is replaced by DEFAULT_PARK_TIME whenever an InitBean is
     * stored.
     */
    private int park_time = 30;//预约默认时间 默认半小时
    @Component
    private Button bt_order;
    @Component
    private LinearLayout bn_time;
    /**
     * Repeating deadline refresher created by initTime. requestOrder's success path and the
     * dynamic-time branch of bn_time cancel it.
     */
    private Timer timer;
    /**
     * Car type code taken from the stored car. 1 selects the small icon, 2 the SUV icon and any
     * other value the big one, and the code is sent as car_model.
     */
    private int model;
    /**
     * One-shot timer created by callPhone and cancelled by dialHandler once it fires.
     */
    Timer dialTimer;

    /**
     * The order of steps matters. init must run before any location callback touches aMap, and the
     * token must be read before initData sends it. mParkInfoBean is created here so that
     * getParkInfo can fill it.
     */
    @Override
    public void onBindData() {
        mapView.onCreate(savedInstanceState); // 此方法必须重写

        init();
        initTime();
        setCarInfo();
        bt_order.setVisibility(View.VISIBLE);
        mParkInfoBean = new ParkInfoBean();
        UserBean userBean = DBdataUtil.getUserBean(getContext());
        token = userBean.getToken();
        initData();
    }

    /**
     * Prefers the car last saved with putHisCarBean and falls back to the first saved car, in
     * which case model and icon are left unchanged. The chosen licence, or null when no car
     * exists, is stored with putLicence.
     */
    public void setCarInfo() {
        String licence = null;
        CarBean carBean = DBdataUtil.getHisCarBean(getContext());
        if (carBean != null) {
            licence = carBean.getLicense();
            xt_car.setText(licence);
            model = carBean.getModel();
            if (model == 1) {
                img_carType.setBackgroundResource(R.drawable.ic_car_small);
            } else if (model == 2) {
                img_carType.setBackgroundResource(R.drawable.ic_car_suv);
            } else {
                img_carType.setBackgroundResource(R.drawable.ic_car_big);
            }
        } else {
            List<CarBean> list = DBdataUtil.getCarBeanList(getContext());
            if (list != null && list.size() > 0) {
                licence = list.get(0).getLicense();
                xt_car.setText(licence);
            }
        }
        DBdataUtil.putLicence(getContext(), licence);
    }

    /**
     * Bound to the thread that constructs the fragment. It turns the timer's formatted time into
     * the label, for example "14:30之前", because the timer thread must not touch views itself.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            String str = (String) message.getData().get("str");
            xt_time.setText(str + "之前");
            return false;
        }
    });


    /**
     * Reads the default booking length, then every 6000 ms, with the first run immediate, formats
     * now plus park_time minutes as HH:mm and posts the text to handler. For example, park_time 30
     * at 14:00 shows 14:30.
     */
    public void initTime() {
        InitBean initBean = DBdataUtil.getInitBean(getContext());
        if (initBean != null) {
            park_time = initBean.getDEFAULT_PARK_TIME();
        }
        // 再次调用（车辆离场后）时先停掉还在跑的那个，onDestroy 只能停掉最后一个
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
                // Converts minutes to milliseconds: 30 * 60 * 1000 = 1,800,000 ms added to the
                // current time.
                Date curDate = new Date(System.currentTimeMillis() + park_time * 60 * 1000);
                String str = formatter.format(curDate);
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("str", str);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        }, 0, 6000);
    }

    @Override
    public void onBindListener() {
        // Passes the latest location fix to the destination search; before any fix arrives,
        // user_lat and user_lon are 0.0.
        xt_search.setOnClickListener(new View.OnClickListener() {//搜索
            @Override
            public void onClick(View view) {
                Intent it = new Intent(getContext(), DestinationActivity.class);
                LatLng userLatLng = new LatLng(user_lat, user_lon);
                Bundle bundle = new Bundle();
                bundle.putParcelable("user_latlng", userLatLng);
                it.putExtras(bundle);
                startActivity(it);
            }
        });
        // When saved cars exist, the car list opens with tag 1; otherwise the add-car screen opens
        // with tag 3.
        bn_car.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<CarBean> list = DBdataUtil.getCarBeanList(getContext());
                if (list != null && list.size() > 0) {
                    Intent it = new Intent(getContext(), AllCarActivity.class);
                    it.putExtra("tag", 1);
                    startActivity(it);
                } else {
                    Intent it = new Intent(getContext(), UpdateCarInfoActivity.class);
                    it.putExtra("tag", 3);
                    startActivity(it);
                }
            }
        });
        // req_order is set first because requestOrder sends nothing unless it is true. The shown
        // licence and model are saved as the history car. Only if that save succeeds does the
        // handler either broadcast SHOW to MainActivity, while the TISHI preference's tishi flag
        // is true (its default), or order directly with range 1.
        bt_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {//发起预约
                req_order = true;
                CarBean carBean = new CarBean();
                carBean.setLicense(xt_car.getText().toString());
                carBean.setModel(model);
                boolean flag = DBdataUtil.putHisCarBean(getContext(), carBean);
                if (flag) {
                    SharedPreferences share = getContext().getSharedPreferences("TISHI", Context.MODE_PRIVATE);
                    boolean tishi = share.getBoolean("tishi", true);
                    Logs.e("main-----提示----" + tishi);
                    if (tishi) {
                        getBroadcast(MainActivity.class, "SHOW").send();
                    } else {
                        requestOrder(1);
                    }
                }
            }
        });
        // Only builds and shows a two-button confirmation dialog; no request is sent from this
        // listener.
        bt_park_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {//取消预约
                Dialog dialog = new Dialog(getContext());
                dialog.addButton("继续保留", "onCancel");
                dialog.addButton("取消订单", "cancelOrder");
                dialog.setText("取消预约", "确定取消当前订单？");
                dialog.create(getContext());
            }
        });
        bn_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {//修改预约时间
                // 还没存过 InitBean 时按开关关闭处理，和 initTime 一样容许它为空
                InitBean initBean = DBdataUtil.getInitBean(getContext());
                boolean is_dyn = initBean != null && initBean.isDYN_TIME_SWITCH();
                // With dynamic time, the refresher is stopped first so its 6-second updates do not
                // overwrite xt_time, which is handed to the time picker.
                if (is_dyn) {
                    timer.cancel();
                    ExepctTimeUtil.showTimePopWindow(getContext(), xt_time);
                } else {
                    String time = "请在预约成功后的60分钟内到达车场。";
                    Dialog dialog = new Dialog(getContext());
                    dialog.addButton("知道了", "onKnow");
                    dialog.setText("预约时间", time);
                    dialog.create(getContext());
                }
            }
        });
        bt_park_native.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {//导航到车场
                CarNavi();
            }
        });
        bt_walknavi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WalkNavi();
            }
        });
        xt_hujia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dialog dialog = new Dialog(getContext());
                dialog.addButton("取消", "onCancel");
                dialog.addButton("现在拨打", "onMapPhone");
                dialog.setText("救驾", "如您到达车场后，没有预留泊位，无法停车。可拨打客服热线96196进行解决");
                dialog.create(getContext());
            }
        });
        // Recentres on the last fix at zoom 18, the same level used for the first fix and by
        // carOut.
        bn_myLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {//点击定位到自己当前位置
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(user_lat, user_lon), 18));
            }
        });
    }

    /**
     * On code 0000, shows a toast and calls isFinish with isMian forced to true, so the screen
     * returns to idle instead of closing. 0003 opens login and closes the activity. Any other code
     * shows the failure dialog through handler_order after an 800 ms wait on a background thread.
     */
    public void cancelOrder() {//取消当前预约
        HttpRequest request = new HttpRequest(MyURL.CANCELORDER, new HttpCallback() {
            @Override
            public void onResponse(Result response) {
                Logs.e("取消订单" + response.toString());
                if (response.getCode().equals("0000")) {
                    Toast.makeText(getContext(), "取消成功", Toast.LENGTH_SHORT).show();
                    isMian = true;
                    isFinish();
                } else {
                    if (response.getCode().equals("0003")) {
                        Intent it = new Intent(getActivity(), LoginActivity.class);
                        startActivity(it);
                        getActivity().finish();
                    } else {
                        // The dialog has to be built on the handler's thread, so the delayed
                        // background thread only posts a message.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(800);
                                    Message msg = new Message();
                                    msg.what = 1;
                                    handler_order.sendMessage(msg);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                }
            }
        });
        // id is the order id stored by addParkMarker or getParkInfo; before one is shown it is 0.
        request.addParam("id", id);
        request.addParam("token", token);
        request.run();
    }

    /**
     * Ignores the message contents; every message shows the same failure dialog.
     */
    Handler handler_order = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            Dialog dialog = new Dialog(getContext());
            dialog.addButton("确定", "onCancel");
            dialog.setText("取消失败", "今日免责取消次数已经用完或已超过可取消的时间。");
            dialog.create(getContext());
            return false;
        }
    });

    /**
     * Reuses aMap if it is already set. Registering this fragment as the LocationSource before
     * enabling the location layer is what leads the map to call activate, which starts the
     * location client.
     */
    private void init() {
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        mUiSettings = aMap.getUiSettings();
        mUiSettings.setZoomControlsEnabled(false);
        mUiSettings.setScaleControlsEnabled(false);
        aMap.setLocationSource(this);// 设置定位监听
        aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        // 自定义系统定位蓝点
        myLocationStyle = new MyLocationStyle();
        //连续定位、蓝点不会移动到地图中心点，并且蓝点会跟随设备移动。
        myLocationStyle.myLocationType(6);
        // 自定义定位蓝点图标
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.
                fromResource(R.drawable.ic_position_user));
        // 自定义精度范围的圆形边框颜色
        myLocationStyle.strokeColor(STROKE_COLOR);
        //自定义精度范围的圆形边框宽度
        myLocationStyle.strokeWidth(2);
        // 设置圆形的填充颜色
        myLocationStyle.radiusFillColor(FILL_COLOR);
        // 将自定义的 myLocationStyle 对象添加到地图上
        aMap.setMyLocationStyle(myLocationStyle);
    }

    /**
     * Starts walking route planning between the user's latest fix and the parking spot. The extras
     * keyed des_lat and des_lon carry user_lat and user_lon.
     */
    private void WalkNavi() {//步行导航
        Logs.e(des_lat + "," + des_lon + "," + park_lat + "," + park_lon);
        Intent it = new Intent(getContext(), WalkRouteCalculateActivity.class);
        it.putExtra("des_lat", user_lat);
        it.putExtra("des_lon", user_lon);
        it.putExtra("park_lat", park_lat);
        it.putExtra("park_lon", park_lon);
        startActivity(it);
    }

    /**
     * Starts driving route planning from the user's latest fix, with the parking spot passed under
     * the des_lat and des_lon keys.
     */
    private void CarNavi() {//驾车导航
        Intent it = new Intent(getContext(), SingleRouteCalculateActivity.class);
        it.putExtra("user_lat",user_lat);
        it.putExtra("user_lon",user_lon);
        it.putExtra("des_lat",park_lat);
        it.putExtra("des_lon",park_lon);
        startActivity(it);
    }

    /**
     * View inflation is delegated to BindFragment.setContentView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.setContentView(inflater, container);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwarded so the map view resumes together with the fragment.
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwarded so the map view pauses together with the fragment.
        mapView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 截止时间的刷新随界面一起结束，不再往已销毁的界面发消息
        timer.cancel();
        mapView.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map view saves its own state into the same bundle.
        mapView.onSaveInstanceState(outState);

    }

    /**
     * A deleted car resets the label to the placeholder that CheckInfoComplet rejects, so ordering
     * stays disabled; otherwise the licence is shown and stored. Model and icon are updated in
     * both cases before the recheck.
     */
    public void setCarNum(CarBean carBean) {
        Logs.e(carBean.getLicense());
        if (carBean.is_delete()) {
            xt_car.setText("缺少车辆信息");
        } else {
            xt_car.setText(carBean.getLicense());
            DBdataUtil.putLicence(getContext(), carBean.getLicense());
        }
        model = carBean.getModel();
        if (model == 1) {
            img_carType.setBackgroundResource(R.drawable.ic_car_small);
        } else if (model == 2) {
            img_carType.setBackgroundResource(R.drawable.ic_car_suv);
        } else {
            img_carType.setBackgroundResource(R.drawable.ic_car_big);
        }
        CheckInfoComplet();
    }

    /**
     * Clears every overlay, shows the chosen place's name and draws it with parkInfoBean, which is
     * null unless addParkMarker ran earlier. Latitude and longitude arrive as strings, and a
     * non-numeric value throws NumberFormatException from parseDouble.
     */
    public void onPoiSearch(PoiResultBean poiResultBean) {
        aMap.clear();
        xt_search.setText(poiResultBean.getTitle());
        CheckInfoComplet();
        des_lat = Double.parseDouble(poiResultBean.getLatitude());
        des_lon = Double.parseDouble(poiResultBean.getLongitude());
        LatLonPoint point = new LatLonPoint(des_lat, des_lon);//目的地经纬度
        poiOverlay = new PoiOverlay(getContext(), aMap, point, parkInfoBean, 1);
        poiOverlay.addToMap();//往地图上添加mark点
        poiOverlay.zoomToSpan();
    }

    /**
     * Compares the labels with the placeholders "您要去哪儿" and "缺少车辆信息". This method only ever
     * enables the order button; carOut is where it gets disabled again.
     */
    public void CheckInfoComplet() {//校验信息是否完备（车牌号和目的地）
        if (!xt_search.getText().equals("您要去哪儿") && !xt_car.getText().equals("缺少车辆信息")) {
            bt_order.setBackgroundResource(R.drawable.bt_code_style);
            bt_order.setEnabled(true);
            isMian = true;
        }
    }

    /**
     * The map calls this once the location layer is enabled. The client is created only while
     * locationClient is null, so repeated calls just replace the listener. Fixes come back through
     * onLocationChanged.
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        Logs.e("activate-----------");
        mListener = listener;
        if (locationClient == null) {
            locationClient = new AMapLocationClient(getContext());
            locationOption = new AMapLocationClientOption();
            // 设置定位监听
            locationClient.setLocationListener(this);
            // 设置为高精度定位模式
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 设置定位参数
            locationClient.setLocationOption(locationOption);
            // 启动定位
            locationClient.startLocation();
        }
    }

    /**
     * Stops and destroys the client and nulls both fields, so a later activate builds a fresh one.
     */
    @Override
    public void deactivate() {
        mListener = null;
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
        locationOption = null;
    }

    /**
     * Fixes that arrive while no listener is set are dropped. An error code of 0 is treated as
     * success, and only then is the blue dot fed and the user coordinates updated. isFirst makes
     * the camera jump to the first good fix once; later fixes leave the camera where the user put
     * it.
     */
    @Override
    public void onLocationChanged(AMapLocation amaplocation) {
        if (amaplocation != null && mListener != null) {
            if (amaplocation != null
                    && amaplocation.getErrorCode() == 0) {
                mListener.onLocationChanged(amaplocation);// 显示系统小蓝点
                user_lat = amaplocation.getLatitude();
                user_lon = amaplocation.getLongitude();
                if (isFirst) {
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(user_lat, user_lon), 18));
                    isFirst = false;
                }
            } else {
                String errText = "failed to locate," + amaplocation.getErrorCode() + ": " + amaplocation.getErrorInfo();
                Logs.e("error", errText);
            }
        }
    }

    /**
     * With isMian false the host activity is closed. With isMian true the screen is reset and the
     * flag cleared, so the next call closes the activity.
     */
    public void isFinish() {
        Logs.e("isMian" + isMian);
        if (isMian) {
            // The same reset as after the car leaves, markers cleared.
            carOut();
            isMian = false;
        } else {
            getActivity().finish();
        }
    }

    /**
     * Shows the placeholder only when no history car is stored; when one exists, the label is left
     * untouched.
     */
    public void updateCarNum() {
        CarBean carBean = DBdataUtil.getHisCarBean(getContext());
        if (carBean == null) {
            xt_car.setText("缺少车辆信息");
        }
    }

    /**
     * Switches to the booked state. It locks the car, destination and time controls, copies the
     * spot and destination coordinates and the order id, draws the overlay, shows the booked-state
     * buttons and broadcasts onCancel to WaitSearchActivity. A null bean changes nothing on
     * screen, though the field is still overwritten.
     */
    public void addParkMarker(ParkInfoBean mParkInfoBean) {
        this.parkInfoBean = mParkInfoBean;
        if (parkInfoBean != null) {
            bn_car.setEnabled(false);
            xt_search.setEnabled(false);
            bn_time.setEnabled(false);
            park_lat = parkInfoBean.getEnd_latitude();
            park_lon = parkInfoBean.getEnd_longitude();
            des_lat = parkInfoBean.getDes_latitude();
            des_lon = parkInfoBean.getDes_longitude();
            id = parkInfoBean.getId();
            newpoi = new newPoiOverlay(getContext(), aMap, parkInfoBean);
            newpoi.addToMap();//往地图上添加mark点
            newpoi.zoomToSpan();
            ll_parkbt.setVisibility(View.VISIBLE);
            bt_park_cancel.setVisibility(View.VISIBLE);
            bt_park_native.setVisibility(View.VISIBLE);
            xt_hujia.setVisibility(View.VISIBLE);
            bt_order.setVisibility(View.GONE);
            bt_walknavi.setVisibility(View.GONE);
            getBroadcast(WaitSearchActivity.class, "onCancel").send(new BroadExtra() {
                @Override
                public void set(Intent intent) {
                    intent.putExtra("onCancel", "onCancel");
                }
            });
        }
    }


    /**
     * In-lot state: ordering controls are locked and hidden and only walking navigation is shown.
     * Map overlays are left as they are.
     */
    public void carIn() {

        bn_car.setEnabled(false);
        xt_search.setEnabled(false);
        bn_time.setEnabled(false);
        bt_order.setVisibility(View.GONE);
        bt_order.setBackgroundResource(R.drawable.shape_gray_order);
        bt_walknavi.setVisibility(View.VISIBLE);
        ll_parkbt.setVisibility(View.GONE);
        bt_park_cancel.setVisibility(View.GONE);
        bt_park_native.setVisibility(View.GONE);
        xt_hujia.setVisibility(View.GONE);

    }

    /**
     * Idle state: clears all overlays, reapplies the custom location icon and style, moves to the
     * last fix and restores the destination placeholder. The order button stays disabled until
     * CheckInfoComplet enables it again. isMian is not touched here.
     */
    public void carOut() {
        aMap.clear();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.
                fromResource(R.drawable.ic_position_user));
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(user_lat, user_lon), 18));
        xt_search.setText("您要去哪儿");
        xt_search.setEnabled(true);
        bt_order.setEnabled(false);
        bn_time.setEnabled(true);
        bn_car.setEnabled(true);
        bt_order.setBackgroundResource(R.drawable.shape_gray_order);
        bt_order.setVisibility(View.VISIBLE);
        bt_walknavi.setVisibility(View.GONE);
        bt_park_cancel.setVisibility(View.GONE);
        bt_park_native.setVisibility(View.GONE);
        xt_hujia.setVisibility(View.GONE);
    }

    /**
     * Each onConfirm call creates a new one-shot timer here, and payHandler cancels it after it
     * fires.
     */
    Timer payTimer;

    /**
     * The payment screen opens 500 ms later on the main thread through payHandler, which then
     * cancels the timer.
     */
    public void onConfirm() {
        payTimer = new Timer();
        payTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 1;
                payHandler.sendMessage(msg);
            }
        }, 500);

    }

    /**
     * Starts the payment screen on the handler's thread instead of the timer thread; the message
     * contents are ignored.
     */
    Handler payHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            Intent it = new Intent(getContext(), WXPayEntryActivity.class);
            startActivity(it);
            payTimer.cancel();
            return false;
        }
    });

    //是否是提交订单状态
    private boolean req_order = false;

    /**
     * Statuses 1 and 2 both fetch the order details, and getParkInfo chooses the button set from
     * the status; any other status resets to idle. The bean's token replaces the field because
     * later requests read the field.
     */
    public void showUnFinishUI(UnFinishOrderBean bean) {
        int order_status = bean.getOrder_status();
        token = bean.getUserToken();
        if (order_status == 1) {//车辆预约中
            getParkInfo(bean.getOrder_id(), order_status);
        } else if (order_status == 2) {//车辆入场中
            getParkInfo(bean.getOrder_id(), order_status);
        } else {
            carOut();
        }
    }


    /**
     * Sends currTime and a preTime park_time minutes later, both as yyyy-MM-dd HH:mm:ss; for
     * example, 12:00:00 with park_time 30 gives 12:30:00. On 0000 the refresher stops and the
     * waiting screen opens without animation, carrying the range argument and the returned
     * order_num. 0010 shows a top-up dialog with the server's message, and other codes go to
     * QuitUtil.
     */
    public void requestOrder(final int range) {
        if (req_order) {
            HttpPost request = new HttpPost(MyURL.ADDORDER, new HttpCallback() {
                @Override
                public void onResponse(Result result) {
                    req_order = false;
                    if (result.getCode().equals("0000")) {
                        isMian = false;
                        timer.cancel();
                        Intent it = new Intent(getContext(), WaitSearchActivity.class);
                        it.putExtra("range", range);
                        it.putExtra("ordernum", result.getJsonObject().getString("order_num"));
                        startActivity(it);
                        getActivity().overridePendingTransition(0, 0);
                    } else if (result.getCode().equals("0010")) {
                        Dialog dialog = new Dialog(getContext());
                        dialog.addButton("取消", "MaponCancel");
                        dialog.addButton("去充值", "MaponConfirm");
                        dialog.setText("充值", result.getMsg());
                        dialog.create(getContext());
                    } else {
                        QuitUtil.QuitActivity(getActivity(), result);
                    }
                }

            });
            request.addParam("car_license", xt_car.getText().toString());
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String now = format.format(new Date());
            String pre = format.format(new Date(System.currentTimeMillis() + park_time * 60 * 1000));
            request.addParam("currTime", now);
            request.addParam("end_latitude", des_lat);
            request.addParam("end_longitude", des_lon);
            request.addParam("end_point", xt_search.getText().toString());
            request.addParam("preTime", pre);
            request.addParam("range", 1);
            request.addParam("start_latitude", user_lat);
            request.addParam("start_longitude", user_lon);
            request.addParam("start_point", xt_search.getText().toString());
            request.addParam("token", token);
            request.addParam("car_model", model);
            request.run();
        }
    }

    /**
     * Fetches an order by id and rebuilds the booked or in-lot screen from it. All six coordinate
     * fields are overwritten, including user_lat and user_lon, which hold the order's start point
     * until the next location fix. On 0000 with data, status 1 shows the booked-state buttons and
     * status 2 the in-lot ones. Other codes go to QuitUtil.
     */
    public void getParkInfo(final int orderId, final int order_status) {
        HttpRequest request = new HttpRequest(MyURL.ORDERINFO, new HttpCallback() {
            @Override
            public void onResponse(Result result) {
                Logs.e("车场信息" + result.toString());
                Logs.e("order_statues" + order_status);
                if (result.getCode().equals("0000") && result.getData() != null) {
                    JSONObject data = result.getJsonObject();
                    des_lat = data.getDouble("end_latitude");
                    des_lon = data.getDouble("end_longitude");
                    park_lat = data.getDouble("road_latitude");
                    park_lon = data.getDouble("road_longitude");
                    user_lat = data.getDouble("start_latitude");
                    user_lon = data.getDouble("start_longitude");
                    String parknum = data.getString("road_code");
                    String parkadress = data.getString("road");
                    // Kept in the field, as addParkMarker does, for cancelOrder.
                    id = data.getInteger("id");
                    String car_license = data.getString("car_license");
                    xt_car.setText(car_license);
                    String address = data.getString("start_point");
                    xt_search.setText(address);
                    int unit = 30;
                    int price = 0;
                    String unit_price = "";
                    JSONArray jsonArray = data.getJSONArray("price_scale");
                    // Only the last entry of price_scale is kept. An empty array leaves unit 30
                    // and price 0, giving "0.0元/半小时".
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        price = jsonObject.getInteger("price");
                        unit = jsonObject.getInteger("unit");
                    }
                    // price is in fen and is shown in yuan as the order's price rows show it, so
                    // price 250 with unit 30 gives "2.5元/半小时". Any unit other than 30 is
                    // labelled per hour.
                    if (unit == 30) {
                        unit_price = ConvertUtil.convertMoney(price) + "元/半小时";
                    } else {
                        unit_price = ConvertUtil.convertMoney(price) + "元/小时";
                    }
                    // The raw price_scale text is stored next to the formatted unit price.
                    String price_scale = data.getString("price_scale");
                    mParkInfoBean.setPrice_scale(price_scale);
                    mParkInfoBean.setEnd_latitude(park_lat);
                    mParkInfoBean.setEnd_longitude(park_lon);
                    mParkInfoBean.setDes_latitude(des_lat);
                    mParkInfoBean.setDes_longitude(des_lon);
                    mParkInfoBean.setParknum(parknum);
                    mParkInfoBean.setParkadress(parkadress);
                    mParkInfoBean.setUnit_price(unit_price);
                    mParkInfoBean.setId(id);
                    // Drawn on top of whatever is already on the map; nothing is cleared first.
                    newpoi = new newPoiOverlay(getContext(), aMap, mParkInfoBean);
                    newpoi.addToMap();//往地图上添加mark点
                    newpoi.zoomToSpan();
                    bn_car.setEnabled(false);
                    xt_search.setEnabled(false);
                    bn_time.setEnabled(false);
                    bt_order.setVisibility(View.GONE);
                    if (order_status == 1) {
                        ll_parkbt.setVisibility(View.VISIBLE);
                        bt_park_native.setVisibility(View.VISIBLE);
                        bt_park_cancel.setVisibility(View.VISIBLE);
                        xt_hujia.setVisibility(View.VISIBLE);
                        bt_walknavi.setVisibility(View.GONE);
                    } else if (order_status == 2) {
                        bt_walknavi.setVisibility(View.VISIBLE);
                        bt_park_native.setVisibility(View.GONE);
                        bt_park_cancel.setVisibility(View.GONE);
                        xt_hujia.setVisibility(View.GONE);
                    }

                    // Sends the same onCancel broadcast to WaitSearchActivity as addParkMarker.
                    getBroadcast(WaitSearchActivity.class, "onCancel").send(new BroadExtra() {
                        @Override
                        public void set(Intent intent) {
                            intent.putExtra("onCancel", "onCancel");
                        }
                    });
                } else {
                    QuitUtil.QuitActivity(getActivity(), result);
                }
            }
        });
        request.addParam("token", token);
        request.addParam("id", orderId);
        request.run();
    }

    /**
     * Startup request carrying the app version and token. On 0000, NEED_LOGIN true opens login and
     * closes the activity. Otherwise, has_unfinish with an unfinish_order object restores that
     * order, and no unfinished order resets to idle. has_unfinish true with a null object leaves
     * the screen unchanged. Other codes go to QuitUtil.
     */
    public void initData() {
        HttpRequest request = new HttpRequest(MyURL.INIT, new HttpCallback() {
            @Override
            public void onResponse(Result response) {

                Logs.e("初始化---" + response.toString());
                if (response.getCode().equals("0000")) {
                    JSONObject jsonObject = response.getJsonObject();
                    boolean need_login = jsonObject.getBoolean("NEED_LOGIN");
                    if (need_login) {
                        Intent it = new Intent(getContext(), LoginActivity.class);
                        startActivity(it);
                        getActivity().finish();
                    } else {
                        boolean has_unfinish = jsonObject.getBoolean("has_unfinish");
                        if (has_unfinish) {
                            JSONObject object = jsonObject.getJSONObject("unfinish_order");
                            if (object != null) {
                                UnFinishOrderBean bean = new UnFinishOrderBean();
                                bean.setCar_license(object.getString("car_license"));
                                bean.setIn_time(object.getString("in_time"));
                                bean.setOrder_id(object.getInteger("order_id"));
                                bean.setOrder_status(object.getInteger("order_status"));
                                bean.setPark_road_id(object.getInteger("park_road_id"));
                                bean.setPre_order_time(object.getString("pre_order_time"));
                                // The current token is carried along, so showUnFinishUI writes the
                                // same value back into the field.
                                bean.setUserToken(token);
                                showUnFinishUI(bean);
                            }
                        } else {
                            carOut();
                        }
                    }

                } else {
                    QuitUtil.QuitActivity(getActivity(), response);
                }
            }
        });
        request.addParam("version", MyUtils.getVersionName(getContext()));
        request.addParam("token", token);
        request.run();
    }

    /**
     * Opens the dialer with the hotline from the help dialog prefilled; ACTION_DIAL only prepares
     * the call and does not place it.
     */
    Handler dialHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            Intent intent = new Intent(Intent.ACTION_DIAL,
                    Uri.parse("tel:"+"96196"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            dialTimer.cancel();
            return false;
        }
    });

    /**
     * The dialer opens 500 ms later on the main thread through dialHandler, which then cancels the
     * timer.
     */
    public void callPhone() {
        dialTimer = new Timer();
        dialTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 1;
                dialHandler.sendMessage(msg);
            }
        }, 500);
    }
}
