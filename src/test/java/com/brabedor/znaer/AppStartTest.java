/*
 * Checks under Robolectric that the application object is App, that Config holds the server URL
 * and the log flags the app starts with, and that the default uncaught-exception handler is the
 * framework's ExceptionHandler.
 */
package com.brabedor.znaer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brabedor.imobile.client.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appLoadsConfigAndInstallsCrashHandler() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        assertEquals("http://server.example/app/", Config.URL);
        assertTrue(Config.IS_EXCEPTION_LOG_OUT);
        assertFalse(Config.IS_LOG_OUT);
        // The application is created before the test body runs, so this holds only if startup
        // itself installed the handler.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof com.brabedor.imobile.ExceptionHandler);
    }
}
