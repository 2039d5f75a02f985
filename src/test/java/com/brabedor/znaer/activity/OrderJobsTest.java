/*
 * Robolectric tests cover ordering service packages for a watch. orders() builds
 * MainTabOrderActivity with an EquipInfo extra; the screen lists packages, creates orders, and
 * shows unpaid (page 1) and paid (page 2) orders in a ViewPager. Further tests check
 * OrderInfoActivity, PaySuccessActivity and Alipay results. Helpers find fragments, lists, footers
 * and row frames. A paid Alipay answer is injected through reflection into a screen's mPayHandler.
 * Orders are checked and seeded through the shared StandInServer store.
 */
package com.brabedor.znaer.activity;

import static com.brabedor.znaer.Screens.click;
import static com.brabedor.znaer.Screens.next;
import static com.brabedor.znaer.Screens.toastSays;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brabedor.znaer.Screens;
import com.brabedor.znaer.StandIn;
import com.brabedor.znaer.activity.equipinfo.MainTabOrderActivity;
import com.brabedor.znaer.activity.equipinfo.OrderInfoActivity;
import com.brabedor.znaer.activity.equipinfo.PaySuccessActivity;
import com.brabedor.znaer.model.EquipInfo;
import com.brabedor.znaer.model.PackageEntity;
import com.brabedor.znaer.widget.xlistview.XListView;
import com.brabedor.znaerpub.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

    /**
     * Used as both the equipment id and code; it reappears as the id hint on the tabs and in the
     * order info.
     */
    private static final String BABY = "861234567890123";

    @Before
    public void setUp() {
        StandIn.start();
        Screens.loggedInAsZhang();
    }

    private static MainTabOrderActivity orders() {
        EquipInfo baby = new EquipInfo();
        baby.setEquipId(BABY);
        baby.setEquipName("宝宝手表");
        baby.setEquipCode(BABY);
        return Robolectric.buildActivity(MainTabOrderActivity.class,
                new Intent(Screens.app(), MainTabOrderActivity.class).putExtra("equipInfo", baby)).setup().get();
    }

    private static ViewGroup packages(MainTabOrderActivity tabs) {
        return (ViewGroup) tabs.findViewById(R.id.layout_package_list);
    }

    /**
     * Switching the pager and idling the main looper lets the page's fragment be created. Page 1
     * maps to WaitForPayOrderFragment and every other page to PaidOrderFragment. If no such
     * fragment is attached, an AssertionError is thrown.
     */
    private static android.support.v4.app.Fragment page(MainTabOrderActivity tabs, int page) {
        ViewPager pager = (ViewPager) tabs.findViewById(R.id.pager);
        pager.setCurrentItem(page);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Class<?> type = page == 1 ? com.brabedor.znaer.fragment.WaitForPayOrderFragment.class : com.brabedor.znaer.fragment.PaidOrderFragment.class;
        for (android.support.v4.app.Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no order list on page " + page);
    }

    private static XListView list(MainTabOrderActivity tabs, int page) {
        return (XListView) page(tabs, page).getView().findViewById(R.id.order_listview);
    }

    /**
     * The last adapter position is the footer, a TextView whose text tells the load state (loading
     * or "view more").
     */
    private static String footer(XListView list) {
        return ((TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getText().toString();
    }

    /**
     * Returns the drawable resource the row's frame was created from. The yellow frame marks the
     * chosen package.
     */
    private static int frame(View row) {
        return shadowOf(row.findViewById(R.id.layout).getBackground()).getCreatedFromResId();
    }

    @Test
    public void packagesAreListedChosenAndOrdered() {
        MainTabOrderActivity tabs = orders();
        // The server offers three packages. Index 2 is the yearly one at 100.00.
        StandIn.await(() -> packages(tabs).getChildCount() == 3);
        assertEquals("宝宝手表", ((TextView) tabs.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(BABY, ((TextView) tabs.findViewById(R.id.tv_sh_id)).getHint().toString());
        View year = packages(tabs).getChildAt(2);
        assertEquals("¥100.00", ((TextView) year.findViewById(R.id.tv_money)).getText().toString());
        // The first package is chosen before any click.
        assertEquals(R.drawable.shape_yellow_frame, frame(packages(tabs).getChildAt(0)));
        // Choosing the year package moves the yellow frame to it and resets the first row to the
        // plain frame.
        click(year);
        assertEquals(R.drawable.shape_yellow_frame, frame(year));
        assertEquals(R.drawable.shape_frame, frame(packages(tabs).getChildAt(0)));
        click(tabs, R.id.btn_generate_order);
        StandIn.await(() -> shadowOf(tabs).peekNextStartedActivity() != null);
        OrderInfoActivity info = next(tabs, OrderInfoActivity.class);
        assertEquals("包年服务", ((TextView) info.findViewById(R.id.goods_name)).getText().toString());
        String payId = ((TextView) info.findViewById(R.id.order_id)).getText().toString();
        // The order is stored under the payId shown on the info screen, with the chosen package
        // and state 0 (unpaid).
        JSONObject stored = StandInServer.store().order(payId);
        assertEquals("pkg-year", stored.getString("packageId"));
        assertEquals(0, stored.getIntValue("orderState"));
    }

    @Test
    public void tabsAndSwipesMoveBetweenThePages() {
        MainTabOrderActivity tabs = orders();
        ViewPager pager = (ViewPager) tabs.findViewById(R.id.pager);
        click(tabs, R.id.payed);
        // The payed tab maps to page 2. Setting page 1 through the pager moves the selection back
        // to un_pay, so swipes and tabs stay in step.
        assertEquals(2, pager.getCurrentItem());
        assertTrue(tabs.findViewById(R.id.payed).isSelected());
        pager.setCurrentItem(1);
        assertTrue(tabs.findViewById(R.id.un_pay).isSelected());
        assertFalse(tabs.findViewById(R.id.payed).isSelected());
    }

    @Test
    public void payingHandsTheOrderToAlipayWhichAnswersUnpaid() {
        PackageEntity order = new PackageEntity();
        order.setPayId("20260301000000X001");
        order.setPackageName("包月服务");
        order.setCharge("10.00");
        order.setEquipName("宝宝手表");
        order.setEquipCode(BABY);
        order.setCreateTime("2026-03-01 00:00:00");
        OrderInfoActivity info = Robolectric.buildActivity(OrderInfoActivity.class,
                new Intent(Screens.app(), OrderInfoActivity.class).putExtra("order", order)).setup().get();
        assertEquals("¥10.00", ((TextView) info.findViewById(R.id.pay_money)).getText().toString());
        assertEquals(BABY, ((TextView) info.findViewById(R.id.shou_huan_id)).getText().toString());
        // Paying without a paid Alipay answer ends in the failure toast, and the info screen stays
        // open.
        click(info, R.id.btn_pay);
        toastSays("支付失败");
        assertFalse(info.isFinishing());
    }

    @Test
    public void unpaidOrdersListDeleteOpenAndPay() throws Exception {
        MainTabOrderActivity tabs = orders();
        StandIn.await(() -> packages(tabs).getChildCount() == 3);
        for (int i = 0; i < 2; i++) {
            click(tabs, R.id.btn_generate_order);
            // getNextStartedActivity consumes each started intent, so the second wait needs a new
            // OrderInfoActivity start.
            StandIn.await(() -> shadowOf(tabs).getNextStartedActivity() != null);
        }
        XListView unpaid = list(tabs, 1);
        unpaid.setSelection(0);
        // Pulling down from the top refreshes the list. The two new orders give 2 + 2 rows.
        Screens.drag(unpaid, 100, 50, 100, 400);
        StandIn.await(() -> unpaid.getAdapter().getCount() == 2 + 2);
        // An upward drag at the list's end loads more; a short pull there afterwards does not.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        Screens.drag(unpaid, 100, 400, 100, 50);
        assertEquals("正在加载...", footer(unpaid));
        StandIn.await(() -> "查看更多".equals(footer(unpaid)));
        // A drag that starts on a row's pay button also triggers a load.
        Screens.dragUpFrom(unpaid.getChildAt(unpaid.getChildCount() - 2).findViewById(R.id.btn_pay), unpaid);
        assertEquals("正在加载...", footer(unpaid));
        StandIn.await(() -> "查看更多".equals(footer(unpaid)));
        // A 10-pixel pull leaves the footer on "view more".
        Screens.drag(unpaid, 100, 200, 100, 210);
        assertEquals("查看更多", footer(unpaid));
        PackageEntity newest = (PackageEntity) unpaid.getAdapter().getItem(1);
        // Position 1 is the first order after the header row.
        unpaid.performItemClick(null, 1, 1);
        Intent open = shadowOf(tabs).getNextStartedActivity();
        assertEquals(OrderInfoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(newest.getPayId(), ((PackageEntity) open.getSerializableExtra("order")).getPayId());
        unpaid.getOnItemLongClickListener().onItemLongClick(unpaid, null, 1, 1);
        // Item 0 of the long-click dialog deletes the order on the server and removes it from the
        // list, leaving 1 + 2 rows.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        StandIn.await(() -> unpaid.getAdapter().getCount() == 1 + 2);
        assertEquals(null, StandInServer.store().order(newest.getPayId()));
        View row = unpaid.getAdapter().getView(1, null, unpaid);
        click(row.findViewById(R.id.btn_pay));
        toastSays("支付失败");
        PackageEntity left = (PackageEntity) unpaid.getAdapter().getItem(1);
        // A paid answer on the unpaid page empties that list at once. The server marks the order
        // paid (state 1) later, so only that check waits.
        alipayAnswersPaid(page(tabs, 1));
        assertEquals(0 + 2, unpaid.getAdapter().getCount());
        StandIn.await(() -> StandInServer.store().order(left.getPayId()).getIntValue("orderState") == 1);
    }

    @Test
    public void paidOrdersOpenWithoutThePayButton() {
        MainTabOrderActivity tabs = orders();
        XListView paid = list(tabs, 2);
        // The store starts with two paid orders; position 1 is the monthly one and position 2 the
        // yearly one.
        StandIn.await(() -> paid.getAdapter().getCount() == 2 + 2);
        assertEquals("包月服务", ((PackageEntity) paid.getAdapter().getItem(1)).getPackageName());
        paid.performItemClick(null, 2, 2);
        OrderInfoActivity info = next(tabs, OrderInfoActivity.class);
        assertEquals("包年服务", ((TextView) info.findViewById(R.id.goods_name)).getText().toString());
        // The pay button is hidden for a paid order.
        assertEquals(View.GONE, info.findViewById(R.id.btn_pay).getVisibility());

        // After a load-more, coming back to the tabs, and the refresh that follows a payment, show
        // page 1 again.
        for (int i = 10; i < 26; i++) {
            // Clones an existing order 32 times: for i from 10 to 25, one unpaid and one paid
            // copy. The payId is built from state and i, so each copy is distinct. Paid then
            // totals 18 and unpaid 16.
            for (int state = 0; state < 2; state++) {
                JSONObject copy = (JSONObject) StandInServer.store().order("20260101090000A001").clone();
                copy.put("payId", "2025010109000" + state + "B0" + i);
                copy.put("createTime", "2025-01-01 09:00:" + i);
                copy.put("orderState", state);
                StandInServer.store().orders().add(copy);
            }
        }
        XListView unpaid = list(tabs, 1);
        // Returning to the tabs reloads both lists from page 1, 15 rows each.
        Screens.backTo(tabs);
        StandIn.await(() -> paid.getAdapter().getCount() == 15 + 2 && unpaid.getAdapter().getCount() == 15 + 2);
        Screens.loadMore(paid);
        Screens.loadMore(unpaid);
        // Load more brings the remaining orders: paid 15 + 3 = 18, unpaid 15 + 1 = 16.
        StandIn.await(() -> paid.getAdapter().getCount() == 18 + 2 && unpaid.getAdapter().getCount() == 16 + 2);
        // Coming back again resets both lists to their first 15.
        Screens.backTo(tabs);
        StandIn.await(() -> paid.getAdapter().getCount() == 15 + 2 && unpaid.getAdapter().getCount() == 15 + 2);
        Screens.loadMore(paid);
        StandIn.await(() -> paid.getAdapter().getCount() == 18 + 2);
        // A pay-success broadcast for a stored order shows the success toast and reloads the paid
        // list from page 1, back to 15.
        Intent paySuccess = new Intent(MainTabOrderActivity.PAYSUCCESS_STATUS).putExtra("paySuccess", true).putExtra("payID", "20260101090000A001");
        tabs.sendBroadcast(paySuccess);
        toastSays("成功支付");
        StandIn.await(() -> paid.getAdapter().getCount() == 15 + 2);
        // Marking the order paid without the server is told.
        StandInServer.stop();
        tabs.sendBroadcast(paySuccess);
        toastSays("请求超时");
    }

    /** Only test code arranges a paid answer, by handing a screen's pay handler Alipay's success result. */
    private static void alipayAnswersPaid(Object screen) throws Exception {
        // getDeclaredField looks only at the screen's own class, so the handler must be declared
        // there. The screen may be a fragment or an activity. The message uses what = 1 with a
        // success result string. Idling the main looper lets the handler run before returning.
        java.lang.reflect.Field handler = screen.getClass().getDeclaredField("mPayHandler");
        handler.setAccessible(true);
        ((Handler) handler.get(screen)).sendMessage(Message.obtain(null, 1, "resultStatus={9000};memo={};result={success=\"true\"}"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void alipaySuccessShowsThePaySuccessScreenAndTheOrderIsPaid() throws Exception {
        MainTabOrderActivity tabs = orders();
        XListView paid = list(tabs, 2);
        // Waiting for the paid list first means its later growth to 3 + 2 comes from this payment.
        StandIn.await(() -> paid.getAdapter().getCount() == 2 + 2);
        StandIn.await(() -> packages(tabs).getChildCount() == 3);
        click(tabs, R.id.btn_generate_order);
        StandIn.await(() -> shadowOf(tabs).peekNextStartedActivity() != null);
        OrderInfoActivity info = next(tabs, OrderInfoActivity.class);
        String payId = ((TextView) info.findViewById(R.id.order_id)).getText().toString();
        XListView unpaid = list(tabs, 1);
        Screens.backTo(tabs);
        StandIn.await(() -> unpaid.getAdapter().getCount() == 1 + 2);
        // A paid answer on the info screen opens PaySuccessActivity and finishes the info screen.
        alipayAnswersPaid(info);
        PaySuccessActivity success = next(info, PaySuccessActivity.class);
        assertEquals("成功购买 包月服务", ((TextView) success.findViewById(R.id.tv1)).getText().toString());
        assertEquals("订单号：" + payId, ((TextView) success.findViewById(R.id.tv_order_id)).getText().toString());
        assertTrue(info.isFinishing());
        StandIn.await(() -> paid.getAdapter().getCount() == 3 + 2);
        // The new paid order heads the paid list, and its server state is 1.
        assertEquals(payId, ((PackageEntity) paid.getAdapter().getItem(1)).getPayId());
        assertEquals(1, StandInServer.store().order(payId).getIntValue("orderState"));
        toastSays("成功支付");
        // Back on the tabs, 待支付 no longer lists the device's only order.
        Screens.backTo(tabs);
        // With the only unpaid order paid, the list holds just its two extra rows and is hidden.
        StandIn.await(() -> unpaid.getAdapter().getCount() == 0 + 2);
        assertEquals(View.GONE, unpaid.getVisibility());
    }
}
