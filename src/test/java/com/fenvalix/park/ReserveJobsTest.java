package com.fenvalix.park;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps.AMap;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.Marker;
import com.amap.api.navi.AMapNavi;
import com.fenvalix.park.Utils.DBdataUtil;
import com.fenvalix.park.activity.DestinationActivity;
import com.fenvalix.park.activity.DialogActivity;
import com.fenvalix.park.activity.LoginActivity;
import com.fenvalix.park.activity.MainActivity;
import com.fenvalix.park.activity.NoneSearchActivity;
import com.fenvalix.park.activity.SingleRouteCalculateActivity;
import com.fenvalix.park.activity.UpdateCarInfoActivity;
import com.fenvalix.park.activity.WaitSearchActivity;
import com.fenvalix.park.activity.WalkRouteCalculateActivity;
import com.fenvalix.park.constant.MyURL;
import com.fenvalix.park.wxapi.WXPayEntryActivity;

import org.java_websocket.WebSocket;
import org.java_websocket.server.WebSocketServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import backend.ParkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 14-21: reserving a berth, waiting for it, the push channel and the reserved order on the map. */
@RunWith(RobolectricTestRunner.class)
public class ReserveJobsTest {

    /**
     * The first order shows the tip overlay. Ticking img_tishi before bt_know turns it off, so the
     * second order must open the wait screen at once; until(WaitSearchActivity) would time out if
     * the tip blocked it again.
     */
    @Test
    public void reserveOpensWaitScreenAfterTipThenAtOnce() throws Exception {
        Phone phone = new Phone();
        MainActivity main = phone.login("13700000014");
        View order = main.findViewById(R.id.bt_order);
        destination(phone, main, "瓷房子");
        // A destination alone does not enable ordering; the button waits for a car as well.
        assertFalse(order.isEnabled());
        addCar(phone, main, "A14014");
        assertTrue(order.isEnabled());

        order.performClick();
        View tip = main.findViewById(R.id.fl_main);
        assertTrue(shown(phone, tip));
        main.findViewById(R.id.img_tishi).performClick(); // 不再提示
        main.findViewById(R.id.bt_know).performClick();
        WaitSearchActivity wait = phone.until(WaitSearchActivity.class, 5000);
        // The order number the wait screen holds is exactly 18 digits.
        assertTrue(wait.ORDER_NUM.matches("\\d{18}"));
        assertFalse(tip.isShown());
        wait.findViewById(R.id.bn_cancel).performClick();

        phone.until(MainActivity.class, 5000).findViewById(R.id.bt_order).performClick();
        WaitSearchActivity again = phone.until(WaitSearchActivity.class, 5000);
        // Cancelling and ordering again gives a new order number, not the old one reused.
        assertNotEquals(wait.ORDER_NUM, again.ORDER_NUM);
        // the session ended elsewhere: cancel leads to login, and the counter stops with its screen
        Phone.post(MyURL.LOGOUT, "token", DBdataUtil.getUserBean(main).getToken());
        again.findViewById(R.id.bn_cancel).performClick();
        phone.until(LoginActivity.class, 5000);
        phone.run(100);
        // The run(100) lets the finished wait screen settle. Its counter is then read twice, 1.5 s
        // apart; equal texts show its timer stopped with the screen.
        TextView seconds = again.findViewById(R.id.xt_second);
        String shown = seconds.getText().toString();
        phone.run(1500);
        assertEquals(shown, seconds.getText().toString());
    }

