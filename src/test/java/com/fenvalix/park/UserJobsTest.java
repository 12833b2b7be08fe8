/*
 * Drives the user centre of the main screen under Robolectric as a user would. Each test logs in
 * with its own number through Phone, opens the user tab through centre, taps rows and controls,
 * and waits with phone.until for the next screen or for a condition. Results are checked in three
 * places: on screen (texts, background drawables, toasts), in the local store through DBdataUtil,
 * and at the backend, which served reads over HTTP with the user's token. The helpers at the end
 * build gestures (swipeLeft, type), find list rows and dialog buttons, and wait for toasts.
 */
package com.fenvalix.park;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvalix.park.Utils.DBdataUtil;
import com.fenvalix.park.Utils.QuitUtil;
import com.fenvalix.park.activity.AboutSoftActivity;
import com.fenvalix.park.activity.AllCarActivity;
import com.fenvalix.park.activity.DialogActivity;
import com.fenvalix.park.activity.FeedbakcActivity;
import com.fenvalix.park.activity.InvoiceActivity;
import com.fenvalix.park.activity.MainActivity;
import com.fenvalix.park.activity.QuestionActivity;
import com.fenvalix.park.activity.UpdateCarInfoActivity;
import com.fenvalix.park.activity.UpdateUserInfoActivity;
import com.fenvalix.park.activity.WalletActivity;
import com.fenvalix.park.bean.CarBean;
import com.fenvalix.park.bean.ProvincesBean;
import com.fenvalix.park.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;

import static com.fenvalix.park.Phone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user centre tab and the screens it opens: profile, cars, about and feedback, questions, share. */
@RunWith(RobolectricTestRunner.class)
public class UserJobsTest {

