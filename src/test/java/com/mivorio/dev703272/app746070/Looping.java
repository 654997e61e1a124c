package com.mivorio.dev703272.app746070;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper, where Glide hands its results back, until a condition holds. */
final class Looping {
    private Looping() {
    }

    static void idleUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline)
                fail("timed out waiting on the main looper");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
    }
}
