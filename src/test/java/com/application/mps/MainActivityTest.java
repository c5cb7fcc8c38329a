/*
 * Runs MainActivity under Robolectric against the local stub and checks its startup and how it
 * reacts to messages from the page. start builds the activity and idles until the WebView has
 * loaded some URL. console feeds a JSON string to the WebChromeClient's onConsoleMessage, which is
 * how the page drives the app, then idles the main looper so posted effects become visible. The
 * tests cover domain fallback, maintenance, update dialogs, language, session cookies, push
 * registration, sounds, the floating home button, URL routing, SSL errors, layout changes and
 * reconnection.
 */
package com.application.mps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.application.mps.util.KeepSessionService;
import com.application.mps.util.PushyService;
import com.application.mps.util.Utility;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;
    /**
     * Replaced each time an activity is built; a test that builds a second one destroys the first
     * beforehand.
     */
    private ActivityController<MainActivity> controller;
    private WebView webView;

    @Before
    public void setUp() throws Exception {
        Stub.start();
        // Gives every sound a 200 ms duration, the step soundTypesPlayOneOrAListInTurn idles to
        // reach the next sound in a list.
        Stub.setSoundDurations(200);
        app = RuntimeEnvironment.getApplication();
    }

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        webView = controller.get().findViewById(R.id.web_view);
        // The first load does not happen during setup itself, so wait for a URL before asserting
        // on it.
        Stub.idleUntil(() -> shadowOf(webView).getLastLoadedUrl() != null);
    }

    private void console(String message) {
        // Source and line number are empty and 0; only the message text is used by the handler
        // under test.
        shadowOf(webView).getWebChromeClient().onConsoleMessage(
                new ConsoleMessage(message, "", 0, ConsoleMessage.MessageLevel.LOG));
        ShadowLooper.idleMainLooper();
    }

    private void waitForToast() {
        Stub.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void startLoadsFirstLiveDomainWithAppHeader() {
        start();
        // With the stub's default data the first domain is live, so it loads with no dialog, and
        // the App-Name header carries the version string 1.31.
        assertEquals("http://primary.example", shadowOf(webView).getLastLoadedUrl());
        assertEquals("Android-sv-1.31", shadowOf(webView).getLastAdditionalHttpHeaders().get("App-Name"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void backupAnswersWhenPrimaryIsDown() throws Exception {
        // Primary is marked down and both domains are listed, so the activity must settle on
        // backup, and its version call goes there too.
        Stub.write("down.txt", "primary.example\n");
        Stub.write("domains.txt", "http://primary.example\nhttp://backup.example\n");
        start();
        assertEquals("http://backup.example", shadowOf(webView).getLastLoadedUrl());
        assertTrue(Stub.received().contains("POST backup.example /mobile/api/getVersion"));
    }

    @Test
    public void maintenanceToastOnceEveryDomainFailsInGroupsOfThree() throws Exception {
        // Dead domains accumulate one per pass; counts 1, 3 and 4 are checked and 2 is skipped,
        // each time with the stub and toast state reset.
        String domains = "";
        for (int count = 1; count <= 4; count++) {
            domains += "http://dead" + count + ".example\n";
            if (count == 2) {
                continue;
            }
            ShadowToast.reset();
            Stub.reset();
            Stub.write("domains.txt", domains);
            controller = Robolectric.buildActivity(MainActivity.class).setup();
            waitForToast();
            assertEquals(app.getString(R.string.server_maintenance), ShadowToast.getTextOfLatestToast());
            // mApiNumber must equal the number of dead domains tried, and mRunIndex moves from 1
            // to 2 once there are more than three; for example, four domains give run index 2.
            assertEquals(count, Utility.mApiNumber);
            assertEquals(count > 3 ? 2 : 1, Utility.mRunIndex);
            // Destroys this activity before the next pass builds another.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void updateDialogForcedOrNot() throws Exception {
        // Version 1.40 with force 0 is an optional update, so the positive button stays visible.
        Stub.write("version.json", "{\"version\":\"1.40\",\"force\":\"0\",\"downloadAppUrl\":\"/app.apk\"}");
        start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        controller.pause().stop().destroy();

        Stub.write("version.json", "{\"version\":\"2.0\",\"force\":\"1\",\"downloadAppUrl\":\"/app.apk\"}");
        start();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("http://primary.example/app.apk"), intent.getData());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void savedLanguageIsApplied() {
        // The stored language code vn must become the locale language vi.
        app.getSharedPreferences("mps", Context.MODE_PRIVATE).edit().putString("preference_language", "vn").commit();
        start();
        assertEquals("vi", controller.get().getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void sessionIdIsSentAsCookie() throws Exception {
        start();
        console("{\"sessionId\":\"S1\"}");
        // A non-JSON message must be ignored without disturbing the session id stored just before
        // it.
        console("not json");
        // The token is preset so that the later userID message has a device token to bind.
        Utility.setDeviceToken("T1");
        // needPushy 1 must start PushyService.
        console("{\"needPushy\":\"1\"}");
        assertEquals(PushyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // userID with webSite triggers bundleDeviceToken, sent with the stored session id as the
        // JSESSIONID cookie and the token in the body; the token is also saved as the app's device
        // token.
        console("{\"userID\":\"u1\",\"webSite\":\"w\"}");
        Stub.idleUntil(() -> Stub.received().contains("/mobile/api/bundleDeviceToken"));
        String log = Stub.received();
        assertTrue(log, log.contains("bundleDeviceToken cookie=JSESSIONID=S1"));
        assertTrue(log, log.contains("\"userID\":\"u1\"") && log.contains("\"deviceToken\":\"T1\""));
        assertEquals("T1", Utility.getAppDeviceToken(app));
    }

    @Test
    public void versionIdWritesVersionAndRememberedUser() {
        start();
        // With no remembered user, the injected script clears the account field.
        console("{\"versionId\":\"ver\"}");
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("jQuery('#account').val('');"));
        // After rememberMe, the same versionId message fills the account with that name and ticks
        // the remember box.
        console("{\"rememberMe\":\"ann\"}");
        console("{\"versionId\":\"ver\"}");
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.contains("val(\"ann\")") && url.contains("prop('checked',true)"));
    }

    @Test
    public void gameHallBindsKeepSessionAndSessionIdStopsIt() {
        start();
        Utility.setMpsSessionId(app, "S1");
        KeepSessionService service = Robolectric.setupService(KeepSessionService.class);
        // The bind is answered by a real KeepSessionService instance so the test can read its
        // isKeepSession flag.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, KeepSessionService.class),
                service.onBind(new Intent()));
        // Entering the game hall binds the service once and starts keeping the session; a new
        // sessionId then stops it.
        console("{\"page\":\"gameHall\"}");
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        assertTrue(service.isKeepSession);
        console("{\"sessionId\":\"S2\"}");
        assertFalse(service.isKeepSession);
    }

    @Test
    public void homeButtonShowsFadesAndHides() {
        start();
        View fab = controller.get().findViewById(R.id.fab);
        // The button first shows at full background colour and fades to the alpha colour after 3 s
        // idle; false hides it again.
        console("{\"isShowHomeButton\":\"true\"}");
        assertEquals(View.VISIBLE, fab.getVisibility());
        int full = app.getResources().getColor(R.color.mfab_bg_color);
        assertEquals(full, fab.getBackgroundTintList().getDefaultColor());
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertEquals(app.getResources().getColor(R.color.mfab_alpha_bg_color), fab.getBackgroundTintList().getDefaultColor());
        console("{\"isShowHomeButton\":\"false\"}");
        assertEquals(View.INVISIBLE, fab.getVisibility());
    }

    @Test
    public void soundTypesPlayOneOrAListInTurn() throws Exception {
        start();
        // Reflection reaches the private SoundPool and sound map. The map fills as sounds load, so
        // wait until it is non-empty before playing anything.
        Field field = MainActivity.class.getDeclaredField("mSoundPool");
        field.setAccessible(true);
        Field map = MainActivity.class.getDeclaredField("mSoundMap");
        map.setAccessible(true);
        Stub.idleUntil(() -> {
            try {
                return !((java.util.Map<?, ?>) map.get(controller.get())).isEmpty();
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        SoundPool soundPool = (SoundPool) field.get(controller.get());
        // A single type plays one sound at once.
        console("{\"whrSoundType\":\"alert\"}");
        assertTrue(shadowOf(soundPool).wasResourcePlayed(R.raw.alert));
        // A comma list plays in turn: win plays now, and bet_stop only after win's 200 ms duration
        // has passed.
        console("{\"bacSoundType\":\"win,bet_stop\"}");
        assertTrue(shadowOf(soundPool).wasResourcePlayed(R.raw.win));
        assertFalse(shadowOf(soundPool).wasResourcePlayed(R.raw.bet_stop));
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(shadowOf(soundPool).wasResourcePlayed(R.raw.bet_stop));
    }

    @Test
    public void visitorStatusOpensSelectActivity() {
        start();
        // status 200 with visitor 1 opens SelectActivity.
        console("{\"status\":\"200\",\"visitor\":\"1\"}");
        assertEquals(SelectActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void webRules() {
        start();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // itms-services links are consumed: the client returns true and nothing is launched.
        assertTrue(client.shouldOverrideUrlLoading(webView, "itms-services://?action=download"));
        assertNull(shadowOf(app).getNextStartedActivity());

        // Registering a resolver for the cockfighting scheme lets the link be handed to an
        // external activity.
        Intent cockfighting = new Intent(Intent.ACTION_VIEW, Uri.parse("cockfighting://open"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "other.app";
        info.activityInfo.name = "Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(cockfighting, info);
        // Starting from a lobby page shows that handing off the link also reloads the domain root.
        webView.loadUrl("http://primary.example/lobby");
        assertTrue(client.shouldOverrideUrlLoading(webView, "cockfighting://open"));
        assertEquals("cockfighting://open", shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals("http://primary.example", shadowOf(webView).getLastLoadedUrl());

        // mpsb API links and downloads leave the WebView for an external activity carrying the URL
        // as data.
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://primary.example/mobile/apiapp/mpsb?x=1"));
        assertEquals("http://primary.example/mobile/apiapp/mpsb?x=1", shadowOf(app).getNextStartedActivity().getDataString());
        shadowOf(webView).getDownloadListener().onDownloadStart("http://primary.example/a.apk", "", "", "", 1);
        assertEquals("http://primary.example/a.apk", shadowOf(app).getNextStartedActivity().getDataString());

        // ssl[0] counts proceed calls and ssl[1] counts cancel calls.
        final int[] ssl = new int[2];
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                ssl[0]++;
            }

            @Override
            public void cancel() {
                ssl[1]++;
            }
        };
        // The positive button and the negative button both lead to cancel, so proceed stays at 0
        // and cancel reaches 2.
        client.onReceivedSslError(webView, handler, null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        client.onReceivedSslError(webView, handler, null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, ssl[0]);
        assertEquals(2, ssl[1]);

        // Back steps back in WebView history when it can, instead of closing the activity.
        shadowOf(webView).setCanGoBack(true);
        controller.get().onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        // An error hides the WebView; finishing the failed URL keeps it hidden, and only a
        // different URL finishing shows it again.
        client.onReceivedError(webView, -2, "down", "http://primary.example/page2");
        assertEquals(View.INVISIBLE, webView.getVisibility());
        client.onPageFinished(webView, "http://primary.example/page2");
        assertEquals(View.INVISIBLE, webView.getVisibility());
        client.onPageFinished(webView, "http://primary.example/page3");
        assertEquals(View.VISIBLE, webView.getVisibility());
    }

    private void touch(View view, int action, float x, float y) {
        // Down time and event time are both now, with meta state 0.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void homeButtonDragsDocksAndOpensGameHall() throws Exception {
        start();
        View fab = controller.get().findViewById(R.id.fab);
        console("{\"isShowHomeButton\":\"true\"}");
        View parent = (View) fab.getParent();
        // Drags from (200, 300) to x 30 at half the parent's height and releases; after a 400 ms
        // idle the button is docked at x 0 on the left edge.
        touch(fab, MotionEvent.ACTION_DOWN, 200, 300);
        touch(fab, MotionEvent.ACTION_MOVE, 30, parent.getHeight() / 2f);
        touch(fab, MotionEvent.ACTION_UP, 30, parent.getHeight() / 2f);
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertEquals(0f, fab.getX(), 0.01f);

        // A 1-pixel move counts as a tap and opens the game-hall dialog.
        touch(fab, MotionEvent.ACTION_DOWN, 5, 5);
        touch(fab, MotionEvent.ACTION_UP, 6, 6);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Loading about:blank first lets the later assertion prove that the negative button
        // reloaded the domain.
        webView.loadUrl("about:blank");
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("http://primary.example", shadowOf(webView).getLastLoadedUrl());

        View black = controller.get().findViewById(R.id.black_layout);
        Configuration landscape = new Configuration(app.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Switching to landscape shows black_layout, which hides after 1.5 s, and the button
        // re-docks at the right edge: parent width minus its own width.
        controller.configurationChange(landscape);
        assertEquals(View.VISIBLE, black.getVisibility());
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals(View.INVISIBLE, black.getVisibility());
        assertEquals(parent.getWidth() - fab.getWidth(), fab.getX(), 1f);
    }

    @Test
    public void networkBackReloadsOrAsksVersionAgain() throws Exception {
        start();
        // Loading about:blank first shows that the connectivity broadcast reloads the saved
        // domain.
        webView.loadUrl("about:blank");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals("http://primary.example", shadowOf(webView).getLastLoadedUrl());

        // With no saved API server, the broadcast must call getVersion again instead of reloading.
        app.getSharedPreferences("mps", Context.MODE_PRIVATE).edit().remove("preference_api_server").commit();
        Stub.reset();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Stub.idleUntil(() -> Stub.received().contains("/mobile/api/getVersion"));
        assertNotNull(shadowOf(webView).getLastLoadedUrl());
    }
}
