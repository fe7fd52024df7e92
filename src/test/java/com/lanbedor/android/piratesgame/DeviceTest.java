package com.lanbedor.android.piratesgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.widget.Toast;

import com.lanbedor.android.sparrowdin.MemoryInfoWrap;
import com.lanbedor.android.sparrowdin.NetworkStatusWrap;

import java.io.BufferedReader;
import java.io.FileReader;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

public class DeviceTest extends GameHarness {
    private static final String STORE = "com.qihoo.appstore";
    private static final String MARKET = "market://details?id=com.lanbedor.android360.piratesgame";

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
        assertEquals("com.android.browser", browser.getComponent().getPackageName());

        ShadowBuild.setManufacturer("Lanbedor");
        ShadowBuild.setModel("P1");
        assertEquals("Lanbedor", game.getHardwareManufacture());
        assertEquals("P1", game.getHardwareModel());
        assertEquals(game.getResources().getConfiguration().locale.getCountry(), game.getSysLauguage());
    }

    @Test
    public void updateWebsiteOpensTheStoreTheMarketOrTheWeb() {
        PiratesGame game = startGame(new Intent());
        ShadowPackageManager packages = shadowOf(game.getPackageManager());
        game._Switch2UpdateWebsite();
        Intent web = shadowOf(game).getNextStartedActivity();
        assertEquals("http://zhushou.360.cn/", web.getDataString());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        // the store app is installed, with a launcher activity and a handler for market links
        PackageInfo store = new PackageInfo();
        store.packageName = STORE;
        packages.installPackage(store);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(STORE);
        packages.addResolveInfoForIntent(launch, resolveInfo(STORE, STORE + ".Launcher"));
        packages.addActivityIfNotPresent(new ComponentName(STORE, STORE + ".Launcher"));
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET)), resolveInfo(STORE, STORE + ".Market"));
        game._Switch2UpdateWebsite();
        Intent market = shadowOf(game).getNextStartedActivity();
        assertEquals(MARKET, market.getDataString());
        assertNull("any app may open the market link", market.getComponent());

        String schema = "com.qihoo.appstore.activities.SearchDistributionActivity";
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET)).setClassName(STORE, schema),
                resolveInfo(STORE, schema));
        game._Switch2UpdateWebsite();
        Intent own = shadowOf(game).getNextStartedActivity();
        assertEquals(MARKET, own.getDataString());
        assertEquals(schema, own.getComponent().getClassName());
    }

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
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertFalse(game.IsSDCardMounted());
        assertFalse(game.IsSDCardSizeEnough(0));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 10, 10);
        int free = 10 * ShadowStatFs.BLOCK_SIZE;
        assertTrue(game.IsSDCardMounted());
        assertTrue(game.IsSDCardSizeEnough(free - 1));
        assertFalse(game.IsSDCardSizeEnough(free));
    }

    @Test
    public void memoryAndNetworkAsTheEngineReadsThem() throws Exception {
        PiratesGame game = startGame(new Intent());
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.availMem = 512L << 20;
        info.threshold = 64L << 20;
        info.lowMemory = true;
        shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        MemoryInfoWrap.updateMemoryInfo();
        assertEquals(512L << 20, MemoryInfoWrap.getAvailMem());
        assertEquals(64L << 20, MemoryInfoWrap.getThreshold());
        assertTrue(MemoryInfoWrap.isLowMemory());
        assertTrue(MemoryInfoWrap.getProcessPrivate() >= 0 && MemoryInfoWrap.getProcessSharedDirty() >= 0);
        try (BufferedReader meminfo = new BufferedReader(new FileReader("/proc/meminfo"))) {
            assertEquals(Long.parseLong(meminfo.readLine().split("\\s+")[1]) * 1024L, MemoryInfoWrap.getMemTotal());
        }

        ConnectivityManager connectivity = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo up = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
                NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, up);
        assertTrue(NetworkStatusWrap.isMobileNetworkAvailable());
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        assertFalse(NetworkStatusWrap.isMobileNetworkAvailable());
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, up);
        assertTrue(NetworkStatusWrap.isMobileNetworkAvailable());
    }
}
