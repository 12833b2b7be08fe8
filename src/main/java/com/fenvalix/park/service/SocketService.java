/*
 * Owns the one static push client and rebuilds it on demand. onCreate registers a receiver, once
 * per process, for a broadcast whose action is this class's name, then queues a connect. That
 * receiver, and ParkSocketClient's reconnect broadcast, both end in handler. When a user is
 * stored, handler closes the previous client and connects a new one with deviceid "park_" plus the
 * user's phone; with no stored user, nothing connects.
 */
package com.fenvalix.park.service;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;

import com.android.frame.activity.BindService;
import com.fenvalix.park.Utils.DBdataUtil;
import com.fenvalix.park.Utils.Logs;
import com.fenvalix.park.bean.UserBean;

import java.net.URI;

@RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
public class SocketService extends BindService {

    /**
     * Static, so a service recreated in the same process does not register a second receiver and
     * handle each broadcast twice.
     */
    private static boolean received = false;
    public static ParkSocketClient client;
    private Context context;
    /**
     * Created in a field initializer, so it is bound to the service's main thread; connect
     * requests from the receiver and from onCreate's thread are all handled there one at a time.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            try {
                NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                UserBean userBean = DBdataUtil.getUserBean(SocketService.this);
                if (userBean != null) {
                    // Example: phone "123" gives deviceid "park_123", so the final URL is the base
                    // plus "push.ws?deviceid=park_123".
                    String deviceid = "park_" + userBean.getPhone();
                    Logs.e("心跳onReceive start");
                    // The system property "park.push" can replace the base address; it must end in
                    // "/" because "push.ws" is appended directly.
                    String url = System.getProperty("park.push", "ws://203.0.113.10:10000/") + "push.ws?deviceid=";
                    // 换新连接前关掉旧的，免得旧连接和它的心跳线程一直留着
                    if (client != null) {
                        client.close();
                    }
                    client = ParkSocketClient.getInstance(context,new URI(url + deviceid), SocketService.this, mNotificationManager);
                    client.connect();
                    Logs.e("心跳onReceive end");
                }
            } catch (Exception e) {
                // A failure such as a malformed URI is only printed, and no new client is created.
                e.printStackTrace();
            }
            return false;
        }
    });

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        if (!received) {
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Logs.e("心跳onReceive");
                    handler.sendEmptyMessage(0);
                }
            };
            // The action string matches SocketService.class.getName(), which ParkSocketClient uses
            // for its reconnect broadcast.
            IntentFilter filter = new IntentFilter(this.getClass().getName());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED); // 只收本应用的广播
            } else {
                registerReceiver(receiver, filter);
            }
        }
        received = true;
        // The first connect is only queued here; the connect itself runs later in handler on the
        // main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
            }
        }).start();
    }
}