    @Test
    public void userCentreShowsStoredUserAndEachRowOpensItsScreen() throws Exception {
        Phone phone = new Phone();
        MainActivity main = centre(phone, "13900000026");
        // With this number the nickname shows as 用户 plus its last four digits. The head image
        // follows the stored sex, which is the women's head before any edit.
        assertEquals("用户0026", text(main, R.id.xt_username));
        assertEquals("13900000026", text(main, R.id.xt_phone));
        assertEquals(R.drawable.head_women, res(main.findViewById(R.id.img_head)));
        // the other rows (img_head, bn_car, bn_about, bn_question) are opened by the tests of their screens
        int[] rows = {R.id.bn_wallet, R.id.bn_invoice, R.id.bn_pay};
        // rows[i] and screens[i] pair by index: wallet, invoice, recharge.
        Class<?>[] screens = {WalletActivity.class, InvoiceActivity.class, WXPayEntryActivity.class};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            phone.until(screens[i].asSubclass(Activity.class), 5000);
            phone.back();
            // Back must return the very same MainActivity instance, which shows that the main
            // screen was not recreated.
            assertSame(main, phone.until(MainActivity.class, 5000));
        }
    }

    @Test
    public void invoiceRowToastsWhileSwitchOff() throws Exception {
        Phone phone = new Phone();
        // put returns the previous value, and the finally block restores it so that later tests
        // see the switch as it was.
        Object was = phone.backend.settings.put("INVOICE_SWITCH", false);
        try {
            MainActivity main = centre(phone, "13900000126");
            main.findViewById(R.id.bn_invoice).performClick();
            // run(300) still returning main shows that no screen opened; the toast is the only
            // answer.
            assertSame(main, phone.run(300));
            assertEquals("发票申请暂未开放，请随时关注。", ShadowToast.getTextOfLatestToast());
        } finally {
            phone.backend.settings.put("INVOICE_SWITCH", was);
        }
    }

    @Test
    public void editProfileChecksNameThenSavesAndUserCentreShowsIt() throws Exception {
        Phone phone = new Phone();
        MainActivity main = centre(phone, "13900000027");
        main.findViewById(R.id.img_head).performClick();
        UpdateUserInfoActivity edit = phone.until(UpdateUserInfoActivity.class, 5000);
        EditText name = edit.findViewById(R.id.et_username);
        // Each pair holds an input and its expected toast. A space is refused, an empty name is
        // refused, and the current nickname counts as no change.
        String[][] refusals = {{"小 明", "用户名只能由字母数字和汉字组成！"}, {"", "用户名不能为空"}, {"用户0027", "您还没有做更改偶~"}};
        for (String[] r : refusals) {
            name.setText(r[0]);
            edit.findViewById(R.id.xt_save).performClick();
            assertEquals(r[1], ShadowToast.getTextOfLatestToast());
        }
        // After the three refusals the edit screen is still in front and the stored nickname has
        // not changed.
        assertSame(edit, phone.run(300));
        assertEquals("用户0027", DBdataUtil.getUserBean(main).getNickname());

        name.setText("小明Car1");
        // bt_nan stores sex 1, which the centre then shows as head_man.
        edit.findViewById(R.id.bt_nan).performClick();
        edit.findViewById(R.id.xt_save).performClick();
        phone.until(MainActivity.class, 5000);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("小明Car1", DBdataUtil.getUserBean(main).getNickname());
        assertEquals(1, DBdataUtil.getUserBean(main).getSex());
        assertEquals("小明Car1", text(main, R.id.xt_username));
        assertEquals(R.drawable.head_man, res(main.findViewById(R.id.img_head)));
    }

    @Test
    public void myCarsListAndSwipeDelete() throws Exception {
        Phone phone = new Phone();
        MainActivity main = centre(phone, "13900000028");
        main.findViewById(R.id.bn_car).performClick();
        AllCarActivity cars = phone.until(AllCarActivity.class, 5000);
        addCar(phone, cars, "a12345", R.id.w_jiaoche);
        addCar(phone, cars, "b67890", R.id.w_suv);
        // The row shows the province, the letter, two spaces, then the rest: a12345 typed with 津
        // becomes 津A  12345. Models w_jiaoche and w_suv map to ic_car_small and ic_car_suv.
        assertEquals("津A  12345", plate(cars, 0));
        assertEquals(R.drawable.ic_car_small, res(row(cars, 0).findViewById(R.id.img_model)));
        assertEquals(R.drawable.ic_car_suv, res(row(cars, 1).findViewById(R.id.img_model)));
        row(cars, 0).findViewById(R.id.rl).performClick(); // tag 2: a tap does nothing
        assertSame(cars, phone.run(100));
        // Storing the first car as the last-used car lets the delete check that this slot is also
        // cleared (see assertNull below).
        DBdataUtil.putHisCarBean(main, DBdataUtil.getCarBeanList(main).get(0)); // an earlier order was made with it
        ViewGroup swipe = row(cars, 0);
        swipeLeft(swipe);
        // The swipe must leave the row scrolled by exactly the delete button's width, so the
        // button is fully open.
        assertTrue(swipe.getScrollX() > 0 && swipe.getScrollX() == swipe.findViewById(R.id.caritem_tv_delete).getWidth());
        swipe.findViewById(R.id.caritem_tv_delete).performClick();
        DialogActivity ask = phone.until(DialogActivity.class, 5000);
        assertEquals("确定删除当前车辆吗？", text(ask, R.id.xt_content));
        button(ask, "确认删除").performClick();
        toast(phone, "删除成功");
        assertEquals(1, ((ListView) cars.findViewById(R.id.car_info_listview)).getCount());
        assertEquals(1, DBdataUtil.getCarBeanList(main).size());
        assertNull(DBdataUtil.getHisCarBean(main));
        // served asks the backend directly, so this confirms that the delete reached the server
        // and not only the local list. There, the plate of the remaining car has no spaces.
        assertEquals("津B67890", served(main).getJSONObject(0).getString("licens"));

        // The reset stops the next toast wait from being met by the earlier 删除成功.
        ShadowToast.reset();
        // This second delete clicks the delete button with no swipe first.
        row(cars, 0).findViewById(R.id.caritem_tv_delete).performClick();
        button(phone.until(DialogActivity.class, 5000), "确认删除").performClick();
        toast(phone, "删除成功");
        assertTrue(cars.findViewById(R.id.ll_empty).isShown());
        assertEquals(0, DBdataUtil.getCarBeanList(main).size());
        phone.back(); // closed: the session's screen list lets it go
        assertFalse(QuitUtil.activityList.contains(cars));
    }

    @Test
    public void addThenEditCar() throws Exception {
        Phone phone = new Phone();
        MainActivity main = centre(phone, "13900000029");
        main.findViewById(R.id.bn_car).performClick();
        phone.until(AllCarActivity.class, 5000).findViewById(R.id.xt_add).performClick();
        UpdateCarInfoActivity add = phone.until(UpdateCarInfoActivity.class, 5000);

        add.findViewById(R.id.xt0).performClick();
        GridView grid = add.findViewById(R.id.gv);
        // Position 1 of the province grid is 京. Picking it fills xt0, hides the grid and leaves
        // only that ProvincesBean selected.
        grid.performItemClick(null, 1, 1);
        assertEquals("京", text(add, R.id.xt0));
        assertFalse(grid.isShown());
        for (int i = 0; i < grid.getCount(); i++) {
            assertEquals(i == 1, ((ProvincesBean) grid.getItemAtPosition(i)).isSelect());
        }

        EditText plate = add.findViewById(R.id.et_carNum);
        View save = add.findViewById(R.id.bt_save);
        // Each of the five characters lands uppercased in its own cell, xt1 to xt5. With only five
        // characters, save stays off.
        type(plate, "a1b2x");
        assertEquals("A", text(add, R.id.xt1));
        assertEquals("X", text(add, R.id.xt5));
        assertFalse(save.isEnabled());
        // delete(4, 5) removes the fifth character, X, which empties cell xt5. Typing c3 then
        // makes six characters, and save turns on.
        plate.getText().delete(4, 5);
        assertEquals("", text(add, R.id.xt5));
        type(plate, "c3");
        assertTrue(save.isEnabled());
        add.findViewById(R.id.w_suv).performClick();
        save.performClick();

        AllCarActivity cars = phone.until(AllCarActivity.class, 5000);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        CarBean car = DBdataUtil.getCarBeanList(main).get(0);
        assertEquals("京A1B2C3", car.getLicense());
        // w_suv is stored as model 2 and w_mpv as 3 (below). The local id must equal the id the
        // backend returned for the car.
        assertEquals(2, car.getModel());
        assertEquals(served(main).getJSONObject(0).getIntValue("id"), car.getId());
        assertEquals("京A  1B2C3", plate(cars, 0));

        row(cars, 0).findViewById(R.id.bt_updateCar).performClick();
        UpdateCarInfoActivity edit = phone.until(UpdateCarInfoActivity.class, 5000);
        // The edit screen opens with the stored plate split into cells, so xt2 holds the 1 of
        // A1B2C3.
        assertEquals("1", text(edit, R.id.xt2));
        plate = edit.findViewById(R.id.et_carNum);
        plate.setText("");
        // A seven-character plate, D4E5F6G, can also be saved. The change must reach both the
        // local store and the backend.
        type(plate, "d4e5f6g");
        edit.findViewById(R.id.w_mpv).performClick();
        edit.findViewById(R.id.bt_save).performClick();
        phone.until(AllCarActivity.class, 5000);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        car = DBdataUtil.getCarBeanList(main).get(0);
        assertEquals("京D4E5F6G", car.getLicense());
        assertEquals(3, car.getModel());
        assertEquals("京D4E5F6G", served(main).getJSONObject(0).getString("licens"));
    }

    @Test
    public void aboutShowsVersionAndFeedbackReachesServer() throws Exception {
        Phone phone = new Phone();
        MainActivity main = centre(phone, "13900000034");
        main.findViewById(R.id.bn_about).performClick();
        AboutSoftActivity about = phone.until(AboutSoftActivity.class, 5000);
        // The about page URL carries the app version in its query as verson=2.2.0.
        assertTrue(shadowOf((WebView) about.findViewById(R.id.web)).getLastLoadedUrl().endsWith("About.html?verson=2.2.0"));
        about.findViewById(R.id.xt_feedback).performClick();
        FeedbakcActivity feedback = phone.until(FeedbakcActivity.class, 5000);
        feedback.findViewById(R.id.bn_commit).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.et_content)).setText("  找车位很方便  ");
        feedback.findViewById(R.id.bn_commit).performClick();
        // After sending, the feedback screen closes and the same about screen is in front again.
        assertSame(about, phone.until(AboutSoftActivity.class, 5000));
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        List<JSONObject> sent = phone.backend.feedbacks();
        // The check reads the last entry of feedbacks(), which is the one this tap sent.
        assertEquals("找车位很方便", sent.get(sent.size() - 1).getString("content"));
    }

    @Test
    public void questionsOpenTheirPage() throws Exception {
        Phone phone = new Phone();
        MainActivity main = centre(phone, "13900000035");
        main.findViewById(R.id.bn_question).performClick();
        QuestionActivity questions = phone.until(QuestionActivity.class, 5000);
        assertTrue(shadowOf((WebView) questions.findViewById(R.id.web)).getLastLoadedUrl().endsWith("Question.html"));
    }

    @Test
    public void shareWithoutWeChatSaysSo() throws Exception {
        Phone phone = new Phone();
        MainActivity main = centre(phone, "13900000036");
        main.findViewById(R.id.bn_share).performClick();
        // Share first opens a dialog; its confirm button then only toasts when the pay app is
        // absent.
        DialogActivity dialog = phone.until(DialogActivity.class, 5000);
        assertEquals("推荐有礼", text(dialog, R.id.xt_title));
        button(dialog, "立即分享").performClick();
        toast(phone, "您还没有安装微信!");
    }

    /** Logs in and opens the user centre tab. */
    private static MainActivity centre(Phone phone, String number) throws Exception {
        // The tab click commits a fragment, and executePendingTransactions applies it at once so
        // its views exist. run(0) is then called before the caller reads them.
        MainActivity main = phone.login(number);
        main.findViewById(R.id.bt_user).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        phone.run(0);
        return main;
    }

    /** The plate shown in the row. */
    private static String plate(AllCarActivity cars, int i) {
        // i is a visible child index, as in row, so it matches list position only while the list
        // is at its top.
        return ((TextView) row(cars, i).findViewById(R.id.caritem_tv_name)).getText().toString();
    }

    /** The drawable resource of the view's background. */
    private static int res(View v) {
        // getCreatedFromResId gives the drawable resource the background was inflated from, and -1
        // when the background was not created from a resource.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    private static ViewGroup row(AllCarActivity cars, int i) {
        // getChildAt counts the views on screen, not adapter positions; the two agree here only
        // while the list is scrolled to the top.
        return (ViewGroup) ((ListView) cars.findViewById(R.id.car_info_listview)).getChildAt(i);
    }

    private static View button(DialogActivity dialog, String label) {
        ViewGroup buttons = dialog.findViewById(R.id.ly_button);
        // Compares the label with the text of each direct child of ly_button. The first match
        // wins, and no match fails the test naming the label.
        for (int i = 0; i < buttons.getChildCount(); i++) {
            View b = buttons.getChildAt(i);
            if (b instanceof TextView && label.contentEquals(((TextView) b).getText())) {
                return b;
            }
        }
        throw new AssertionError("no button " + label);
    }

    /** A finger drawn from right to left across the view. */
    private static void swipeLeft(View v) {
        // All events share one time. x goes 400, 300, 100, 100 at y 10, which is a 300 px drag to
        // the left ending with the finger lifted.
        long t = android.os.SystemClock.uptimeMillis();
        int[][] steps = {{MotionEvent.ACTION_DOWN, 400}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 100}};
        for (int[] s : steps) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, s[0], s[1], 10, 0));
        }
    }

    /** Types one character at a time, as a keyboard does. */
    private static void type(EditText e, String s) {
        // Appending one character at a time makes the text watchers react once per key, not once
        // for the whole string.
        for (char c : s.toCharArray()) {
            e.append(String.valueOf(c));
        }
    }

    /** Adds a car through the add screen (province 津), back on the refreshed list. */
    private static void addCar(Phone phone, AllCarActivity cars, String plate, int type) {
        cars.findViewById(R.id.xt_add).performClick();
        UpdateCarInfoActivity add = phone.until(UpdateCarInfoActivity.class, 5000);
        assertEquals("添加车辆", text(add, R.id.xt_title));
        type((EditText) add.findViewById(R.id.et_carNum), plate);
        add.findViewById(type).performClick();
        add.findViewById(R.id.bt_save).performClick();
        // assertSame checks that saving returned to the same list screen, which the caller goes on
        // using.
        assertSame(cars, phone.until(AllCarActivity.class, 5000));
    }

    /** Waits for the toast. */
    private static void toast(Phone phone, final String text) {
        // The expected text is also the failure message.
        assertTrue(text, phone.until(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        }, 5000));
    }

    /** The user's cars at the stand-in, asked as another client would. */
    private static JSONArray served(MainActivity main) throws Exception {
        // The token is URL-encoded because it goes into the query string.
        String token = URLEncoder.encode(DBdataUtil.getUserBean(main).getToken(), "UTF-8");
        // park.server holds the backend base URL. The reply's data array lists the user's cars
        // with fields such as licens and id.
        try (InputStream in = new URL(System.getProperty("park.server") + "android/carList?token=" + token).openStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("data");
        }
    }
}
