package com.example.pelrovex_io_example;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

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
    public void logsForegroundWhenTheAppStartsAndBackgroundOnceItStops() {
        // Robolectric starts no provider of the manifest; Android starts this one before the app.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(logged("App in foreground"));
        assertFalse(logged("App in background"));
        activity.pause().stop();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(logged("App in background"));
    }

    private static boolean logged(String message) {
        return ShadowLog.getLogsForTag("AppController").stream().anyMatch(log -> log.msg.equals(message));
    }
}
