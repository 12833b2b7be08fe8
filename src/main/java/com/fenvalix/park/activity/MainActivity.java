/*
 * Home screen that hosts a map, an order list and a user center fragment in one container, and
 * switches between them with three grouped tab buttons. On start it asks for location, phone-state
 * and storage permissions, warns when notifications are off, and picks the first tab from the
 * launch intent. It then sends the app version to the server to find out whether an update is due.
 * Broadcasts keyed by @BroadReceiver, socket messages among them, are passed to whichever fragment
 * fields are set. Some dialog buttons carry keys that match receivers here, and those receivers
 * act after a 500 ms Timer delay handed back through a Handler.
 */
package com.fenvalix.park.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.frame.activity.BindFragmentActivity;
import com.android.frame.activity.BroadReceiver;
import com.android.frame.activity.FlagmentContainer;
import com.android.frame.activity.Layout;
import com.android.frame.activity.P;
import com.android.frame.intent.BroadExtra;
import com.android.frame.listener.OnClickListener;
import com.android.frame.widget.Component;
import com.android.frame.widget.Group;
import com.android.frame.widget.Widget;
import com.fenvalix.park.Entity.Result;
import com.fenvalix.park.R;
import com.fenvalix.park.Utils.ConvertUtil;
import com.fenvalix.park.Utils.DBdataUtil;
import com.fenvalix.park.Utils.HttpCallback;
import com.fenvalix.park.Utils.HttpRequest;
import com.fenvalix.park.Utils.Logs;
import com.fenvalix.park.Utils.MyUtils;
import com.fenvalix.park.Utils.QuitUtil;
import com.fenvalix.park.bean.CarBean;
import com.fenvalix.park.bean.InitBean;
import com.fenvalix.park.bean.ParkInfoBean;
import com.fenvalix.park.bean.PoiResultBean;
import com.fenvalix.park.bean.UserBean;
import com.fenvalix.park.constant.MyURL;
import com.fenvalix.park.fragment.MapFragment;
import com.fenvalix.park.fragment.OrderFragment;
import com.fenvalix.park.fragment.UserCenterFagment;
import com.fenvalix.park.widget.Dialog;
import com.fenvalix.park.widget.ImgButton;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 首页
 */

@Layout(id = R.layout.activity_main)
@FlagmentContainer(id = R.id.ly_frame)
public class MainActivity extends BindFragmentActivity {

    @Component
    private Button bt_know;
    /**
     * Prompt overlay. The SHOW broadcast makes it visible and bt_know hides it again.
     */
    @Component
    private FrameLayout fl_main;
    /**
     * Tick box in the prompt. Each tap flips isTishi and swaps its drawable to match.
     */
    @Component
    private ImageView img_tishi;
    @Component
    private ImgButton bt_any;
    @Component
    private ImgButton bt_position;
    @Component
    private ImgButton bt_user;
    /**
     * Update bar. It is hidden at start, shown when the init request answers NEED_UPDATE 2, and
     * hidden again once a download URL is opened.
     */
    @Component
    private RelativeLayout rl_update;
    @Component
    private TextView xt_update;
    /**
     * Request code that onRequestPermissionsResult matches. It belongs to the single
     * four-permission request in showContacts.
     */
    private static final int BAIDU_READ_PHONE_STATE = 100;
    /**
     * Each tab press replaces these references with new instances, so broadcasts always reach the
     * latest one. A tab that has never been opened leaves its field null.
     */
    private MapFragment mapFragment;
    private OrderFragment orderFragment;
    private UserCenterFagment userCenterFragment;
    /**
     * Compared by reference in refeshData and onKeyDown. A first back press on the map sets it to
     * null.
     */
    private Fragment currentFragment;
    /**
     * True while the prompt box is ticked (ic_tishi_select). It is written to preferences
     * inverted.
     */
    private boolean isTishi = false;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private Context context;
    private String test;
    /**
     * Text of the latest successful socket message. It is kept in a field so the anonymous
     * BroadExtra can read it when it fills the intent.
     */
    private String msg = null;
    /**
     * Read from the stored UserBean in onBindData. Both request methods send it.
     */
    private String token;//请求URL标识

    /**
     * Used only by onConfirm(). The handler cancels it once the first message arrives.
     */
    Timer timer = new Timer();
    /**
     * A new Timer is made on each onGoUpdate or onWXShare call rather than reusing one.
     */
    Timer timer_update;
    Timer timer_share;

