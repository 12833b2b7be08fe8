/*
 * Tests for the orders tab after a real login. Each test creates orders directly through the
 * backend API with orders(), has the backend report cars in and out, and closes the dialogs those
 * pushes open. The tests then check the order list's paging and filters, the order detail, a
 * complaint and an evaluation. The helpers wait by polling Phone.until, and rows() is the sync
 * point before any list is read.
 */
package com.fenvalix.park;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fenvalix.park.Utils.DBdataUtil;
import com.fenvalix.park.constant.MyURL;
import com.fenvalix.park.activity.ComplaintsActivity;
import com.fenvalix.park.activity.DialogActivity;
import com.fenvalix.park.activity.EvaluateActivity;
import com.fenvalix.park.activity.MainActivity;
import com.fenvalix.park.activity.OrderDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The orders tab after a real login: my orders, order detail, complaint, evaluation (jobs 22-25). */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {
    /**
     * Matches a clock time such as "09:05:30".
     */
    private static final String TIME = "\\d\\d:\\d\\d:\\d\\d";

    @Test
    public void myOrdersPageRefreshAndFilterByStatusAndCar() throws Exception {
        Phone phone = new Phone();
        MainActivity main = phone.login("13800000221");
        String a = "津A12345";
        // Eleven orders: the first on 津B67890, then ten on 津A12345. With finished set to 10, the
        // ten A orders go in and out and the B order stays reserved.
        orders(phone, 10, "津B67890", a, a, a, a, a, a, a, a, a, a);
        main.findViewById(R.id.bt_any).performClick();
        phone.run(0);
        ListView list = main.findViewById(R.id.content_view);
        rows(phone, list, 10);
        View row = row(list, 0);
        // Row 0 is a finished A order and row 10 below is the reserved B order, so the list shows
        // the newest first. The plate is split with two spaces.
        assertEquals("津A  12345 已完成 价格: ¥2.0元", text(row, R.id.xt_car) + " " + text(row, R.id.xt_state) + " "
                + text(row, R.id.xt_time_name) + " " + text(row, R.id.xt_time));
        assertEquals(0xff5EEAA7, colour(row));
        assertTrue(text(row, R.id.xt_intime).matches(TIME) && text(row, R.id.xt_outtime).matches(TIME));

        // 上拉到底加载第二页，下拉刷新回到第一页
        list.setSelection(9);
        // setSelection(9) puts the last row of the first page in view. An upward drag from 400 to
        // 100 then loads the second page, giving 11 rows.
        phone.run(100);
        drag(phone, main.findViewById(R.id.refresh_view), 400, 100);
        rows(phone, list, 11);
        row = row(list, 10);
        assertEquals("津B  67890 待入场 预计到达时间:", text(row, R.id.xt_car) + " " + text(row, R.id.xt_state) + " "
                + text(row, R.id.xt_time_name));
        assertEquals(0xff3EA9FF, colour(row));
        assertTrue(text(row, R.id.xt_time).matches(TIME + "前到达") && text(row, R.id.xt_intime).isEmpty());
        list.setSelection(0);
        phone.run(100);
        // A downward drag from the top reloads, leaving only the first page of 10 rows.
        drag(phone, main.findViewById(R.id.refresh_view), 100, 400);
        rows(phone, list, 10);

        // 车辆筛选：carList 只取一次
        main.findViewById(R.id.ly_cars).performClick();
        // With two cars there are three buttons. Child 0 restores the full list, and children 1
        // and 2 are the cars.
        final ViewGroup cars = main.findViewById(R.id.ly_scroll);
        assertTrue(phone.until(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return cars.getChildCount() == 3;
            }
        }, 5000));
        Button carB = (Button) cars.getChildAt(1);
        carB.performClick();
        rows(phone, list, 1);
        assertEquals("津B67890", text(main, R.id.xt_chosecar));
        assertEquals(R.drawable.bt_code_style, resId(carB.getBackground()));
        main.findViewById(R.id.ly_cars).performClick();
        // Opening the car filter again must not add the cars a second time, so there are still 3
        // buttons after 500 ms.
        phone.run(500);
        assertEquals(3, cars.getChildCount());
        cars.getChildAt(0).performClick();
        rows(phone, list, 10);
        assertEquals(R.drawable.bt_gray_style, resId(carB.getBackground()));

        // 状态筛选：按钮的 tag 即状态
        ViewGroup status = main.findViewById(R.id.ly_status);
        main.findViewById(R.id.ly_orders).performClick();
        // Tag "1" selects the single reserved order. Tag "2" below matches none, so the empty view
        // shows.
        Button reserved = status.findViewWithTag("1");
        reserved.performClick();
        rows(phone, list, 1);
        assertEquals("待入场", text(row(list, 0), R.id.xt_state));
        assertEquals(R.drawable.bt_code_style, resId(reserved.getBackground()));
        assertEquals(0xffffffff, reserved.getCurrentTextColor());
        assertEquals(R.drawable.bt_gray_style, resId(status.findViewWithTag("0").getBackground()));
        status.findViewWithTag("2").performClick();
        rows(phone, list, 0);
        assertTrue(main.findViewById(R.id.ll_empty).isShown());
        assertEquals("待离场", text(main, R.id.xt_chosestatus));
        assertEquals(R.drawable.bt_gray_style, resId(reserved.getBackground()));
    }

    @Test
    public void orderDetailShowsInfoAndPriceAndOpensComplaintAndEvaluation() throws Exception {
        Phone phone = new Phone();
        phone.login("13800000231");
        // One order with finished set to 1, so it goes in and out and ends as finished.
        String num = orders(phone, 1, "津C24680").get(0);
        OrderDetailActivity detail = detail(phone);
        assertEquals("已完成 津C24680 宾水西道（奥体中心）",
                text(detail, R.id.xt_state) + " " + text(detail, R.id.xt_car) + " " + text(detail, R.id.xt_road));
        assertTrue(text(detail, R.id.xt_outtime).matches("\\d{4}-\\d\\d-\\d\\d " + TIME));
        assertEquals("2.0元", text(detail, R.id.xt_money));
        ListView prices = detail.findViewById(R.id.lv_price);
        // One row is expected in the price list; its period, duration, cost and hourly rate are
        // read below.
        rows(phone, prices, 1);
        View segment = row(prices, 0);
        assertTrue(text(segment, R.id.xt_period).matches(TIME + "~" + TIME));
        assertEquals("1分钟 2.0元 2.0元/小时", text(segment, R.id.xt_time) + " " + text(segment, R.id.xt_cost) + " " + text(segment, R.id.xt_hour));

        // The detail's id is passed to both the complaint and the evaluation screens as orderid.
        int id = detail.getIntent().getIntExtra("id", 0);
        detail.findViewById(R.id.bn_complaint).performClick();
        ComplaintsActivity complaint = phone.until(ComplaintsActivity.class, 5000);
        assertEquals(num, text(complaint, R.id.xt_num));
        assertEquals(id, complaint.getIntent().getIntExtra("orderid", 0));
        // back returns to the detail screen, which is then looked up again before its evaluate
        // button is pressed.
        phone.back();
        phone.until(OrderDetailActivity.class, 5000).findViewById(R.id.bn_evaluate).performClick();
        EvaluateActivity evaluate = phone.until(EvaluateActivity.class, 5000);
        assertEquals(id, evaluate.getIntent().getIntExtra("orderid", 0));
        assertEquals(17, evaluate.getIntent().getIntExtra("roadid", 0)); // 宾水西道 is the 17th berth
    }

    @Test
    public void complaintIsAcceptedOnceAndRefreshesTheOrderList() throws Exception {
        Phone phone = new Phone();
        MainActivity main = phone.login("13800000241");
        String num = orders(phone, 1, "津D13579").get(0);
        OrderDetailActivity detail = detail(phone);
        detail.findViewById(R.id.bn_complaint).performClick();
        // Committed without typing, so the backend must store the screen's default reason.
        phone.until(ComplaintsActivity.class, 5000).findViewById(R.id.bn_commit).performClick();
        phone.until(OrderDetailActivity.class, 5000);
        assertEquals("投诉已受理", ShadowToast.getTextOfLatestToast());
        assertEquals("到达停车场后，没有预留泊位，无法停车", phone.backend.remarks(num).getString("complaint"));
        final ListView list = main.findViewById(R.id.content_view);
        // After the complaint, row 0 of the orders list must show the new state. It is polled
        // while the list reloads.
        assertTrue(phone.until(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return "已受理".equals(text(row(list, 0), R.id.xt_state));
            }
        }, 5000));

        // A second complaint on the same order is rejected with a toast, even though new text was
        // typed.
        detail.findViewById(R.id.bn_complaint).performClick();
        ComplaintsActivity again = phone.until(ComplaintsActivity.class, 5000);
        ((EditText) again.findViewById(R.id.et_content)).setText("泊位被占");
        again.findViewById(R.id.bn_commit).performClick();
        phone.until(OrderDetailActivity.class, 5000);
        assertEquals("该订单已投诉，请耐心等待处理", ShadowToast.getTextOfLatestToast());
        // The last broadcast the app sent has MainActivity's class name as its action, with BROAD
        // "COMPLAINTS" and tag 2.
        List<Intent> sent = shadowOf(phone.app).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals(MainActivity.class.getName(), last.getAction());
        assertEquals("COMPLAINTS", last.getStringExtra("BROAD"));
        assertEquals(2, last.getIntExtra("tag", 0));
    }

    @Test
    public void evaluationTogglesTagsCountsAndSendsTheChosenTags() throws Exception {
        Phone phone = new Phone();
        phone.login("13800000251");
        String num = orders(phone, 1, "津E97531").get(0);
        OrderDetailActivity detail = detail(phone);
        detail.findViewById(R.id.bn_evaluate).performClick();
        EvaluateActivity evaluate = phone.until(EvaluateActivity.class, 5000);
        View commit = evaluate.findViewById(R.id.bn_commit);
        EditText content = evaluate.findViewById(R.id.et_content);
        Button easy = (Button) ((ViewGroup) evaluate.findViewById(R.id.ly_chose_0)).getChildAt(0);
        // Submit is enabled only while a tag is chosen or text is entered.
        assertFalse(commit.isEnabled());
        easy.performClick();
        assertEquals(R.drawable.rect_blue_five, resId(easy.getBackground()));
        assertTrue(commit.isEnabled());
        easy.performClick();
        assertEquals(R.drawable.shape_sex, resId(easy.getBackground()));
        assertFalse(commit.isEnabled());
        content.setText("车位很宽");
        // The counter shows 100 minus the text's length: 4 characters give "96/100".
        assertEquals("96/100", text(evaluate, R.id.xt_charcount));
        assertTrue(commit.isEnabled());
        content.setText("");
        assertEquals("100/100", text(evaluate, R.id.xt_charcount));
        assertFalse(commit.isEnabled());

        // Reselects the first tag of ly_chose_0 and the second of ly_chose_1. The backend must
        // receive them joined by a comma in that order.
        easy.performClick();
        ((ViewGroup) evaluate.findViewById(R.id.ly_chose_1)).getChildAt(1).performClick();
        content.setText("很好");
        commit.performClick();
        phone.until(OrderDetailActivity.class, 5000);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        JSONObject remarks = phone.backend.remarks(num);
        assertEquals("泊位好找,出入方便", remarks.getString("park_comment"));
        assertEquals("很好", remarks.getString("content"));
        Button evaluated = detail.findViewById(R.id.bn_evaluate);
        // After a successful submit, the detail's button reads "已评价" and is disabled.
        assertEquals("已评价", evaluated.getText().toString());
        assertFalse(evaluated.isEnabled());
    }

    /**
     * Set-up: orders as the map makes them (addOrder with the user's token, at the Olympic centre's
     * berths); the berth sensor sees the last `finished` cars in and out, the rest stay reserved. Returns
     * the order numbers, oldest first.
     */
    private static List<String> orders(Phone phone, int finished, String... plates) throws Exception {
        // The token comes from the user saved at login, so orders() must be called after
        // phone.login.
        String token = DBdataUtil.getUserBean(phone.app).getToken();
        List<String> cars = new ArrayList<>();
        List<String> nums = new ArrayList<>();
        for (String plate : plates) {
            // Each plate is added as a car once, however many orders use it.
            if (!cars.contains(plate)) {
                cars.add(plate);
                Phone.post(MyURL.ADDCAR, "token", token, "license", plate, "model", "1");
            }
            // The current time is sent both as the time of the request and as the arrival time.
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            JSONObject reply = Phone.post(MyURL.ADDORDER, "token", token, "car_license", plate, "car_model", "1",
                    "currTime", now, "preTime", now, "range", "1", "start_point", "家", "end_point", "奥体中心",
                    "start_latitude", "39.08", "start_longitude", "117.17", "end_latitude", "39.07150", "end_longitude", "117.16900");
            // Code "0000" means success. The whole reply is the failure message.
            assertEquals(reply.toString(), "0000", reply.getString("code"));
            nums.add(reply.getJSONObject("data").getString("order_num"));
        }
        // berths are given in the order the orders were made: once the last is, all are
        List<String> parked = nums.subList(nums.size() - finished, nums.size());
        for (final String num : parked) {
            assertTrue(phone.until(new BooleanSupplier() {
                @Override
                public boolean getAsBoolean() {
                    try {
                        // carIn throws IllegalStateException until the order has its berth, so the
                        // attempt is repeated for up to 5000 ms.
                        phone.backend.carIn(num);
                        return true;
                    } catch (IllegalStateException notYetReserved) {
                        return false;
                    }
                }
            }, 5000));
        }
        // One dialog per parked order is expected after the car-in pushes, and again after the
        // car-out pushes.
        closeDialogs(phone, finished);
        for (String num : parked) {
            phone.backend.carOut(num);
        }
        closeDialogs(phone, finished);
        // Waits for the main screen to be back on top before returning.
        phone.until(MainActivity.class, 5000);
        return nums;
    }

    /** The user reads each dialog the pushes open and taps its button. */
    private static void closeDialogs(Phone phone, int count) {
        for (int i = 0; i < count; i++) {
            // Each dialog is closed with its first button, then queued work runs before the next
            // one is awaited.
            Activity dialog = phone.until(DialogActivity.class, 5000);
            ((ViewGroup) dialog.findViewById(R.id.ly_button)).getChildAt(0).performClick();
            phone.run(0);
        }
    }


    /** The orders tab, its only row tapped: the order's detail, loaded. */
    private static OrderDetailActivity detail(Phone phone) {
        MainActivity main = phone.until(MainActivity.class, 5000);
        main.findViewById(R.id.bt_any).performClick();
        phone.run(0);
        ListView list = main.findViewById(R.id.content_view);
        rows(phone, list, 1);
        // A real child view is clicked below, so the list gets time to lay out its rows.
        phone.run(100);
        list.getChildAt(0).findViewById(R.id.ly_container).performClick();
        final OrderDetailActivity detail = phone.until(OrderDetailActivity.class, 5000);
        assertTrue(phone.until(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // The order number being filled shows that the detail request has replied.
                return text(detail, R.id.xt_num).length() > 0;
            }
        }, 5000));
        return detail;
    }

    /** Waits until the list shows that many rows. */
    private static void rows(Phone phone, final ListView list, final int count) {
        assertTrue("rows " + count, phone.until(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // The adapter may still be null before the first reply.
                return list.getAdapter() != null && list.getCount() == count;
            }
        }, 5000));
        // A short run after the count matches lets the rows settle before they are read.
        phone.run(50);
    }

    /** Row i as the list shows it. */
    private static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    private static int colour(View row) {
        return ((TextView) row.findViewById(R.id.xt_state)).getCurrentTextColor();
    }

    /** A finger pressed at y `from`, moved to `to` and lifted. */
    private static void drag(Phone phone, View v, float from, float to) {
        // All four events share the down time t, 20 ms apart. From 400 to 100 the first move goes
        // to 370, then to 100.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, from, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, from + (to - from) / 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 10, to, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 10, to, 0));
        phone.run(0);
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static int resId(Drawable d) {
        // Robolectric's shadow records the resource that a drawable was created from.
        return shadowOf(d).getCreatedFromResId();
    }
}
