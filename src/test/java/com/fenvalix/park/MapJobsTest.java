/*
 * Robolectric tests that log in through Phone and then act as the user on the main screen. They
 * cover the three tabs, the notification and update prompts shown on a relaunch, location fixes
 * and the deadline label, destination search with its history, choosing a car, and the reservation
 * time picker. A test that changes a backend setting saves the old value first and puts it back in
 * a finally block, so a failed assertion does not leave the setting changed. Private static
 * helpers do the user's actions (reopen, press, pick, saveCar, moveTo) and read state (cameraAt,
 * markers, text, row). assertOpened and assertIcon check the intents that were started and the
 * drawables that are shown.
 */
package com.fenvalix.park;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.amap.api.maps.AMap;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.Marker;
import com.fenvalix.park.Utils.DBdataUtil;
import com.fenvalix.park.activity.AllCarActivity;
import com.fenvalix.park.activity.DestinationActivity;
import com.fenvalix.park.activity.DialogActivity;
import com.fenvalix.park.activity.MainActivity;
import com.fenvalix.park.activity.UpdateCarInfoActivity;
import com.fenvalix.park.fragment.MapFragment;
import com.fenvalix.park.fragment.OrderFragment;
import com.fenvalix.park.fragment.UserCenterFagment;
import com.fenvalix.park.widget.ImgButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 7-13: the main screen's tabs and start checks, and the map screen up to a reservation. */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {

    @Test
    public void tabsShowTheirFragmentAndHighlightOnlyTheChosenOne() throws Exception {
        Phone phone = new Phone();
        MainActivity main = phone.login("13600000007");
        // tabs and shown line up by index: clicking tabs[i] must put an instance of shown[i] into
        // ly_frame.
        ImgButton[] tabs = {main.findViewById(R.id.bt_position), main.findViewById(R.id.bt_any), main.findViewById(R.id.bt_user)};
        Class<?>[] shown = {MapFragment.class, OrderFragment.class, UserCenterFagment.class};
        // The order 1, 2, 0 clicks every tab once and ends on the first tab, so each click changes
        // the selection.
        for (int chosen : new int[]{1, 2, 0}) {
            tabs[chosen].performClick();
            // run(0) lets queued work, such as the fragment transaction, run before the frame is
            // inspected.
            phone.run(0);
            assertTrue(shown[chosen].isInstance(main.getSupportFragmentManager().findFragmentById(R.id.ly_frame)));
            for (int i = 0; i < tabs.length; i++) {
                // Every tab is checked in each round, so a tab still highlighted from the previous
                // choice fails the test.
                assertIcon(tabs[i].findViewById(R.id.im_icon), i == chosen ? R.drawable.ic_circle_select : R.drawable.ic_circle_unselect);
                assertEquals(i == chosen ? 0xff3EA9FF : 0xff4D4D4D, ((TextView) tabs[i].findViewById(R.id.xt_label)).getCurrentTextColor());
            }
        }
        tabs[1].performClick(); // a volume key on the orders tab keeps the screen
        phone.run(0);
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertFalse(main.isFinishing());
    }

    @Test
    public void notificationsOffShowsDialogWhoseOkOpensSettings() throws Exception {
        Phone phone = new Phone();
        phone.login("13600000008");
        // Sets the post-notification op to ignored for this app's uid and package, so
        // notifications are off when the app starts again.
        shadowOf((AppOpsManager) phone.app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OP_POST_NOTIFICATION,
                phone.app.getApplicationInfo().uid, phone.app.getPackageName(), AppOpsManager.MODE_IGNORED);
        // reopen goes through back and a fresh launch, so the start-up checks run again and the
        // prompt appears.
        DialogActivity dialog = reopen(phone, DialogActivity.class);
        assertEquals("请务必在设置中开启当前软件的通知功能", text(dialog, R.id.xt_content));
        press(dialog, "好的");
        assertOpened(phone, Settings.ACTION_SETTINGS, null);
    }

    @Test
    public void updateCheckDialogAndBannerOpenTheDownloadUrl() throws Exception {
        Phone phone = new Phone();
        phone.login("13600000009");
        // The current values are read before any change: newest is restored in finally, and url is
        // the expected target of both update prompts.
        Object newest = phone.backend.settings.get("NEW_VERSION");
        String url = (String) phone.backend.settings.get("DOWNLOAD_URL");
        try {
            // The version the backend reports decides which prompt appears: 3.0.0 gives the
            // dialog, and 2.2.1 below gives the banner on the main screen instead.
            phone.backend.settings.put("NEW_VERSION", "3.0.0");
            DialogActivity dialog = reopen(phone, DialogActivity.class);
            assertEquals("当前版本不是最新版本", text(dialog, R.id.xt_content));
            press(dialog, "立即更新");
            assertOpened(phone, Intent.ACTION_VIEW, url);

            phone.backend.settings.put("NEW_VERSION", "2.2.1");
            final View banner = reopen(phone, MainActivity.class).findViewById(R.id.rl_update);
            // The banner appears only after the version check replies, so it is polled rather than
            // checked once.
            assertTrue(phone.until(new BooleanSupplier() {
                @Override
                public boolean getAsBoolean() {
                    return banner.isShown();
                }
            }, 5000));
            // Without this, the dialog's earlier ACTION_VIEW intent would already satisfy
            // assertOpened, and the banner's click would go untested.
            phone.others.clear(); // the dialog's intent
            banner.findViewById(R.id.xt_update).performClick();
            assertOpened(phone, Intent.ACTION_VIEW, url);
            // The tap must also hide the banner.
            assertFalse(banner.isShown());
        } finally {
            // Only NEW_VERSION is restored, because DOWNLOAD_URL was only read.
            phone.backend.settings.put("NEW_VERSION", newest);
        }
    }

    @Test
    public void locationFixMovesCameraAndDeadlineIsNowPlusDefaultTime() throws Exception {
        Phone phone = new Phone();
        Object parkTime = phone.backend.settings.get("DEFAULT_PARK_TIME");
        try {
            // With 45 minutes, a login at 10:00 should show the label "10:45之前".
            phone.backend.settings.put("DEFAULT_PARK_TIME", 45);
            final MainActivity main = locatedLogin(phone, "13600000010");
            SimpleDateFormat hm = new SimpleDateFormat("HH:mm之前");
            // due is computed after the label was last refreshed, so the label may hold an earlier
            // time. Accepting due minus 7000 ms covers a minute boundary crossed between them:
            // with due at 10:45:03, a label refreshed 5 s earlier reads 10:44.
            long due = System.currentTimeMillis() + 45 * 60000L;
            String label = text(main, R.id.xt_time); // refreshed every 6 s
            assertTrue(label, label.equals(hm.format(new Date(due))) || label.equals(hm.format(new Date(due - 7000))));

            // later fixes leave the camera; my-location follows the user
            moveTo(phone, 39.14, 117.2);
            // The button is clicked inside the supplier, so every poll re-centres the camera until
            // the new fix has arrived.
            assertTrue(phone.until(new BooleanSupplier() {
                @Override
                public boolean getAsBoolean() {
                    main.findViewById(R.id.bn_myLocation).performClick();
                    return cameraAt(main, 39.14, 117.2);
                }
            }, 5000));

            // 换掉的地图页不再刷新截止时间：三次换回地图后只多出一个计时线程
            Set<Thread> before = Thread.getAllStackTraces().keySet();
            for (int i = 0; i < 3; i++) {
                main.findViewById(R.id.bt_any).performClick();
                phone.run(0);
                main.findViewById(R.id.bt_position).performClick();
                phone.run(0);
            }
            // java.util.Timer names its threads "Timer-N". Exactly one new timer thread must be
            // alive after three round trips, and it is polled so that timers being cancelled have
            // time to end.
            assertTrue(phone.until(() -> Thread.getAllStackTraces().keySet().stream()
                    .filter(t -> t.getName().startsWith("Timer-") && !before.contains(t)).count() == 1, 5000));
        } finally {
            phone.backend.settings.put("DEFAULT_PARK_TIME", parkTime);
        }
    }

    @Test
    public void destinationSearchPicksPoiShowsItOnMapAndKeepsItInHistoryOnce() throws Exception {
        Phone phone = new Phone();
        MainActivity main = locatedLogin(phone, "13600000011");
        main.findViewById(R.id.xt_search).performClick();
        // until with a class waits up to 5000 ms for that screen and returns it.
        DestinationActivity search = phone.until(DestinationActivity.class, 5000);
        ((EditText) search.findViewById(R.id.et_destintion)).setText("无此地点");
        assertTrue(phone.until(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return "对不起，没有搜索到相关数据!".equals(ShadowToast.getTextOfLatestToast());
            }
        }, 5000));
        // pick replaces the history with the search results and taps the first result, which must
        // be the 天津之眼摩天轮 POI.
        pick(phone, search, "摩天轮");
        assertEquals("天津之眼摩天轮", text(main, R.id.xt_search));
        // The camera must move to the POI's coordinates, to within 1e-6 degrees.
        assertTrue(cameraAt(main, 39.1535, 117.1811));
        // The first marker in the map's private marker list is the destination pin. It is read
        // through reflection by markers().
        Marker des = markers(main).get(0);
        assertEquals("目的地", des.getTitle());
        assertEquals(117.1811, des.getPosition().longitude, 1e-6);

        // history with distance; picked again, kept once
        main.findViewById(R.id.xt_search).performClick();
        search = phone.until(DestinationActivity.class, 5000);
        // On reopening, row 0 of the history is the place picked before.
        View row = row(search.<ListView>findViewById(R.id.destintion_lv), 0);
        assertEquals("天津之眼摩天轮", text(row, R.id.xt_ad_name));
        float[] metres = new float[1];
        // The expected distance is computed from the first fix in locatedLogin to the POI, using
        // the same platform call.
        Location.distanceBetween(39.1365, 117.2102, 39.1535, 117.1811, metres);
        String km = text(row, R.id.xt_distance);
        // The last two characters of the label are dropped as the unit. The rest is compared in
        // kilometres with a 0.15 tolerance.
        assertEquals(metres[0] / 1000, Double.parseDouble(km.substring(0, km.length() - 2)), 0.15);
        // a search, then the box cleared with the X: the history again
        ListView list = search.findViewById(R.id.destintion_lv);
        // Keeps the history adapter so that the search reply can be detected when a new adapter
        // replaces it.
        Object history = list.getAdapter();
        ((EditText) search.findViewById(R.id.et_destintion)).setText("瓷房子");
        assertTrue(phone.until(() -> list.getAdapter() != history, 5000));
        search.findViewById(R.id.img_delete).performClick();
        // After the box is cleared, the history shows again with its single entry.
        assertEquals(1, list.getCount());
        assertEquals("天津之眼摩天轮", text(row(list, 0), R.id.xt_ad_name));
        // a key typed and the row tapped before the reply: the place of that row
        ((EditText) search.findViewById(R.id.et_destintion)).setText("瓷");
        // The row is tapped before the search for "瓷" replies, so the history row is still showing
        // and its place must win.
        list.performItemClick(row(list, 0), 0, 0);
        phone.until(MainActivity.class, 5000);
        assertEquals("天津之眼摩天轮", text(main, R.id.xt_search));
        // The POI was picked twice but is stored only once.
        assertEquals(1, DBdataUtil.getPoiResultlist(main).size());
    }

    @Test
    public void chooseCarAddsFirstCarThenPicksOneFromAllCars() throws Exception {
        Phone phone = new Phone();
        MainActivity main = phone.login("13600000012");
        main.findViewById(R.id.bn_car).performClick();
        UpdateCarInfoActivity add = phone.until(UpdateCarInfoActivity.class, 5000);
        // The car button opens the add screen with tag 3 while the user has no car, and opens
        // AllCarActivity with tag 1 once a car exists.
        assertEquals(3, add.getIntent().getIntExtra("tag", 0));
        // The plate is typed in lower case, and the label must show it upper-cased with the 津
        // prefix: "a12345" becomes "津A12345".
        saveCar(add, "a12345", R.id.w_jiaoche);
        phone.until(MainActivity.class, 5000);
        assertEquals("津A12345", text(main, R.id.xt_car));
        assertIcon(main.findViewById(R.id.img_carType), R.drawable.ic_car_small);

        main.findViewById(R.id.bn_car).performClick();
        AllCarActivity cars = phone.until(AllCarActivity.class, 5000);
        assertEquals(1, cars.getIntent().getIntExtra("tag", 0));
        cars.findViewById(R.id.xt_add).performClick();
        saveCar(phone.until(UpdateCarInfoActivity.class, 5000), "b67890", R.id.w_suv);
        phone.until(AllCarActivity.class, 5000);
        assertEquals("缺少车辆信息", text(main, R.id.xt_car)); // UPDATECARNUM: no car of an order yet
        // Row 1 is the car added second (津B67890). Tapping its rl area chooses that car and
        // returns to the main screen.
        row(cars.<ListView>findViewById(R.id.car_info_listview), 1).findViewById(R.id.rl).performClick();
        phone.until(MainActivity.class, 5000);
        assertEquals("津B67890", text(main, R.id.xt_car));
        assertIcon(main.findViewById(R.id.img_carType), R.drawable.ic_car_suv);
    }

    @Test
    public void reservationTimePickerSetsLabelOrInfoDialogWhenSwitchOff() throws Exception {
        Phone phone = new Phone();
        MainActivity main = phone.login("13600000013");
        main.findViewById(R.id.bn_time).performClick();
        // The picker lives in a PopupWindow, so it is found through Robolectric's latest popup,
        // not through the activity.
        PopupWindow popup = shadowOf(phone.app).getLatestPopupWindow();
        TimePicker picker = popup.getContentView().findViewById(R.id.time_picker);
        picker.setHour(9);
        picker.setMinute(5);
        popup.getContentView().findViewById(R.id.time_sure).performClick();
        // Confirming closes the popup and writes the time as %02d:%02d, so hour 9 and minute 5
        // give "09:05".
        assertFalse(popup.isShowing());
        assertEquals("09:05", text(main, R.id.xt_time));
        // moved, then 取消: the next popup confirms the time it shows
        main.findViewById(R.id.bn_time).performClick();
        popup = shadowOf(phone.app).getLatestPopupWindow();
        picker = popup.getContentView().findViewById(R.id.time_picker);
        // The hour is moved by one, wrapping 23 to 0, so a cancelled change differs from the
        // confirmed time.
        picker.setHour((picker.getHour() + 1) % 24);
        popup.getContentView().findViewById(R.id.time_canel).performClick();
        main.findViewById(R.id.bn_time).performClick();
        popup = shadowOf(phone.app).getLatestPopupWindow();
        picker = popup.getContentView().findViewById(R.id.time_picker);
        popup.getContentView().findViewById(R.id.time_sure).performClick();
        // The third popup is confirmed without a change. The label must match what that popup
        // showed, not the cancelled hour.
        assertEquals(String.format("%02d:%02d", picker.getHour(), picker.getMinute()), text(main, R.id.xt_time));

        Object dyn = phone.backend.settings.get("DYN_TIME_SWITCH");
        try {
            // With the switch off, the time button opens an information dialog instead of the
            // picker.
            phone.backend.settings.put("DYN_TIME_SWITCH", false);
            reopen(phone, MainActivity.class).findViewById(R.id.bn_time).performClick();
            DialogActivity dialog = phone.until(DialogActivity.class, 5000);
            assertEquals("预约时间", text(dialog, R.id.xt_title));
            assertEquals("请在预约成功后的60分钟内到达车场。", text(dialog, R.id.xt_content));
        } finally {
            phone.backend.settings.put("DYN_TIME_SWITCH", dyn);
        }
    }

    /** The user leaves the app with back and opens it again from the launcher. */
    private static <T extends Activity> T reopen(Phone phone, Class<T> screen) {
        phone.back();
        phone.launch();
        // A relaunch gets 10 s, twice the usual wait.
        return phone.until(screen, 10000);
    }

    /** Location allowed, logged in, first fix (Tianjin station) on the map. */
    private static MainActivity locatedLogin(Phone phone, String number) throws Exception {
        // Both location permissions are granted before login, so they are in place when the map
        // screen starts.
        shadowOf(phone.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        final MainActivity main = phone.login(number);
        // The first fix is at 39.1365, 117.2102, which is also the starting point of the distance
        // check in the search test.
        moveTo(phone, 39.1365, 117.2102);
        assertTrue(phone.until(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Also waits for the deadline label to be filled, so callers can read it at once.
                return cameraAt(main, 39.1365, 117.2102) && text(main, R.id.xt_time).length() > 0;
            }
        }, 5000));
        return main;
    }

    private static void moveTo(Phone phone, double lat, double lon) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        // The fix is stamped with the current time and delivered through the shadow
        // LocationManager to its registered listeners.
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) phone.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    private static boolean cameraAt(Activity main, double lat, double lon) {
        Bundle state = new Bundle();
        ((TextureMapView) main.findViewById(R.id.mapView)).onSaveInstanceState(state);
        // The map's saved state holds the camera target under "amap_camera" as latitude then
        // longitude. Both must match to within 1e-6 degrees.
        double[] camera = state.getDoubleArray("amap_camera");
        return Math.abs(camera[0] - lat) < 1e-6 && Math.abs(camera[1] - lon) < 1e-6;
    }

    @SuppressWarnings("unchecked")
    private static List<Marker> markers(Activity main) throws Exception {
        // markers is a private field of AMap, so it is made accessible and read from the view's
        // map.
        Field f = AMap.class.getDeclaredField("markers");
        f.setAccessible(true);
        return (List<Marker>) f.get(((TextureMapView) main.findViewById(R.id.mapView)).getMap());
    }

    /** Searches and picks the first place found. */
    private static void pick(Phone phone, DestinationActivity search, String keyword) {
        final ListView list = search.findViewById(R.id.destintion_lv);
        // The adapter shown before typing, kept so that the reply can be detected when it is
        // replaced.
        final Object shown = list.getAdapter();
        ((EditText) search.findViewById(R.id.et_destintion)).setText(keyword);
        assertTrue(phone.until(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return list.getAdapter() != shown;
            }
        }, 5000));
        // Taps row 0 of the new adapter, then waits for the main screen to return.
        list.performItemClick(row(list, 0), 0, 0);
        phone.until(MainActivity.class, 5000);
    }

    /** Types the plate one key at a time, picks the type, saves. */
    private static void saveCar(UpdateCarInfoActivity add, String plate, int type) {
        EditText box = add.findViewById(R.id.et_carNum);
        for (char c : plate.toCharArray()) {
            // Appending one character at a time makes the field's text watchers see each
            // keystroke, as typing would.
            box.append(String.valueOf(c));
        }
        add.findViewById(type).performClick();
        add.findViewById(R.id.bt_save).performClick();
    }

    private static View row(ListView list, int position) {
        // Builds a fresh row view from the adapter, so a row can be read even if the list has not
        // laid it out.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void press(Activity dialog, String label) {
        ViewGroup row = dialog.findViewById(R.id.ly_button);
        for (int i = 0; i < row.getChildCount(); i++) {
            // Clicks every child whose text equals the label. contentEquals compares the
            // CharSequence, whatever its type.
            if (row.getChildAt(i) instanceof TextView && label.contentEquals(((TextView) row.getChildAt(i)).getText())) {
                row.getChildAt(i).performClick();
            }
        }
    }

    private static void assertOpened(final Phone phone, final String action, final String url) {
        assertTrue(phone.until(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // others holds the intents the app started outside itself, and only the last one
                // is checked. While the list is empty, a blank intent with a null action fails the
                // check, so polling goes on.
                Intent it = phone.others.isEmpty() ? new Intent() : phone.others.get(phone.others.size() - 1);
                // When url is null, only the action is compared. Otherwise the intent's data is
                // compared through String.valueOf.
                return action.equals(it.getAction()) && (url == null || url.equals(String.valueOf(it.getData())));
            }
        }, 5000));
    }

    private static void assertIcon(View icon, int drawable) {
        // Compares the resource id that the background drawable was inflated from.
        assertEquals(drawable, shadowOf(((ImageView) icon).getBackground()).getCreatedFromResId());
    }
}