    /**
     * Steps run in a set order: register with QuitUtil, request permissions, check notifications,
     * show the first tab, load the token, then check for updates.
     */
    @Override
    public void onBindData() {
        QuitUtil.activityList.add(this);
        context = this;

        //初始化 bt_any, bt_position,bt_user
        Group.create(bt_any, bt_position, bt_user);
        rl_update.setVisibility(View.GONE);
        //版本号大于23动态获取权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Logs.e("版本号大于23");
            showContacts();
        }
        //检查通知是否开启
        if (!isNotificationEnabled(this)) {
            // The "onSetConfirm" key given to the button matches the receiver key of onConfirm(),
            // which later opens system settings.
            Dialog dialog = new Dialog(this);
            dialog.addButton("好的", "onSetConfirm");
            dialog.setText("温馨提示", "请务必在设置中开启当前软件的通知功能");
            dialog.create(this);
        }

        // An absent or empty "name" extra opens the map tab. Any non-empty value opens the order
        // tab instead, which leaves mapFragment null until the map tab is chosen.
        if (TextUtils.isEmpty(getIntent().getStringExtra("name"))) {
            mapFragment = new MapFragment();
            forward(mapFragment);
            bt_position.onClick();
            currentFragment = mapFragment;
        } else {
            orderFragment = new OrderFragment();
            forward(orderFragment);
            bt_any.onClick();
            currentFragment = orderFragment;
        }