    @Test
    public void waitEndsWithoutBerthCountsCancelsAndEndsWithTheBerth() throws Exception {
        Phone phone = new Phone();
        MainActivity main = phone.login("13700000015");
        destination(phone, main, "机场"); // 1 公里内没有泊位 (0001)
        addCar(phone, main, "A15015");
        order(phone, main);
        // No berth is found near this destination, so the order ends on NoneSearchActivity, and
        // its OK button leads back to the map.
        phone.until(NoneSearchActivity.class, 5000).findViewById(R.id.bn_ok).performClick();
        phone.until(MainActivity.class, 5000);

        destination(phone, main, "小白楼");
        WaitSearchActivity wait = order(phone, main);
        wait.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)); // still waiting
        TextView seconds = wait.findViewById(R.id.xt_second);
        // The counter counts up in whole seconds; reaching "2s" while the same wait screen stays
        // in front shows the wait goes on.
        assertTrue(phone.until(() -> seconds.getText().toString().equals("2s"), 5000));
        assertTrue(phone.front() == wait);
        wait.findViewById(R.id.bn_cancel).performClick();
        phone.until(MainActivity.class, 5000);

        // The destination set on the line above has a berth, so this third order succeeds and the
        // success dialog's text names the street.
        order(phone, main);
        assertTrue(berth(phone, main).contains("大沽北路"));
        assertFalse(main.findViewById(R.id.bt_order).isShown());
        // marked compares doubles with ==, so the marker must carry exactly these coordinates.
        assertTrue(marked(main, 39.11780, 117.21150)); // 大沽北路的泊位
    }

    @Test
    public void pushReachesMainInFrontAndNotifiesInBackground() throws Exception {
        Phone phone = new Phone();
        MainActivity main = phone.login("13700000016");
        assertTrue(phone.until(() -> phone.backend.connected("park_13700000016")
                && ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("心跳回馈")), 5000)); // HBT 的回答 ACK1
        // 服务器断开连接：客户端自己重连
        Field push = ParkServer.class.getDeclaredField("push");
        push.setAccessible(true);
        for (WebSocket c : ((WebSocketServer) push.get(phone.backend)).getConnections()) {
            if ("park_13700000016".equals(c.getAttachment())) {
                c.close();
            }
        }
        // First the drop must be seen, then a new connection under the same tag; checking only the
        // second could pass on the old socket.
        assertTrue(phone.until(() -> !phone.backend.connected("park_13700000016"), 5000));
        assertTrue(phone.until(() -> phone.backend.connected("park_13700000016"), 5000));
        // The ack count is taken before reserving, so the order's own ack must bring it to exactly
        // one more.
        int acks = phone.backend.acks().size();
        String num = reserved(phone, main, "天津站", "A16016");
        assertTrue(acked(phone, acks + 1));

        // With the app in the background, pushes must turn into notifications rather than dialogs.
        phone.home();
        phone.backend.carIn(num);
        phone.backend.carOut(num);
        // 两条消息都在主线程建第一条通知之前到达：第一条通知仍是进场的
        for (int i = 0; i < 500 && phone.backend.acks().size() < acks + 3; i++) {
            Thread.sleep(10);
        }
        Thread.sleep(300);
        NotificationManager nm = (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // runOneTask handles one queued main-thread task at a time and stops as soon as a
        // notification exists. phone.run would handle the whole queue before the first one could
        // be checked.
        for (long end = System.currentTimeMillis() + 5000; shadowOf(nm).getAllNotifications().isEmpty()
                && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Notification 0 is the first one posted and must be the car-in text, even though car-out
        // also arrived before it was built.
        assertTrue(shadowOf(nm).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT).contains("驶入"));
        assertTrue(acked(phone, acks + 3));
    }

    @Test
    public void openOrderIsShownAgainWhenTheAppStarts() throws Exception {
        Phone phone = new Phone();
        MainActivity main = phone.login("13700000017");
        reserved(phone, main, "五大道", "A17017");
        // Backing out of every screen and launching again makes the main screen load the open
        // order from the server.
        main = relaunch(phone);
        assertTrue(shown(phone, main.findViewById(R.id.bt_park_cancel)));
        assertTrue(main.findViewById(R.id.bt_park_native).isShown());
        assertTrue(main.findViewById(R.id.xt_hujia).isShown());
        assertFalse(main.findViewById(R.id.bt_walknavi).isShown());
        assertFalse(main.findViewById(R.id.bt_order).isShown());

        // 点泊位标记：信息窗显示泊位编号和价格页
        TextureMapView map = main.findViewById(R.id.mapView);
        // The map gets 100 ms to lay out, then the tap lands 2 px above its centre, where the
        // restored berth's marker must sit for the info window to open.
        phone.run(100);
        tap(map, map.getWidth() / 2f, map.getHeight() / 2f - 2);
        assertEquals("HX-MCD-09", ((TextView) map.findViewById(R.id.xt_parknum)).getText().toString());
        // Split on the first "=" only. The rest is the JSON price list, compared after parsing, so
        // spacing and key order in the URL do not matter.
        String[] url = shadowOf((WebView) map.findViewById(R.id.webview)).getLastLoadedUrl().split("=", 2);
        assertEquals("file:///android_asset/price.html?value", url[0]);
        assertEquals(JSON.parseArray("[{\"price\":400,\"unit\":60}]"), JSON.parseArray(url[1]));

        // 恢复的订单可以取消
        main.findViewById(R.id.bt_park_cancel).performClick();
        // A restored order is cancelled the same way as a fresh one: a confirm dialog, then the
        // toast.
        press(phone, "取消预约", "取消订单");
        assertTrue(shown(phone, main.findViewById(R.id.bt_order)));
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelResetsTheMapAndTheFourthOfADayIsRefused() throws Exception {
        Phone phone = new Phone();
        MainActivity main = phone.login("13700000018");
        // One order is made before the loop and the loop cancels and reorders three times, giving
        // four orders. The cancel after the loop is therefore the day's fourth.
        reserved(phone, main, "天津文化中心", "A18018");
        for (int i = 1; i < 4; i++) {
            main.findViewById(R.id.bt_park_cancel).performClick();
            press(phone, "取消预约", "取消订单");
            assertTrue(shown(phone, main.findViewById(R.id.bt_order)));
            // After a cancel the destination is cleared, so the order button shows but stays
            // disabled until a new destination is picked.
            assertFalse(main.findViewById(R.id.bt_order).isEnabled());
            assertTrue(markers(main).isEmpty());
            assertEquals("您要去哪儿", ((TextView) main.findViewById(R.id.xt_search)).getText().toString());
            destination(phone, main, "天津文化中心");
            order(phone, main);
            berth(phone, main);
        }
        main.findViewById(R.id.bt_park_cancel).performClick();
        press(phone, "取消预约", "取消订单");
        press(phone, "取消失败", "确定");
        assertTrue(main.findViewById(R.id.bt_park_cancel).isShown());
    }

    @Test
    public void navigationComputesRouteAndStartsGuidance() throws Exception {
        Phone phone = new Phone();
        // The location fix is set before login, so the app already has a position when it asks for
        // a route.
        here(phone, 39.1040, 117.1760);
        MainActivity main = phone.login("13700000019");
        String num = reserved(phone, main, "南开大学", "A19019");
        main.findViewById(R.id.bt_park_native).performClick();
        phone.until(SingleRouteCalculateActivity.class, 5000);
        assertTrue(guiding(phone));
        // Leaves the guidance screen, then car-in changes the order's state for the relaunch
        // below.
        phone.back();

        // 已入场的订单：重新打开应用后只有步行导航
        phone.backend.carIn(num);
        press(phone, "确认进场", "知道了");
        main = relaunch(phone);
        // Once the car is in, the restored order offers only walking guidance and no cancel.
        assertTrue(shown(phone, main.findViewById(R.id.bt_walknavi)));
        assertFalse(main.findViewById(R.id.bt_park_cancel).isShown());
        main.findViewById(R.id.bt_walknavi).performClick();
        phone.until(WalkRouteCalculateActivity.class, 5000);
        assertTrue(guiding(phone));
    }

    @Test
    public void rescueCallOpensDialer() throws Exception {
        Phone phone = new Phone();
        MainActivity main = phone.login("13700000020");
        reserved(phone, main, "古文化街", "A20020");
        main.findViewById(R.id.xt_hujia).performClick();
        press(phone, "救驾", "现在拨打");
        // The dialer intent has no component in this app, so Phone keeps it in others instead of
        // showing it; the last entry is checked because earlier ones may come from other requests.
        assertTrue(phone.until(() -> "tel:96196".equals(phone.others.get(phone.others.size() - 1).getDataString()), 5000));
        assertEquals(Intent.ACTION_DIAL, phone.others.get(phone.others.size() - 1).getAction());
    }

    @Test
    public void carInAndOutChangeTheMapAndRefreshTheOrderList() throws Exception {
        Phone phone = new Phone();
        MainActivity main = phone.login("13700000021");
        String num = reserved(phone, main, "奥林匹克", "A21021");
        phone.backend.carIn(num);
        assertTrue(press(phone, "确认进场", "知道了").contains("驶入"));
        assertTrue(main.findViewById(R.id.bt_walknavi).isShown());
        assertFalse(main.findViewById(R.id.bt_park_cancel).isShown());

        main.findViewById(R.id.bt_any).performClick(); // 订单
        // shownText matches whole visible lines of the order list, so the order's status text must
        // appear as its own line.
        assertTrue(shownText(phone, "待离场"));
        phone.backend.carOut(num);
        // Car-out settles the fee, and the list entry turns from waiting to leave into completed.
        assertTrue(press(phone, "离场结算", "知道了").contains("停车费2.00元"));
        assertTrue(shownText(phone, "已完成"));

        // 余额扣成负数：下一单要先充值 (0010)
        main.findViewById(R.id.bt_position).performClick(); // 地图
        phone.run(0);
        destination(phone, main, "奥林匹克");
        main.findViewById(R.id.bt_order).performClick();
        // This user only dismissed the tip, never ticked it off, so it shows again before the
        // recharge dialog.
        assertTrue(shown(phone, main.findViewById(R.id.fl_main)));
        main.findViewById(R.id.bt_know).performClick();
        assertTrue(press(phone, "充值", "去充值").contains("请先充值"));
        // The recharge dialog's button opens the payment screen.
        phone.until(WXPayEntryActivity.class, 5000);
    }

    @Test
    public void carOutAfterABackOnTheMapResetsTheMap() throws Exception {
        Phone phone = new Phone();
        MainActivity main = phone.login("13700000022");
        destination(phone, main, "梅江会展中心");
        addCar(phone, main, "A22022");
        // A back key on the map clears the chosen destination without leaving the screen, so
        // ordering is disabled again.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); // clears the destination
        assertFalse(main.findViewById(R.id.bt_order).isEnabled());
        destination(phone, main, "梅江会展中心");
        String num = order(phone, main).ORDER_NUM;
        berth(phone, main);
        phone.backend.carIn(num);
        press(phone, "确认进场", "知道了");
        phone.backend.carOut(num);
        press(phone, "离场结算", "知道了");
        // After car-out the map is back to its empty state: order button shown and the search
        // field's placeholder text.
        assertTrue(shown(phone, main.findViewById(R.id.bt_order)));
        assertEquals("您要去哪儿", ((TextView) main.findViewById(R.id.xt_search)).getText().toString());
    }

    // ---- the user's steps

    /** The destination picked from the search screen's results for the keyword. */
    private static void destination(Phone phone, MainActivity main, String keyword) {
        main.findViewById(R.id.xt_search).performClick();
        DestinationActivity search = phone.until(DestinationActivity.class, 5000);
        final ListView list = search.findViewById(R.id.destintion_lv);
        // The list first shows the history adapter. Waiting for a different adapter with rows
        // ensures the click picks the keyword's first result, not an old entry.
        final Object history = list.getAdapter();
        ((EditText) search.findViewById(R.id.et_destintion)).setText(keyword);
        assertTrue(phone.until(() -> list.getAdapter() != history && list.getCount() > 0, 5000));
        list.performItemClick(null, 0, 0);
        phone.until(MainActivity.class, 5000);
    }

    /** A car added on the screen the map's car button opens when there is none. */
    private static void addCar(Phone phone, MainActivity main, String plate) {
        main.findViewById(R.id.bn_car).performClick();
        UpdateCarInfoActivity add = phone.until(UpdateCarInfoActivity.class, 5000);
        EditText cells = add.findViewById(R.id.et_carNum);
        // The plate is appended one character at a time, as typing would enter it, rather than set
        // in one call.
        for (char c : plate.toCharArray()) {
            cells.append(String.valueOf(c));
        }
        add.findViewById(R.id.bt_save).performClick();
        phone.until(MainActivity.class, 5000);
    }

    /** The order button, and the tip's "知道了" when it shows; returns the wait screen. */
    private static WaitSearchActivity order(final Phone phone, final MainActivity main) {
        main.findViewById(R.id.bt_order).performClick();
        // The tip shows only while it has not been ticked off, so either the wait screen or the
        // tip may come first.
        phone.until(() -> phone.front() instanceof WaitSearchActivity || main.findViewById(R.id.fl_main).isShown(), 5000);
        if (main.findViewById(R.id.fl_main).isShown()) {
            main.findViewById(R.id.bt_know).performClick();
        }
        return phone.until(WaitSearchActivity.class, 5000);
    }

    /** Destination, car and order until the map shows the berth; returns the order number. */
    private static String reserved(Phone phone, MainActivity main, String place, String plate) {
        destination(phone, main, place);
        addCar(phone, main, plate);
        String num = order(phone, main).ORDER_NUM;
        berth(phone, main);
        return num;
    }

    /** After an order: the success dialog closed, the map shows the berth; returns the dialog's text. */
    private static String berth(Phone phone, MainActivity main) {
        // The success dialog follows the wait screen; once it is closed the map must show the
        // order's cancel button.
        String text = press(phone, "预约成功", "知道了");
        phone.until(MainActivity.class, 5000);
        assertTrue(shown(phone, main.findViewById(R.id.bt_park_cancel)));
        return text;
    }

    /** The user leaves the app with the back key and starts it again from the launcher. */
    private static MainActivity relaunch(Phone phone) {
        // Each back finishes the front screen; the loop ends when Phone's stack is empty, like
        // leaving the app.
        while (phone.front() != null) {
            phone.back();
        }
        phone.launch();
        return phone.until(MainActivity.class, 5000);
    }

    /** Presses a button of the dialog with that title; returns the dialog's text. */
    private static String press(Phone phone, String title, String button) {
        DialogActivity dialog = phone.until(DialogActivity.class, 5000);
        assertEquals(title, ((TextView) dialog.findViewById(R.id.xt_title)).getText().toString());
        ViewGroup buttons = dialog.findViewById(R.id.ly_button);
        // Clicks every button in the row whose text matches. The content is read after run(0) from
        // the dialog instance, which Phone has already destroyed by then.
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (buttons.getChildAt(i) instanceof Button && ((Button) buttons.getChildAt(i)).getText().toString().equals(button)) {
                buttons.getChildAt(i).performClick();
            }
        }
        phone.run(0);
        return ((TextView) dialog.findViewById(R.id.xt_content)).getText().toString();
    }

    private static boolean shown(Phone phone, final View v) {
        return phone.until(() -> v.isShown(), 5000);
    }

    private static boolean shownText(final Phone phone, final String text) {
        // describe writes each visible text as a line starting with a line break and two spaces,
        // so this matches a text only at the start of a line.
        return phone.until(() -> phone.describe().contains("\n  " + text), 5000);
    }

    /** The device's location fix. */
    private static void here(Phone phone, double lat, double lon) {
        // Location needs both permissions granted. The fix is stamped with the current time, so an
        // age check on it does not treat it as stale.
        shadowOf(phone.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) phone.app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** The markers on the map. */
    private static List<?> markers(MainActivity main) throws Exception {
        // The markers are read from the private markers list of the map object the view returns.
        Field markers = AMap.class.getDeclaredField("markers");
        markers.setAccessible(true);
        return (List<?>) markers.get(((TextureMapView) main.findViewById(R.id.mapView)).getMap());
    }

    /** Whether the map has a marker at that point. */
    private static boolean marked(MainActivity main, double lat, double lon) throws Exception {
        for (Object m : markers(main)) {
            if (((Marker) m).getPosition().latitude == lat && ((Marker) m).getPosition().longitude == lon) {
                return true;
            }
        }
        return false;
    }

    /** Whether the navigation stand-in has a route and runs guidance on it. */
    private static boolean guiding(Phone phone) throws Exception {
        // A non-null static instance with a non-zero naviType means guidance was started on a
        // calculated route.
        final Field instance = AMapNavi.class.getDeclaredField("instance");
        final Field type = AMapNavi.class.getDeclaredField("naviType");
        instance.setAccessible(true);
        type.setAccessible(true);
        return phone.until(() -> {
            try {
                return instance.get(null) != null && type.getInt(instance.get(null)) != 0;
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }, 5000);
    }

    private static boolean acked(final Phone phone, final int count) {
        // The count must match exactly; one ack more than expected also fails.
        return phone.until(() -> phone.backend.acks().size() == count, 5000);
    }

    /** A finger down and up at that point of the view. */
    private static void tap(View v, float x, float y) {
        // The up event comes 50 ms after the down at the same point, so the view sees a tap, not a
        // drag.
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
