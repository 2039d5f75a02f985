/*
 * Robolectric tests for the monitoring areas of one device. They cover the list with its state box
 * and swipe delete, drawing a polygon on the Baidu map, the area form and its member picker, the
 * detail and edit screen, and showing a stored area on the map. Most tests begin with fences(),
 * which opens FenceListActivity for BABY and waits for its rows. Screens are chained through
 * started intents and receiveResult. Results are checked on screen and in the StandInServer store,
 * where fence-0001 and fence-0002 are the list's two starting areas.
 */
package com.brabedor.znaer.activity;

import static com.brabedor.znaer.Screens.click;
import static com.brabedor.znaer.Screens.next;
import static com.brabedor.znaer.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.DotOptions;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.brabedor.znaer.Screens;
import com.brabedor.znaer.StandIn;
import com.brabedor.znaer.activity.equipinfo.AddNewAreaInfoActivtiy;
import com.brabedor.znaer.activity.equipinfo.AddNotifyAreaActivity;
import com.brabedor.znaer.activity.equipinfo.EquipListActivity;
import com.brabedor.znaer.activity.equipinfo.FenceListActivity;
import com.brabedor.znaer.activity.equipinfo.SearchAreaInfoActivity;
import com.brabedor.znaer.constant.Globe;
import com.brabedor.znaer.model.AreaInfoEntity;
import com.brabedor.znaer.model.EquipInfo;
import com.brabedor.znaer.model.WamingInfo;
import com.brabedor.znaer.widget.swipemenulistview.SwipeMenuListView;
import com.brabedor.znaerpub.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FenceJobsTest {

    /**
     * The device that owns every fence list here and that the form presets as its member.
     */
    private static final String BABY = "861234567890123";

    @Before
    public void setUp() {
        StandIn.start();
        // The session is saved before any screen is built.
        Screens.loggedInAsZhang();
    }

    /**
     * Passes the device both as an id and as an EquipInfo extra, then waits until the adapter has
     * at least one row.
     */
    private static FenceListActivity fences() {
        EquipInfo baby = new EquipInfo();
        baby.setEquipId(BABY);
        baby.setEquipName("宝宝手表");
        FenceListActivity list = Robolectric.buildActivity(FenceListActivity.class, new Intent(Screens.app(), FenceListActivity.class)
                .putExtra("equipId", BABY).putExtra("EquipInfo", baby)).setup().get();
        ListView rows = rows(list);
        StandIn.await(() -> rows.getAdapter().getCount() > 0);
        return list;
    }

    private static ListView rows(Activity list) {
        return (ListView) list.findViewById(R.id.area_lists);
    }

    /**
     * Returns the adapter's model for row i, which may differ from what is drawn on screen.
     */
    private static AreaInfoEntity entity(Activity list, int i) {
        return (AreaInfoEntity) rows(list).getAdapter().getItem(i);
    }

    @Test
    public void listShowsNameTypeAndStateAndTheBoxStoresTheState() {
        // Renaming fence-0002 to a name that starts with null checks that the list keeps the name
        // verbatim as entity 1.
        StandInServer.store().fence("fence-0002").put("fenceName", "null散步");
        FenceListActivity list = fences();
        ListView rows = rows(list);
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("null散步", entity(list, 1).getFenceName());
        // Row 0 is the school area, drawn with the gudingquyu type icon.
        View school = rows.getChildAt(0);
        assertEquals("学校", ((TextView) school.findViewById(R.id.area_name)).getText().toString());
        assertEquals(R.drawable.gudingquyu, shadowOf(((android.widget.ImageView) school.findViewById(R.id.area_typeIcon)).getDrawable()).getCreatedFromResId());
        // The walk row's box starts unchecked. Clicking it writes state 1 to the server, and the
        // refresh broadcast reloads the list so that entity 1 also has state 1.
        CheckBox walkBox = (CheckBox) rows.getChildAt(1).findViewById(R.id.area_tton);
        assertFalse(walkBox.isChecked());
        walkBox.performClick();
        StandIn.await(() -> "1".equals(StandInServer.store().fence("fence-0002").getString("state")));
        list.sendBroadcast(new Intent("RefreshAreaListBroadcastReceiver.load"));
        StandIn.await(() -> entity(list, 1) != null && entity(list, 1).getState() == 1);
    }

    @Test
    public void swipingARowShowsDeleteWhichDeletesTheFence() {
        FenceListActivity list = fences();
        SwipeMenuListView rows = (SwipeMenuListView) rows(list);
        View row = rows.getChildAt(0);
        // The drag runs from 20 px inside the right edge to x=20 at the first row's vertical
        // centre. This scrolls the row (scrollX above 0) to reveal its menu.
        float y = row.getTop() + row.getHeight() / 2f;
        Screens.drag(rows, rows.getWidth() - 20, y, 20, y);
        assertTrue(row.getScrollX() > 0);
        // Delete removes fence-0001 from the store and leaves the walk area as the only row.
        click(Screens.withText(row, "删除"));
        StandIn.await(() -> rows.getAdapter().getCount() == 1);
        assertNull(StandInServer.store().fence("fence-0001"));
        assertEquals("散步", entity(list, 0).getFenceName());
    }

    /**
     * Counts overlays by the class of their options, since the map holds dots, lines and polygons
     * together.
     */
    private static long count(List<Overlay> overlays, Class<?> type) {
        return overlays.stream().filter(o -> type.isInstance(o.getOptions())).count();
    }

    @Test
    public void drawAFenceCheckTheFormAndCreateIt() {
        FenceListActivity list = fences();
        click(list, R.id.rightBtn);
        AddNotifyAreaActivity draw = next(list, AddNotifyAreaActivity.class);
        MapView mapView = (MapView) draw.findViewById(R.id.showoverlayer_baidumap);
        BaiduMap map = mapView.getMap();
        // Each zero-length drag is a tap on the map. Taps at (100,100), (200,100) and (200,100)
        // repeat a point, so only two distinct dot centres and one line appear.
        Screens.drag(mapView, 100, 100, 100, 100);
        Screens.drag(mapView, 200, 100, 200, 100);
        Screens.drag(mapView, 200, 100, 200, 100);
        assertEquals(2, map.getOverlays().stream().filter(o -> o.getOptions() instanceof DotOptions)
                .map(o -> ((DotOptions) o.getOptions()).getCenter().toString()).distinct().count());
        assertEquals(1, count(map.getOverlays(), PolylineOptions.class));
        // Two points do not make an area, so confirming is refused.
        click(draw, R.id.rightBtn);
        assertEquals("请设置一个区域范围", ShadowToast.getTextOfLatestToast());
        // Delete clears every overlay, dots and line included.
        click(draw, R.id.deleteBtn);
        assertTrue(map.getOverlays().isEmpty());
        // Four taps at the corners of a 100 px square close a polygon of four points.
        Screens.drag(mapView, 100, 100, 100, 100);
        Screens.drag(mapView, 200, 100, 200, 100);
        Screens.drag(mapView, 200, 200, 200, 200);
        Screens.drag(mapView, 100, 200, 100, 200);
        assertEquals(1, count(map.getOverlays(), PolygonOptions.class));
        // The polygon is the last overlay added.
        assertEquals(4, ((PolygonOptions) map.getOverlays().get(map.getOverlays().size() - 1).getOptions()).getPoints().size());
        click(draw, R.id.rightBtn);
        AddNewAreaInfoActivtiy form = next(draw, AddNewAreaInfoActivtiy.class);
        // The form checks run in order: no name, nine characters against the 8-character limit, no
        // reminder type, no time, equal times at 9:00, an end of 8:30 before the start, and
        // finally 17:30.
        click(form, R.id.rightBtn);
        assertEquals("请设置监护区域名称", ShadowToast.getTextOfLatestToast());
        type(form, R.id.tv_area_name, "一二三四五六七八九");
        click(form, R.id.rightBtn);
        assertEquals("监护区域名字不能超过8个字", ShadowToast.getTextOfLatestToast());
        type(form, R.id.tv_area_name, "公园");
        click(form, R.id.rightBtn);
        assertEquals("请选择提醒类型", ShadowToast.getTextOfLatestToast());
        click(form, R.id.layout_type);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("进出提醒", ((TextView) form.findViewById(R.id.tv_area_style)).getText().toString());
        click(form, R.id.rightBtn);
        assertEquals("请设置监护时间", ShadowToast.getTextOfLatestToast());
        Screens.pickTime(form, R.id.btn_start_time, 9, 0);
        Screens.pickTime(form, R.id.btn_end_time, 9, 0);
        click(form, R.id.rightBtn);
        assertEquals("监护的开始时间和结束时间不能相同", ShadowToast.getTextOfLatestToast());
        Screens.pickTime(form, R.id.btn_end_time, 8, 30);
        click(form, R.id.rightBtn);
        assertEquals("监护的结束时间不能比开始时间小,也不能跨天设置", ShadowToast.getTextOfLatestToast());
        Screens.pickTime(form, R.id.btn_end_time, 17, 30);

        // Members: the device is preset; the picker ticks it and hands back a new choice.
        click(form, R.id.addpeople);
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        // firstPick is kept so the picker can be rebuilt later with the server stopped.
        Intent firstPick = pick;
        EquipListActivity picker = Robolectric.buildActivity(EquipListActivity.class, pick).setup().get();
        ListView equips = (ListView) picker.findViewById(R.id.listview);
        StandIn.await(() -> equips.getAdapter() != null);
        // Four devices are listed, and row 0, this device, comes ticked. Unticking it and
        // confirming returns an empty choice, shown as 0 people, which the form then refuses.
        assertEquals(4, equips.getAdapter().getCount());
        View babyRow = equips.getAdapter().getView(0, null, equips);
        assertTrue(((CheckBox) babyRow.findViewById(R.id.checkbox)).isChecked());
        click(babyRow.findViewById(R.id.checkbox));
        click(picker, R.id.rightBtn);
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("0人", ((TextView) form.findViewById(R.id.tv_count)).getText().toString());
        click(form, R.id.rightBtn);
        assertEquals("请添加监护区域人员", ShadowToast.getTextOfLatestToast());
        // In the second picker, rows 0 and 1 are clicked, and the form must then show two members.
        click(form, R.id.addpeople);
        pick = shadowOf(form).getNextStartedActivityForResult().intent;
        picker = Robolectric.buildActivity(EquipListActivity.class, pick).setup().get();
        ListView again = (ListView) picker.findViewById(R.id.listview);
        StandIn.await(() -> again.getAdapter() != null);
        click(again.getAdapter().getView(0, null, again).findViewById(R.id.checkbox));
        click(again.getAdapter().getView(1, null, again).findViewById(R.id.checkbox));
        click(picker, R.id.rightBtn);
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("2人", ((TextView) form.findViewById(R.id.tv_count)).getText().toString());

        // Submitting stores warningType 2 from dialog item 2 and the times as HH:mm. It also
        // stores the members as comma-joined ids and the area as four points separated by
        // semicolons. The list then reloads to three rows with the new area last.
        click(form, R.id.rightBtn);
        StandIn.await(form::isFinishing);
        JSONObject created = StandInServer.store().fenceNamed("公园");
        assertEquals("09:00", created.getString("dailyStart"));
        assertEquals("17:30", created.getString("dailyEnd"));
        assertEquals("2", created.getString("warningType"));
        assertEquals("1", created.getString("fenceType"));
        assertEquals(BABY + ",861234567890456", created.getString("bandIds"));
        assertEquals(4, created.getString("area").split(";").length);
        StandIn.await(() -> rows(list).getAdapter().getCount() == 3);
        assertEquals("公园", entity(list, 2).getFenceName());

        // Confirmed before the devices could load, the picker hands back the earlier choice.
        StandInServer.stop();
        EquipListActivity offline = Robolectric.buildActivity(EquipListActivity.class, firstPick).setup().get();
        click(offline, R.id.rightBtn);
        List<?> kept = (List<?>) shadowOf(offline).getResultIntent().getSerializableExtra("data");
        assertEquals(BABY, ((WamingInfo) kept.get(0)).getEquipId());
    }

    @Test
    public void detailFillsTheFormAndAnEditIsStored() {
        FenceListActivity list = fences();
        // Clicking row 0 opens the detail for a result. The test builds the detail from that
        // intent so the list can take the result back later.
        rows(list).performItemClick(rows(list).getChildAt(0), 0, 0);
        Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
        SearchAreaInfoActivity detail = Robolectric.buildActivity(SearchAreaInfoActivity.class, open).setup().get();
        StandIn.await(() -> "学校".equals(((TextView) detail.findViewById(R.id.tv_area_name)).getText().toString()));
        // The school area arrives as 08:00–17:00, with the enter-and-exit reminder type and one
        // member.
        assertEquals("08:00", ((TextView) detail.findViewById(R.id.btn_start_time)).getText().toString());
        assertEquals("17:00", ((TextView) detail.findViewById(R.id.btn_end_time)).getText().toString());
        assertEquals("进出提醒", ((TextView) detail.findViewById(R.id.tv_area_style)).getText().toString());
        assertEquals("1人", ((TextView) detail.findViewById(R.id.tv_count)).getText().toString());
        type(detail, R.id.tv_area_name, "新学校");
        click(detail, R.id.layout_type);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The end is changed before the start, and the stored record must hold both new times and
        // warningType 0 from dialog item 0.
        Screens.pickTime(detail, R.id.btn_end_time, 18, 15);
        Screens.pickTime(detail, R.id.btn_start_time, 0, 20);
        click(detail, R.id.rightBtn);
        StandIn.await(detail::isFinishing);
        JSONObject stored = StandInServer.store().fence("fence-0001");
        assertEquals("新学校", stored.getString("fenceName"));
        assertEquals("18:15", stored.getString("dailyEnd"));
        assertEquals("00:20", stored.getString("dailyStart"));
        assertEquals("0", stored.getString("warningType"));
        // Handing the result back makes the list show the new name.
        shadowOf(list).receiveResult(open, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        StandIn.await(() -> "新学校".equals(entity(list, 0).getFenceName()));

        // Modify before the detail has arrived asks to try again.
        StandInServer.stop();
        // A detail built while the server is stopped has nothing loaded, so modify shows the retry
        // toast instead of saving.
        SearchAreaInfoActivity early = Robolectric.buildActivity(SearchAreaInfoActivity.class, open).setup().get();
        click(early, R.id.rightBtn);
        assertEquals("数据好像有点问题,请重试", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opens the detail for a row, waits until its show-on-map button is visible, clicks it, and
     * returns the map screen it starts.
     */
    private static AddNotifyAreaActivity showOnMap(FenceListActivity list, int row) {
        rows(list).performItemClick(rows(list).getChildAt(row), row, row);
        SearchAreaInfoActivity detail = Robolectric.buildActivity(SearchAreaInfoActivity.class,
                shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
        StandIn.await(() -> detail.findViewById(R.id.showinbaidmap).getVisibility() == View.VISIBLE);
        click(detail, R.id.showinbaidmap);
        return next(detail, AddNotifyAreaActivity.class);
    }

    @Test
    public void showOnMapDrawsTheStoredPolygonOrTheMovingCircle() {
        FenceListActivity list = fences();
        // These properties are set only around the first map screen and cleared in finally, even
        // if an assertion fails, so no later code in the run sees them.
        System.setProperty("baidu.location.lat", "31.2304");
        System.setProperty("baidu.location.lon", "121.4737");
        AddNotifyAreaActivity polygon;
        try {
            polygon = showOnMap(list, 0);
            BaiduMap map = ((MapView) polygon.findViewById(R.id.showoverlayer_baidumap)).getMap();
            // Waits for location data so the camera check below runs after the user's position has
            // been applied.
            StandIn.await(() -> map.getLocationData() != null);
            // The user's fix leaves the map on the stored area.
            LatLng first = Globe.INSTANCE.convertLatLng(StandInServer.store().fence("fence-0001").getString("area")).get(0);
            assertEquals(first, map.getMapStatus().target);
        } finally {
            System.clearProperty("baidu.location.lat");
            System.clearProperty("baidu.location.lon");
        }
        // Viewing a stored area hides confirm and delete and draws the area as a single polygon
        // overlay.
        assertEquals(View.GONE, polygon.findViewById(R.id.rightBtn).getVisibility());
        assertEquals(View.GONE, polygon.findViewById(R.id.deleteBtn).getVisibility());
        List<Overlay> overlays = ((MapView) polygon.findViewById(R.id.showoverlayer_baidumap)).getMap().getOverlays();
        assertEquals(1, count(overlays, PolygonOptions.class));
        // Row 1 is a circle area, and its circle overlay must have a radius of 200.
        AddNotifyAreaActivity circle = showOnMap(list, 1);
        List<Overlay> circles = ((MapView) circle.findViewById(R.id.showoverlayer_baidumap)).getMap().getOverlays();
        assertEquals(200, ((CircleOptions) circles.stream().filter(o -> o.getOptions() instanceof CircleOptions)
                .findFirst().get().getOptions()).getRadius());
    }
}
