/*
 * Keeps a WebSocket push connection alive and turns its messages into in-app broadcasts or system
 * notifications. After the connection opens, a background thread sends "HBT" every 30 seconds
 * until the running flag is cleared by onClose. Each incoming message except the heartbeat reply
 * "ACK1" is parsed as JSON and confirmed with "CFM:" plus its msgid. If the app is in the
 * foreground, the raw text is broadcast to MainActivity; otherwise, if a user is stored, it is
 * posted to notiHandle, which shows a notification. When the server side closes the connection, a
 * broadcast one second later asks SocketService to build a fresh client.
 */
package com.fenvalix.park.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.android.frame.intent.BroadExtra;
import com.fenvalix.park.R;
import com.fenvalix.park.Utils.DBdataUtil;
import com.fenvalix.park.Utils.Logs;
import com.fenvalix.park.activity.MainActivity;
import com.fenvalix.park.bean.UserBean;

import java.net.URI;
import java.util.List;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public class ParkSocketClient extends WebSocketClient {
    private SocketService service;
    private Context mContext;
    /**
     * Written by onClose on the socket thread and read by the heartbeat thread, hence volatile.
     * Nothing sets it back to true, so a closed client stays stopped, and reconnecting always
     * means a new instance.
     */
    private volatile boolean running;
    NotificationCompat.Builder mBuilder;
    public NotificationManager mNotificationManager;
    private String mText;
    /**
     * Every notification uses id 1, so a new message replaces the one already shown instead of
     * adding another.
     */
    private int notifyId = 1;
    /**
     * Created without an explicit Looper, so it runs on the thread that constructs the client. In
     * SocketService that is the handler bound to the service's main thread, so notification work
     * leaves the socket thread here.
     */
    Handler notiHandle = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // 每条消息的文本随消息带到主线程，后到的消息（如心跳回馈）不会覆盖它
            mText = (String) message.obj;
            initNotify();
            showIntentActivityNotify();
            return false;
        }
    });
    /**
     * The broadcast action is SocketService's class name, which is the same string SocketService
     * registers its receiver for. The receiver then closes this client and connects a new one.
     */
    private Handler reconnect = new Handler() {
        public void handleMessage(Message msg) {
            Logs.e("心跳reconnect......");
            mContext.sendBroadcast(new Intent(SocketService.class.getName()));
        }
    };

    public ParkSocketClient(Context context,URI serverURI, SocketService service, NotificationManager manager) {
        super(serverURI);
        this.service = service;
        this.mContext = context;
        this.mNotificationManager = manager;
        this.running = true;
    }

    /**
     * Returns a new client on every call; it does not cache an instance.
     */
    public static ParkSocketClient getInstance(Context context,URI serverURI, SocketService service, NotificationManager manager) {
        return new ParkSocketClient(context,serverURI, service, manager);
    }

    @Override
    public void onMessage(final String text) {
        // "ACK1" is the server's reply to "HBT" and is only logged: no confirmation and no
        // dispatch.
        if (text.equals("ACK1")) {
            Logs.e("心跳回馈：");
        } else {
            Logs.e("<<<< on message >>>>: " + text);
            Logs.e("是否在应用内" + isRunningForeground(mContext));
            // Any other text must be a JSON object carrying "msgid". The "CFM:" confirmation goes
            // out before the message is dispatched, so the server gets it whether the message is
            // broadcast or notified.
            JSONObject object = JSONObject.parseObject(text);
            send("CFM:" + object.getString("msgid"));
            // Foreground messages reach MainActivity under the extra "text". Background messages
            // become a notification only when DBdataUtil returns a stored user; otherwise they are
            // dropped after the confirmation.
            if (isRunningForeground(mContext)) {
                service.getBroadcast(MainActivity.class,"socket").send(new BroadExtra() {
                    @Override
                    public void set(Intent i) {
                        i.putExtra("text",text);
                    }
                });
            } else {
                UserBean userBean = DBdataUtil.getUserBean(mContext);
                if (userBean != null) {
                    notiHandle.obtainMessage(1, text).sendToTarget();
                }
            }
        }
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        Logs.e("socket:", ">>>>>>>>>>心跳>>>>>socket onOpen，");
        // The first "HBT" goes out at once, then one every 30 000 ms while the socket is open.
        // Because running is checked after the sleep, the thread ends up to 30 seconds after
        // onClose. An interrupt only logs and does not end the loop.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    Logs.e("心跳发送..");
                    if (running) {
                        if (isOpen() && !isClosed()) {
                            send("HBT");
                        }
                    }
                    try {
                        Thread.sleep(30000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (!running) {
                        break;
                    }
                }
            }
        }).start();
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        Logs.e("心跳Close");
        // Stops this client's heartbeat thread at its next wake-up.
        running = false;
        // 服务器断开（或网络断开）时重连；本地 close()（退出登录、会话过期）不重连
        if (remote) {
            reconnect();
        }
    }

    public void reconnect() {
        Logs.e(">>>>>>>>心跳 reconnect>>>>>>>");
        // Waits 1000 ms before the reconnect broadcast goes out.
        reconnect.sendEmptyMessageDelayed(0, 1000L);
    }

    @Override
    public void onError(Exception ex) {
        Logs.e("socket:", "socket onError" + ex.getMessage());
    }

    /**
     * Builds a new builder with placeholder texts and an empty-intent PendingIntent.
     * showIntentActivityNotify overwrites the title, text, ticker and content intent, so it must
     * run after this, as notiHandle does.
     */
    private void initNotify() {
        mBuilder = new NotificationCompat.Builder(mContext);
        mBuilder.setContentTitle("有新的订单")
                .setContentText("测试内容")
                .setContentIntent(getDefalutIntent(PendingIntent.FLAG_UPDATE_CURRENT))
                .setTicker("测试通知来啦")
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setOngoing(false)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.drawable.user_icon);
    }

    public PendingIntent getDefalutIntent(int flags) {
        return PendingIntent.getActivity(mContext, 1, new Intent(), flags);
    }
    public void showIntentActivityNotify() {
        // Reads "msg" from the text that notiHandle stored in mText; that value is the
        // notification body and the second line of the ticker.
        JSONObject object = JSONObject.parseObject(mText);
        String msg = object.getString("msg");
        mBuilder.setAutoCancel(true)
                .setContentTitle("您有新的消息")
                .setContentText(msg)
                .setTicker("您有新的消息\n" + msg);
        Intent resultIntent = new Intent(mContext, MainActivity.class);
        // 使用TaskStackBuilder为MainActivity设置返回栈
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
        // Tapping the notification opens MainActivity with its parent stack, so Back does not
        // leave the app straight away.
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        // Gets a PendingIntent containing the entire back stack
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(0,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        mNotificationManager.notify(notifyId, mBuilder.build());
    }

    private boolean isRunningForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // 新系统只列出本应用自己的任务：没有界面时列表为空，即不在前台
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks.isEmpty()) {
            return false;
        }
        // Only the top task is compared: the app counts as foreground when that task's top
        // activity belongs to this package.
        ComponentName cn = tasks.get(0).topActivity;
        String currentPackageName = cn.getPackageName();
        if (!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(context.getPackageName())) {
            return true;
        }
        return false;
    }
}
