/*
 * Checks that AppController logs the foreground and background events. The test starts the
 * activity, then pauses and stops it, and reads the last log line under the "AppController" tag.
 */
package com.example.pelrovex_io_example;

import static org.junit.Assert.assertEquals;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppControllerTest {

    @Test
    public void logsForegroundAndBackground() {
        // Robolectric starts no provider of the manifest; Android starts this one before the app.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("App in foreground", lastLog());
        activity.pause().stop();
        // ProcessLifecycleOwner dispatches ON_STOP only after a delay, so the main looper is run
        // one second ahead.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("App in background", lastLog());
    }

    private static String lastLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AppController");
        // Takes the newest entry. This throws if nothing was logged under the tag.
        return logs.get(logs.size() - 1).msg;
    }
}
