/*
 * Robolectric tests of StartActivity, launched from the launcher intent. The first test walks one
 * whole life of the screen. The short panel shows, and a tap on the policy link opens the full
 * text. Agreeing stores PrivacyProtocol and requests PermissionList's permissions with code 1. Any
 * permission result opens MainActivity, and a second launch skips straight to it. The second test
 * checks the landscape layout.
 */
package com.cyvavel.tlsdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.sdk.AppConfig;
import app.sdk.PermissionList;

import com.cyvavel.tlsdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The consent screen, launched from the launcher intent as the app's start joins it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    private StartActivity launch() {
        Context app = RuntimeEnvironment.getApplication();
        // The launcher intent, so the activity starts as it would from the home screen.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(StartActivity.class, intent).setup().get();
    }

    @Test
    public void firstLaunchAsksConsentThenOpensTheGameAndLaterLaunchesSkipIt() {
        StartActivity screen = launch();
        View content = screen.findViewById(R.id.privacy_content);
        // Only the short panel shows; the full policy stays hidden until the link is tapped.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.privacy_bg).getVisibility());
        assertEquals(View.GONE, content.getVisibility());

        // A tap on the link in the short text opens the full policy; its button closes it again.
        TextView privacyText = screen.findViewById(R.id.privacy_text);
        Layout layout = privacyText.getLayout();
        // The link is found by its opening bracket in the displayed text.
        int link = privacyText.getText().toString().indexOf("《");
        int line = layout.getLineForOffset(link);
        // link + 1 lands inside the link rather than on its left edge; the padding turns layout
        // coordinates into view coordinates.
        float x = privacyText.getTotalPaddingLeft() + layout.getPrimaryHorizontal(link + 1);
        // Vertically, the middle of the link's line.
        float y = privacyText.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        // A down and an up at the same point make the tap that the link reacts to.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            privacyText.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
        assertEquals(View.VISIBLE, content.getVisibility());
        // More than 1000 characters shows that the full policy was loaded, not the short text
        // again.
        assertTrue(((TextView) screen.findViewById(R.id.privacy_content_text)).getText().length() > 1000);
        screen.findViewById(R.id.btn_read_protocol).performClick();
        assertEquals(View.GONE, content.getVisibility());

        screen.findViewById(R.id.btn_agree_protocol).performClick();
        // Consent is stored as the text "true", which lets a later launch skip the panel.
        assertEquals("true", AppConfig.getPref("PrivacyProtocol"));
        assertTrue(ShadowToast.showedToast("已阅读并同意隐私协议"));
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(PermissionList.permissions, request.requestedPermissions);

        // Denied or granted, the result opens the game.
        screen.onRequestPermissionsResult(1, PermissionList.permissions, new int[] {PackageManager.PERMISSION_DENIED});
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals("jaltelix.MainActivity", next.getComponent().getClassName());
        // The consent screen finishes, so going back does not return to it.
        assertTrue(screen.isFinishing());

        // The stored consent is still there, so this launch opens the game at once.
        StartActivity again = launch();
        assertEquals("jaltelix.MainActivity", shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeInflatesItsOwnLayout() {
        StartActivity screen = launch();
        // Only the landscape panel is 480dp wide.
        float density = screen.getResources().getDisplayMetrics().density;
        // Scaling by density turns 480dp into the pixel width the layout params hold.
        assertEquals((int) (480 * density), screen.findViewById(R.id.privacy_bg).getLayoutParams().width);
        // The landscape layout also has the agree button, so the flow works in either orientation.
        assertNotNull(screen.findViewById(R.id.btn_agree_protocol));
    }
}
