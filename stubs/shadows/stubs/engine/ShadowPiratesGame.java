/*
 * Stand-in for the native game engine (libgame and the libraries it loads), which is not in this
 * repository: Robolectric shadows of PiratesGame's native methods that keep what the Java code
 * hands the engine, where a run or a test can read it.
 */
package stubs.engine;

import com.lanbedor.android.piratesgame.PiratesGame;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(PiratesGame.class)
public class ShadowPiratesGame extends ShadowActivity {
    /** The engine's key/value store, as SetNativeKeyValue fills it. */
    public static final Map<String, String> values = new ConcurrentHashMap<>();
    /** The JSON of each event handed to the engine through NativeGameAPI, in order. */
    public static final List<String> events = new CopyOnWriteArrayList<>();
    /** The activity that setobj handed the engine. */
    public static volatile PiratesGame engineObject;
    @RealObject
    private PiratesGame mGame;

    @Implementation
    protected void setobj() {
        engineObject = mGame;
    }

    @Implementation
    protected static void NativeGameAPI(String jsonStr) {
        events.add(jsonStr);
    }

    @Implementation
    protected static void SetNativeKeyValue(String key, String value) {
        values.put(key, value);
    }
}
