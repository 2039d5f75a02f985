package com.brabedor.znaer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.brabedor.znaer.utils.SHA1;

import java.util.Locale;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Test helper: logging in as a seeded account, typing, and following started screens. */
public final class Screens {

    private Screens() {
    }

    /** Stores the session a login leaves behind, as the login screen does. */
    public static void loggedInAs(String equipId, String userId, String loginName, String password) {
        App.mSharedPreferences.edit().putString("equipId", equipId).putString("userId", userId)
                .putString("token", "t").putLong("expirationTime", System.currentTimeMillis() + 3600000)
                .putString("loginName", loginName).putString("password", password).commit();
    }

    public static void loggedInAsZhang() {
        loggedInAs("P13800000001000", "u-zhang-0001", "13800000001", "zhang123");
    }

    /** Clicks a view; xUtils drops a second click of a handler within 300 ms, so it waits that out. */
    public static void click(android.view.View view) {
        waitOutClickGuard();
        view.performClick();
    }

    private static void waitOutClickGuard() {
        try {
            Thread.sleep(310);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The activity the given one started last, created and resumed. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Waits until the latest toast says the text. */
    public static void toastSays(String text) {
        StandIn.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The first view under root whose text is the given text. */
    public static android.view.View withText(android.view.View root, String text) {
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.view.View found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the button of the latest dialog that says the text. */
    public static void clickInLatestDialog(String text) {
        StandIn.await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && withText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null);
        withText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
    }

    /**
     * Removes the photo folder, as on a fresh install. With the folder present, the platform asks
     * MediaStore (which Robolectric lacks) for a content Uri of the camera's output file.
     */
    public static void noPhotoFolder() {
        java.io.File dir = new java.io.File(com.brabedor.znaer.constant.ConstantHelper.PHOTO_PATH);
        java.io.File[] files = dir.listFiles();
        if (files != null) {
            for (java.io.File f : files) {
                f.delete();
            }
        }
        dir.delete();
    }

    /** Picks a time in the time popup that the view opens, and confirms it. */
    public static void pickTime(Activity screen, int id, int hour, int minute) {
        click(screen, id);
        android.view.View popup = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        android.view.ViewGroup wheels = (android.view.ViewGroup) ((android.view.ViewGroup) popup).getChildAt(1);
        ((com.roomorama.libs.WheelView) wheels.getChildAt(0)).setCurrentItem(hour);
        ((com.roomorama.libs.WheelView) wheels.getChildAt(1)).setCurrentItem(minute);
        withText(popup, "确定").performClick();
    }

    /** Clicks a list's footer, which loads the next page. */
    public static void loadMore(android.widget.ListView list) {
        click(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list));
    }

    /** Drags a view from one point to another in four moves, as a finger would. */
    public static void drag(android.view.View view, float fromX, float fromY, float toX, float toY) {
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 30 * i, android.view.MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 4, fromY + (toY - fromY) * i / 4, 0));
        }
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 150, android.view.MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /** The middle of a view, in the coordinates of a view that holds it. */
    private static float[] middle(android.view.View view, android.view.View holder) {
        int[] at = new int[2];
        int[] origin = new int[2];
        view.getLocationInWindow(at);
        holder.getLocationInWindow(origin);
        return new float[]{at[0] - origin[0] + view.getWidth() / 2f, at[1] - origin[1] + view.getHeight() / 2f};
    }

    /** Drags 200 px up from the middle of a child of the view that holds it. */
    public static void dragUpFrom(android.view.View child, android.view.View holder) {
        float[] at = middle(child, holder);
        drag(holder, at[0], at[1], at[0], at[1] - 200);
    }

    /** Scrolls a view onto the screen and taps its middle there, as a finger would. */
    public static void tap(android.view.View view) {
        view.requestRectangleOnScreen(new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight()), true);
        float[] at = middle(view, view.getRootView());
        waitOutClickGuard();
        drag(view.getRootView(), at[0], at[1], at[0], at[1]);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Pauses and resumes a screen, as when the user comes back to it. */
    public static void backTo(Activity screen) {
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
    }

    public static String sha(String password) {
        return SHA1.hex_sha1(password).toUpperCase(Locale.CHINA);
    }

    public static android.content.Context app() {
        return RuntimeEnvironment.getApplication();
    }
}
