/*
 * Stand-in for the device that runs the app (Robolectric is the Android host): starts the launcher
 * activity, Cover, as a user's tap would, and follows each screen that one starts to the next,
 * printing each screen it reaches, until the game screen.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package stubs.host;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.lanbedor.android.piratesgame.Cover;
import com.lanbedor.android.piratesgame.PiratesGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void startFromCover() throws Exception {
        Activity screen = Robolectric.buildActivity(Cover.class).setup().get();
        print(screen);
        while (!(screen instanceof PiratesGame)) {
            Intent next = awaitNextStarted(screen, 5000);
            assertNotNull(screen.getClass().getSimpleName() + " started no screen", next);
            screen = open(next);
            print(screen);
        }
    }

    /** The intent of the next screen that the activity starts, waiting up to ms of real time. */
    public static Intent awaitNextStarted(Activity activity, long ms) throws InterruptedException {
        long end = System.nanoTime() + ms * 1000000L;
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) == null && System.nanoTime() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return next;
    }

    /** Starts the activity that the intent names, as the system would. */
    public static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // Unlike Android, which pauses the previous activity and applies the intent's launch
        // flags, this only creates, starts and resumes the new one, leaving the old one resumed.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void print(Activity screen) {
        StringBuilder views = new StringBuilder();
        describe(screen.getWindow().getDecorView().findViewById(android.R.id.content), views);
        System.out.println("Screen: " + screen.getClass().getSimpleName() + " showing" + views);
    }

    private static void describe(View view, StringBuilder out) {
        if (view.getId() > 0 && view.getId() >>> 24 == 0x7f) {
            out.append(' ').append(view.getResources().getResourceEntryName(view.getId()))
                .append('(').append(view.getClass().getSimpleName()).append(')');
        } else if (!(view instanceof ViewGroup) || view.getId() != android.R.id.content) {
            out.append(' ').append(view.getClass().getSimpleName());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
