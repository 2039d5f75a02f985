/*
 * Robolectric tests for the shared framework layer: the request engine, the crash log, and the
 * base activity, fragment and adapter classes with their title bar and popup. Request tests launch
 * calls through RequestHelper with a Recorder as the observer. StandIn.await then idles the main
 * looper until a callback arrives, because replies are delivered on that looper. setUp starts a
 * fresh local server before every test and points the http proxy properties at it, so the hosts in
 * the test URLs are answered there. The screen tests build activity subclasses declared here and
 * drive their title popups through Robolectric's latest-popup shadow.
 */
package com.brabedor.imobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brabedor.imobile.client.common.base.BaseActivity;
import com.brabedor.imobile.framework.exception.ExceptionUtil;
import com.brabedor.imobile.framework.net.RequestHelper;
import com.brabedor.imobile.framework.net.observer.DataEngineObserver;
import com.brabedor.imobile.framework.net.params.SGRequestParams;
import com.brabedor.imobile.framework.util.DateUtil;
import com.brabedor.imobile.framework.util.StringUtil;
import com.brabedor.znaer.StandIn;
import com.brabedor.znaerpub.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xutils.http.RequestParams;

@RunWith(RobolectricTestRunner.class)
public class FrameworkTest {

    /** A version record as the server sends it, read by Gson. */
    public static class Version {
        /**
         * Field names mirror the reply's JSON keys; results.version is what the GET check reads.
         */
        String state;
        Record results;

        static class Record {
            String version;
        }
    }

    /**
     * Keeps only the latest callback: its kind ("success", "error" or "fail"), task id and
     * payload, plus how many callbacks arrived. how stays null until the first one, which is what
     * tests wait on.
     */
    private static class Recorder implements DataEngineObserver {
        String how, taskId;
        Object value;
        int count;

        @Override
        public void updateSuccess(String taskId, Object entity) {
            record("success", taskId, entity);
        }

        @Override
        public void updateError(String taskId, String exception) {
            record("error", taskId, exception);
        }

        @Override
        public void updateHttpFail(String taskId, String error) {
            record("fail", taskId, error);
        }

        /**
         * count rises on every call, so a second delivery under the same id is counted even though
         * it overwrites the other fields.
         */
        private void record(String how, String taskId, Object value) {
            this.how = how;
            this.taskId = taskId;
            this.value = value;
            count++;
        }
    }

    @Before
    public void setUp() {
        StandIn.start();
    }

    /**
     * Each call gets a new id from StringUtil.getSerialNumber, so separate launches do not share a
     * task.
     */
    private static String launch(Recorder r, String type, String url, Class<?> bean) {
        return launch(r, StringUtil.getSerialNumber(), type, url, bean);
    }

    /**
     * Returns the id that the observer receives back and that cancelRequest takes. A null bean
     * class makes the engine deliver the reply body as a String, which the POST assertions rely
     * on.
     */
    private static String launch(Recorder r, String id, String type, String url, Class<?> bean) {
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("system", "android");
        RequestHelper.getInstance().launchRequest(r, id, new SGRequestParams(type, params), bean);
        return id;
    }

    @Test
    public void requestEngineGetsBeansAndPostsRawText() {
        Recorder get = new Recorder();
        // With Version.class the reply is parsed into that bean, read below as results.version.
        String id = launch(get, "get", "http://update.example/app/version/X/getVersion.do?", Version.class);
        StandIn.await(() -> get.how != null);
        assertEquals("success", get.how);
        assertEquals(id, get.taskId);
        assertEquals("V2.0", ((Version) get.value).results.version);

        Recorder post = new Recorder();
        launch(post, "post", "http://api.app-server.example/app/version/X/getVersion.do?", null);
        StandIn.await(() -> post.how != null);
        // With no bean class the payload is the raw reply text, checked by substring.
        assertTrue(((String) post.value).contains("\"apkPath\":\"znaer_v2.0.apk\""));

        // Two requests under one task id each reach the observer.
        Recorder twice = new Recorder();
        // Both launches reuse the first id; the await passes only once both callbacks have arrived
        // and fails after ten seconds otherwise.
        String same = launch(twice, "post", "http://api.app-server.example/app/version/X/getVersion.do?", null);
        launch(twice, same, "post", "http://api.app-server.example/app/version/X/getVersion.do?", null);
        StandIn.await(() -> twice.count == 2);
    }

