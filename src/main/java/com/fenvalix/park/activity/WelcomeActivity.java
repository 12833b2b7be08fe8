/*
 * Runs the launch screen: on start it uploads any crash logs found in the crash folder on external
 * storage. It then shows either a three-page guide on the first launch, or a splash that, after
 * one second, checks for a stored user and asks the server for start-up settings. The crash upload
 * reads every .log line into errorList, collapses the error texts into sb, and posts them with
 * device fields taken from the parsed records; the top-level log files are deleted once the server
 * answers. The splash path ends in the login screen, the main screen or a payment screen,
 * depending on the stored user and the init response code. The token field is shared: log parsing
 * fills it first, and the timer callback replaces it with the stored user's token before initData
 * sends it.
 */
package com.fenvalix.park.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.frame.activity.BindActivity;
import com.android.frame.activity.Layout;
import com.android.frame.widget.Component;
import com.fenvalix.park.Entity.Result;
import com.fenvalix.park.R;
import com.fenvalix.park.Utils.DBdataUtil;
import com.fenvalix.park.Utils.HttpCallback;
import com.fenvalix.park.Utils.HttpRequest;
import com.fenvalix.park.Utils.Logs;
import com.fenvalix.park.Utils.MyUtils;
import com.fenvalix.park.Utils.QuitUtil;
import com.fenvalix.park.bean.ErrorBean;
import com.fenvalix.park.bean.InitBean;
import com.fenvalix.park.bean.UnFinishOrderBean;
import com.fenvalix.park.bean.UserBean;
import com.fenvalix.park.constant.MyURL;
import com.fenvalix.park.wxapi.WXPayEntryActivity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

@Layout(id = R.layout.activity_welcome)
public class WelcomeActivity extends BindActivity{


    /**
     * Splash container, made visible on later launches; rl holds the guide pager and is made
     * visible only on the first launch.
     */
    @Component
    LinearLayout ll;
    @Component
    RelativeLayout rl;
    @Component
    ViewPager viewPager;
    @Component
    ImageView point01;
    @Component
    ImageView point02;
    @Component
    ImageView point03;

    /**
     * Raw lines read from the crash .log files, one JSON record per line; getFileContent fills it
     * and UpdateLoadError consumes it.
     */
    private List<String> errorList;
    /**
     * Newline-joined distinct error_log texts, sent as the error_log parameter by postError.
     */
    private StringBuffer sb;
    private String code;
    private UserBean userBean;
    private boolean isFinish = false;
    private Timer timer;
    private boolean need_login;

    /**
     * Guide page images; imageViews and points are sized from this array, so the pager views and
     * the three dot indicators line up by index 0 to 2.
     */
    private int[] imgs = {R.drawable.wel01, R.drawable.wel02, R.drawable.wel03};
    private ImageView[] imageViews = new ImageView[imgs.length];
    private ImageView[] points = new ImageView[imgs.length];
    /**
     * Device and app fields for the crash upload; each ends up holding the value from the last
     * parsed log line.
     */
    private int app;
    private String device;
    private String device_version;
    private String app_version;
    private String token;
    /**
     * Top-level entries of the crash folder, kept so postError can delete them after the server
     * answers.
     */
    private File[] files;
    private File path;

