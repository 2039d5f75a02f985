/*
 * Robolectric tests for the footprint list of one device and the map track opened from it, run
 * against the StandInServer store while logged in through Screens.loggedInAsZhang. footprints()
 * opens the list for BABY and holds the test until rows arrive, and list, mark and marks read the
 * list's adapter. One test walks today, earlier days and refresh, one picks days in the calendar,
 * and two open ShowOverLayerActivity from the list. Every test relies on StandIn.start running
 * before the screen is built, which setUp does.
 */
package com.brabedor.znaer.activity;

import static com.brabedor.znaer.Screens.click;
import static com.brabedor.znaer.Screens.next;
import static com.brabedor.znaer.Screens.toastSays;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.brabedor.znaer.Screens;
import com.brabedor.znaer.StandIn;
import com.brabedor.znaer.activity.equipinfo.FootMarkActivity;
import com.brabedor.znaer.activity.equipinfo.ShowOverLayerActivity;
import com.brabedor.znaer.model.FootMark;
import com.brabedor.znaer.utils.Util;
import com.brabedor.znaer.widget.xlistview.XListView;
import com.brabedor.znaerpub.R;
import com.roomorama.caldroid.CaldroidFragment;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FootprintJobsTest {

    /**
     * Device id passed as the "equipId" extra, so every screen here lists this one device's
     * footprints.
     */
    private static final String BABY = "861234567890123";

    @Before
    public void setUp() {
        // Runs before each test so each screen is built against a fresh start and a logged-in
        // account.
        StandIn.start();
        Screens.loggedInAsZhang();
    }

    private static FootMarkActivity footprints() {
        // setup() drives the activity through its full start sequence, which is what starts the
        // first load of footprints.
        FootMarkActivity screen = Robolectric.buildActivity(FootMarkActivity.class,
                new Intent(Screens.app(), FootMarkActivity.class).putExtra("equipId", BABY)).setup().get();
        XListView list = list(screen);
        // A count above two means at least one footprint has arrived on top of the two extra rows
        // that marks() subtracts.
        StandIn.await(() -> list.getAdapter().getCount() > 2);
        return screen;
    }

    private static XListView list(FootMarkActivity screen) {
        return (XListView) screen.findViewById(R.id.footlists);
    }

    private static FootMark mark(FootMarkActivity screen, int i) {
        // The adapter's item 0 is not a mark, so mark index i is adapter item i + 1: mark 0 is
        // item 1 and mark 2 is item 3.
        return (FootMark) list(screen).getAdapter().getItem(i + 1);
    }

    private static int marks(FootMarkActivity screen) {
        // The count includes two rows that are not marks, so 5 adapter rows mean 3 marks.
        return list(screen).getAdapter().getCount() - 2;
    }

    private static String daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        // Same yyyy-MM-dd form that the tests compare with getSection(), built from today minus
        // the given number of days.
        return new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.CHINA).format(c.getTime());
    }

    private static void loadMore(FootMarkActivity screen) {
        Screens.loadMore(list(screen));
    }

    @Test
    public void todaysStopsThenEarlierDaysThenRefresh() {
        FootMarkActivity screen = footprints();
        assertEquals(3, marks(screen));
        // The day's stops come newest first.
        assertEquals("北京市西城区北海公园", mark(screen, 0).getAddress());
        // The last of the three marks is the earliest stop of today, which is why its times are
        // the morning ones.
        FootMark first = mark(screen, 2);
        assertEquals(Util.getCurrYMD(), first.getSection());
        assertEquals("北京市东城区天安门广场", first.getAddress());
        assertEquals("08:05", first.getStartTime());
        assertEquals("08:35", first.getEndTime());
        // Adapter position 1 is the first mark, whose row carries the day's date heading.
        View row = list(screen).getAdapter().getView(1, null, list(screen));
        assertEquals(Util.getCurrYMD(), ((TextView) row.findViewById(R.id.mfoot_date)).getText().toString());
        // Position 3 is mark index 2, the 08:05 stop, whose start time is shown as a hint, not as
        // text.
        row = list(screen).getAdapter().getView(3, null, list(screen));
        assertEquals("08:05", ((TextView) row.findViewById(R.id.foot_mark_startTime)).getHint().toString());
        // Each load-more appends the day before the last one shown: today had 3 marks, yesterday
        // adds 2, so the total becomes 5.
        loadMore(screen);
        StandIn.await(() -> marks(screen) == 5);
        assertEquals(daysAgo(1), mark(screen, 3).getSection());
        loadMore(screen);
        // The next day back has no stops, so only a toast comes and the count stays at 5.
        toastSays(daysAgo(2) + "没有足迹");
        XListView list = list(screen);
        // Dragging down from y 50 to y 400 pulls to refresh, which reloads today alone and so
        // drops the earlier days back to 3 marks.
        Screens.drag(list, 100, 50, 100, 400);
        StandIn.await(() -> marks(screen) == 3);

        // A refresh on a day without stops empties the list, so earlier days are not doubled.
        loadMore(screen);
        StandIn.await(() -> marks(screen) == 5);
        // Deletes every stored fix whose createTime begins with today's date, so the refresh below
        // finds nothing for today.
        StandInServer.store().fixes().removeIf(f -> ((com.alibaba.fastjson.JSONObject) f).getString("createTime").startsWith(Util.getCurrYMD()));
        Screens.drag(list, 100, 50, 100, 400);
        toastSays(Util.getCurrYMD() + "没有足迹");
        loadMore(screen);
        // Only yesterday's 2 marks come back, with no leftover today rows and no copy of
        // yesterday.
        StandIn.await(() -> marks(screen) == 2);
        assertEquals(daysAgo(1), mark(screen, 0).getSection());
    }

    @Test
    public void calendarLoadsAPastDayAndRefusesAFutureOne() {
        FootMarkActivity screen = footprints();
        click(screen, R.id.dateBtn);
        // Idling the main looper lets the fragment transaction started by the button finish, so
        // findFragmentById can find the calendar.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        CaldroidFragment calendar = (CaldroidFragment) screen.getSupportFragmentManager().findFragmentById(R.id.date_fragment_contener);
        assertNotNull(calendar);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // The listener is called directly with a date one day past today, and the screen refuses
        // it with a toast.
        calendar.getCaldroidListener().onSelectDate(tomorrow.getTime(), null);
        assertEquals("不能查询今天以后的足迹", ShadowToast.getTextOfLatestToast());
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        calendar.getCaldroidListener().onSelectDate(yesterday.getTime(), null);
        // Picking yesterday replaces the list with that day's 2 marks.
        StandIn.await(() -> marks(screen) == 2);
        assertEquals("北京市海淀区北京大学", mark(screen, 0).getAddress());
        // For a yyyy-MM-dd string, substring(8) keeps only the two-digit day, which is all the
        // date label shows.
        assertEquals(daysAgo(1).substring(8), ((TextView) screen.findViewById(R.id.date)).getText().toString());
    }

    @Test
    public void trackShowsNumberedStopsAndThePanelSteps() {
        FootMarkActivity screen = footprints();
        click(screen, R.id.show_inmap);
        ShowOverLayerActivity track = next(screen, ShowOverLayerActivity.class);
        // All map checks read the same BaiduMap from the track screen's MapView.
        List<Overlay> overlays = ((MapView) track.findViewById(R.id.showoverlayer_baidumap)).getMap().getOverlays();
        assertEquals(4, overlays.size());
        // An info window is already open when the track appears, which means one stop is
        // preselected.
        assertNotNull(((MapView) track.findViewById(R.id.showoverlayer_baidumap)).getMap().getInfoWindow());
        View info = ((MapView) track.findViewById(R.id.showoverlayer_baidumap)).getMap().getInfoWindow().getView();
        // The newest stop is chosen first, and ◀ steps to the one before it.
        assertEquals("北京市西城区北海公园", ((TextView) info.findViewById(R.id.foot_address)).getText().toString());
        assertEquals("（手机定位）", ((TextView) info.findViewById(R.id.foot_type)).getText().toString());
        // The panel's start time is a hint, so the checks read getHint().
        TextView start = (TextView) track.findViewById(R.id.foot_mark_startTime);
        assertEquals("12:20", start.getHint().toString());
        assertEquals("(" + Util.getCurrYMD() + ")", ((TextView) track.findViewById(R.id.foot_date)).getText().toString());
        click(track, R.id.foot_left);
        assertEquals("10:10", start.getHint().toString());
        assertEquals("北京市东城区故宫博物院", ((TextView) track.findViewById(R.id.foot_address)).getHint().toString());
        // The last overlay is the chosen stop's marker, and after ◀ it sits at the earlier stop's
        // latitude.
        Marker chosen = (Marker) overlays.get(overlays.size() - 1);
        assertEquals(39.9163, chosen.getPosition().latitude, 1e-9);
        // ▶ steps forward again and returns to the newest stop at 12:20.
        click(track, R.id.foot_right);
        assertEquals("12:20", start.getHint().toString());
    }

    @Test
    public void tappingARowShowsThatStop() {
        FootMarkActivity screen = footprints();
        // Position 3 is mark index 2, the 08:05 stop, so the track opens on that stop.
        list(screen).performItemClick(null, 3, 3);
        ShowOverLayerActivity track = next(screen, ShowOverLayerActivity.class);
        assertEquals("08:05", ((TextView) track.findViewById(R.id.foot_mark_startTime)).getHint().toString());
        // Opening a single row puts one overlay on the map, against four when the whole day is
        // shown.
        assertEquals(1, ((MapView) track.findViewById(R.id.showoverlayer_baidumap)).getMap().getOverlays().size());
    }
}
