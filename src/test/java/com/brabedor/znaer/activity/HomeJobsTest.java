/*
 * Robolectric tests of the home screen and the device screens reached from it: the device strip,
 * the map and own location, the device popup and navigation, exit on a double back press, adding a
 * device by code or by QR scan, a device's own QR code, follower and request handling, and forced
 * updates. The location values come from system properties set in setUp before HomeActivity
 * starts, and several tests log in as other accounts through Screens.loggedInAs to act as a second
 * user. home() builds the screen and waits for the strip adapter. search() types a code into
 * AddEquipActivity and returns the result screen, or null when only a toast answers. Tests also
 * change the StandInServer store directly to set up a server-side state before the next screen
 * loads.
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

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.brabedor.znaer.App;
import com.brabedor.znaer.Screens;
import com.brabedor.znaer.StandIn;
import com.brabedor.znaer.activity.addequip.FindEquipResultActivity;
import com.brabedor.znaer.activity.equipinfo.ScanCodeActivity;
import com.brabedor.znaer.activity.equipinfo.WhoFocusTaActivity;
import com.brabedor.znaer.utils.BitmapUtil;
import com.brabedor.znaer.widget.MyHorizontalListView;
import com.brabedor.znaer.zxing.CaptureActivity;
import com.brabedor.znaerpub.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    @Before
    public void setUp() {
        StandIn.start();
        // These properties are set before any HomeActivity exists, so the first fix the screen
        // receives carries this position, address and city.
        System.setProperty("baidu.location.lat", "39.9151");
        System.setProperty("baidu.location.lon", "116.4039");
        System.setProperty("baidu.location.addr", "北京市东城区王府井");
        System.setProperty("baidu.location.city", "北京市");
    }

    @After
    public void tearDown() {
        // Only latitude and longitude are cleared here; the address and city properties stay set
        // after the test.
        System.clearProperty("baidu.location.lat");
        System.clearProperty("baidu.location.lon");
    }

    private static HomeActivity home() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        MyHorizontalListView strip = (MyHorizontalListView) home.findViewById(R.id.horiListView);
        // A non-null adapter means the device list has loaded, so every caller can read the strip
        // at once.
        StandIn.await(() -> strip.getAdapter() != null);
        return home;
    }

    private static BaiduMap map(HomeActivity home) {
        return ((MapView) home.findViewById(R.id.bmapView)).getMap();
    }

    @Test
    public void stripShowsTheLastThreeDevicesAndMoreAndOwnDetailsAreStored() {
        Screens.loggedInAsZhang();
        HomeActivity home = home();
        MyHorizontalListView strip = (MyHorizontalListView) home.findViewById(R.id.horiListView);
        // Four entries where the last item is null: three device slots plus an empty slot that
        // opens the rest.
        assertEquals(4, strip.getAdapter().getCount());
        assertEquals("奶奶手表", ((com.brabedor.znaer.model.EquipInfo) strip.getAdapter().getItem(0)).getEquipName());
        assertNull(strip.getAdapter().getItem(3));
        // A rename reloads the strip even before any device panel was opened.
        home.sendBroadcast(new Intent(HomeActivity.RequestRefreshMyEquipListsBro.TAG).putExtra("updateEquipName", "新名字"));
        // Idles the main looper so the broadcast receiver runs before the wait below starts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The wait ends once the account's nickname has been written to shared preferences, and
        // the next three lines check the other stored details.
        StandIn.await(() -> "张伟".equals(App.mSharedPreferences.getString("nickName", "")));
        assertEquals("zhang.jpg", App.mSharedPreferences.getString("equipIcon", ""));
        assertEquals("13800000001", App.mSharedPreferences.getString("mobileNumber", ""));
        assertEquals("P13800000001000", App.mSharedPreferences.getString("equipCode", ""));
        // Tapping the empty last slot opens a popup whose grid lists the remaining devices.
        strip.performItemClick(strip.getChildAt(3), 3, 3);
        PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        android.widget.GridView grid = (android.widget.GridView) more.getContentView().findViewById(R.id.noScrollgridview);
        assertEquals(4, grid.getAdapter().getCount());
    }

    @Test
    public void myFixCentresTheMapAndZoomStopsAtTheLimits() {
        Screens.loggedInAsZhang();
        HomeActivity home = home();
        BaiduMap map = map(home);
        // Location data is set on the map only after the fix arrives, so this wait covers the App
        // fields read below too.
        StandIn.await(() -> map.getLocationData() != null);
        assertEquals(39.9151, App.LAT, 0);
        assertEquals(116.4039, App.LON, 0);
        assertEquals("北京市", App.CURRENT_CITY);
        assertEquals("北京市东城区王府井", App.getCurrentAddress());
        // The map is centred on the fix from setUp.
        assertEquals(39.9151, map.getMapStatus().target.latitude, 0);
        // Six steps are enough to reach the map's maximum zoom.
        for (int i = 0; i < 6; i++) {
            click(home, R.id.zoom_to_larger);
        }
        assertEquals(map.getMaxZoomLevel(), map.getMapStatus().zoom, 0);
        // One step past the limit leaves the zoom at the maximum.
        click(home, R.id.zoom_to_larger);
        assertEquals(map.getMaxZoomLevel(), map.getMapStatus().zoom, 0);
        // Moves the map away to 30, 120 so the location button has something to undo.
        map.setMapStatus(com.baidu.mapapi.map.MapStatusUpdateFactory.newLatLng(new com.baidu.mapapi.model.LatLng(30, 120)));
        click(home, R.id.location);
        assertEquals(116.4039, map.getMapStatus().target.longitude, 0);
    }

    @Test
    public void tappingADeviceShowsItsLastFixAndNavigateNeedsTheMapApp() {
        Screens.loggedInAsZhang();
        HomeActivity home = home();
        MyHorizontalListView strip = (MyHorizontalListView) home.findViewById(R.id.horiListView);
        // The device in slot 2 has no stored fix, so only a toast appears.
        strip.performItemClick(strip.getChildAt(2), 2, 2);
        toastSays("没有获取到位置数据");

        strip.performItemClick(strip.getChildAt(0), 0, 0);
        // The popup counts as ready only once its content has the position view, meaning the fix
        // was filled in.
        StandIn.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.position) != null);
        View shown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("奶奶手表", ((TextView) shown.findViewById(R.id.equipName)).getText().toString());
        assertEquals("上海市黄浦区人民广场", ((TextView) shown.findViewById(R.id.position)).getText().toString());
        // Only the end of the time is checked, since the date part depends on the stored record.
        assertTrue(((TextView) shown.findViewById(R.id.time)).getText().toString().endsWith("07:40:00"));
        // The location-type icon is the wifi drawable, checked through the resource id it was
        // created from.
        assertEquals(R.drawable.wifi, shadowOf(((ImageView) shown.findViewById(R.id.locationType)).getDrawable()).getCreatedFromResId());
        // The first map overlay is the marker placed at the device's fix.
        Marker marker = (Marker) map(home).getOverlays().get(0);
        assertEquals(31.2304, marker.getPosition().latitude, 0);
        // Without the map app installed, navigation only shows a toast.
        click(shown.findViewById(R.id.daohang));
        assertEquals("请先安装百度地图客户端以便进行导航", ShadowToast.getTextOfLatestToast());
        android.content.pm.PackageInfo baiduMap = new android.content.pm.PackageInfo();
        baiduMap.packageName = "com.baidu.BaiduMap";
        // After the package is registered in the shadow package manager, the same button starts an
        // activity aimed at that package.
        shadowOf(home.getPackageManager()).installPackage(baiduMap);
        click(shown.findViewById(R.id.daohang));
        Intent route = shadowOf(home).getNextStartedActivity();
        assertEquals("com.baidu.BaiduMap", route.getPackage());
    }

    @Test
    public void backTwiceWithinTwoSecondsExitsTheApp() throws Exception {
        Screens.loggedInAsZhang();
        // A second screen is opened first to show that exit closes other open screens, not only
        // the home screen.
        MoreActivity other = Robolectric.setupActivity(MoreActivity.class);
        HomeActivity home = home();
        // The first press only warns with a toast; the second, with no clock advanced in between,
        // falls within the two seconds and finishes.
        home.onBackPressed();
        assertEquals("再次按返回键将退出本程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
        // The other screen finishes as well, though possibly later, hence the wait.
        StandIn.await(other::isFinishing);
    }

    private static FindEquipResultActivity search(String code) {
        // Clears toasts so an old one cannot end the wait below early.
        ShadowToast.reset();
        AddEquipActivity add = Robolectric.setupActivity(AddEquipActivity.class);
        type(add, R.id.search_edit, code);
        // Waits for either outcome of the search: a started result screen or a toast.
        StandIn.await(() -> shadowOf(add).peekNextStartedActivity() != null || ShadowToast.getTextOfLatestToast() != null);
        // Returns null when the search ended in a toast only, so callers can assert that no result
        // screen exists.
        return shadowOf(add).peekNextStartedActivity() == null ? null : next(add, FindEquipResultActivity.class);
    }

    @Test
    public void addADeviceByCodeOnceAndTheOtherCasesAreTold() {
        // Logs in as a second account that does not yet follow the searched device.
        Screens.loggedInAs("P13900000002000", "u-li-0002", "13900000002", "li123456");
        FindEquipResultActivity found = search("861234567890456");
        assertEquals("奶奶手表", ((TextView) found.findViewById(R.id.user_nikeName)).getText().toString());
        // Sending a request shows the pending toast and closes the result screen.
        click(found, R.id.add_btn);
        toastSays("已发送,请等待管理员同意");
        assertTrue(found.isFinishing());
        // A second request for the same device is refused, since the first one is already stored.
        FindEquipResultActivity again = search("861234567890456");
        click(again, R.id.add_btn);
        toastSays("你已经申请过了,不可重复申请");
        assertNull(search("999999999999999"));
        toastSays("没搜索到设备");
        // Searching the account's own code still opens the result screen, but with the toast and
        // the add button hidden.
        FindEquipResultActivity self = search("P13900000002000");
        toastSays("不可添加自己");
        assertEquals(View.INVISIBLE, self.findViewById(R.id.add_btn).getVisibility());
        // Without a reply there is no device to add, for a searched id and for a looked-up one.
        StandInServer.stop();
        for (String code : new String[]{"861234567890456", "1234567"}) {
            // Built directly with the id extra, skipping the search, for both a full id and a
            // short code.
            FindEquipResultActivity none = Robolectric.buildActivity(FindEquipResultActivity.class,
                    new Intent(Screens.app(), FindEquipResultActivity.class).putExtra("equipId", code)).setup().get();
            click(none, R.id.add_btn);
            assertEquals("添加设备信息错误", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void scanningADevicesQrOpensItsAddScreen() throws Exception {
        Screens.loggedInAs("P13900000002000", "u-li-0002", "13900000002", "li123456");
        AddEquipActivity add = Robolectric.setupActivity(AddEquipActivity.class);
        click(add, R.id.scan_code);
        CaptureActivity capture = next(add, CaptureActivity.class);
        // The capture screen's camera is private, so reflection is used to reach it and its
        // preview size.
        java.lang.reflect.Field f = CaptureActivity.class.getDeclaredField("camera");
        f.setAccessible(true);
        Camera camera = (Camera) f.get(capture);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Makes a QR code for the same "znaer:" plus id text that a device's own code carries.
        Bitmap qr = BitmapUtil.createLogoCode("znaer:861234567890456", null, 0);
        // NV21 preview frames hold one luminance byte per pixel followed by half as many chroma
        // bytes, so a 640×480 preview needs 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // All 255 makes every luminance byte white, so the code's black modules are the only dark
        // pixels in the frame.
        java.util.Arrays.fill(frame, (byte) 255);
        // Centres the code in the frame: a 200-pixel code in a 640-wide frame gets left = 220.
        int left = (size.width - qr.getWidth()) / 2, top = (size.height - qr.getHeight()) / 2;
        for (int y = 0; y < qr.getHeight(); y++) {
            for (int x = 0; x < qr.getWidth(); x++) {
                // Writes only the luminance plane, row by row: the byte for code pixel (x, y) sits
                // at (top + y) × width + left + x.
                frame[(top + y) * size.width + left + x] = (byte) (qr.getPixel(x, y) == Color.BLACK ? 0 : 255);
            }
        }
        // Hands the frame to the capture screen as if the camera had produced it; the screen
        // decodes it and opens the result screen.
        shadowOf(camera).invokePreviewCallback(frame);
        FindEquipResultActivity found = next(capture, FindEquipResultActivity.class);
        StandIn.await(() -> "奶奶手表".equals(((TextView) found.findViewById(R.id.user_nikeName)).getText().toString()));
    }

    @Test
    public void deviceQrCarriesItsIdAndImei() throws Exception {
        Screens.loggedInAsZhang();
        EquipInfoActivity hub = Robolectric.buildActivity(EquipInfoActivity.class,
                new Intent(Screens.app(), EquipInfoActivity.class).putExtra("equipId", "861234567890123")).setup().get();
        // Waits for the device name, which shows the device details have loaded before the code
        // button is used.
        StandIn.await(() -> "宝宝手表".equals(((TextView) hub.findViewById(R.id.equipName)).getText().toString()));
        click(hub, R.id.code);
        ScanCodeActivity code = next(hub, ScanCodeActivity.class);
        assertEquals("IMEI号:861234567890123", ((TextView) code.findViewById(R.id.equipCode)).getText().toString());
        // Reads back the bitmap shown on the code screen and decodes it with ZXing's QRCodeReader
        // to check what it carries.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) code.findViewById(R.id.friend_qr_code_bitmap)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        // The code holds "znaer:" followed by the device id, the same form the scan test feeds to
        // the capture screen.
        assertEquals("znaer:861234567890123", text);
    }

    @Test
    public void adminRemovesAFollowerAndAcceptsARequest() {
        Screens.loggedInAsZhang();
        // Marks the device as having new follow requests, so the test can check the screen clears
        // the mark on opening.
        App.mSharedPreferences.edit().putStringSet("hasNewApplications", new HashSet<>(java.util.Arrays.asList("861234567890123"))).commit();
        WhoFocusTaActivity who = Robolectric.buildActivity(WhoFocusTaActivity.class, new Intent(Screens.app(), WhoFocusTaActivity.class)
                .putExtra("equipId", "861234567890123").putExtra("isSuperAdmin", 1)).setup().get();
        // The mark is gone right after setup, before any list has loaded.
        assertFalse(App.mSharedPreferences.getStringSet("hasNewApplications", null).contains("861234567890123"));
        ListView followers = (ListView) who.findViewById(R.id.lv_focusers);
        ListView applies = (ListView) who.findViewById(R.id.lv_applies);
        // Two followers and one pending request must both be loaded before rows are read.
        StandIn.await(() -> followers.getAdapter().getCount() == 2 && applies.getAdapter().getCount() == 1);
        // Row 1 is the follower who is not the admin, so its btn_2 removes that follower.
        View li = followers.getAdapter().getView(1, null, followers);
        assertEquals("李娜", ((TextView) li.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("关注者", ((TextView) li.findViewById(R.id.tv_role)).getText().toString());
        click(li.findViewById(R.id.btn_2));
        StandIn.await(() -> followers.getAdapter().getCount() == 1);
        // The removal reaches the server store: no follow record is left for that device and
        // account.
        assertNull(StandInServer.store().follow("861234567890123", "P13900000002000"));

        View wang = applies.getAdapter().getView(0, null, applies);
        assertEquals("王芳", ((TextView) wang.findViewById(R.id.tv_name)).getText().toString());
        // btn_1 on a request row accepts it, which empties the request list and adds a follower.
        click(wang.findViewById(R.id.btn_1));
        StandIn.await(() -> applies.getAdapter().getCount() == 0 && followers.getAdapter().getCount() == 2);
        // Logging in as the accepted account shows the device as the first item in that account's
        // strip.
        Screens.loggedInAs("P13700000003000", "u-wang-0003", "13700000003", "wang1234");
        HomeActivity wangsHome = home();
        MyHorizontalListView strip = (MyHorizontalListView) wangsHome.findViewById(R.id.horiListView);
        assertEquals("宝宝手表", ((com.brabedor.znaer.model.EquipInfo) strip.getAdapter().getItem(0)).getEquipName());
    }

    @Test
    public void refusedRequestGoesAndARefreshReloadsRequests() {
        Screens.loggedInAsZhang();
        WhoFocusTaActivity who = Robolectric.buildActivity(WhoFocusTaActivity.class, new Intent(Screens.app(), WhoFocusTaActivity.class)
                .putExtra("equipId", "861234567890123").putExtra("isSuperAdmin", 1)).setup().get();
        ListView applies = (ListView) who.findViewById(R.id.lv_applies);
        StandIn.await(() -> applies.getAdapter().getCount() == 1);
        // btn_2 on a request row refuses it, so the request goes and no follow record is made.
        click(applies.getAdapter().getView(0, null, applies).findViewById(R.id.btn_2));
        StandIn.await(() -> applies.getAdapter().getCount() == 0);
        assertNull(StandInServer.store().follow("861234567890123", "P13700000003000"));
        Screens.loggedInAs("P13900000002000", "u-li-0002", "13900000002", "li123456");
        // Another account sends a fresh request for a second device so the owner has one to
        // reload.
        click(search("861234567890999"), R.id.add_btn);
        toastSays("已发送,请等待管理员同意");
        Screens.loggedInAsZhang();
        WhoFocusTaActivity mom = Robolectric.buildActivity(WhoFocusTaActivity.class, new Intent(Screens.app(), WhoFocusTaActivity.class)
                .putExtra("equipId", "861234567890999").putExtra("isSuperAdmin", 1)).setup().get();
        ListView momApplies = (ListView) mom.findViewById(R.id.lv_applies);
        StandIn.await(() -> momApplies.getAdapter().getCount() == 1);
        // Empties the requests in the store while the screen still shows one.
        StandInServer.store().applies().clear();
        // The refresh broadcast reloads requests from the store, so the list drops to 0 instead of
        // keeping its copy.
        mom.sendBroadcast(new Intent(WhoFocusTaActivity.REFRESH_APPLIES_ACTION));
        StandIn.await(() -> momApplies.getAdapter().getCount() == 0);
    }

    @Test
    public void forcedUpdateOffersToQuitWhichClosesTheApp() {
        // A constraint of 1 in the stored version info makes the update forced.
        StandInServer.store().version().put("constraint", 1);
        // 1.10 is older than 2.0, part by part.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(Screens.app().getPackageName()).versionName = "1.10";
        Screens.loggedInAsZhang();
        MoreActivity other = Robolectric.setupActivity(MoreActivity.class);
        HomeActivity home = home();
        // The forced-update dialog's quit button finishes the home screen and the other open
        // screen.
        Screens.clickInLatestDialog("退出应用");
        assertTrue(home.isFinishing());
        StandIn.await(other::isFinishing);
    }
}