    /**
     * 初始化
     */
    @Override
    public void onBindData() {
        path = new File("/sdcard/crash/");
        errorList = new ArrayList<String>();
        sb = new StringBuffer();
        QuitUtil.activityList.add(this);
        // Runs before the screen choice, so the crash upload starts on every launch whether or not
        // the guide is shown.
        UpdateLoadError();
        SharedPreferences sp = getSharedPreferences("FIRST", MODE_PRIVATE);
        boolean first = sp.getBoolean("first", true);
        Logs.e("first" + first);
        // The flag defaults to true and is cleared at once with commit, so the guide appears only
        // on the first launch while these preferences exist; later launches take the timed splash
        // path.
        if (first) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("first", false);
            editor.commit();
            ll.setVisibility(View.GONE);
            rl.setVisibility(View.VISIBLE);
        } else {
            ll.setVisibility(View.VISIBLE);
            rl.setVisibility(View.GONE);
            timer = new Timer();
            // The task runs once after 1000 ms on the Timer's own thread; with no stored user it
            // goes to login, otherwise it replaces token with the user's token and requests init
            // data.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    UserBean userBean = DBdataUtil.getUserBean(WelcomeActivity.this);
                    Logs.e("userBean" + userBean);
                    if (userBean == null) {
                        //还未登录跳转登录
                        Intent it = new Intent(WelcomeActivity.this, LoginActivity.class);
                        startActivity(it);
                        finish();
                    } else {
                        token = userBean.getToken();
                        initData();
                    }
                }
            }, 1000);
        }

        // The dot views are put in an array so onPageSelected can reset them by index; the first
        // dot starts selected to match page 0.
        points[0] = point01;
        points[1] = point02;
        points[2] = point03;
        points[0].setBackgroundResource(R.drawable.ic_circle_select);
        // Image views are created once here and reused by instantiateItem and destroyItem rather
        // than built per page.
        for (int i = 0; i < imgs.length; i++) {
            ImageView imgView = new ImageView(this);
            imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageViews[i] = imgView;
        }
        viewPager.setAdapter(new PagerAdapter() {

            @Override
            public int getCount() {
                return imgs.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the view itself as the page key, so identity is enough
                // to match a page to its key.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                imageViews[position].setImageResource(imgs[position]);
                container.addView(imageViews[position]);
                // Any touch on the last guide page leaves for login; the listener is set again on
                // every instantiateItem call, always on the same third view.
                imageViews[2].setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        Intent it = new Intent(WelcomeActivity.this, LoginActivity.class);
                        startActivity(it);
                        finish();
                        overridePendingTransition(R.anim.slide_right, R.anim.slide_right);
                        return false;
                    }
                });
                return imageViews[position];
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the reused view so that a later instantiateItem for this position can
                // add it again; a view that still has a parent cannot be added to another
                // container.
                container.removeView(imageViews[position]);
            }
        });
    }

    private void UpdateLoadError() {
        String state = Environment.getExternalStorageState();
        // Without mounted external storage, nothing is read or uploaded.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            // listFiles gives null when the folder does not exist; both helpers check for null
            // before walking.
            files = path.listFiles();
            getFileContent(files);
            Logs.e("repond","文件名字------"+getFileName(files));
        }else {
            return;
        }

        if(errorList!=null && errorList.size() != 0){
            // Identical error texts are sent once; for example, three records with the same
            // error_log string add a single line to sb.
            Set<String> errorSet = new HashSet<>();
            for (int i = 0; i < errorList.size(); i++) {
                String error = errorList.get(i);
                JSONObject json = JSON.parseObject(error,ErrorBean.class);
                String error_log = json.getString("error_log");
                if(!TextUtils.isEmpty(error_log)){
                    errorSet.add(error_log);
                }
                // These fields are overwritten on every record, so the upload carries the values
                // from the last line read.
                app = json.getInteger("app");
                token = json.getString("token");
                device = json.getString("device");
                device_version = json.getString("device_version");
                app_version = json.getString("app_version");
            }
            for (String str:errorSet){
                sb.append(str+"\n");
            }
            // No upload happens when the last record has an empty token.
            if(!TextUtils.isEmpty(token)){
                postError();
            }
        }
    }

    private void postError(){
        // Each of the read, connect and write timeouts is 10000 ms.
        OkHttpUtils.post().url(MyURL.ADDERRORLOG)
                .addParams("app",""+app)
                .addParams("token", token)
                .addParams("device",device)
                .addParams("device_version",device_version)
                .addParams("app_version",app_version)
                .addParams("error_log",sb.toString())
                .build()
                .readTimeOut(10000).connTimeOut(10000).writeTimeOut(10000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                    }
                    @Override
                    public void onResponse(String response) {
                       Logs.e("repond","repond--------"+response.toString());
                        // Runs on any server response, whatever its content. Only top-level files
                        // are deleted; files inside subfolders stay, although their lines were
                        // read and sent.
                        for (File file : files) {
                            if (!file.isDirectory()) {
                                file.delete();
                            }
                        }
                        Logs.e("repond","删除文件名字------"+getFileName(files));
                    }
                });
    }

    /**
     * Collects the names of .log files without the extension, one per line; for example,
     * crash.2.log becomes crash.2 because the cut is made at the last dot. Subfolders are walked,
     * but names found there are only logged, not added to the returned text.
     */
    private String getFileName(File[] files) {
        String fString = "";
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    Log.i("zeng", "若是文件目录。继续读1" + file.getName().toString() + file.getPath().toString());
                    getFileName(file.listFiles());
                    Log.i("zeng", "若是文件目录。继续读2" + file.getName().toString() + file.getPath().toString());
                } else {
                    String txtString = file.getName();
                    if (txtString.endsWith(".log")) {
                        String txt = txtString.substring(0, txtString.lastIndexOf(".")).toString();
                        Log.i("zeng", "文件名txt：：   " + txt);
                        fString += txtString.substring(0, txtString.lastIndexOf(".")) + "\n";
                    }

                }

            }
        }
        return fString;
    }

    /**
     * Walks the given entries and their subfolders, appending each line of every .log file to
     * errorList; file bytes are decoded as GBK.
     */
    protected String getFileContent(File[] files) {
        String allString = "";
        if (files != null) {// 先判断目录是否为空，否则会报空指针
            for (File file : files) {

                if (file.isDirectory()) {
                    Log.i("zeng", "若是文件目录。继续读1" + file.getName().toString() + file.getPath().toString());
                    getFileContent(file.listFiles());
                    Log.i("zeng", "若是文件目录。继续读2" + file.getName().toString() + file.getPath().toString());
                } else {

                    try {
                        if (file.getName().endsWith(".log")) {// 判断文件名是否以.log结尾
                            String commandline = "";

                            InputStream instream = new FileInputStream(file);
                            if (instream != null) {
                                InputStreamReader inputreader;
                                try {
                                    inputreader = new InputStreamReader(instream, "GBK");
                                    BufferedReader buffreader = new BufferedReader(inputreader);
                                    try {
                                        // readLine strips line endings, so each list entry is one
                                        // whole line of the file.
                                        while ((commandline = buffreader.readLine()) != null) {
                                            errorList.add(commandline);
                                        }
                                        instream.close();
                                    } catch (Exception e) {

                                    }
                                } catch (UnsupportedEncodingException e) {
                                }
                            }
                        }
                    } catch (java.io.FileNotFoundException e) {
                        Log.d("TestFile", e.getMessage());
                    } catch (IOException e) {
                        Log.d("TestFile", e.getMessage());
                    }
                }

            }
        }
        return allString;

    }

    /**
     * Sends the app version name and token to the init endpoint and routes by response code. 0000
     * stores settings and opens the next screen; 2001 opens the payment screen and records this
     * with saveAct; any other code goes to QuitUtil.QuitActivity.
     */
    private void initData() {
        HttpRequest request = new HttpRequest(MyURL.INIT, new HttpCallback() {
            @Override
            public void onResponse(Result response) {
                Logs.e("初始化---" + response.toString());
                Logs.e("版本号----" + MyUtils.getVersionName(WelcomeActivity.this.context));
                code = response.getCode();
                if (response.getCode().equals("0000")) {
                    InitBean initBean = new InitBean();
                    UnFinishOrderBean bean = new UnFinishOrderBean();
                    JSONObject jsonObject = response.getJsonObject();
                    initBean.setACTIVITY_SWITH(jsonObject.getBoolean("ACTIVITY_SWITH"));
                    initBean.setDEFAULT_PARK_TIME(jsonObject.getInteger("DEFAULT_PARK_TIME"));
                    initBean.setDOWNLOAD_URL(jsonObject.getString("DOWNLOAD_URL"));
                    initBean.setDYN_TIME_SWITCH(jsonObject.getBoolean("DYN_TIME_SWITCH"));
                    initBean.setMONEY_SWITCH(jsonObject.getBoolean("MONEY_SWITCH"));
                    initBean.setNEED_UPDATE(jsonObject.getInteger("NEED_UPDATE"));
                    initBean.setNEW_VERSION(jsonObject.getString("NEW_VERSION"));
                    initBean.setUPDATE_CONTENT(jsonObject.getString("UPDATE_CONTENT"));
                    initBean.setINVOICE_SWITCH(jsonObject.getBoolean("INVOICE_SWITCH"));
                    // When the server asks for login, the settings are not stored and login opens;
                    // otherwise the unfinished-order fields are read.
                    need_login = jsonObject.getBoolean("NEED_LOGIN");
                    if(!need_login){
                        initBean.setHas_unfinish(jsonObject.getBoolean("has_unfinish"));
                        JSONObject object = jsonObject.getJSONObject("unfinish_order");
                        // The order bean is attached only when the response carries
                        // unfinish_order, and it is tagged with the current user token.
                        if(object!=null){
                            bean.setCar_license(object.getString("car_license"));
                            bean.setIn_time(object.getString("in_time"));
                            bean.setOrder_id(object.getInteger("order_id"));
                            bean.setOrder_status(object.getInteger("order_status"));
                            bean.setPark_road_id(object.getInteger("park_road_id"));
                            bean.setPre_order_time(object.getString("pre_order_time"));
                            bean.setUserToken(token);
                            initBean.setUnFinishOrderBean(bean);
                        }
                        boolean b = DBdataUtil.putInitBean(WelcomeActivity.this.context, initBean);
                        // MainActivity opens only if putInitBean reports success, but the welcome
                        // screen finishes either way. The timer is set here because initData is
                        // only reached from the timer task.
                        if (b) {
                            timer.cancel();
                            Intent it = new Intent(WelcomeActivity.this, MainActivity.class);
                            startActivity(it);
                        }
                    }else {
                        Intent it = new Intent(WelcomeActivity.this, LoginActivity.class);
                        startActivity(it);
                    }
                    finish();
                    overridePendingTransition(R.anim.none,R.anim.none);
                }else if(response.getCode().equals("2001")){ //进入微信支付界面
                    Logs.e("执行了--------------");
                    Intent it = new Intent(WelcomeActivity.this, WXPayEntryActivity.class);
                    startActivity(it);
                    DBdataUtil.saveAct(WelcomeActivity.this.context,true);
                }
                else {
                    QuitUtil.QuitActivity(WelcomeActivity.this,response);
                }
            }
        });
        request.addParam("version", MyUtils.getVersionName(context));
        request.addParam("token",token);
        request.run();
    }

    @Override
    public void onBindListener() {
        // Keeps exactly one dot selected: all dots are reset, then the one at the new page index
        // is set; position runs from 0 to 2 because getCount returns imgs.length.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Logs.e("viewPager:"+position);
               for (int i = 0;i<points.length;i++){
                   points[i].setBackgroundResource(R.drawable.ic_circle_unselect);
               }
                points[position].setBackgroundResource(R.drawable.ic_circle_select);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Logs.e("onPageScrolled"+position+","+positionOffset+","+positionOffsetPixels+",");
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Logs.e("state"+state);
            }
        });

    }

    @Override
    protected void onDestroy() {
        // A screen left before its second is up opens nothing more.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }
}
