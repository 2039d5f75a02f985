/*
 * Resolves the app's launcher activity through the package manager, starts it under Robolectric
 * and prints its view tree. It then swipes past the last intro page and prints the activity that
 * swipe starts. Output goes to standard out, one line per visible view, indented two spaces per
 * level of nesting.
 */
package com.brabedor.znaer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brabedor.znaerpub.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (README): launches the app under Robolectric from the manifest's launcher,
 * with the server stand-in behind the proxy setting, and prints what each screen shows. It is not
 * part of the test run (its name matches no test pattern); run it with -Dtest=AppLauncher.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // The local server and proxy properties are set before any activity exists, so the
        // screens' first requests already go there.
        StandIn.start();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first match is used; if the manifest declares no launcher activity, get(0) throws.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        Class<? extends Activity> cls = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        // setup() takes the activity through creation to a resumed, visible state before its views
        // are dumped.
        Activity intro = Robolectric.buildActivity(cls, main).setup().get();
        show(intro);
        ViewPager pager = (ViewPager) intro.findViewById(R.id.app_desc_pager);
        // Jumps straight to the last page so that a single swipe leads past it.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        long t = SystemClock.uptimeMillis();
        // A 250 px leftward drag from x=300 to x=50 within 50 ms is the swipe the last intro page
        // reacts to. If it starts no activity, next is null and the lines below fail.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 100, 0));
        Intent next = shadowOf(intro).getNextStartedActivity();
        System.out.println("-- swiped past the last intro page");
        show(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get());
    }

    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        dump(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
    }

    /**
     * Views that are not VISIBLE are skipped together with their whole subtree.
     */
    private static void dump(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            if (tv.getText().length() > 0) {
                // An EditText whose input type has the 0x80 bit set prints as ****, and any other
                // non-empty text prints quoted.
                line.append(" \"").append(view instanceof EditText && tv.getInputType() != 0
                        && (tv.getInputType() & 0x80) != 0 ? "****" : tv.getText()).append('"');
            } else if (tv.getHint() != null) {
                // An empty text view shows its hint in parentheses instead.
                line.append(" (").append(tv.getHint()).append(')');
            }
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Each level of nesting adds two spaces of indent.
                dump(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
