/*
 * Tests the wallet, recharge and invoice screens end to end. Each test logs in, makes finished
 * orders through finishedOrders when it needs records, opens a row of the user tab with open, and
 * compares the screens with what the backend returns through post. finishedOrders adds orders with
 * the user's token, then waits for the app's push acknowledgements before each sensor step, so the
 * app has seen each change before the next one. Lists are driven with pullUp for paging and tapRow
 * for choosing. Some steps point park.invoice at a port nothing answers and restore it in finally.
 */
package com.fenvalix.park;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvalix.park.Utils.ConvertUtil;
import com.fenvalix.park.Utils.DBdataUtil;
import com.fenvalix.park.activity.DialogActivity;
import com.fenvalix.park.activity.InvoiceActivity;
import com.fenvalix.park.activity.InvoiceHistoryActivity;
import com.fenvalix.park.activity.InvoiceRecordActivity;
import com.fenvalix.park.activity.MainActivity;
import com.fenvalix.park.activity.WalletActivity;
import com.fenvalix.park.constant.MyURL;
import com.fenvalix.park.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;


import static com.fenvalix.park.Phone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Wallet, recharge and invoices, from the user centre after a real login. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {
    @Test
    public void walletShowsBalanceRecordsFilterPagesAndRecharge() throws Exception {
        Phone phone = new Phone();
        MainActivity main = phone.login("13300000030");
        // 21 orders give two full pages of 10 records and a third page of 1.
        finishedOrders(phone, 21);
        WalletActivity wallet = open(phone, main, R.id.bn_wallet, WalletActivity.class);
        final ListView list = wallet.findViewById(R.id.content_view);
        assertTrue(phone.until(rows(list, 10), 5000));
        // The balance comes from the backend's first page of all records (type 0) and must match
        // the screen through convertMoney.
        int balance = post(MyURL.WALLET, "token", token(phone), "type", "0", "currpage", "0").getJSONObject("data").getIntValue("balance");
        assertEquals(ConvertUtil.convertMoney(balance), text(wallet, R.id.xt_money));
        TextView fee = list.getChildAt(0).findViewById(R.id.xt_money);
        // Fee rows show a negative amount with one decimal and 元, drawn in the colour 0xffff7070.
        assertTrue(fee.getText().toString().matches("-\\d+\\.\\d元"));
        assertEquals(0xffff7070, fee.getCurrentTextColor());

        pullUp(phone, list, 2); // pulled again while the page loads: no page skipped
        // Reaching exactly 20 after two quick pulls means each page loaded once and in order; the
        // next pull adds the 21st record.
        assertTrue(phone.until(rows(list, 20), 5000));
        pullUp(phone, list, 1);
        assertTrue(phone.until(rows(list, 21), 5000));
        // back from recharge: the first page again, not the last one alone
        Object[] shown = {list.getAdapter()};
        // The adapter held from before lets the check below see that a fresh one was set on
        // return. A count of 10 means only the first page is shown.
        wallet.findViewById(R.id.bn_pay).performClick();
        phone.until(WXPayEntryActivity.class, 5000);
        phone.back();
        assertTrue(phone.until(() -> list.getAdapter() != shown[0], 5000));
        assertEquals(10, list.getCount());

        // 消费: page 0 of the fees again; 充值, picked while 全部 loads: none, as nothing is ever paid here
        shown[0] = list.getAdapter();
        // ly_status opens the filter list ly_condition. Tags 2, 0 and 1 pick 消费, 全部 and 充值 in the
        // steps below.
        wallet.findViewById(R.id.ly_status).performClick();
        assertTrue(wallet.findViewById(R.id.ly_condition).isShown());
        wallet.findViewById(R.id.ly_condition).findViewWithTag("2").performClick();
        // Picking an entry closes the filter and its cover.
        assertFalse(wallet.findViewById(R.id.cover).isShown());
        assertTrue(phone.until(() -> list.getAdapter() != shown[0] && list.getCount() == 10, 5000));
        wallet.findViewById(R.id.ly_status).performClick();
        // Tags 0 and 1 are picked back to back, so 充值 is chosen while the 全部 page is still
        // loading. The empty view then shows that the late 全部 reply did not replace the 充值 result.
        wallet.findViewById(R.id.ly_condition).findViewWithTag("0").performClick();
        wallet.findViewById(R.id.ly_status).performClick();
        wallet.findViewById(R.id.ly_condition).findViewWithTag("1").performClick();
        assertEquals("充值", text(wallet, R.id.xt_status));
        assertTrue(phone.until(shown(wallet, R.id.ll_empty), 5000));

        wallet.findViewById(R.id.bn_pay).performClick();
        phone.until(WXPayEntryActivity.class, 5000);
    }

    @Test
    public void rechargeListsOptionsChoosesOneAndPaysNothingWithoutWeChat() throws Exception {
        Phone phone = new Phone();
        MainActivity main = phone.login("13300000031");
        WXPayEntryActivity pay = open(phone, main, R.id.bn_pay, WXPayEntryActivity.class);
        final GridView grid = pay.findViewById(R.id.gv_money);
        // There are four recharge options, and the first is 20元 with its offer text.
        assertTrue(phone.until(rows(grid, 4), 5000));
        assertEquals("20元", cell(grid, 0, R.id.xt));
        assertEquals("首充送5元", cell(grid, 0, R.id.xt_neirong));
        // After picking position 2, only that cell has the chosen background bt_code_style; the
        // others keep gray_n_shape.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        phone.run(0);
        for (int i = 0; i < 4; i++) {
            Drawable bg = grid.getChildAt(i).findViewById(R.id.xt).getBackground();
            assertEquals(i == 2 ? R.drawable.bt_code_style : R.drawable.gray_n_shape, shadowOf(bg).getCreatedFromResId());
        }

        pay.findViewById(R.id.bn_pay).performClick();
        // Without the pay app, paying only toasts and adds no money, so the wallet afterwards
        // shows 0.0 and no records.
        assertEquals("您还没有安装微信!", ShadowToast.getTextOfLatestToast());
        phone.back();
        WalletActivity wallet = open(phone, phone.until(MainActivity.class, 5000), R.id.bn_wallet, WalletActivity.class);
        assertTrue(phone.until(shown(wallet, R.id.ll_empty), 5000));
        assertEquals("0.0", text(wallet, R.id.xt_money));
    }

    @Test
    public void invoiceChoosesOrdersChecksFormAndMarksThemApplied() throws Exception {
        Phone phone = new Phone();
        MainActivity main = phone.login("13300000032");
        finishedOrders(phone, 3);
        InvoiceActivity invoice = open(phone, main, R.id.bn_invoice, InvoiceActivity.class);
        // The phone field is filled from the logged-in number.
        assertEquals("13300000032", text(invoice, R.id.xt_phone));
        invoice.findViewById(R.id.bn_confirm).performClick();
        assertEquals("请选择要开票的订单", ShadowToast.getTextOfLatestToast());
        // 确定 after the orders failed to load (the invoice server out of reach): back with none chosen
        String server = System.getProperty("park.invoice");
        // With park.invoice pointing at port 1 on localhost, the order list cannot load. The
        // finally block puts the saved address back for the later steps.
        System.setProperty("park.invoice", "http://127.0.0.1:1/");
        try {
            invoice.findViewById(R.id.ly_money).performClick();
            // Confirming with no orders loaded returns to the invoice screen with nothing chosen.
            phone.until(InvoiceRecordActivity.class, 5000).findViewById(R.id.bn_yes).performClick();
        } finally {
            System.setProperty("park.invoice", server);
        }
        phone.until(InvoiceActivity.class, 5000);

        invoice.findViewById(R.id.ly_money).performClick();
        InvoiceRecordActivity record = phone.until(InvoiceRecordActivity.class, 5000);
        final ListView list = record.findViewById(R.id.content_view);
        assertTrue(phone.until(rows(list, 3), 5000));
        // rows 2 and 0 chosen, in that order; row 1 chosen and chosen again: not
        tapRow(phone, list, 2);
        tapRow(phone, list, 0);
        tapRow(phone, list, 1);
        tapRow(phone, list, 1);
        // The chosed flags are listed by position; the second tap on row 1 turned it back off.
        assertEquals("[true, false, true]", chosen(list).toString());
        // The expected total is the pay_money of row 0 plus that of row 2, shown through
        // convertMoney.
        int money = row(list, 0).getIntValue("pay_money") + row(list, 2).getIntValue("pay_money");
        record.findViewById(R.id.bn_yes).performClick();
        phone.until(InvoiceActivity.class, 5000);
        assertEquals(ConvertUtil.convertMoney(money), text(invoice, R.id.xt_money));

        // A company invoice needs a title, a tax number and an email. Each pass clicks confirm,
        // expects the toast for the first empty field, then fills that field, so the checks are
        // met one at a time in that order.
        invoice.findViewById(R.id.bn_company).performClick();
        String[] toasts = {"请输入完成的抬头信息", "企业发票必须填写税号", "未填写电子邮箱地址"};
        int[] fields = {R.id.et_title, R.id.et_tax_num, R.id.et_email};
        for (int i = 0; i < fields.length; i++) {
            invoice.findViewById(R.id.bn_confirm).performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            ((EditText) invoice.findViewById(fields[i])).setText(i == 2 ? "a@example.com" : "天津某公司");
        }
        System.setProperty("park.invoice", "http://127.0.0.1:1/"); // no reply: the application may be sent again
        try {
            invoice.findViewById(R.id.bn_confirm).performClick();
            phone.run(500);
        } finally {
            System.setProperty("park.invoice", server);
        }
        // Toasts are counted before the two quick clicks, so the end can check that exactly one
        // success toast followed.
        int shown = ShadowToast.shownToastCount();
        invoice.findViewById(R.id.bn_confirm).performClick();
        invoice.findViewById(R.id.bn_confirm).performClick(); // again before the reply: one application
        // On success the invoice screen closes back to the main screen.
        phone.until(MainActivity.class, 5000);
        phone.run(300);
        assertEquals("发票申请成功", ShadowToast.getTextOfLatestToast());
        assertEquals(shown + 1, ShadowToast.shownToastCount());

        // phone.front() is the main screen at this point, so open can click its user tab.
        open(phone, phone.front(), R.id.bn_invoice, InvoiceActivity.class).findViewById(R.id.ly_money).performClick();
        final ListView again = phone.until(InvoiceRecordActivity.class, 5000).findViewById(R.id.content_view);
        assertTrue(phone.until(rows(again, 3), 5000));
        for (int i = 0; i < 3; i++) {
            // Rows 0 and 2 were applied for and end with (已申请); row 1 was not.
            assertEquals(i != 1, cell(again, i, R.id.xt_type).endsWith("(已申请)"));
        }
        tapRow(phone, again, 0);
        // Tapping a row already applied for does not choose it.
        assertEquals("[false, false, false]", chosen(again).toString());
    }

    @Test
    public void invoiceHistoryIsEmptyThenPagesTheInvoices() throws Exception {
        Phone phone = new Phone();
        MainActivity main = phone.login("13300000033");
        InvoiceActivity invoice = open(phone, main, R.id.bn_invoice, InvoiceActivity.class);
        invoice.findViewById(R.id.xt_record).performClick();
        InvoiceHistoryActivity history = phone.until(InvoiceHistoryActivity.class, 5000);
        // With no orders yet, the history shows its empty view.
        assertTrue(phone.until(shown(history, R.id.ll_empty), 5000));
        phone.back();

        finishedOrders(phone, 21);
        // The invoice endpoints sit under invoice/ of the park.invoice base URL.
        String server = System.getProperty("park.invoice") + "invoice/";
        // Pages 0 to 2 of getOrders are walked, and each order gets its own addInvoice, so the
        // history is expected to page as 10, 20 and 21 rows below.
        for (int page = 0; page < 3; page++) {
            JSONArray orders = post(server + "getOrders", "token", token(phone), "currpage", String.valueOf(page)).getJSONArray("data");
            for (int i = 0; i < orders.size(); i++) {
                post(server + "addInvoice", "token", token(phone), "type", "1", "title", "张三", "tax_num", "",
                        "email", "a@example.com", "money", orders.getJSONObject(i).getString("pay_money"),
                        "order_ids", orders.getJSONObject(i).getString("id"));
            }
        }
        phone.until(InvoiceActivity.class, 5000).findViewById(R.id.xt_record).performClick();
        history = phone.until(InvoiceHistoryActivity.class, 5000);
        final ListView list = history.findViewById(R.id.content_view);
        assertTrue(phone.until(rows(list, 10), 5000));
        assertFalse(history.findViewById(R.id.ll_empty).isShown());
        assertEquals("处理中", cell(list, 0, R.id.xt_status));
        assertEquals("张三", cell(list, 0, R.id.xt_title));
        pullUp(phone, list, 2); // pulled again while the page loads: no page skipped
        assertTrue(phone.until(rows(list, 20), 5000));
        pullUp(phone, list, 1);
        assertTrue(phone.until(rows(list, 21), 5000));
    }

    /**
     * Finished, paid orders of the logged-in user: addOrder at the stand-in with the user's token, then
     * the berth sensor sees each car come and go and takes the fee; the car in / out dialogs are closed.
     */
    private static void finishedOrders(final Phone phone, final int n) throws Exception {
        // acks is the number of push acknowledgements so far. Each step waits for n more, so the
        // thresholds are acks + n, acks + 2n and acks + 3n; with n = 21 and acks = 0 that is 21,
        // 42 and 63.
        final int acks = phone.backend.acks().size();
        List<String> nums = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // Every order has the same times and places and differs only in its plate, 津A1234 plus
            // the index. The order_num of each is kept for the sensor calls.
            nums.add(post(MyURL.ADDORDER, "token", token(phone), "car_license", "津A1234" + i, "car_model", "1",
                    "currTime", "2026-01-05 09:00:00", "preTime", "2026-01-05 09:30:00", "range", "5",
                    "end_point", "南京路", "end_latitude", "39.1226", "end_longitude", "117.2043",
                    "start_point", "南京路", "start_latitude", "39.12", "start_longitude", "117.2")
                    .getJSONObject("data").getString("order_num"));
        }
        // pushes: berth given, car in, car out; the sensor acts once the app has each
        for (int step = 1; step <= 3; step++) {
            final int seen = acks + step * n;
            assertTrue(phone.until(new BooleanSupplier() {
                @Override
                public boolean getAsBoolean() {
                    return phone.backend.acks().size() >= seen;
                }
            }, 10000));
            // After the first push each car comes in, and after the second each one leaves. After
            // the third, the wait only makes sure the app received it.
            for (String num : nums) {
                if (step == 1) {
                    phone.backend.carIn(num);
                } else if (step == 2) {
                    phone.backend.carOut(num);
                }
            }
        }
        // Each order shows two dialogs, car in and car out, so 2n dialogs are closed with back.
        for (int i = 0; i < 2 * n; i++) {
            phone.until(DialogActivity.class, 5000);
            phone.back();
        }
    }

    private static String token(Phone phone) {
        // The token is read from the app's stored user, so it is the one from the latest login.
        return DBdataUtil.getUserBean(phone.app).getToken();
    }

    private static JSONObject post(String url, String... form) throws IOException {
        JSONObject reply = Phone.post(url, form);
        // The reply must carry code 0000; for any other code, the failure message is the whole
        // reply.
        assertEquals(reply.toJSONString(), "0000", reply.getString("code"));
        return reply;
    }

    /** The user centre tab, then one of its rows. */
    private static <T extends Activity> T open(Phone phone, Activity main, int row, Class<T> screen) {
        // The user tab is clicked first so the row is on screen even when another tab was in
        // front.
        main.findViewById(R.id.bt_user).performClick();
        phone.run(0);
        main.findViewById(row).performClick();
        return phone.until(screen, 5000);
    }

    /** The list scrolled to its end, then a finger drags it up and lets go, that many times at once. */
    private static void pullUp(Phone phone, ListView list, int times) {
        // Scrolling to the last item first puts the list at its bottom, where a drag upward asks
        // for the next page.
        list.setSelection(list.getCount() - 1);
        phone.run(0);
        // The events go to the list's parent layout, which handles the pull.
        View layout = (View) list.getParent();
        long t = SystemClock.uptimeMillis();
        float[] ys = {300, 280, 100};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length * times; i++) {
            // Each gesture is four events: down at y 300, moves to 280 and 100, then up at 100.
            // The gestures are sent back to back, 20 ms apart, with no waiting between them.
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i % 4], 100, ys[Math.min(i % 4, 2)], 0));
        }
    }

    private static void tapRow(Phone phone, ListView list, int position) {
        // Phone.touch is applied to the row's ll_order area, and run(0) follows before the flags
        // are read.
        Phone.touch(list.getChildAt(position).findViewById(R.id.ll_order));
        phone.run(0);
    }

    private static JSONObject row(ListView list, int position) {
        return (JSONObject) list.getItemAtPosition(position);
    }

    private static List<Boolean> chosen(ListView list) {
        List<Boolean> flags = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // chosed is read from each row's JSONObject, which is the adapter item.
            flags.add(row(list, i).getBoolean("chosed"));
        }
        return flags;
    }

    private static String cell(AdapterView<?> list, int position, int id) {
        // position is a visible child index, not an adapter position.
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    private static BooleanSupplier rows(final AdapterView<?> list, final int count) {
        return new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // The check also requires at least one child on screen, so the rows exist before
                // cell or tapRow read them.
                return list.getCount() == count && list.getChildCount() > 0;
            }
        };
    }

    private static BooleanSupplier shown(final Activity a, final int id) {
        return new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // isShown is true only when the view and all of its ancestors are visible.
                return a.findViewById(id).isShown();
            }
        };
    }
}
