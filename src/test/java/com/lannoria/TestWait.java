/*
 * Test helper that polls a condition while both the Robolectric main looper and real worker
 * threads advance.
 */
package com.lannoria;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs the main looper (20 ms of its clock a step) until the condition holds (server answers come from a worker thread). */
public final class TestWait {
    public static void until(BooleanSupplier condition) throws InterruptedException {
        // At most 250 steps of 20 ms, about 5 s on both clocks. If the condition never holds, it
        // returns without failing and leaves the caller's assertion to report it.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // A final idle runs whatever the last step queued for the current time.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
