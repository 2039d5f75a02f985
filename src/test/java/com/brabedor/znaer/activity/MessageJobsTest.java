/*
 * Robolectric tests of push handling and the message centre, with the app logged in through
 * Screens.loggedInAsZhang before each test. push() sends a push-service broadcast to the app and
 * idles the main looper, so its effects can be checked right after. Pushes are told apart by a
 * "code" in their JSON and by their type, shown or clicked, and they update flag sets in shared
 * preferences, the hub's unread marks, the home strip or the login session. Other tests page and
 * delete messages, show the empty state, and check that push registration and the alias are
 * retried after failures.
 */
package com.brabedor.znaer.activity;

import static com.brabedor.znaer.Screens.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brabedor.znaer.App;
import com.brabedor.znaer.Screens;
import com.brabedor.znaer.StandIn;
import com.brabedor.znaer.activity.equipinfo.MessageCenterActivity;
import com.brabedor.znaer.activity.equipinfo.WhoFocusTaActivity;
import com.brabedor.znaer.model.EquipInfo;
import com.brabedor.znaer.model.MessageEntity;
import com.brabedor.znaer.widget.MyHorizontalListView;
import com.brabedor.znaer.widget.xlistview.XListView;
import com.brabedor.znaerpub.R;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import cn.jpush.android.api.JPushInterface;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

    private static final String BABY = "861234567890123";

    @Before
    public void setUp() {
        StandIn.start();
        Screens.loggedInAsZhang();
    }

    /** A push as the push service delivers it to the app. */
    private static void push(String type, String json, long actionType) {
        // setPackage keeps the broadcast to the app's own receivers, and the action type extra
        // lets a tap say what it stands for.
        Screens.app().sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).setPackage(Screens.app().getPackageName())
                .putExtra(XGPushBaseReceiver.EXTRA_TYPE, type).putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, json)
                .putExtra(XGPushBaseReceiver.EXTRA_ACTION_TYPE, actionType));
        // The receiver runs on the main looper, so idling it here finishes the push before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Set<String> set(String key) {
        // Defaults to an empty set so contains checks also work when the key was never stored.
        return App.mSharedPreferences.getStringSet(key, new HashSet<String>());
    }

    private static MessageCenterActivity messages(String equipId) {
        // The screen takes a whole EquipInfo extra, though only the id is set here.
        EquipInfo info = new EquipInfo();
        info.setEquipId(equipId);
        MessageCenterActivity screen = Robolectric.buildActivity(MessageCenterActivity.class,
                new Intent(Screens.app(), MessageCenterActivity.class).putExtra("equipInfo", info)).setup().get();
        return screen;
    }

    private static XListView list(MessageCenterActivity screen) {
        return (XListView) screen.findViewById(R.id.shouhuan_listview);
    }

    private static MessageEntity msg(MessageCenterActivity screen, int i) {
        // Item 0 is not a message, so message i is adapter item i + 1.
        return (MessageEntity) list(screen).getAdapter().getItem(i + 1);
    }

    @Test
    public void messageCenterPagesDeletesAndClearsTheRedPoint() {
        App.mSharedPreferences.edit().putBoolean("hasRedPoint", true).putStringSet("hasNewMessages", new HashSet<>(Arrays.asList(BABY))).commit();
        MessageCenterActivity screen = messages(BABY);
        XListView list = list(screen);
        // The first page holds 15 messages, plus the two extra rows.
        StandIn.await(() -> list.getAdapter().getCount() == 15 + 2);
        // Messages come newest first, so message 17 leads the list.
        assertEquals("宝宝手表消息17：已到达学校", msg(screen, 0).getMsgContent());
        // Clicking the last row, the footer, loads the next page, and the remaining 2 messages
        // bring the total to 17.
        click(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list));
        StandIn.await(() -> list.getAdapter().getCount() == 17 + 2);
        // An upward drag that starts on the footer at the list's end loads more as well.
        list.setSelection(list.getAdapter().getCount() - 1);
        // A short idle lets the list lay out its rows after setSelection, so the footer becomes
        // the last child.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        TextView footer = (TextView) list.getChildAt(list.getChildCount() - 1);
        Screens.dragUpFrom(footer, list);
        // The footer shows loading as soon as the drag ends, then returns to its normal text once
        // the load is done; with no more messages the count stays at 17.
        assertEquals("正在加载...", footer.getText().toString());
        StandIn.await(() -> "查看更多".equals(footer.getText().toString()));
        // Position 1 is the newest message, and the dialog's positive button deletes it.
        list.performItemClick(null, 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Deleting the newest message leaves 16 on screen, with message 16 now first.
        StandIn.await(() -> list.getAdapter().getCount() == 16 + 2);
        assertEquals("宝宝手表消息16：已到达学校", msg(screen, 0).getMsgContent());
        // Back on the screen, the list reloads from page 1 instead of appending the current page.
        Screens.backTo(screen);
        StandIn.await(() -> list.getAdapter().getCount() == 15 + 2);
        // The deletion reached the store: no message with the deleted log id remains.
        assertTrue(StandInServer.store().messages().stream().noneMatch(m -> "dev-17".equals(((com.alibaba.fastjson.JSONObject) m).getString("logId"))));
        // Leaving the screen clears this device's new-message mark and the red point flag.
        screen.onBackPressed();
        assertFalse(set("hasNewMessages").contains(BABY));
        assertFalse(App.mSharedPreferences.getBoolean("hasRedPoint", true));
    }

    @Test
    public void noMessagesShowTheEmptyPicture() {
        MessageCenterActivity screen = messages("861234567890789");
        // With no messages the list is hidden and the empty picture takes its place.
        StandIn.await(() -> list(screen).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_ring_info).getVisibility());
    }

    @Test
    public void forcedLogoutClearsTheSessionAndOpensLoginWithTheAccount() {
        // A screen is opened first so the test can see the logout close it.
        MoreActivity open = Robolectric.setupActivity(MoreActivity.class);
        XGPushManager.registerPush(Screens.app(), "P13800000001000");
        // Code 1 with the logged-in account's own login name forces a logout.
        push(XGPushBaseReceiver.TYPE_TEXT, "{\"code\":1,\"loginName\":\"13800000001\"}", 0);
        assertTrue(open.isFinishing());
        assertNull(App.mSharedPreferences.getString("token", null));
        assertNull(App.mSharedPreferences.getString("password", null));
        assertNull(XGPushManager.getRegisteredAccount());
        // Builds the login screen from the intent that was started, which carries the account so
        // its login name is filled in.
        Intent login = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        assertEquals("13800000001", ((EditText) screen.findViewById(R.id.et_login_name)).getText().toString());
    }

    @Test
    public void anotherAccountsLogoutIsIgnored() {
        // The login name belongs to a different account, so the session is left as it is.
        push(XGPushBaseReceiver.TYPE_TEXT, "{\"code\":1,\"loginName\":\"13900000002\"}", 0);
        // The token stays as it was stored at login.
        assertEquals("t", App.mSharedPreferences.getString("token", null));
    }

    @Test
    public void followRequestAndDeviceMessagePushesMarkTheHub() {
        EquipInfoActivity hub = Robolectric.buildActivity(EquipInfoActivity.class,
                new Intent(Screens.app(), EquipInfoActivity.class).putExtra("equipId", BABY)).setup().get();
        // Before any push the hub shows no unread mark.
        assertEquals(View.GONE, hub.findViewById(R.id.iv_unread).getVisibility());
        // Code 2, a follow request, marks the device in both the new-request set and the
        // new-message set, and updates the hub already on screen.
        push(XGPushBaseReceiver.TYPE_SHOWED, "{\"code\":2,\"EquipId\":\"" + BABY + "\"}", 0);
        assertTrue(set("hasNewApplications").contains(BABY));
        assertTrue(set("hasNewMessages").contains(BABY));
        assertEquals(View.VISIBLE, hub.findViewById(R.id.iv_unread).getVisibility());
        assertEquals(R.drawable.message_with_redpoint,
                shadowOf(((android.widget.ImageView) hub.findViewById(R.id.rightBtn)).getDrawable()).getCreatedFromResId());

        // Codes 11 and 12 are device messages; each adds its device to the new-message set.
        push(XGPushBaseReceiver.TYPE_SHOWED, "{\"code\":11,\"EquipId\":\"861234567890456\"}", 0);
        push(XGPushBaseReceiver.TYPE_SHOWED, "{\"code\":12,\"EquipId\":\"861234567890789\"}", 0);
        assertTrue(set("hasNewMessages").containsAll(Arrays.asList(BABY, "861234567890456", "861234567890789")));
        // A hub opened after the push reads the stored set and shows the red-point icon from the
        // start.
        EquipInfoActivity grandma = Robolectric.buildActivity(EquipInfoActivity.class,
                new Intent(Screens.app(), EquipInfoActivity.class).putExtra("equipId", "861234567890456")).setup().get();
        assertEquals(R.drawable.message_with_redpoint,
                shadowOf(((android.widget.ImageView) grandma.findViewById(R.id.rightBtn)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void newFollowPushRefreshesTheHomeStrip() {
        Screens.loggedInAs("P13900000002000", "u-li-0002", "13900000002", "li123456");
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        MyHorizontalListView strip = (MyHorizontalListView) home.findViewById(R.id.horiListView);
        StandIn.await(() -> strip.getAdapter() != null && strip.getAdapter().getCount() == 2);
        // Adds a follow record straight to the store, which code 3 then makes the strip reload.
        StandInServer.store().follows().add(com.alibaba.fastjson.JSON.parseObject(
                "{\"equipId\":\"861234567890999\",\"ownerId\":\"P13900000002000\",\"role\":3}"));
        // Code 3 reloads the strip and picks up the added device, raising the count from 2 to 3.
        push(XGPushBaseReceiver.TYPE_SHOWED, "{\"code\":3}", 0);
        StandIn.await(() -> strip.getAdapter().getCount() == 3);
        StandInServer.store().follows().remove(StandInServer.store().follow("861234567890999", "P13900000002000"));
        // Code 6, after the record is removed, reloads the strip back to 2.
        push(XGPushBaseReceiver.TYPE_SHOWED, "{\"code\":6}", 0);
        StandIn.await(() -> strip.getAdapter().getCount() == 2);
    }

    @Test
    public void notificationTapsOpenTheDevicesScreens() {
        // A tapped code 2 notification opens the device's follower screen with its id.
        push(XGPushBaseReceiver.TYPE_CLICKED, "{\"code\":2,\"EquipId\":\"" + BABY + "\"}", 0);
        Intent who = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WhoFocusTaActivity.class.getName(), who.getComponent().getClassName());
        assertEquals(BABY, who.getStringExtra("equipId"));
        // A tapped code 11 notification opens that device's message centre, which loads the one
        // stored message.
        push(XGPushBaseReceiver.TYPE_CLICKED, "{\"code\":11,\"EquipId\":\"861234567890456\"}", 0);
        Intent messages = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MessageCenterActivity.class.getName(), messages.getComponent().getClassName());
        MessageCenterActivity screen = Robolectric.buildActivity(MessageCenterActivity.class, messages).setup().get();
        StandIn.await(() -> list(screen).getAdapter().getCount() == 1 + 2);
        assertEquals("奶奶手表电量低", msg(screen, 0).getMsgContent());
        // With action type 2, a tapped code 12 notification starts no screen.
        push(XGPushBaseReceiver.TYPE_CLICKED, "{\"code\":12,\"EquipId\":\"" + BABY + "\"}", 2);
        assertNull(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void homeRegistersPushRetriesAFailureAndSetsTheAlias() throws Exception {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        // Idling lets the start-up registration and the alias call finish before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("P13800000001000", XGPushManager.getRegisteredAccount());
        assertEquals("P13800000001000", JPushInterface.getAlias());
        // The device token is logged when registration succeeds.
        assertFalse(ShadowLog.getLogsForTag("设备token:").isEmpty());
        XGPushManager.unregisterPush(Screens.app());
        shadowOf(Looper.getMainLooper()).idle();
        // A failed-registration feedback with error 10004 makes the app register the same account
        // again.
        Screens.app().sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_FEEDBACK).setPackage(Screens.app().getPackageName())
                .putExtra(XGPushBaseReceiver.EXTRA_TYPE, XGPushBaseReceiver.TYPE_REGISTER).putExtra(XGPushBaseReceiver.EXTRA_ERROR_CODE, 10004));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("P13800000001000", XGPushManager.getRegisteredAccount());

        // The alias service times out once; the app asks again a minute later.
        java.lang.reflect.Field callback = HomeActivity.class.getDeclaredField("mAliasCallback");
        callback.setAccessible(true);
        // The stored equipId is changed first, so a retry that reads it sets the new alias and can
        // be told apart from the old one.
        App.mSharedPreferences.edit().putString("equipId", "P-other").commit();
        ((cn.jpush.android.api.TagAliasCallback) callback.get(home)).gotResult(6002, "P-other", null);
        // After 59 seconds the retry has not run and the old alias stands; after 2 more seconds,
        // 61 in all, it has run and set the new one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals("P13800000001000", JPushInterface.getAlias());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("P-other", JPushInterface.getAlias());
    }
}
