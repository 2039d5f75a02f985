/*
 * Robolectric tests drive the More screen and every screen it opens: personal info (nickname and
 * avatar), feedback, system notices, About with version checks and APK downloads, the help page,
 * and the update broadcast. setUp starts StandIn, logs in, seeds preferences and builds a fresh
 * MoreActivity. Each test clicks views, takes the started intent from the activity's shadow, and
 * builds the next activity from that intent. StandIn.await waits for asynchronous work to finish.
 * Results are checked in SharedPreferences, in the StandInServer store (which tests also edit
 * directly), or in the views.
 */
package com.brabedor.znaer.activity;

import static com.brabedor.znaer.Screens.click;
import static com.brabedor.znaer.Screens.clickInLatestDialog;
import static com.brabedor.znaer.Screens.toastSays;
import static com.brabedor.znaer.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.brabedor.znaer.App;
import com.brabedor.znaer.Screens;
import com.brabedor.znaer.StandIn;
import com.brabedor.znaer.activity.more.AboutUsActivity;
import com.brabedor.znaer.activity.more.HelpActivity;
import com.brabedor.znaer.activity.more.PersonInfoActivity;
import com.brabedor.znaer.activity.more.SuggestionActivity;
import com.brabedor.znaer.activity.more.SystemMsgActivity;
import com.brabedor.znaer.widget.xlistview.XListView;
import com.brabedor.znaerpub.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MoreJobsTest {

    /**
     * Screen that every test starts from; setUp rebuilds it, so no UI state carries between tests.
     */
    private MoreActivity more;

    @Before
    public void setUp() {
        StandIn.start();
        Screens.loggedInAsZhang();
        App.mSharedPreferences.edit().putString("nickName", "张伟").putString("mobileNumber", "13800000001").commit();
        more = Robolectric.setupActivity(MoreActivity.class);
    }

    /**
     * getNextStartedActivityForResult consumes the captured intent. Building PersonInfoActivity
     * from that same intent gives it exactly the extras MoreActivity sent.
     */
    private PersonInfoActivity openPersonInfo() {
        click(more, R.id.more_person_info);
        Intent intent = shadowOf(more).getNextStartedActivityForResult().intent;
        assertEquals("张伟", intent.getStringExtra("equipName"));
        return Robolectric.buildActivity(PersonInfoActivity.class, intent).setup().get();
    }

    @Test
    public void nicknameIsStoredOnTheServerAndShownInMore() {
        PersonInfoActivity person = openPersonInfo();
        // Validation runs in order: empty name, then a name with a special character, then a valid
        // name. Both rejections are read from the toast right after the click, so they happen
        // before any request.
        type(person, R.id.edt_other_name, "");
        click(person, R.id.rightBtn);
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        type(person, R.id.edt_other_name, "老张!");
        click(person, R.id.rightBtn);
        assertEquals("不要使用特殊字符，请重新输入", ShadowToast.getTextOfLatestToast());
        type(person, R.id.edt_other_name, "老张");
        click(person, R.id.rightBtn);
        // Saving is asynchronous; the screen finishes only after the server answered, and only
        // then are preferences and the store checked.
        StandIn.await(person::isFinishing);
        assertEquals("老张", App.mSharedPreferences.getString("nickName", ""));
        assertEquals("老张", StandInServer.store().equip("P13800000001000").getString("equipName"));
        // Robolectric does not deliver activity results by itself, so the result
        // PersonInfoActivity set is handed to MoreActivity by hand.
        shadowOf(more).receiveResult(new Intent(more, PersonInfoActivity.class), Activity.RESULT_OK, shadowOf(person).getResultIntent());
        assertEquals("老张", ((TextView) more.findViewById(R.id.tv_more_nickname)).getText().toString());
    }

    @Test
    public void croppedAvatarIsUploadedServedAndShown() throws Exception {
        PersonInfoActivity person = openPersonInfo();
        click(person, R.id.iv_head_icon);
        // Tapping the head icon shows a popup window; its content view is fetched through the
        // application's shadow.
        View popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Screens.noPhotoFolder();
        click(popup.findViewById(R.id.pop_top_btn));
        Intent camera = shadowOf(person).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The camera output path's folder may not exist yet, so it is created before the fake
        // photo is written.
        photo.getParentFile().mkdirs();
        // Nine-byte payload written as the camera photo; it is later compared byte for byte with
        // what the server serves.
        byte[] picture = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, 5, (byte) 0xFF, (byte) 0xD9};
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(picture);
        }
        // The camera result carries no data intent because the photo is read from the EXTRA_OUTPUT
        // file. Accepting it makes the screen start a crop request.
        shadowOf(person).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(person).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // Accepting the crop, again with no data, starts the upload.
        shadowOf(person).receiveResult(crop, Activity.RESULT_OK, null);
        // The default "zhang.jpg" keeps the wait going while the key is missing or unchanged. The
        // wait ends only once a new icon name has been stored.
        StandIn.await(() -> !"zhang.jpg".equals(App.mSharedPreferences.getString("equipIcon", "zhang.jpg")));
        String name = App.mSharedPreferences.getString("equipIcon", "");
        assertEquals(name, StandInServer.store().equip("P13800000001000").getString("equipIcon"));
        // The uploaded file must be served under the stored name. One read must return all nine
        // bytes, with the same values.
        try (InputStream in = new URL("http://sp2.server.example/icon/" + name).openStream()) {
            byte[] served = new byte[picture.length];
            assertEquals(picture.length, in.read(served));
            assertTrue(java.util.Arrays.equals(picture, served));
        }
    }

    @Test
    public void feedbackIsStoredAndThanked() {
        click(more, R.id.more_suggestion);
        // Screens.next yields the SuggestionActivity that the click started.
        SuggestionActivity suggestion = Screens.next(more, SuggestionActivity.class);
        // Submitting empty text is refused with a toast before any request.
        click(suggestion, R.id.rightBtn);
        assertEquals("请输入您的意见或建议", ShadowToast.getTextOfLatestToast());
        type(suggestion, R.id.et_text, "希望增加夜间模式");
        click(suggestion, R.id.rightBtn);
        // The success toast uses a custom view, so its text is searched inside that view instead
        // of read with getTextOfLatestToast.
        StandIn.await(() -> ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast().getView() != null
                && Screens.withText(ShadowToast.getLatestToast().getView(), "提交成功，感谢您的反馈") != null);
        // The assertion reads index 0, so the stored feedback list must hold nothing before this
        // test.
        assertEquals("希望增加夜间模式", StandInServer.store().feedback().getJSONObject(0).getString("description"));
    }

    @Test
    public void systemNoticesPageNewestFirstAndLoadMore() {
        click(more, R.id.more_sys_msg);
        SystemMsgActivity notices = Screens.next(more, SystemMsgActivity.class);
        XListView list = (XListView) notices.findViewById(R.id.systen_msg_lists);
        // Count 17 is the first page of 15 notices plus two adapter rows around them. So item 1 is
        // the first notice, not item 0.
        StandIn.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 15 + 2);
        // Newest first: notice 20 heads the list.
        assertEquals("系统通知20：服务升级维护公告", ((com.brabedor.znaer.model.MessageEntity) list.getAdapter().getItem(1)).getMsgContent());
        // Clicking the footer row (the last adapter position) loads more. The store holds 20
        // notices, so the second page adds 5, giving 20 + 2. Item 20 is then the oldest, notice 1.
        click(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list));
        StandIn.await(() -> list.getAdapter().getCount() == 20 + 2);
        assertEquals("系统通知1：服务升级维护公告", ((com.brabedor.znaer.model.MessageEntity) list.getAdapter().getItem(20)).getMsgContent());
    }

    @Test
    public void noNoticesShowTheEmptyPicture() {
        // Clearing the shared message store before opening makes the screen receive an empty list.
        StandInServer.store().messages().clear();
        click(more, R.id.more_sys_msg);
        SystemMsgActivity notices = Screens.next(more, SystemMsgActivity.class);
        // With no notices the list is hidden and the placeholder picture shown instead.
        StandIn.await(() -> notices.findViewById(R.id.systen_msg_lists).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, notices.findViewById(R.id.no_system_msg).getVisibility());
    }

    private AboutUsActivity openAbout() {
        click(more, R.id.more_about);
        return Screens.next(more, AboutUsActivity.class);
    }

    @Test
    public void aboutShowsTheVersionAndANewerOneDownloadsAndInstalls() throws Exception {
        AboutUsActivity about = openAbout();
        // The installed version name shown in About must begin with V1.0, which the server's offer
        // is compared against.
        assertTrue(((TextView) about.findViewById(R.id.version_name)).getText().toString().startsWith("V1.0"));
        click(about, R.id.version_update);
        clickInLatestDialog("立即更新");
        // The version check and dialog answer are asynchronous, so the test waits for the download
        // screen to start.
        StandIn.await(() -> shadowOf(about).peekNextStartedActivity() != null);
        DownLoadApkActivity download = Screens.next(about, DownLoadApkActivity.class);
        ListView rows = (ListView) download.findViewById(R.id.lv_download);
        // The newest download is read from the last visible row of the download list.
        View row = rows.getChildAt(rows.getChildCount() - 1);
        StandIn.await(() -> "点击安装".equals(((TextView) row.findViewById(R.id.download_stop_btn)).getText().toString()));
        // Installation may already have started once the download finished. The row's install
        // button is clicked only if no activity is pending yet.
        if (shadowOf(download).peekNextStartedActivity() == null) {
            click(row.findViewById(R.id.download_stop_btn));
        }
        Intent install = shadowOf(download).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The downloaded file behind the install intent must hold exactly the server's APK body.
        assertEquals("stand-in apk package, version 2.0", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), "UTF-8"));

        // The installer is gone but its record stays; a newer version is downloaded all the same.
        new File(install.getData().getPath()).delete();
        // Raising the server's version and APK path makes the next check offer V3.0.
        StandInServer.store().version().put("version", "V3.0");
        StandInServer.store().version().put("apkPath", "znaer_v3.0.apk");
        AboutUsActivity again = openAbout();
        click(again, R.id.version_update);
        clickInLatestDialog("立即更新");
        StandIn.await(() -> shadowOf(again).peekNextStartedActivity() != null);
        // DownloadManager is a process-wide singleton, so its list keeps the earlier entry. The
        // newest entry is the last one.
        com.brabedor.imobile.framework.download.DownloadManager manager = com.brabedor.imobile.framework.download.DownloadManager.getInstance();
        // The download URL is the server's APK base joined with apkPath.
        assertEquals("http://api.app-server.example/app_apk/znaer_v3.0.apk", manager.getDownloadInfo(manager.getDownloadListCount() - 1).getUrl());
    }

    @Test
    public void aboutSaysLatestWhenTheServerIsNotNewer() {
        // A server version equal to the installed one gives the "already latest" toast instead of
        // the update dialog.
        StandInServer.store().version().put("version", "V1.0");
        AboutUsActivity about = openAbout();
        click(about, R.id.version_update);
        toastSays("当前版本已经是最新版本");
    }

    @Test
    public void helpLoadsItsAddress() {
        AboutUsActivity about = openAbout();
        click(about, R.id.funcation_introduce);
        HelpActivity help = Screens.next(about, HelpActivity.class);
        // The help WebView's last loaded URL is checked, not its content.
        assertEquals("http://www.help-site.example/wap/help.html", shadowOf((WebView) help.findViewById(R.id.help_webView)).getLastLoadedUrl());
    }

    @Test
    public void updateBroadcastOpensTheDialogAndDownloadsItsUrl() {
        // Only senders holding the app's signature permission reach the receiver.
        assertEquals(BaseActivity.UPDATE_VERSION_PERMISSION, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(w -> w.intentFilter.hasAction(BaseActivity.UPDATE_VERSION_ACTION)).findFirst().get().broadcastPermission);
        // The broadcast's description is shown in the update dialog, and its url is the one
        // downloaded, instead of anything the server offers.
        more.sendBroadcast(new Intent(BaseActivity.UPDATE_VERSION_ACTION).putExtra("description", "紧急修复")
                .putExtra("url", "http://update.example/app_apk/znaer_v2.0.apk"));
        StandIn.await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && Screens.withText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "紧急修复") != null);
        clickInLatestDialog("立即更新");
        StandIn.await(() -> shadowOf(more).peekNextStartedActivity() != null);
        DownLoadApkActivity download = Screens.next(more, DownLoadApkActivity.class);
        com.brabedor.imobile.framework.download.DownloadManager manager = com.brabedor.imobile.framework.download.DownloadManager.getInstance();
        // The manager's newest entry must carry the URL from the broadcast.
        assertEquals("http://update.example/app_apk/znaer_v2.0.apk", manager.getDownloadInfo(manager.getDownloadListCount() - 1).getUrl());
        ListView rows = (ListView) download.findViewById(R.id.lv_download);
        View row = rows.getChildAt(rows.getChildCount() - 1);
        // Removing the row closes the download screen and drops the entry. The loop checks that no
        // remaining entry keeps that URL.
        click(row.findViewById(R.id.download_remove_btn));
        assertTrue(download.isFinishing());
        for (int i = 0; i < manager.getDownloadListCount(); i++) {
            assertTrue(!"http://update.example/app_apk/znaer_v2.0.apk".equals(manager.getDownloadInfo(i).getUrl()));
        }
    }
}
