package com.brabedor.znaer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.brabedor.znaer.App;
import com.brabedor.znaer.StandIn;
import com.brabedor.znaerpub.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Before
    public void setUp() {
        StandIn.start();
    }

    private static void swipeLeft(ViewPager pager) {
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 100, 0));
    }

    @Test
    public void introJumpsToLastPageAndSwipesToLogin() {
        AppIntroduceActivity intro = Robolectric.setupActivity(AppIntroduceActivity.class);
        LinearLayout dots = (LinearLayout) intro.findViewById(R.id.dots_layout);
        ViewPager pager = (ViewPager) intro.findViewById(R.id.app_desc_pager);
        dots.getChildAt(3).performClick();
        assertEquals(3, pager.getCurrentItem());
        swipeLeft(pager);
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void seededAccountLogsInAndHomeOpens() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_login_name)).setText("13800000001");
        ((EditText) login.findViewById(R.id.et_login_pwd)).setText("zhang123");
        login.findViewById(R.id.btn_login).performClick();
        StandIn.await(() -> login.isFinishing());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("P13800000001000", App.mSharedPreferences.getString("equipId", ""));
        assertNotNull(App.mSharedPreferences.getString("token", null));
        assertTrue(App.mSharedPreferences.getLong("expirationTime", 0) > System.currentTimeMillis());
    }

    @Test
    public void wrongPasswordIsTold() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_login_name)).setText("13800000001");
        ((EditText) login.findViewById(R.id.et_login_pwd)).setText("wrong-pass");
        login.findViewById(R.id.btn_login).performClick();
        StandIn.await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
    }
}
