/*
 * Robolectric tests for the device hub (EquipInfoActivity) and its settings screen. They cover
 * opening the hub from home, the battery and badge icons, the work-time window, location
 * frequency, renaming, icon upload and stopping a follow. setUp stores Zhang's session before any
 * activity is built. The hub and settings helpers each wait for their first server-filled field,
 * so later assertions read loaded data. Results are checked on screen and in
 * StandInServer.store(), whose records some tests also edit beforehand to set up a case.
 */
package com.brabedor.znaer.activity;

import static com.brabedor.znaer.Screens.click;
import static com.brabedor.znaer.Screens.next;
import static com.brabedor.znaer.Screens.toastSays;
import static com.brabedor.znaer.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brabedor.znaer.App;
import com.brabedor.znaer.Screens;
import com.brabedor.znaer.StandIn;
import com.brabedor.znaer.activity.equipinfo.EquipSettingActivity;
import com.brabedor.znaer.activity.equipinfo.FenceListActivity;
import com.brabedor.znaer.activity.equipinfo.FootMarkActivity;
import com.brabedor.znaer.activity.equipinfo.MainTabOrderActivity;
import com.brabedor.znaer.activity.equipinfo.MessageCenterActivity;
import com.brabedor.znaer.activity.equipinfo.ModifyEquipNameActivity;
import com.brabedor.znaer.activity.equipinfo.WhoFocusTaActivity;
import com.brabedor.znaer.model.EquipInfo;
import com.brabedor.znaer.widget.MyHorizontalListView;
import com.brabedor.znaerpub.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsJobsTest {

    @Before
    public void setUp() {
        // StandIn starts and the session is saved before any hub reads it, hence this order.
        StandIn.start();
        Screens.loggedInAsZhang();
    }

    /**
     * Starts the hub for one device id and returns once the name field is non-empty, the sign that
     * the device info has loaded.
     */
    private static EquipInfoActivity hub(String equipId) {
        EquipInfoActivity hub = Robolectric.buildActivity(EquipInfoActivity.class,
                new Intent(Screens.app(), EquipInfoActivity.class).putExtra("equipId", equipId)).setup().get();
        StandIn.await(() -> ((TextView) hub.findViewById(R.id.equipName)).getText().length() > 0);
        return hub;
    }

    /**
     * Taps settings on the hub, takes the EquipSettingActivity it started, and waits until the
     * start-time field has been filled in.
     */
    private static EquipSettingActivity settings(EquipInfoActivity hub) {
        Screens.tap(hub.findViewById(R.id.equip_setting));
        EquipSettingActivity settings = next(hub, EquipSettingActivity.class);
        StandIn.await(() -> ((TextView) settings.findViewById(R.id.startTime)).getText().length() > 0);
        return settings;
    }

    /**
     * Returns the resource id an ImageView's drawable was created from, so icons can be compared
     * with R.drawable constants.
     */
    private static int resId(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void hubFromHomeShowsTheDeviceAndOpensEachScreen() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        MyHorizontalListView strip = (MyHorizontalListView) home.findViewById(R.id.horiListView);
        StandIn.await(() -> strip.getAdapter() != null);
        // Clicking the first device in the home strip opens a popup, and its equip_info entry
        // leads to the hub.
        strip.performItemClick(strip.getChildAt(0), 0, 0);
        StandIn.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.equip_info));
        EquipInfoActivity hub = next(home, EquipInfoActivity.class);
        StandIn.await(() -> "奶奶手表".equals(((TextView) hub.findViewById(R.id.equipName)).getText().toString()));
        // This device's battery reading must show as battery_one_fifth.
        assertEquals(R.drawable.battery_one_fifth, resId((ImageView) hub.findViewById(R.id.battery)));
        // Each row pairs a hub button with the activity it must start. getNextStartedActivity
        // consumes the intent it returns, so each pass sees only the one its own click started.
        Object[][] buttons = {{R.id.who_focus_ta, WhoFocusTaActivity.class}, {R.id.equip_footMark, FootMarkActivity.class},
                {R.id.equip_fence, FenceListActivity.class}, {R.id.payment, MainTabOrderActivity.class},
                {R.id.equip_setting, EquipSettingActivity.class}, {R.id.rightBtn, MessageCenterActivity.class}};
        for (Object[] b : buttons) {
            click(hub, (Integer) b[0]);
            Intent started = shadowOf(hub).getNextStartedActivity();
            assertEquals(((Class<?>) b[1]).getName(), started.getComponent().getClassName());
        }
        // The title's back control finishes the hub.
        Screens.tap(hub.findViewById(R.id.activity_title_back));
        assertTrue(hub.isFinishing());
    }

    @Test
    public void hubShowsTheMessageRedPointAndTheRequestMark() {
        // commit() writes synchronously, so the flags are saved before the hub reads them.
        App.mSharedPreferences.edit().putBoolean("hasRedPoint", true)
                .putStringSet("hasNewMessages", new HashSet<>(Arrays.asList("861234567890123")))
                .putStringSet("hasNewApplications", new HashSet<>(Arrays.asList("861234567890123"))).commit();
        // Only the first device id is in both sets. It gets the red-point message icon and the
        // unread mark; the second device shows neither.
        EquipInfoActivity hub = hub("861234567890123");
        assertEquals(R.drawable.battery_full, resId((ImageView) hub.findViewById(R.id.battery)));
        assertEquals(R.drawable.message_with_redpoint, resId((ImageView) hub.findViewById(R.id.rightBtn)));
        assertEquals(View.VISIBLE, hub.findViewById(R.id.iv_unread).getVisibility());
        EquipInfoActivity other = hub("861234567890456");
        assertEquals(R.drawable.message_without_redpoint, resId((ImageView) other.findViewById(R.id.rightBtn)));
        assertEquals(View.GONE, other.findViewById(R.id.iv_unread).getVisibility());
    }

    @Test
    public void workTimeShowsTheServersWindowAndStoresAPickedOne() {
        EquipSettingActivity settings = settings(hub("861234567890123"));
        // The 07:00–21:30 window is read from this device's server record.
        assertEquals("07:00", ((TextView) settings.findViewById(R.id.startTime)).getText().toString());
        assertEquals("21:30", ((TextView) settings.findViewById(R.id.endTime)).getText().toString());
        // An end equal to the start (7:00) and an end before it (6:15) are both refused with a
        // toast and never reach the server, which still holds 21:30.
        Screens.pickTime(settings, R.id.end_time, 7, 0);
        assertEquals("启用时间和结束时间不能相同", ShadowToast.getTextOfLatestToast());
        Screens.pickTime(settings, R.id.end_time, 6, 15);
        assertEquals("结束时间不能比启用时间小", ShadowToast.getTextOfLatestToast());
        assertEquals("21:30", StandInServer.store().equip("861234567890123").getString("dailyEnd"));
        // A valid end is written to dailyEnd and leaves dailyStart alone. A new start of 0:20 is
        // then stored and shown the same way.
        Screens.pickTime(settings, R.id.end_time, 20, 45);
        StandIn.await(() -> "20:45".equals(StandInServer.store().equip("861234567890123").getString("dailyEnd")));
        assertEquals("07:00", StandInServer.store().equip("861234567890123").getString("dailyStart"));
        Screens.pickTime(settings, R.id.start_time, 0, 20);
        StandIn.await(() -> "00:20".equals(StandInServer.store().equip("861234567890123").getString("dailyStart")));
        assertEquals("00:20", ((TextView) settings.findViewById(R.id.startTime)).getText().toString());

        // No window on the server shows the defaults, and a refused edit goes back to them.
        StandInServer.store().equip("861234567890456").put("dailyStart", "");
        StandInServer.store().equip("861234567890456").put("dailyEnd", "");
        EquipSettingActivity blank = settings(hub("861234567890456"));
        assertEquals("23:00", ((TextView) blank.findViewById(R.id.endTime)).getText().toString());
        // follows().clear() empties the store's follow records, and that is what makes this edit
        // fail.
        StandInServer.store().follows().clear();
        Screens.pickTime(blank, R.id.end_time, 20, 45);
        toastSays("设置失败");
        assertEquals("23:00", ((TextView) blank.findViewById(R.id.endTime)).getText().toString());
    }

    @Test
    public void locationFrequencyIsStoredAndShownAgain() {
        EquipInfoActivity hub = hub("861234567890123");
        EquipSettingActivity settings = settings(hub);
        // The server's 5-minute value is shown first. Choosing dialog item 2 stores 15 as
        // workModelTime.
        assertEquals("5分钟", ((TextView) settings.findViewById(R.id.binp)).getText().toString());
        Screens.tap(settings.findViewById(R.id.binp_layout));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        toastSays("已成功修改");
        assertEquals(15, StandInServer.store().equip("861234567890123").getIntValue("workModelTime"));
        // A second settings screen opened from the same hub must read 15 minutes back from the
        // server.
        EquipSettingActivity again = settings(hub);
        StandIn.await(() -> "15分钟".equals(((TextView) again.findViewById(R.id.binp)).getText().toString()));
    }

    @Test
    public void renameIsStoredShownAndRefreshesTheHub() {
        EquipInfoActivity hub = hub("861234567890123");
        EquipSettingActivity settings = settings(hub);
        click(settings, R.id.name);
        // Rename is a for-result flow: the request intent builds ModifyEquipNameActivity, and its
        // result is handed back to settings.
        Intent request = shadowOf(settings).getNextStartedActivityForResult().intent;
        ModifyEquipNameActivity rename = Robolectric.buildActivity(ModifyEquipNameActivity.class, request).setup().get();
        // An empty name is refused at once with a toast.
        click(rename, R.id.rightBtn);
        assertEquals("参数名称不能为空", ShadowToast.getTextOfLatestToast());
        type(rename, R.id.et_info, "小宝");
        click(rename, R.id.rightBtn);
        StandIn.await(rename::isFinishing);
        assertEquals("小宝", StandInServer.store().equip("861234567890123").getString("equipName"));
        // Settings shows the new name taken from the returned result.
        shadowOf(settings).receiveResult(request, Activity.RESULT_OK, shadowOf(rename).getResultIntent());
        assertEquals("小宝", ((TextView) settings.findViewById(R.id.equipName)).getText().toString());
        // Going back to the hub makes it show the new name as well.
        settings.onBackPressed();
        StandIn.await(() -> "小宝".equals(((TextView) hub.findViewById(R.id.equipName)).getText().toString()));
    }

    @Test
    public void deviceIconIsUploadedAndTheHubShowsIt() throws Exception {
        EquipInfoActivity hub = hub("861234567890123");
        EquipSettingActivity settings = settings(hub);
        click(settings, R.id.icon);
        Screens.noPhotoFolder();
        // The popup's top button starts the camera for a result, with an EXTRA_OUTPUT file uri.
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_top_btn));
        Intent camera = shadowOf(settings).getNextStartedActivityForResult().intent;
        // The test writes that file itself, since no camera runs, so the crop step that follows
        // has a file to work on.
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 9, 9, (byte) 0xFF, (byte) 0xD9});
        }
        // A camera result and then a crop result, both RESULT_OK with no data, lead to the upload.
        shadowOf(settings).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(settings).getNextStartedActivityForResult().intent;
        shadowOf(settings).receiveResult(crop, Activity.RESULT_OK, null);
        // The ringInfoIsUpdate preference turning true marks the end of the upload. The stored
        // icon must then no longer be watch1.jpg.
        StandIn.await(() -> App.mSharedPreferences.getBoolean("ringInfoIsUpdate", false));
        String icon = StandInServer.store().equip("861234567890123").getString("equipIcon");
        assertFalse("watch1.jpg".equals(icon));
        settings.onBackPressed();
        // The hub keeps the device in its private equipInfo field. Reading it by reflection checks
        // that the hub took up the new icon after back was pressed.
        StandIn.await(() -> {
            java.lang.reflect.Field f = EquipInfoActivity.class.getDeclaredField("equipInfo");
            f.setAccessible(true);
            return icon.equals(((EquipInfo) f.get(hub)).getEquipIcon());
        });
    }

    @Test
    public void stopFollowingDropsTheDeviceFromHome() {
        // A second account that follows this device is logged in. Stopping the follow must start
        // HomeActivity, delete that account's follow record, and leave one device in the strip.
        Screens.loggedInAs("P13900000002000", "u-li-0002", "13900000002", "li123456");
        EquipSettingActivity settings = settings(hub("861234567890123"));
        Screens.tap(settings.findViewById(R.id.cancel_concern));
        StandIn.await(() -> shadowOf(settings).peekNextStartedActivity() != null);
        HomeActivity home = next(settings, HomeActivity.class);
        assertNull(StandInServer.store().follow("861234567890123", "P13900000002000"));
        MyHorizontalListView strip = (MyHorizontalListView) home.findViewById(R.id.horiListView);
        StandIn.await(() -> strip.getAdapter() != null);
        assertEquals(1, strip.getAdapter().getCount());
        assertEquals("小狗项圈", ((EquipInfo) strip.getAdapter().getItem(0)).getEquipName());
    }
}