    @Test
    public void serverErrorsNoNetworkAndCancelEachEndTheirOwnWay() throws Exception {
        Recorder error = new Recorder();
        // The test expects an unknown path to end in updateError, not updateHttpFail.
        launch(error, "post", "http://server.example/no/such.do?", null);
        StandIn.await(() -> error.how != null);
        assertEquals("error", error.how);

        Recorder cancelled = new Recorder();
        String id = launch(cancelled, "post", "http://server.example/app/user/login.do?", null);
        // Cancelled right after launch; the sleep gives the background request time to finish and
        // idle() runs anything posted to the main looper, so a null how means no callback at all.
        RequestHelper.getInstance().cancelRequest(id);
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(cancelled.how);

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the failure is reported inside launchRequest itself, so the
        // assertion below needs no await.
        shadowOf(cm).setActiveNetworkInfo(null);
        Recorder offline = new Recorder();
        launch(offline, "post", "http://server.example/app/user/login.do?", null);
        assertEquals("fail", offline.how);
    }

    @Test
    public void crashLogAppendsABlockToTheDaysFile() throws Exception {
        // Two separate ExceptionUtil instances log in turn; the file name joins the device model
        // and today's date, so both should land in one file.
        new ExceptionUtil().e(new IllegalStateException("first boom"));
        new ExceptionUtil().e(new IllegalArgumentException("second boom"));
        File log = new File(ExceptionUtil.EXCEPTION_PATH, android.os.Build.MODEL + "_" + DateUtil.getCurrent(DateUtil.FORMAT_DATE) + ".txt");
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("first boom"));
        // The second message coming after the first shows that the day's file is appended to, not
        // rewritten.
        assertTrue(text.indexOf("second boom") > text.indexOf("first boom"));
    }

    /** A screen built on the imobile base: a custom title with a drop-down title popup. */
    public static class TitledScreen extends BaseActivity implements BaseActivity.TitleJumpClick {
        String jumped;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so that the base class builds its views with
            // it.
            setTheme(android.R.style.Theme_Light);
            super.onCreate(savedInstanceState);
            // requestCustomTitle comes before setContentView and setCustomTitle after it; the
            // tests then find tv_title_text and ll_title_center on this screen.
            requestCustomTitle();
            setContentView(new TextView(this));
            setCustomTitle();
            setTitle("设备");
            // Entry 0 matches the title set above; the tests pick entry 1.
            setTitlePopup(new String[]{"设备", "足迹"});
        }

        @Override
        public void onTitleClick(com.brabedor.imobile.framework.util.Dictitem item) {
            // Stores the chosen entry's name so the test can see which popup entry reached the
            // screen.
            jumped = item.getDictname();
        }
    }

    /** A list fragment on the imobile base: its rows come from a BaseAdapter. */
    public static class NamesFragment extends com.brabedor.imobile.client.common.base.BaseFragment {
        @Override
        public int getContentView() {
            // Layout resource the base fragment inflates as this fragment's view.
            return R.layout.layout_title_drop;
        }

        @Override
        public void onInitView() {
            com.brabedor.imobile.client.common.base.BaseAdapter<String> adapter =
                    new com.brabedor.imobile.client.common.base.BaseAdapter<String>(getActivity()) {
                @Override
                public View getView(int position, View convertView, android.view.ViewGroup group) {
                    // Reuses a recycled row when one is given, otherwise inflates the row layout;
                    // the test passes null, so each call inflates a fresh row.
                    TextView row = (TextView) (convertView != null ? convertView : inflate(R.layout.item_title_drop_text, group));
                    row.setText(getItem(position));
                    return row;
                }
            };
            ((ListView) parent.getCurrentView()).setAdapter(adapter);
            // Rows are added after the adapter is attached; the test expects exactly these two, in
            // this order.
            adapter.addAll(java.util.Arrays.asList("设备", "足迹"));
        }
    }

    /** A fragment screen on the imobile base, with a custom title and its popup. */
    public static class FragmentScreen extends com.brabedor.imobile.client.common.base.BaseFragmentActivity {
        /**
         * Exposes handleTitle to the test.
         */
        void subtitle(String second, String main) {
            handleTitle(second, main);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(android.R.style.Theme_Light);
            super.onCreate(savedInstanceState);
            requestCustomTitle();
            android.widget.FrameLayout content = new android.widget.FrameLayout(this);
            // android.R.id.custom names the container that the fragment is added to and that the
            // test looks up again.
            content.setId(android.R.id.custom);
            setContentView(content);
            setCustomTitle();
            setTitle("设备");
            setTitlePopup(new String[]{"设备", "足迹"});
            // commit() runs the transaction later on the main looper, so the test idles that
            // looper before reading the list.
            getSupportFragmentManager().beginTransaction().add(android.R.id.custom, new NamesFragment()).commit();
        }
    }

    @Test
    public void fragmentScreenShowsItsTitlePopupAndFragmentList() {
        FragmentScreen screen = Robolectric.setupActivity(FragmentScreen.class);
        // Idling runs the pending fragment transaction and the fragment's view setup.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        screen.findViewById(R.id.ll_title_center).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView titles = (ListView) popup.getContentView();
        // Picking row 1 must replace the title text with that entry.
        titles.performItemClick(titles.getAdapter().getView(1, null, titles), 1, 1);
        assertEquals("足迹", ((TextView) screen.findViewById(R.id.tv_title_text)).getText().toString());
        // The fragment's root inside the container is a ViewSwitcher, whose current view holds the
        // names list.
        android.widget.ViewSwitcher switcher = (android.widget.ViewSwitcher) ((android.view.ViewGroup) screen.findViewById(android.R.id.custom)).getChildAt(0);
        ListView names = (ListView) switcher.getCurrentView();
        assertEquals(2, names.getAdapter().getCount());
        assertEquals("足迹", ((TextView) names.getAdapter().getView(1, null, names)).getText().toString());
        screen.subtitle("图层", "地图");
        android.text.Spanned title = (android.text.Spanned) ((TextView) screen.findViewById(R.id.tv_title_text)).getText();
        // handleTitle(second, main) shows the main text, two spaces, then the second text.
        assertEquals("地图  图层", title.toString());
        // The size span starts at 4, the two characters of the main text plus two spaces, so only
        // the second text gets its own size.
        assertEquals(4, title.getSpanStart(title.getSpans(0, title.length(), android.text.style.AbsoluteSizeSpan.class)[0]));
    }

    @Test
    public void baseScreenShowsItsTitleAndTitlePopup() {
        TitledScreen screen = Robolectric.setupActivity(TitledScreen.class);
        TextView title = (TextView) screen.findViewById(R.id.tv_title_text);
        // The title starts as set in onCreate.
        assertEquals("设备", title.getText().toString());
        screen.findViewById(R.id.ll_title_center).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        ListView list = (ListView) popup.getContentView();
        View second = list.getAdapter().getView(1, null, list);
        list.performItemClick(second, 1, 1);
        // The click reached onTitleClick and also changed the title text.
        assertEquals("足迹", screen.jumped);
        assertEquals("足迹", title.getText().toString());
        screen.showProgressDialog("请稍候");
        // The message passed to showProgressDialog lands in the latest dialog's product_msg view.
        assertEquals("请稍候", ((TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.product_msg)).getText().toString());
    }
}
