/*
 * Sets a plain black View as the content, then hands itself to JSBridge and TLSDK so later static
 * bridge and ad calls have an activity.
 */
package jaltelix;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.cyvavel.tlsdk.TLSDK;

/**
 * The game's activity, opened by StartActivity. Its content stands in for the LayaAir game view;
 * the game reaches the SDK through JSBridge.
 */
public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View gameView = new View(this);
        gameView.setBackgroundColor(Color.BLACK);
        setContentView(gameView);

        // Both fields are set after setContentView, so a banner added through TLSDK.act lands
        // above the game view.
        JSBridge.mMainActivity = this;
        TLSDK.act = this;
    }
}
