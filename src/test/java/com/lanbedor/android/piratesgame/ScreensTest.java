/*
 * Drives the game's Java-side helpers and secondary screens the way the engine would, and checks
 * the results through Robolectric shadows. Most tests start PiratesGame fresh through GameHarness,
 * capture the Intent it starts, and build that activity by hand with StartApp.open or
 * Robolectric.buildActivity. Engine-bound output is read from ShadowPiratesGame events and
 * ShadowGreeLauncher.textInput, which the harness clears before each test. Paths that end the
 * process run inside runUntilExit and then check ShadowProcess.wasKilled. Static flags that a test
 * changes are reset in finally blocks so later tests start from the default.
 */
package com.lanbedor.android.piratesgame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.lanbedor.android.sparrowdin.MemoryInfoWrap;
import com.lanbedor.android.sparrowdin.NetworkStatusWrap;
import com.lanbedor.android360.piratesgame.R;

import java.io.BufferedReader;
import java.io.FileReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import stubs.engine.ShadowGreeLauncher;
import stubs.host.StartApp;

public class ScreensTest extends GameHarness {
    private static final String STORE = "com.qihoo.appstore";
    private static final String MARKET = "market://details?id=com.lanbedor.android360.piratesgame";

    /**
     * Covers the small helpers the engine calls directly, each checked through the matching
     * system-service shadow.
     */
    @Test
    public void helpersTheEngineCalls() throws Exception {
        PiratesGame game = startGame(new Intent());
        PiratesGame.Toast_show("hello", Toast.LENGTH_LONG);
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());

        PiratesGame.shake(300);
        assertEquals(300, shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        game._DoCopyText2Clipboard("copied");
        assertEquals("copied", ((android.text.ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

        game._AndroidBrowserOpenURL("http://example.com/news");
        Intent browser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://example.com/news", browser.getDataString());
        // With checkActivities off, any Intent can be started, so the first URL goes to the stock
        // browser package by explicit component.
        assertEquals("com.android.browser", browser.getComponent().getPackageName());
        // without the stock browser, any app that opens the link takes it
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/news")),
                resolveInfo("org.example.browser", "org.example.browser.Main"));
        game._AndroidBrowserOpenURL("http://example.com/news");
        browser = shadowOf(game).getNextStartedActivity();
        assertEquals("http://example.com/news", browser.getDataString());
        // A null component means an implicit Intent, which any app that handles the link may take.
        assertNull(browser.getComponent());

        // Build values are set through the shadow and must come back unchanged from the two
        // hardware getters.
        ShadowBuild.setManufacturer("Lanbedor");
        ShadowBuild.setModel("P1");
        assertEquals("Lanbedor", game.getHardwareManufacture());
        assertEquals("P1", game.getHardwareModel());
        // getSysLauguage is expected to return the locale's country code, not its language.
        assertEquals(game.getResources().getConfiguration().locale.getCountry(), game.getSysLauguage());
    }

    @Test
    public void updateWebsiteOpensTheStoreTheMarketOrTheWeb() {
        PiratesGame game = startGame(new Intent());
        ShadowPackageManager packages = shadowOf(game.getPackageManager());
        game._Switch2UpdateWebsite();
        // With no store app installed, the update page opens in the web, checked before
        // checkActivities is turned on.
        Intent web = shadowOf(game).getNextStartedActivity();
        assertEquals("http://zhushou.360.cn/", web.getDataString());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        // the store app is installed, with a launcher activity and a handler for market links
        PackageInfo store = new PackageInfo();
        store.packageName = STORE;
        // The store counts as installed only once the package, its launcher activity and a
        // market-link handler are all registered.
        packages.installPackage(store);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(STORE);
        packages.addResolveInfoForIntent(launch, resolveInfo(STORE, STORE + ".Launcher"));
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET)), resolveInfo(STORE, STORE + ".Market"));
        game._Switch2UpdateWebsite();
        Intent market = shadowOf(game).getNextStartedActivity();
        assertEquals(MARKET, market.getDataString());
        // The store is installed but has no activity for this class name, so the market link goes
        // out as an implicit Intent.
        assertNull("any app may open the market link", market.getComponent());

