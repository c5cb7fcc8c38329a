/*
 * Runs as one test that asserts nothing and only prints. It serves the committed stubs/data folder
 * itself rather than a temporary copy, so requests the app makes are appended to that folder's
 * received.log. Passing true also echoes the stub's own output to the console.
 */
package com.application.mps;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.webkit.WebView;
import android.widget.TextView;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start: the host's part only. Starts the stub server on stubs/data, launches
 * MainActivity, runs the main looper while the app's own network calls finish, and prints what
 * the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Stub.start(Paths.get("stubs/data"), true);
        // Registers a 300 ms duration with Robolectric's shadow media retriever for every field of
        // R.raw, keyed by each sound's android.resource URI.
        Stub.setSoundDurations(300);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.web_view);
        // This 10 second deadline is folded into the wait condition, so the wait ends quietly and
        // the results still print. idleUntil's own 15 second limit starts later and would throw
        // instead.
        long end = System.currentTimeMillis() + 10000;
        Stub.idleUntil(() -> shadowOf(webView).getLastLoadedUrl() != null || ShadowToast.getTextOfLatestToast() != null
                || System.currentTimeMillis() > end);
        System.out.println("WebView loaded: " + shadowOf(webView).getLastLoadedUrl()
                + " headers " + shadowOf(webView).getLastAdditionalHttpHeaders());
        // The latest dialog is null when none was built, and the isShowing check skips a dismissed
        // one.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + ((TextView) dialog.findViewById(android.R.id.message)).getText());
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
