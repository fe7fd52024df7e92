/*
 * Stand-in for the native game engine's side of GreeLauncher: keeps the text that the input
 * dialog hands the engine.
 */
package stubs.engine;

import com.lanbedor.android.piratesgame.GreeLauncher;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(GreeLauncher.class)
public class ShadowGreeLauncher extends ShadowActivity {
    public static volatile String textInput;

    @Implementation
    protected void setCppTextInputMsg(String message) {
        textInput = message;
    }
}
