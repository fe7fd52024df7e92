/*
 * Checks the launch chain under Robolectric. Cover must show its logo, then after a real delay
 * start GreeLauncher with Flag 0 and finish, and the launcher in turn starts PiratesGame and
 * finishes. Leaving the cover during the splash must end the timer thread it started. The second
 * test starts PiratesGame with token and user JSON extras and follows it through pause, resume,
 * back and destroy. On destroy it expects the screen-off receiver gone, the process killed and the
 * SDK unable to return an app key.
 */
package com.lanbedor.android.piratesgame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import com.lanbedor.android.sparrowdin.NetworkStatusWrap;
import com.lanbedor.android360.piratesgame.R;
import com.qihoopay.insdk.matrix.Matrix;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import stubs.engine.ShadowPiratesGame;
import stubs.host.StartApp;

public class LaunchTest extends GameHarness {

    @Test
    public void coverFadesIntoLauncherWhichStartsTheGame() throws Exception {
        Cover cover = Robolectric.buildActivity(Cover.class).setup().get();
        ImageView logo = cover.findViewById(R.id.logo);
        assertSame(logo, cover.mCoverImg);
        assertNotNull(logo.getDrawable());

        long start = System.nanoTime();
        // awaitNextStarted waits up to 5000 ms of real time, so the next line measures the cover's
        // own delay; more than 1.2 s passes for a fade of about 1.7 s.
        Intent launcher = StartApp.awaitNextStarted(cover, 5000);
        assertTrue("fade of about 1.7 s", System.nanoTime() - start > 1_200_000_000L);
        assertEquals(GreeLauncher.class.getName(), launcher.getComponent().getClassName());
        assertEquals(0, launcher.getIntExtra("Flag", -1));
        assertTrue(cover.isFinishing());

        // StartApp.open builds the launcher from the captured Intent, because Robolectric records
        // started activities instead of launching them.
        GreeLauncher greeLauncher = (GreeLauncher) StartApp.open(launcher);
        assertEquals(PiratesGame.class.getName(), shadowOf(greeLauncher).getNextStartedActivity().getComponent().getClassName());
        assertTrue(greeLauncher.isFinishing());

        // back during the splash: the cover's timer thread ends with it
        long timers = timerThreads();
        org.robolectric.android.controller.ActivityController<Cover> left = Robolectric.buildActivity(Cover.class).setup();
        // Timer threads are counted by the "Timer-" prefix that java.util.Timer gives unnamed
        // threads; building the cover must add at least one.
        assertTrue(timerThreads() > timers);
        left.get().onBackPressed();
        left.pause().stop().destroy();
        // The timer thread ends on its own schedule, so the count is polled, with up to 10 s of
        // main-looper idling, until it is back to the earlier value.
        await(() -> timerThreads() <= timers);
    }

    private static long timerThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void gameStartsRestoresItsLoginAndEndsTheProcessOnDestroy() {
        Intent intent = new Intent()
                .putExtra("token_info", "{\"access_token\":\"t1\",\"expires_in\":36000}")
                .putExtra("qihoo_user_info", "{\"id\":\"100001\",\"name\":\"Ann\"}");
        org.robolectric.android.controller.ActivityController<PiratesGame> controller =
                Robolectric.buildActivity(PiratesGame.class, intent).setup();
        PiratesGame game = controller.get();
        assertTrue(game.findViewById(android.R.id.content) != null
                && ((android.view.ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        // The game must register itself both as the engine's callback object and as the static
        // instance returned by getInstance.
        assertSame(game, ShadowPiratesGame.engineObject);
        assertSame(game, PiratesGame.getInstance());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_OFF)));
        assertTrue(NetworkStatusWrap.isMobileNetworkAvailable());
        assertNotNull(Matrix.getAppKey(game));
        // the restored login lets a login-only action through
        assertEquals("", PiratesGame.GameAPI_Java("DoSdkSettings", ""));

        controller.pause();
        // ActivityScreen is expected to be -1 while paused and 0 again after resume.
        assertEquals(-1, PiratesGame.ActivityScreen);
        controller.resume();
        assertEquals(0, PiratesGame.ActivityScreen);
        game.onBackPressed();
        // Back on the game screen must not finish the activity.
        assertFalse(game.isFinishing());

        controller.pause().stop().destroy();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_OFF)));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        // After destroy the SDK is expected to refuse an app key with IllegalStateException, even
        // for the application context.
        assertThrows(IllegalStateException.class, () -> Matrix.getAppKey(RuntimeEnvironment.getApplication()));
    }
}