        String schema = "com.qihoo.appstore.activities.SearchDistributionActivity";
        // Registering the store's own distribution activity for the market link makes the next
        // call target that class explicitly.
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET)).setClassName(STORE, schema),
                resolveInfo(STORE, schema));
        game._Switch2UpdateWebsite();
        Intent own = shadowOf(game).getNextStartedActivity();
        assertEquals(MARKET, own.getDataString());
        assertEquals(schema, own.getComponent().getClassName());
    }

    /**
     * The shadow package manager only needs the package and class names to match an Intent, so
     * nothing else is filled in.
     */
    private static ResolveInfo resolveInfo(String packageName, String name) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = name;
        return info;
    }

    @Test
    public void sdCardSpace() {
        PiratesGame game = startGame(new Intent());
        // While the card is unmounted, even a request for 0 bytes must be refused.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertFalse(game.IsSDCardMounted());
        assertFalse(game.IsSDCardSizeEnough(0));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 100 blocks, 10 free and 10 available at the external storage path, so usable
        // space is 10 blocks of ShadowStatFs.BLOCK_SIZE.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 10, 10);
        int free = 10 * ShadowStatFs.BLOCK_SIZE;
        assertTrue(game.IsSDCardMounted());
        // The size check is strict: free - 1 bytes fits, but exactly free bytes does not.
        assertTrue(game.IsSDCardSizeEnough(free - 1));
        assertFalse(game.IsSDCardSizeEnough(free));
    }

    @Test
    public void memoryAndNetworkAsTheEngineReadsThem() throws Exception {
        PiratesGame game = startGame(new Intent());
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // Shifting by 20 gives MiB, so these are 512 MiB available and a 64 MiB threshold.
        info.availMem = 512L << 20;
        info.threshold = 64L << 20;
        info.lowMemory = true;
        shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        // The wrapper is refreshed explicitly after the shadow's info is replaced and before the
        // getters are checked.
        MemoryInfoWrap.updateMemoryInfo();
        assertEquals(512L << 20, MemoryInfoWrap.getAvailMem());
        assertEquals(64L << 20, MemoryInfoWrap.getThreshold());
        assertTrue(MemoryInfoWrap.isLowMemory());
        try (BufferedReader meminfo = new BufferedReader(new FileReader("/proc/meminfo"))) {
            // The first line of /proc/meminfo is MemTotal in kB; its second whitespace-separated
            // token times 1024 must match the wrapper's total in bytes.
            assertEquals(Long.parseLong(meminfo.readLine().split("\\s+")[1]) * 1024L, MemoryInfoWrap.getMemTotal());
        }

        ConnectivityManager connectivity = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo up = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
                NetworkInfo.State.CONNECTED);
        // The wrapper's answer follows both slots: true with mobile up, false with neither, and
        // true again with only Wi-Fi up, despite its name.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, up);
        assertTrue(NetworkStatusWrap.isMobileNetworkAvailable());
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        assertFalse(NetworkStatusWrap.isMobileNetworkAvailable());
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, up);
        assertTrue(NetworkStatusWrap.isMobileNetworkAvailable());
    }
    /** Starts the cutscene from the game as the engine does. */
    private static ActivityController<MpPlayer> playMovie() {
        PiratesGame game = startGame(new Intent());
        // The captured Intent is replayed into a fresh MpPlayer because Robolectric does not start
        // the activity itself.
        game._playMovie(8, "prologue");
        Intent intent = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(MpPlayer.class, intent).setup();
    }

    private static PopupWindow skipPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void movieShowsSkipThenEndsOnItsFinishCount() throws Exception {
        // The video is expected to start at once, from a fixed android.resource URI.
        MpPlayer player = playMovie().get();
        VideoView video = player.findViewById(R.id.videoView1);
        ShadowVideoView shadowVideo = shadowOf(video);
        assertEquals("android.resource://com.lanbedor.android360.piratesgame/2131034112", shadowVideo.getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowVideo.getCurrentVideoState());

        // Moving past the start is what brings up the skip popup; await idles the main looper
        // until it shows, with a 10 s limit.
        video.seekTo(150);
        await(() -> skipPopup() != null && skipPopup().isShowing());
        assertFalse(player.isFinishing());
        // Moving to the later position must end the player by itself with RESULT_OK and clear the
        // static playing flag.
        video.seekTo(87400);
        await(player::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
        assertFalse(MpPlayer.msIsMoviePlaying);
    }

    @Test
    public void movieEndsOnSkipOrOnAnError() throws Exception {
        MpPlayer player = playMovie().get();
        ((VideoView) player.findViewById(R.id.videoView1)).seekTo(150);
        await(() -> skipPopup() != null && skipPopup().isShowing());
        // Clicking the popup's skip button, then idling, must finish the player with RESULT_OK and
        // dismiss the popup.
        skipPopup().getContentView().findViewById(R.id.imageButton1).performClick();
        idle();
        assertTrue(player.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
        assertFalse(skipPopup().isShowing());

        player = playMovie().get();
        // Calling the error listener directly must finish the player and send
        // CutscenePlayStopped_Error as the only engine event.
        shadowOf((VideoView) player.findViewById(R.id.videoView1)).getOnErrorListener().onError(null, 1, 0);
        idle();
        assertTrue(player.isFinishing());
        assertEquals("CutscenePlayStopped_Error", events());
    }

    /** Sends a screen broadcast and returns the video's state after it. */
    private static int afterBroadcast(String action, VideoView video) {
        // Sent through the application so that receivers registered by the player get it; idle
        // delivers it before the state is read.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
        idle();
        return shadowOf(video).getCurrentVideoState();
    }

    @Test
    public void screenReceiverRestartsThePlayingMovie() throws Exception {
        ActivityController<MpPlayer> controller = playMovie();
        VideoView video = controller.get().findViewById(R.id.videoView1);
        video.seekTo(150);
        // The screen checks only make sense once the player reports the movie as playing.
        await(() -> MpPlayer.msIsMoviePlaying);
        KeyguardManager keyguard = (KeyguardManager) video.getContext().getSystemService(Context.KEYGUARD_SERVICE);
        try {
            // After screen off, the player is treated as locked, so a pause and resume must leave
            // the video paused.
            afterBroadcast(Intent.ACTION_SCREEN_OFF, video);
            controller.pause().resume();
            assertEquals("locked: no restart", ShadowVideoView.PAUSE, shadowOf(video).getCurrentVideoState());
            // Restricted input mode stands in for a showing keyguard: screen on keeps the pause,
            // and only user present restarts it.
            shadowOf(keyguard).setInRestrictedInputMode(true);
            assertEquals(ShadowVideoView.PAUSE, afterBroadcast(Intent.ACTION_SCREEN_ON, video));
            assertEquals(ShadowVideoView.START, afterBroadcast(Intent.ACTION_USER_PRESENT, video));
            // With the keyguard gone, screen on by itself must restart a paused video.
            video.pause();
            shadowOf(keyguard).setInRestrictedInputMode(false);
            assertEquals(ShadowVideoView.START, afterBroadcast(Intent.ACTION_SCREEN_ON, video));
        } finally {
            // The static unlock flag is reset so later tests start unlocked, whatever happened
            // above.
            ScreenBroadcastReceiver.bScreenUnlocked = true;
            controller.pause().stop().destroy();
        }
    }

    /** Opens the input dialog from the game with the given text. */
    private static Activity inputDialog(String text) throws Exception {
        PiratesGame game = startGame(new Intent());
        game._Switch2InputText(3, text);
        // StartApp.open builds the launcher from the game's Intent; idling lets it show its
        // dialog.
        Activity launcher = StartApp.open(shadowOf(game).getNextStartedActivity());
        idle();
        return launcher;
    }

    @Test
    public void inputDialogHandsTheCutTextToTheEngine() throws Exception {
        Activity launcher = inputDialog("old name");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText field = (EditText) shadowOf(dialog).getView();
        assertEquals("old name", field.getText().toString());
        // Back is consumed, so the dialog stays open until a button is pressed.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue("back does not close it", dialog.isShowing());
        // Forty characters go in; the engine must receive the first 35 followed by "...", which is
        // 38 characters in all.
        field.setText("0123456789012345678901234567890123456789");
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("01234567890123456789012345678901234...", ShadowGreeLauncher.textInput);
        assertTrue(launcher.isFinishing());

        // Confirming empty text and cancelling both finish the launcher without sending anything
        // to the engine.
        for (int button : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            ShadowGreeLauncher.textInput = null;
            launcher = inputDialog(button == DialogInterface.BUTTON_POSITIVE ? "" : "some text");
            click(button);
            assertTrue(launcher.isFinishing());
            assertNull(ShadowGreeLauncher.textInput);
        }
    }

    @Test
    public void launcherFlags() throws Exception {
        PiratesGame game = startGame(new Intent());
        // Flags 1, 2 and 4 must leave the launcher open with nothing started, while flag 5
        // finishes it and starts PiratesGame.
        for (int flag : new int[] {1, 2, 4, 5}) {
            game._Switch2GreeLauncher(flag);
            Activity launcher = StartApp.open(shadowOf(game).getNextStartedActivity());
            Intent next = shadowOf(launcher).getNextStartedActivity();
            assertEquals("flag " + flag, flag == 5, launcher.isFinishing());
            assertEquals("flag " + flag, flag == 5 ? PiratesGame.class.getName() : null,
                    next == null ? null : next.getComponent().getClassName());
        }
        // Flag 6 makes the launcher exit with status 0 during setup and kill its own process.
        game._Switch2GreeLauncher(6);
        Intent gameOver = shadowOf(game).getNextStartedActivity();
        runUntilExit(() -> Robolectric.buildActivity(GreeLauncher.class, gameOver).setup());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void customLoginAnswersTheLauncher() throws Exception {
        ActivityController<GreeLauncher> launcher = Robolectric.buildActivity(GreeLauncher.class,
                new Intent().putExtra("Flag", 1)).setup();
        CustomLogin login = Robolectric.buildActivity(CustomLogin.class).setup().get();
        login.findViewById(R.id.custom_login_buttonStart).performClick();
        assertTrue(login.isFinishing());
        // The login screen returns its start-game code, which the test then passes into the
        // launcher by hand, as the system would.
        assertEquals(GreeLauncher._CustomLogin_StartGame, shadowOf(login).getResultCode());
        launcher.get().onActivityResult(GreeLauncher._CustomLogin_StartActivity,
                shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        assertEquals(PiratesGame.class.getName(), shadowOf(launcher.get()).getNextStartedActivity().getComponent().getClassName());

        // The static token flag makes CustomLogin finish during setup; it is reset in finally so
        // later tests see no token.
        GreeLauncher.bAuthorizer_hasOAuthAccessToken = true;
        try {
            login = Robolectric.buildActivity(CustomLogin.class).setup().get();
            assertTrue("a token starts at once", login.isFinishing());
            assertEquals(GreeLauncher._CustomLogin_StartGame, shadowOf(login).getResultCode());
        } finally {
            GreeLauncher.bAuthorizer_hasOAuthAccessToken = false;
        }

        CustomLogin back = Robolectric.buildActivity(CustomLogin.class).setup().get();
        back.onBackPressed();
        assertEquals(GreeLauncher._CustomLogin_BackPressed, shadowOf(back).getResultCode());
        GreeLauncher launcherActivity = launcher.get();
        // Back in the login screen ends the whole process through the launcher's result handler.
        runUntilExit(() -> launcherActivity.onActivityResult(GreeLauncher._CustomLogin_StartActivity,
                shadowOf(back).getResultCode(), shadowOf(back).getResultIntent()));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void feedbackChecksTheEmailAndHandsTheFieldsToTheGame() throws Exception {
        PiratesGame game = startGame(new Intent());
        game._Switch2Feedback();
        Activity feedback = StartApp.open(shadowOf(game).getNextStartedActivity());
        ((EditText) feedback.findViewById(R.id.input_username)).setText("Ann");
        ((EditText) feedback.findViewById(R.id.input_email)).setText("ann@");
        ((EditText) feedback.findViewById(R.id.input_question)).setText("Where is the ship?");
        TextView show = feedback.findViewById(R.id.show);
        feedback.findViewById(R.id.submit_feedback).performClick();
        // The bad-email text must appear and no event may reach the engine.
        assertEquals("电子邮箱地址不正确", show.getText().toString());
        assertEquals("", events());

        ((EditText) feedback.findViewById(R.id.input_email)).setText("ann@example.com");
        feedback.findViewById(R.id.submit_feedback).performClick();
        assertEquals("反馈已提交，谢谢！", show.getText().toString());
        // The exact string compare depends on keys coming out in the order they were put.
        assertEquals("{\"type\":\"DispatchGameAPIEvent\",\"event_type\":\"Feedback_Submit\",\"user_name\":\"Ann\","
                + "\"email\":\"ann@example.com\",\"question\":\"Where is the ship?\"}", lastEvent());

        feedback.findViewById(R.id.cancel_feedback).performClick();
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void restartSetsAnAlarmForTheGameThenExitsAndDebugCrashThrowsOnTheUiThread() throws Exception {
        PiratesGame game = startGame(new Intent());
        // Reads the shadow clock so the alarm's trigger time can be compared with it.
        long now = ShadowSystem.currentTimeMillis();
        runUntilExit(() -> PiratesGame.GameAPI_Java("RestartGame", ""));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        // The restart alarm must be a wall-clock RTC alarm set 100 ms to under 5 s ahead and must
        // target PiratesGame.
        assertTrue(alarm.getTriggerAtMs() - now >= 100 && alarm.getTriggerAtMs() - now < 5000);
        assertEquals(PiratesGame.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        String[] answer = new String[1];
        // Called from another thread, as the engine does; the call answers "FAIL" at once, and the
        // crash is posted to the UI thread.
        Thread engine = new Thread(() -> answer[0] = PiratesGame.GameAPI_Java("DoDebugMakeJavaCrash", ""));
        engine.start();
        engine.join();
        assertEquals("FAIL", answer[0]);
        try {
            // Idling runs the posted task, whose RuntimeException carries a cause with the
            // debug-crash message.
            idle();
            throw new AssertionError("no crash");
        } catch (RuntimeException e) {
            assertEquals("pirates_game_debug_made_java_crash", e.getCause().getMessage());
        }
    }
}