        // The token must be loaded before checkUpdate, because that request sends it.
        UserBean userBean = DBdataUtil.getUserBean(context);
        token = userBean.getToken();
        checkUpdate();
    }

    //android6.0以上动态获取权限
    private void showContacts() {      //1.检查是否已经给了权限
        // Any one missing permission triggers a request for all four together. When all four are
        // already granted, nothing is shown.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    BAIDU_READ_PHONE_STATE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case BAIDU_READ_PHONE_STATE:
                // Only grantResults[0] is checked, which is ACCESS_COARSE_LOCATION in the order
                // requested. The other three results do not affect the message.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //3.权限申请成功
                    Logs.e("tag", "获取到权限");
                } else {
                    //4.没有获取到权限
                    Toast.makeText(getApplicationContext(), "获取位置权限失败，请手动开启", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 检查版本更新
     */
    public void checkUpdate() {
        // On code "0000", NEED_UPDATE 1 opens a dialog whose "onGoUpdate" key matches
        // onGoUpdate(), and 2 shows the update bar. Any other value changes nothing. A non-"0000"
        // code is handed to QuitUtil.QuitActivity.
        HttpRequest request = new HttpRequest(MyURL.INIT, new HttpCallback() {
            @Override
            public void onResponse(Result response) {
                Logs.e("初始化---" + response.toString());
                if (response.getCode().equals("0000")) {
                    int need_update = response.getJsonObject().getInteger("NEED_UPDATE");
                    Logs.e("need_update------" + need_update);
                    if (need_update == 1) {
                        Dialog dialog = new Dialog(context);
                        dialog.addButton("取消", "onCancel");
                        dialog.addButton("立即更新", "onGoUpdate");
                        dialog.setText("温馨提示", "当前版本不是最新版本");
                        dialog.create(context);
                    } else if (need_update == 2) {
                        rl_update.setVisibility(View.VISIBLE);
                    }
                } else {
                    QuitUtil.QuitActivity(MainActivity.this, response);
                }
            }
        });
        request.addParam("version", MyUtils.getVersionName(context));
        request.addParam("token", token);
        request.run();
    }

    @Override
    public void onBindListener() {
        // Each tab press makes a fresh fragment, forwards to it and records it as current. Data
        // held by the previous instance is not carried over.
        bt_any.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(Widget widget) {
                orderFragment = new OrderFragment();
                forward(orderFragment);
                currentFragment = orderFragment;
            }
        });
        bt_user.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(Widget widget) {
                userCenterFragment = new UserCenterFagment();
                forward(userCenterFragment);
                currentFragment = userCenterFragment;
            }
        });
        bt_position.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(Widget widget) {
                mapFragment = new MapFragment();
                forward(mapFragment);
                currentFragment = mapFragment;
            }
        });
        img_tishi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isTishi) {
                    img_tishi.setBackgroundResource(R.drawable.ic_tishi_unselect);
                    isTishi = false;
                } else {
                    img_tishi.setBackgroundResource(R.drawable.ic_tishi_select);
                    isTishi = true;
                }
            }
        });
        bt_know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The overlay is hidden first, so it is gone whether or not a map exists to take
                // the order request.
                fl_main.setVisibility(View.GONE);
                // This is committed before the order request starts.
                sp = getSharedPreferences("TISHI", MODE_PRIVATE);
                editor = sp.edit();// 获取编辑器
                // The stored flag is the inverse of the tick. A ticked box (isTishi true) saves
                // "tishi" as false, and an unticked one saves true.
                editor.putBoolean("tishi", !isTishi);
                editor.commit();
                Logs.e("main-----提示----" + !isTishi);
                // 接单
                requestOrder(1);
            }
        });
        xt_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downLoadFile();
            }
        });
    }

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onResume() {
        // This calls the framework's onResume(boolean) overload. The annotation silences the lint
        // check that expects a direct super.onResume() call.
        super.onResume(true);
    }

    /**
     * 选择个人中心标签切换数据
     *
     * @param userBean
     */
    @BroadReceiver(key = "NEWUSER")
    public void onSelectedPosition(@P(name = "userInfo") UserBean userBean) {
        // The userBean argument is not used. The user fragment reloads its own data, and the user
        // tab must have been opened at least once.
        userCenterFragment.updateUserInfo();
    }

    /**
     * 选择地点返回数据
     *
     * @param poiResultBean
     */
    @BroadReceiver(key = "POI")
    public void getPoi(@P(name = "result") PoiResultBean poiResultBean) {
        Logs.e("tag", "poiResultBean---" + poiResultBean.toString());
        // mapFragment stays null while the screen opened on the order tab has not shown the map.
        if (mapFragment != null) {
            mapFragment.onPoiSearch(poiResultBean);
        }
    }

    /**
     * 传车主端返回车数量
     *
     * @param carBean
     */
    @BroadReceiver(key = "CARNUM")
    public void getCarNum(@P(name = "carbean") CarBean carBean) {
        Logs.e(carBean.toString());
        // Needs mapFragment. Unlike getPoi, there is no null check, so the map tab must have been
        // created.
        mapFragment.setCarNum(carBean);
    }

    /**
     * 刷新我的车辆数目
     */
    @BroadReceiver(key = "UPDATECARNUM")
    public void updateCarNum() {
        // Only the map tab shown has a context: a replaced map fragment has none left. A back
        // press on the map clears currentFragment while the map stays shown.
        if (mapFragment != null && mapFragment.isAdded()) {
            mapFragment.updateCarNum();
        }
    }

    /**
     * 更新我的订单列表
     *
     * @param tag
     */
    @BroadReceiver(key = "COMPLAINTS")
    public void UpdateOrderState(@P(name = "tag") int tag) {
        Logs.e("tag", "" + tag);
        // Only tag 1 refreshes the order list. Any other tag is just logged.
        if (tag == 1) {
            orderFragment.updateOrderState();
        }
    }

    /**
     * 个人中心广播接收
     *
     * @param carBean
     */
    @BroadReceiver(key = "onConfirm")
    public void onConfirm(@P(name = "onConfirm") CarBean carBean) {
        // 设置数据
        userCenterFragment.onConfirm();
    }

    /**
     * 地图广播接收
     *
     * @param carBean
     */
    @BroadReceiver(key = "MaponConfirm")
    public void MaponConfirm(@P(name = "onConfirm") CarBean carBean) {
        // 设置数据
        mapFragment.onConfirm();
    }

    /**
     * 显示提示层
     *
     * @param carBean
     */
    @BroadReceiver(key = "SHOW")
    public void onShow(@P(name = "SHOW") CarBean carBean) {
        // The carBean argument is ignored. The overlay stays visible until bt_know is pressed.
        fl_main.setVisibility(View.VISIBLE);
    }

    /**
     * 接收抢单广播
     *
     * @param range
     */
    @BroadReceiver(key = "requestOrder")
    public void requestOrder(@P(name = "range") int range) {
        // When no map fragment has been created, the request is silently dropped.
        if (mapFragment != null) {
            mapFragment.requestOrder(range);
        }
    }

    @BroadReceiver(key = "onMapPhone")
    public void onMapPhone() {
        // Calls straight into mapFragment, so the map tab must have been created.
        mapFragment.callPhone();
    }

    @BroadReceiver(key = "socket")
    public void onSocket(@P(name = "text") String text) {
        Log.e("socket", "socket" + text);
        // The "command" field chooses the branch. "code" decides between success and failure, and
        // an unknown command is ignored.
        JSONObject data = JSONObject.parseObject(text);
        String command = data.getString("command");
        MediaPlayer player;
        switch (command) {
            case "order":
                // 抢单
                player = MediaPlayer.create(this, R.raw.chezhu);
                // Each message's player is released once its sound has played.
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                player.start();
                // On success, WaitSearchActivity is told with the message text, and then berth
                // details are fetched for the order's id and number.
                if (data.getString("code").equals("0000")) {
                    msg = data.getString("msg");
                    getBroadcast(WaitSearchActivity.class, "onOrderSuccess").send(new BroadExtra() {
                        @Override
                        public void set(Intent intent) {
                            intent.putExtra("name", msg);
                        }
                    });
                    onOrderSuccess(data.getIntValue("id"), data.getString("num"));
                }
                // On "0001", WaitSearchActivity gets "fail". Any other code produces only the
                // sound.
                if (data.getString("code").equals("0001")) {
                    getBroadcast(WaitSearchActivity.class, "onOrderFail").send(new BroadExtra() {
                        @Override
                        public void set(Intent intent) {
                            intent.putExtra("name", "fail");
                        }
                    });
                }
                break;
            case "carin":
                // 车子入停车场
                if (data.getString("code").equals("0000")) {
                    msg = data.getString("msg");
                    final Dialog dialog = new Dialog(context);
                    dialog.addButton("知道了", "onKnow");
                    dialog.setText("确认进场", msg);
                    dialog.create(context);
                    // Updates the map, if one was made, then refreshes the order list only if that
                    // tab is showing.
                    if (mapFragment != null) {
                        mapFragment.carIn();
                    }
                    refeshData();
                } else {
                    Toast.makeText(MainActivity.this, data.getString("msg"), Toast.LENGTH_SHORT).show();
                }
                break;
            case "carout":
                // 车子离开停车场
                if (data.getString("code").equals("0000")) {
                    msg = data.getString("msg");
                    final Dialog dialog = new Dialog(context);
                    dialog.addButton("知道了", "onKnow");
                    dialog.setText("离场结算", msg);
                    dialog.create(context);
                    // On exit the map state and its timer are both reset before the refresh, when
                    // the map is the tab shown: a replaced map fragment has no context left.
                    if (mapFragment != null && mapFragment.isAdded()) {
                        mapFragment.carOut();
                        mapFragment.initTime();
                    }
                    refeshData();
                } else {
                    Toast.makeText(MainActivity.this, data.getString("msg"), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * This is a reference comparison. It is only true while the current orderFragment instance is
     * the one shown. A back press on the map clears currentFragment, so a null orderFragment
     * does not pass.
     */
    public void refeshData() {
        if (orderFragment != null && currentFragment == orderFragment) {
            orderFragment.refeshOrder();
        }
    }

    /**
     * 抢单成功后获取泊位信息
     */
    private void onOrderSuccess(int id, String num) {
        Logs.e("订单ID：" + id + ", 订单编号：" + num);
        // A "0000" code with non-null data builds a ParkInfoBean and places a marker when a map
        // exists. Any other answer goes to QuitUtil.QuitActivity.
        HttpRequest request = new HttpRequest(MyURL.ORDERINFO, new HttpCallback() {
            @Override
            public void onResponse(Result result) {
                Logs.e("车场信息" + result.toString());
                if (result.getCode().equals("0000") && result.getData() != null) {
                    JSONObject data = result.getJsonObject();
                    ParkInfoBean mParkInfoBean;
                    String unit_price;
                    // Defaults used when price_scale is empty: price 0 and unit 30 give "0.0元/半小时".
                    int price = 0;
                    int unit = 30;
                    // The road_* coordinates become the bean's end point and the end_* ones its
                    // destination.
                    double des_lat = data.getDouble("end_latitude");
                    double des_lon = data.getDouble("end_longitude");
                    double park_lat = data.getDouble("road_latitude");
                    double park_lon = data.getDouble("road_longitude");
                    String parknum = data.getString("road_code");
                    String parkadress = data.getString("road");
                    //订单编号
                    int id = data.getInteger("id");
                    JSONArray jsonArray = data.getJSONArray("price_scale");
                    // Only the last row survives the loop. With rows (300, 60) then (250, 30), the
                    // result is price 250 and unit 30.
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        price = jsonObject.getInteger("price");
                        unit = jsonObject.getInteger("unit");
                    }
                    // The fen are shown in yuan as the order's price rows show them. For example,
                    // price 550 with unit 60 gives "5.5元/小时", and 250 with unit 30 "2.5元/半小时".
                    if (unit == 30) {
                        unit_price = ConvertUtil.convertMoney(price) + "元/半小时";
                    } else {
                        unit_price = ConvertUtil.convertMoney(price) + "元/小时";
                    }
                    mParkInfoBean = new ParkInfoBean();
                    // The whole price_scale array is stored as its raw JSON text next to the
                    // derived unit_price.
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
                    if (mapFragment != null) {
                        mapFragment.addParkMarker(mParkInfoBean);
                    }
                } else {
                    QuitUtil.QuitActivity(MainActivity.this, result);
                }
            }
        });
        request.addParam("token", token);
        request.addParam("id", id);
        request.run();
    }


    /**
     * 退出确认按钮
     *
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only back is taken here; other keys keep their default handling. On the map tab the
        // first press goes to mapFragment.isFinish() and clears currentFragment, so the next
        // press finishes the activity. Back always returns false.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // A first back press on the map tab hands control to the map and clears currentFragment. A
        // second back press then takes the finish branch.
        if (currentFragment == mapFragment) {
            mapFragment.isFinish();
            currentFragment = null;
        } else {
            finish();
        }
        return false;
    }

    /**
     * 刷新我的订单
     *
     * @param value
     */
    @BroadReceiver(key = "ORDERREFESH")
    public void refeshOrder(@P(name = "orderrefesh") String value) {
        // The value argument is ignored, and orderFragment must already exist.
        orderFragment.refeshOrder();
    }

    /**
     * 取消订单
     *
     * @param value
     */
    @BroadReceiver(key = "cancelOrder")
    public void cancelOrder(@P(name = "cancelOrder") String value) {
        // Needs mapFragment, because this call has no null check.
        mapFragment.cancelOrder();
    }


    /**
     * 判断通知是否开启
     *
     * @param context
     * @return
     */
    private boolean isNotificationEnabled(Context context) {

        final String CHECK_OP_NO_THROW = "checkOpNoThrow";
        final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";

        // The hidden checkOpNoThrow(op, uid, package) and the OP_POST_NOTIFICATION constant are
        // reached through reflection.
        AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;

        Class appOpsClass = null;
        try {
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE,
                    String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);

            // Field.get ignores its object argument when reading a static field, which this
            // constant is.
            int value = (int) opPostNotificationValue.get(Integer.class);
            // True only when the mode is MODE_ALLOWED. Every reflection failure falls through to
            // false, which makes onBindData show the notification dialog.
            return ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Created during construction on the main thread, so goToSet runs there even though the Timer
     * fires on its own thread.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            Logs.e("handle------------");
            timer.cancel();
            goToSet();
            return false;
        }
    });

    @BroadReceiver(key = "onSetConfirm")
    public void onConfirm() {
        // Waits 500 ms on the Timer thread and then passes control to handler.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
            }
        }, 500);
    }

    private void goToSet() {
        Intent intent;
        // All three API ranges open Settings.ACTION_SETTINGS, so every version reaches the general
        // settings screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.BASE && Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            intent = new Intent(Settings.ACTION_SETTINGS);
            startActivity(intent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            intent = new Intent(Settings.ACTION_SETTINGS);
            startActivity(intent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent = new Intent(Settings.ACTION_SETTINGS);
            startActivity(intent);
        }
    }

    /**
     * 更新APP
     */
    @BroadReceiver(key = "onGoUpdate")
    public void onGoUpdate() {
        timer_update = new Timer();
        // Uses the same 500 ms Timer-to-Handler hop as onConfirm(), ending in downLoadFile on the
        // main thread.
        timer_update.schedule(new TimerTask() {
            @Override
            public void run() {
                handler_update.sendEmptyMessage(0);
            }
        }, 500);
    }

    Handler handler_update = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            downLoadFile();
            return false;
        }
    });

    private void downLoadFile() {
        // Without a stored InitBean, nothing happens and the update bar keeps its state. With one,
        // its DOWNLOAD_URL is opened by ACTION_VIEW.
        InitBean initBean = DBdataUtil.getInitBean(context);
        if (initBean != null) {
            rl_update.setVisibility(View.GONE);
            String url = initBean.getDOWNLOAD_URL();
            Logs.e("url------" + url);
            Uri uri = Uri.parse(url);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(it);
        }
    }

    /**
     * 微信分享
     */
    @BroadReceiver(key = "onWXShare")
    public void onWXShare() {
        timer_share = new Timer();
        // After 500 ms, shareToWX runs on the main thread through handler_share. The user tab must
        // have been opened so that userCenterFragment is set.
        timer_share.schedule(new TimerTask() {
            @Override
            public void run() {
                handler_share.sendEmptyMessage(0);
            }
        }, 500);
    }

    Handler handler_share = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            userCenterFragment.shareToWX();
            return false;
        }
    });
}
