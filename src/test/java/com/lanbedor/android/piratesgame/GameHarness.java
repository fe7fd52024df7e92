package com.lanbedor.android.piratesgame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.security.Permission;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.engine.ShadowGreeLauncher;
import stubs.engine.ShadowPiratesGame;

/** Starts the game as the launcher does and plays the engine's part; the engine's state is cleared first. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHarness {

    @Before
    public void clearEngine() {
        // These are static, so they would otherwise carry values from earlier tests into this one.
        ShadowPiratesGame.values.clear();
        ShadowPiratesGame.events.clear();
        ShadowGreeLauncher.textInput = null;
    }

    /**
     * setup() runs the activity through create, start and resume before the game is returned.
     */
    static PiratesGame startGame(Intent intent) {
        return Robolectric.buildActivity(PiratesGame.class, intent).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a button of the latest alert dialog and runs that click alone. */
    static void click(int button) {
        // Idle first, so a dialog shown by posted work exists before its button is looked up.
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Only the click's own task runs. Later queued tasks stay pending for the caller to check.
        shadowOf(Looper.getMainLooper()).runOneTask();
    }

    /** Idles the main thread until the condition holds, for up to 10 s of real time. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // 10_000_000_000 ns is 10 s. The condition is checked before each 20 ms sleep.
        for (long end = System.nanoTime() + 10_000_000_000L; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.nanoTime() < end);
            idle();
        }
    }

    static String engine(String key) {
        return ShadowPiratesGame.values.get(key);
    }

    /** The event types handed to the engine, in order. */
    static String events() throws JSONException {
        StringBuilder types = new StringBuilder();
        for (String event : ShadowPiratesGame.events) {
            types.append(new JSONObject(event).getString("event_type")).append(' ');
        }
        return types.toString().trim();
    }

    static String lastEvent() {
        // This throws when no event was handed to the engine.
        return ShadowPiratesGame.events.get(ShadowPiratesGame.events.size() - 1);
    }

    /** Refuses System.exit and allows all else; not instrumented, as it runs inside every check. */
    @DoNotInstrument
    @SuppressWarnings("removal")
    static class ExitTrap extends SecurityManager {
        /**
         * Every other permission is allowed, so installing this manager changes nothing but exit.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            // runUntilExit expects exactly the text "exit 0".
            throw new SecurityException("exit " + status);
        }
    }

    /** Runs a job that ends the process, up to its System.exit call. */
    @SuppressWarnings("removal")
    static void runUntilExit(Runnable job) {
        SecurityManager before = System.getSecurityManager();
        // This needs a JVM that still allows installing a security manager.
        System.setSecurityManager(new ExitTrap());
        try {
            job.run();
            // fail throws an AssertionError, which is not a RuntimeException, so it escapes the
            // catch below.
            fail("no System.exit");
        } catch (RuntimeException e) {
            Throwable cause = e;
            // The SecurityException may arrive wrapped, so the cause chain is walked. If none is
            // found, the last cause's message fails the check.
            while (!(cause instanceof SecurityException) && cause.getCause() != null) {
                cause = cause.getCause();
            }
            assertEquals("exit 0", cause.getMessage());
        } finally {
            // The previous manager is restored even on failure, so later tests can exit normally.
            System.setSecurityManager(before);
        }
    }
}
