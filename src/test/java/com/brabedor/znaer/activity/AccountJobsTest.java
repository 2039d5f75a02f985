/*
 * Robolectric tests that drive the account screens end to end: the intro pager, login, two-step
 * registration, the service agreement page, password change and the forced-offline broadcast. Each
 * test builds real activities, types into fields and clicks through the shared Screens helpers. It
 * then checks toasts, the intents a screen started, and values saved in App.mSharedPreferences.
 * When one screen opens another for a result, the test takes the started intent from the current
 * activity's shadow, builds the next screen from it and hands the result back with receiveResult.
 * Steps that depend on a server reply are followed by StandIn.await on a visible outcome before
 * anything is asserted.
 */
package com.brabedor.znaer.activity;

import static com.brabedor.znaer.Screens.click;
import static com.brabedor.znaer.Screens.next;
import static com.brabedor.znaer.Screens.toastSays;
import static com.brabedor.znaer.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabedor.znaer.App;
import com.brabedor.znaer.Screens;
import com.brabedor.znaer.StandIn;
import com.brabedor.znaer.activity.login.ReadZnaerSerRemarkActivity;
import com.brabedor.znaer.activity.login.RegisterActivity;
import com.brabedor.znaer.activity.login.RegisterNextActivity;
import com.brabedor.znaer.activity.more.UpdatePasswordActivity;
import com.brabedor.znaerpub.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * StandIn.start() is called before each test, so every activity built below comes after it.
     */
    @Before
    public void setUp() {
        StandIn.start();
    }

    /**
     * Fakes a fling to the left: a down at x=300 and an up at x=50 on the same row 50 ms later,
     * which is 250 px in 50 ms. The tests use it on the last page to leave the intro.
     */
    private static void swipeLeft(ViewPager pager) {
        // Both events share this one down time, so the pager reads them as a single gesture.
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 100, 0));
    }

    /**
     * Opens a fresh LoginActivity, fills in name and password and presses login. It does not wait
     * for the server, so callers either await the result or check the toast themselves.
     */
    private static LoginActivity logIn(String name, String password) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.et_login_name, name);
        type(login, R.id.et_login_pwd, password);
        click(login, R.id.btn_login);
        return login;
    }

    /**
     * Tapping the fourth dot (index 3) jumps the pager to that page and disables that dot to mark
     * it as current. With no session stored, a left swipe from there must open LoginActivity.
     */
    @Test
    public void introJumpsToLastPageAndSwipesToLogin() {
        AppIntroduceActivity intro = Robolectric.setupActivity(AppIntroduceActivity.class);
        LinearLayout dots = (LinearLayout) intro.findViewById(R.id.dots_layout);
        ViewPager pager = (ViewPager) intro.findViewById(R.id.app_desc_pager);
        dots.getChildAt(3).performClick();
        assertEquals(3, pager.getCurrentItem());
        assertFalse(dots.getChildAt(3).isEnabled());
        swipeLeft(pager);
        next(intro, LoginActivity.class);
    }

    @Test
    public void introGoesHomeWithAValidToken() {
        // With Zhang's session saved first, the same swipe from page 3 goes to HomeActivity
        // instead of login.
        Screens.loggedInAsZhang();
        AppIntroduceActivity intro = Robolectric.setupActivity(AppIntroduceActivity.class);
        ViewPager pager = (ViewPager) intro.findViewById(R.id.app_desc_pager);
        pager.setCurrentItem(3);
        swipeLeft(pager);
        assertEquals(HomeActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void seededAccountLogsInAndHomeOpens() {
        LoginActivity login = logIn("13800000001", "zhang123");
        // Login finishes the screen only after the server answers, so this await comes before
        // reading the started intent and the preferences.
        StandIn.await(login::isFinishing);
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // A successful login stores the equipment id, the user id, the plain password, a token and
        // an expiry time that must lie in the future.
        assertEquals("P13800000001000", App.mSharedPreferences.getString("equipId", ""));
        assertEquals("u-zhang-0001", App.mSharedPreferences.getString("userId", ""));
        assertEquals("zhang123", App.mSharedPreferences.getString("password", ""));
        assertNotNull(App.mSharedPreferences.getString("token", null));
        assertTrue(App.mSharedPreferences.getLong("expirationTime", 0) > System.currentTimeMillis());
    }

    @Test
    public void loginTellsEmptyFieldsAndTheServersReason() {
        // Empty fields are refused at once, so the latest toast is read straight away. The
        // wrong-password and unknown-account cases depend on a server reply, so those two use
        // toastSays instead.
        logIn("", "x");
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        logIn("13800000001", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        logIn("13800000001", "wrong-pass");
        toastSays("密码错误");
        logIn("13600000000", "whatever1");
        toastSays("账号不存在");
    }

    @Test
    public void registerBothStepsThenTheNewAccountLogsIn() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        click(login, R.id.tv_register);
        RegisterActivity step1 = next(login, RegisterActivity.class);
        TextView nextBtn = (TextView) step1.findViewById(R.id.register_next);
        // The next button stays disabled until the agreement box is ticked.
        assertFalse(nextBtn.isEnabled());
        ((CheckBox) step1.findViewById(R.id.permiss_ischeck)).setChecked(true);
        assertTrue(nextBtn.isEnabled());
        type(step1, R.id.phoneNumber, "13511112222");
        TextView getCode = (TextView) step1.findViewById(R.id.get_checkcode);
        click(getCode);
        // Requesting a code starts a countdown during which the button is not clickable. After 2
        // seconds of main-looper time the label must show a count from 110 to 119, which allows
        // for how the ticks fall.
        StandIn.await(() -> !getCode.isClickable());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertTrue(getCode.getText().toString().matches("获取验证码\\(11[0-9]\\)"));
        // A wrong code is refused with an immediate toast and does not open step two.
        type(step1, R.id.code_check, "000000x");
        click(nextBtn);
        assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
        // The code the server sent is the one the screen compares with.
        type(step1, R.id.code_check, readCode(step1));
        click(nextBtn);
        RegisterNextActivity step2 = next(step1, RegisterNextActivity.class);
        type(step2, R.id.nickName, "小明");
        type(step2, R.id.seting_your_pwd, "secret12");
        type(step2, R.id.rebuild_your_pwd, "secret12");
        click(step2, R.id.register_post);
        // Step two finishes only after the server has accepted the registration, so the success
        // toast is read after this await.
        StandIn.await(step2::isFinishing);
        assertEquals("注册成功,请牢记你的密码", ShadowToast.getTextOfLatestToast());
        // The new login and password go to this app alone.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> LoginActivity.REGISTER_SUCCESS_ACTION.equals(i.getAction())).findFirst().get();
        // The broadcast is picked out by REGISTER_SUCCESS_ACTION, and get() fails the test if none
        // was sent. Its package must be this app's own.
        assertEquals(Screens.app().getPackageName(), sent.getPackage());
        // The LoginActivity opened at the start receives the broadcast and fills in the new phone
        // and password. Pressing login with them must then succeed.
        StandIn.await(() -> "13511112222".equals(((EditText) login.findViewById(R.id.et_login_name)).getText().toString()));
        assertEquals("secret12", ((EditText) login.findViewById(R.id.et_login_pwd)).getText().toString());
        click(login, R.id.btn_login);
        StandIn.await(login::isFinishing);
    }

    /**
     * Reads RegisterActivity's private tempCode field by reflection. If that field is renamed, the
     * lookup failure surfaces as an IllegalStateException that fails the test.
     */
    private static String readCode(RegisterActivity step1) {
        try {
            java.lang.reflect.Field f = RegisterActivity.class.getDeclaredField("tempCode");
            f.setAccessible(true);
            return (String) f.get(step1);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void registerStepOneTellsEachBadInput() {
        RegisterActivity step1 = Robolectric.setupActivity(RegisterActivity.class);
        click(step1, R.id.get_checkcode);
        assertEquals("请输入注册手机号码", ShadowToast.getTextOfLatestToast());
        type(step1, R.id.phoneNumber, "12345");
        click(step1, R.id.get_checkcode);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        type(step1, R.id.phoneNumber, "13511113333");
        ((CheckBox) step1.findViewById(R.id.permiss_ischeck)).setChecked(true);
        click(step1, R.id.register_next);
        assertEquals("请获取验证码", ShadowToast.getTextOfLatestToast());
        click(step1, R.id.get_checkcode);
        // The code request must be under way before next is pressed, or the no-code-requested
        // toast would appear again.
        StandIn.await(() -> !step1.findViewById(R.id.get_checkcode).isClickable());
        click(step1, R.id.register_next);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registerStepTwoTellsEachCheck() {
        // Step two is started directly with the phone extra. Its checks run in a fixed order: no
        // nickname, a special character, eight characters against a seven-character limit, a
        // 3-character password against the 6–16 range, and a confirmation that does not match.
        RegisterNextActivity step2 = Robolectric.buildActivity(RegisterNextActivity.class,
                new Intent(Screens.app(), RegisterNextActivity.class).putExtra("phone", "13511114444")).setup().get();
        click(step2, R.id.register_post);
        assertEquals("请设置昵称", ShadowToast.getTextOfLatestToast());
        type(step2, R.id.nickName, "a*b");
        click(step2, R.id.register_post);
        assertEquals("不要使用特殊字符，请重新输入", ShadowToast.getTextOfLatestToast());
        type(step2, R.id.nickName, "一二三四五六七八");
        click(step2, R.id.register_post);
        assertEquals("昵称不能超过7个字符", ShadowToast.getTextOfLatestToast());
        type(step2, R.id.nickName, "小红");
        type(step2, R.id.seting_your_pwd, "123");
        click(step2, R.id.register_post);
        assertEquals("请输入6-16位密码", ShadowToast.getTextOfLatestToast());
        type(step2, R.id.seting_your_pwd, "123456");
        type(step2, R.id.rebuild_your_pwd, "1234567");
        click(step2, R.id.register_post);
        assertEquals("两次输入的密码不一致，请重新设定", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serviceAgreementLoadsItsAddress() {
        RegisterActivity step1 = Robolectric.setupActivity(RegisterActivity.class);
        // The agreement link opens ReadZnaerSerRemarkActivity, and its WebView must have loaded
        // the agreement address.
        click(step1, R.id.xieyi_remark);
        ReadZnaerSerRemarkActivity agreement = next(step1, ReadZnaerSerRemarkActivity.class);
        WebView web = (WebView) agreement.findViewById(R.id.read_znaer_ser);
        assertEquals("http://www.app-portal.example/portal/xieyi.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void changePasswordChecksThenTheServerTakesTheNewOne() {
        Screens.loggedInAsZhang();
        MoreActivity more = Robolectric.setupActivity(MoreActivity.class);
        click(more, R.id.more_update_pwd);
        // MoreActivity opens the password screen for a result. The test therefore builds
        // UpdatePasswordActivity from that very intent and later hands its result back to
        // MoreActivity.
        Intent forResult = shadowOf(more).getNextStartedActivityForResult().intent;
        UpdatePasswordActivity screen = Robolectric.buildActivity(UpdatePasswordActivity.class, forResult).setup().get();
        // The checks run in order: the old password must match the stored one, the new one must
        // differ from it, it must be 6–16 characters long, and it must equal the confirmation.
        type(screen, R.id.et_old_pwd, "nope123");
        click(screen, R.id.save_newpwd);
        assertEquals("原密码不对", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.et_old_pwd, "zhang123");
        type(screen, R.id.et_new_pwd1, "zhang123");
        click(screen, R.id.save_newpwd);
        assertEquals("新密码不能和旧密码相同", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.et_new_pwd1, "abc");
        type(screen, R.id.et_new_pwd2, "abc");
        click(screen, R.id.save_newpwd);
        assertEquals("请输入6-16位密码", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.et_new_pwd1, "newpass1");
        type(screen, R.id.et_new_pwd2, "newpass2");
        click(screen, R.id.save_newpwd);
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.et_new_pwd2, "newpass1");
        click(screen, R.id.save_newpwd);
        StandIn.await(screen::isFinishing);
        // Once the server accepts the change, the saved password is cleared to an empty string.
        assertEquals("", App.mSharedPreferences.getString("password", null));
        // Handing RESULT_OK back makes MoreActivity start LoginActivity and finish itself.
        shadowOf(more).receiveResult(forResult, android.app.Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        assertEquals(LoginActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
        assertTrue(more.isFinishing());
        // The server now refuses the old password, and that login screen stays open. The new
        // password logs in.
        LoginActivity old = logIn("13800000001", "zhang123");
        toastSays("密码错误");
        assertFalse(old.isFinishing());
        LoginActivity fresh = logIn("13800000001", "newpass1");
        StandIn.await(fresh::isFinishing);
    }

    @Test
    public void offlineBroadcastSendsTheOpenScreenToLogin() {
        Screens.loggedInAsZhang();
        MoreActivity more = Robolectric.setupActivity(MoreActivity.class);
        // Sending the offline action while a screen is open must finish that screen and start
        // LoginActivity.
        more.sendBroadcast(new Intent("OfflineBroadcastReceiver.offline"));
        StandIn.await(more::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
    }
}
