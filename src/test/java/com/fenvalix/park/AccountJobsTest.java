/*
 * Robolectric tests that drive the app through its account screens. Each test launches the app
 * through Phone objects, taps views, waits with until for a screen or condition, and then checks
 * the UI, the DBdataUtil store and the backend's records. A later Phone in the same test sees what
 * an earlier one stored, which is how later-launch cases are set up. Phone.post calls the server
 * directly to change state behind the app, e.g. to end a session. The helpers at the end find
 * views and build the BooleanSupplier conditions that until waits on.
 */
package com.fenvalix.park;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fenvalix.park.Utils.DBdataUtil;
import com.fenvalix.park.constant.MyURL;
import com.fenvalix.park.activity.AllCarActivity;
import com.fenvalix.park.activity.DialogActivity;
import com.fenvalix.park.activity.LoginActivity;
import com.fenvalix.park.activity.MainActivity;
import com.fenvalix.park.activity.UpdateCarInfoActivity;
import com.fenvalix.park.activity.UserAgreementActivity;
import com.fenvalix.park.bean.InitBean;
import com.fenvalix.park.service.SocketService;
import com.fenvalix.park.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-6 and 37-39: first launch, later launch, crash logs, SMS code, login, agreement, logout, session expiry, dialogs. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * ARGB color of a page dot's background when its page is current; dot reads it from the
     * GradientDrawable.
     */
    private static final int SELECTED = 0xFF1F4E79;

    @Test
    public void firstLaunchGuideLeadsToLogin() {
        Phone phone = new Phone();
        Activity welcome = phone.launch();
        // A first launch shows the guide group rl and hides the splash group ll; the later-launch
        // test checks the reverse.
        assertTrue(welcome.findViewById(R.id.rl).isShown());
        assertFalse(welcome.findViewById(R.id.ll).isShown());
        ViewPager pager = welcome.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(SELECTED, dot(welcome, R.id.point01));
        swipeLeft(pager);
        // The 600ms run lets the pager settle after the swipe before its page is read.
        phone.run(600);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(SELECTED, dot(welcome, R.id.point02));
        // Only one dot is selected at a time.
        assertFalse(dot(welcome, R.id.point01) == SELECTED);
        swipeLeft(pager);
        phone.run(600);
        assertEquals(SELECTED, dot(welcome, R.id.point03));
        // Touching the third page leaves the guide, which must then be finishing.
        Phone.touch(page(pager, 2));
        phone.until(LoginActivity.class, 3000);
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void laterLaunchGoesByStoredUserAndInit() throws Exception {
        Phone phone = new Phone();
        MainActivity main = phone.login("13500000021");
        String token = DBdataUtil.getUserBean(main).getToken();
        // A blank InitBean is stored so the later check shows the launch replaced it with the
        // server's init answer.
        DBdataUtil.putInitBean(main, new InitBean());
        // stored user: splash, init, InitBean stored, main
        Phone later = new Phone();
        Activity splash = later.launch();
        assertTrue(splash.findViewById(R.id.ll).isShown());
        assertFalse(splash.findViewById(R.id.rl).isShown());
        later.until(MainActivity.class, 5000);
        // Read through main's context, because the Phones in one test share the store.
        assertEquals(30, DBdataUtil.getInitBean(main).getDEFAULT_PARK_TIME());
        // the session ended at the server: NEED_LOGIN
        Phone.post(MyURL.LOGOUT, "token", token);
        Phone again = new Phone();
        again.launch();
        again.until(LoginActivity.class, 5000);
        // no stored user
        DBdataUtil.deleteDB(main);
        Phone fresh = new Phone();
        fresh.launch();
        fresh.until(LoginActivity.class, 5000);
    }

    @Test
    public void crashLogIsPostedOnNextLaunchAndDeleted() throws Exception {
        final Phone phone = new Phone();
        String token = DBdataUtil.getUserBean(phone.login("13500000031")).getToken();
        File sdcard = new File("/sdcard"), dir = new File(sdcard, "crash");
        // Recorded before anything is written, so finally removes only what this test created.
        boolean madeSdcard = !sdcard.exists(), made = !dir.exists();
        // nanoTime makes the marker unique, so older crash logs in the folder are not mistaken for
        // this one.
        final String marker = "h4 crash " + System.nanoTime();
        final List<File> logs = new ArrayList<>();
        try {
            // An exception thrown on a plain thread goes to the default uncaught-exception
            // handler, which must write the log this test looks for.
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    throw new IllegalStateException(marker);
                }
            });
            t.start();
            t.join();
            for (File f : dir.listFiles()) {
                // Logs are read as GBK; the matching one must be a single JSON line that carries
                // the session token.
                List<String> lines = Files.readAllLines(f.toPath(), Charset.forName("GBK"));
                if (lines.toString().contains(marker)) {
                    logs.add(f);
                    assertTrue(f.getName().endsWith(".log"));
                    assertEquals(1, lines.size());
                    assertEquals(token, JSON.parseObject(lines.get(0)).getString("token"));
                }
            }
            assertEquals(1, logs.size());
            // the next launch posts it; the file goes after the answer
            Phone next = new Phone();
            next.launch();
            assertTrue(next.until(new BooleanSupplier() {
                @Override
                public boolean getAsBoolean() {
                    // Both must hold: the backend got the marker and the local file is gone, since
                    // the file is removed only after the answer.
                    return phone.backend.errorLogs().toString().contains(marker) && !logs.get(0).exists();
                }
            }, 5000));
        } finally {
            for (File f : logs) {
                f.delete();
            }
            if (made) {
                dir.delete();
            }
            if (madeSdcard) {
                sdcard.delete();
            }
        }
    }

    @Test
    public void smsCodeButtonChecksNumberAndCountsDown() {
        final Phone phone = new Phone();
        LoginActivity login = toLogin(phone);
        EditText number = login.findViewById(R.id.login_ed_phone);
        final Button get = login.findViewById(R.id.login_btn_getCode);
        // Ten digits keep the button disabled; eleven enable it before the number itself is
        // checked.
        number.setText("1350000004");
        assertFalse(get.isEnabled());
        number.setText("12500000041");
        assertTrue(get.isEnabled());
        get.performClick();
        phone.run(300);
        // An eleven-digit number starting with 12 is refused with a toast, the label stays
        // unchanged and no code is sent.
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertEquals("获取验证码", get.getText().toString());
        assertNull(phone.backend.smsCode("12500000041"));
        number.setText("13500000041");
        get.performClick();
        // The countdown must start at 59s, and the next step to 58s must show within the following
        // two seconds.
        assertTrue(phone.until(label(get, "(59s)后获取"), 1000));
        assertFalse(get.isAllCaps()); // drawn as the code sets it, not "(59S)"
        assertFalse(get.isEnabled());
        assertTrue(phone.until(label(get, "(58s)后获取"), 2000));
        assertNotNull(phone.backend.smsCode("13500000041"));
    }

    @Test
    public void loginStoresCarsOffersRechargeAndRefusesWrongCode() throws Exception {
        Phone phone = new Phone();
        LoginActivity login = toLogin(phone);
        String right = askCode(phone, login, "13500000051");
        EditText code = login.findViewById(R.id.login_ed_code);
        Button commit = login.findViewById(R.id.login_btn_commit);
        code.setText(right.substring(0, 3));
        assertFalse(commit.isEnabled());
        // Yields a different four-digit code: 1234 becomes 1235, and 9999 wraps to 0000.
        code.setText(String.format("%04d", (Integer.parseInt(right) + 1) % 10000));
        assertTrue(commit.isEnabled());
        commit.performClick();
        assertTrue(phone.until(toast("验证码错误"), 5000));
        assertNull(DBdataUtil.getUserBean(login));
        // first login: main and the recharge offer on top of it
        code.setText(right);
        commit.performClick();
        // The first login puts the pay screen over main; going back returns to main.
        phone.until(WXPayEntryActivity.class, 5000);
        phone.back();
        MainActivity main = phone.until(MainActivity.class, 3000);
        String token = DBdataUtil.getUserBean(main).getToken();
        assertEquals("0000", Phone.post(MyURL.ADDCAR, "id", "0", "model", "2", "license", "津A5H051", "token", token).getString("code"));
        // the same user later logs in again on a wiped phone: the car comes with the user
        DBdataUtil.deleteDB(main);
        Phone later = new Phone();
        later.launch();
        login = later.until(LoginActivity.class, 5000);
        ((EditText) login.findViewById(R.id.login_ed_code)).setText(askCode(later, login, "13500000051"));
        login.findViewById(R.id.login_btn_commit).performClick();
        main = later.until(MainActivity.class, 5000);
        later.run(500);
        // Main is still in front after half a second, so the repeat login does not offer recharge
        // again.
        assertTrue(later.front() instanceof MainActivity);
        assertEquals("津A5H051", DBdataUtil.getCarBeanList(main).get(0).getLicense());
        assertEquals(2, DBdataUtil.getCarBeanList(main).get(0).getModel());
        assertNotNull(DBdataUtil.getInitBean(main));
    }

    @Test
    public void agreementOpensItsPage() {
        Phone phone = new Phone();
        toLogin(phone).findViewById(R.id.login_tv_agreement).performClick();
        UserAgreementActivity agreement = phone.until(UserAgreementActivity.class, 3000);
        WebView page = agreement.findViewById(R.id.webview);
        assertEquals("https://www.parking-app.example/text/useragreement.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void logoutEndsSessionAndWipesStore() throws Exception {
        final Phone phone = new Phone();
        MainActivity main = phone.login("13500000371");
        String token = DBdataUtil.getUserBean(main).getToken();
        BooleanSupplier online = new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // The backend's connection is looked up by park_ followed by the phone number.
                return phone.backend.connected("park_13500000371");
            }
        };
        assertTrue(phone.until(online, 5000));
        // Confirming exit must close main, clear the user, close the socket client, drop the
        // server connection and make the old token fail with 0003.
        buttons(exitDialog(phone, main)).get("确认退出").performClick();
        phone.until(LoginActivity.class, 5000);
        assertTrue(main.isFinishing());
        assertNull(DBdataUtil.getUserBean(main));
        assertFalse(SocketService.client.isOpen());
        assertTrue(phone.until(not(online), 3000));
        assertEquals("0003", Phone.post(MyURL.CARLIST, "token", token).getString("code"));
    }

    @Test
    public void expiredSessionSendsToLoginOtherCodesOnlyToast() throws Exception {
        Phone phone = new Phone();
        MainActivity main = phone.login("13500000381");
        String token = DBdataUtil.getUserBean(main).getToken();
        // The car is added through the server first, so saving the same plate in the UI gets a
        // refusal code other than session expiry.
        Phone.post(MyURL.ADDCAR, "id", "0", "model", "1", "license", "津B38100", "token", token);
        main.findViewById(R.id.bt_user).performClick();
        phone.run(0);
        main.findViewById(R.id.bn_car).performClick();
        phone.until(AllCarActivity.class, 3000).findViewById(R.id.xt_add).performClick();
        UpdateCarInfoActivity add = phone.until(UpdateCarInfoActivity.class, 3000);
        plate(add, "B38100");
        add.findViewById(R.id.bt_save).performClick();
        // another code: its msg only
        assertTrue(phone.until(toast("该车辆已添加"), 5000));
        // That refusal only shows its message: the screen stays open and the user is kept.
        assertTrue(phone.front() instanceof UpdateCarInfoActivity);
        assertNotNull(DBdataUtil.getUserBean(main));
        // the session ends at the server: 0003
        Phone.post(MyURL.LOGOUT, "token", token);
        // A new plate avoids the duplicate refusal, so the ended session is the only cause left to
        // fail.
        plate(add, "B38101");
        add.findViewById(R.id.bt_save).performClick();
        phone.until(LoginActivity.class, 5000);
        // Session expiry closes every open screen, not only the one that made the request.
        assertTrue(add.isFinishing());
        assertTrue(main.isFinishing());
        assertFalse(SocketService.client.isOpen());
        assertNull(DBdataUtil.getUserBean(main));
    }

    @Test
    public void dialogButtonsSendTheirKeyAndClose() throws Exception {
        Phone phone = new Phone();
        MainActivity main = phone.login("13500000391");
        // two buttons: "我再想想" sends onCancel, which the main screen does not act on
        DialogActivity dialog = exitDialog(phone, main);
        assertEquals("[我再想想, 确认退出]", buttons(dialog).keySet().toString());
        buttons(dialog).get("我再想想").performClick();
        assertTrue(dialog.isFinishing());
        // run(200) gives the front screen here, which must be main after cancelling.
        assertTrue(phone.run(200) == main);
        assertNotNull(DBdataUtil.getUserBean(main));
        // one button: notifications off, "好的" sends onSetConfirm, which opens the system settings
        shadowOf((AppOpsManager) main.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OP_POST_NOTIFICATION,
                main.getApplicationInfo().uid, main.getPackageName(), AppOpsManager.MODE_IGNORED);
        // With notifications switched off for the app, the next launch shows a one-button dialog.
        final Phone later = new Phone();
        later.launch();
        dialog = later.until(DialogActivity.class, 5000);
        assertEquals("[好的]", buttons(dialog).keySet().toString());
        buttons(dialog).get("好的").performClick();
        assertTrue(dialog.isFinishing());
        assertTrue(later.until(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // The trailing space keeps a longer action name that starts with the same text
                // from matching.
                return later.front() instanceof MainActivity && later.others.toString().contains("act=" + Settings.ACTION_SETTINGS + " ");
            }
        }, 3000));
    }

    // ---- helpers

    private static LoginActivity toLogin(Phone phone) {
        // Page 2 is set without smooth scrolling, run(0) lays it out, and a touch on it opens
        // login.
        Activity a = phone.launch();
        ViewPager pager = a.findViewById(R.id.viewPager);
        pager.setCurrentItem(2, false);
        phone.run(0);
        Phone.touch(page(pager, 2));
        return phone.until(LoginActivity.class, 3000);
    }

    /** Asks for a code and reads it from the stand-in's inbox once the app says it was sent. */
    private static String askCode(Phone phone, LoginActivity login, String number) {
        // Clearing old toasts keeps an earlier success toast from ending the wait at once.
        ShadowToast.reset();
        ((EditText) login.findViewById(R.id.login_ed_phone)).setText(number);
        login.findViewById(R.id.login_btn_getCode).performClick();
        assertTrue(phone.until(toast("获取验证码成功，请注意查收"), 5000));
        // The code is read from the backend only after the app reports it as sent.
        return phone.backend.smsCode(number);
    }

    private static DialogActivity exitDialog(Phone phone, MainActivity main) {
        main.findViewById(R.id.bt_user).performClick();
        phone.run(0);
        main.findViewById(R.id.bn_exit).performClick();
        return phone.until(DialogActivity.class, 3000);
    }

    /** The dialog's buttons, by their text. */
    private static Map<String, View> buttons(Activity dialog) {
        ViewGroup row = dialog.findViewById(R.id.ly_button);
        // LinkedHashMap keeps the row's left-to-right order, which the key-order assertions rely
        // on; buttons with the same text keep only the last one.
        Map<String, View> buttons = new LinkedHashMap<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i) instanceof Button) {
                buttons.put(((Button) row.getChildAt(i)).getText().toString(), row.getChildAt(i));
            }
        }
        return buttons;
    }

    /** Types the plate after the province, one character at a time as the keyboard does. */
    private static void plate(Activity add, String rest) {
        EditText et = add.findViewById(R.id.et_carNum);
        // Clearing first and then appending one character at a time fires the text listeners once
        // per key.
        et.setText("");
        for (char c : rest.toCharArray()) {
            et.append(String.valueOf(c));
        }
    }

    /** The pager's child that shows that page (the pages lie side by side). */
    private static View page(ViewPager pager, int position) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Pager children are not kept in page order, so a page is found by its left edge: page
            // 2 of a 1080px-wide pager starts at 2160.
            if (pager.getChildAt(i).getLeft() == position * pager.getWidth()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("page " + position + " not laid out");
    }

    private static int dot(Activity a, int id) {
        return ((GradientDrawable) a.findViewById(id).getBackground()).getColor().getDefaultColor();
    }

    private static void swipeLeft(View v) {
        long t = SystemClock.uptimeMillis();
        float w = v.getWidth(), y = v.getHeight() / 2f;
        // A leftward drag from 90% to 20% of the width: ten moves of 7% each, 20ms apart, then
        // release at 220ms, far enough for the pager to turn one page.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, w * (0.9f - 0.07f * i), y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, w * 0.2f, y, 0));
    }

    /**
     * Each condition is evaluated afresh on every check, so it reflects the label as it is at that
     * moment.
     */
    private static BooleanSupplier label(final TextView v, final String text) {
        return new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return v.getText().toString().equals(text);
            }
        };
    }

    private static BooleanSupplier not(final BooleanSupplier condition) {
        return new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return !condition.getAsBoolean();
            }
        };
    }

    /**
     * Only the latest toast is compared, so an older matching toast no longer counts once another
     * one has been shown.
     */
    private static BooleanSupplier toast(final String text) {
        return new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }

}
