package com.mivanix.wp.ads;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/** Bounded wait for the ad tests: idles the main looper until the condition holds (10 s at most). */
final class Ads {
    /**
     * Idles once more after the condition holds, so work it posted runs before the caller asserts.
     * With () -> true, this is a single idle.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
