/*
 * Stand-in for the LayaAir engine's native bridge: there is no engine or script here, so each
 * script handed to the game is logged instead of run.
 */
package layaair.game.browser;

import android.util.Log;

public class ConchJNI {
    public static void RunJS(String script) {
        Log.i("ConchJNI", "RunJS " + script);
    }
}
