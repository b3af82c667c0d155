/*
 * Robolectric tests for MainActivity, which hosts a WebView showing a bundled page full screen
 * over the lock screen and gives the page an adapi JavaScript interface. Each test launches the
 * activity through setup and idles the main looper, then checks the loaded URL, window flags,
 * WebView settings chosen from intent extras, the token the page gets from the console's
 * SignageService, URL and certificate-error handling, back navigation and lifecycle forwarding.
 * After each test the static service connection is ended so the next test binds afresh.
 */
package com.norrelio.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norrelio.console.SignageService;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Only three of the flags ActivityCompat sets; the assertions mask with this set, so the
     * layout flags go unchecked.
     */
    private static final int STICKY_IMMERSIVE = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

    private final Application application = RuntimeEnvironment.getApplication();

    @After
    public void endProcess() {
        // NorreLioSignageService keeps its connection in static fields: end it as a new process would.
        for (ServiceConnection connection : shadowOf(application).getBoundServiceConnections()) {
            connection.onServiceDisconnected(null);
        }
        NorreLioSignageService.release();
    }

    private ActivityController<MainActivity> launch(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Idling runs work posted to the main looper, such as a pending service connection, before
        // the test looks at the activity.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static WebView webView(Activity activity) {
        return activity.findViewById(R.id.webView);
    }

    /**
     * Calls a no-argument method of the object registered as adapi, as the page would; getMethod
     * finds only public methods, and setAccessible lets the call through even when the interface's
     * class is not public.
     */
    private static Object callPage(Activity activity, String name) throws Exception {
        Object adapi = shadowOf(webView(activity)).getJavascriptInterface("adapi");
        Method method = adapi.getClass().getMethod(name);
        method.setAccessible(true);
        return method.invoke(adapi);
    }

    @Test
    public void launchShowsThePageFullScreenOverTheLockScreen() {
        MainActivity activity = launch(new Intent()).get();

        assertEquals("file:///android_asset/booking/index.html", shadowOf(webView(activity)).getLastLoadedUrl());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue(shadowOf(activity).getTurnScreenOn());
        assertTrue(shadowOf(activity).getShowWhenLocked());
        View decorView = activity.getWindow().getDecorView();
        assertEquals(STICKY_IMMERSIVE, decorView.getSystemUiVisibility() & STICKY_IMMERSIVE);

        // Clearing every flag and then sending a focus gain shows the flags being put back, not
        // merely left over from launch.
        decorView.setSystemUiVisibility(0);
        activity.onWindowFocusChanged(true);
        assertEquals(STICKY_IMMERSIVE, decorView.getSystemUiVisibility() & STICKY_IMMERSIVE);
    }

    @Test
    public void launchOnWbd0500LoadsItsOwnPage() {
        // The device model picks the asset folder: this model gets its own page instead of the
        // booking one.
        ShadowBuild.setModel("WBD-0500");
        MainActivity activity = launch(new Intent()).get();
        assertEquals("file:///android_asset/WBD-0500/index.html", shadowOf(webView(activity)).getLastLoadedUrl());
    }

    @Test
    public void launchOptionsSetZoomViewportAndOverview() {
        WebSettings defaults = webView(launch(new Intent()).get()).getSettings();
        assertTrue(defaults.supportZoom() && defaults.getUseWideViewPort() && defaults.getLoadWithOverviewMode());

        // Desktop mode turns zoom off and loads without overview, while supportViewport keeps the
        // wide viewport; with no extras all three are on.
        Intent desktop = new Intent().putExtra("adapi:desktopMode", true).putExtra("adapi:supportViewport", true);
        WebSettings settings = webView(launch(desktop).get()).getSettings();
        assertFalse(settings.supportZoom());
        assertFalse(settings.getBuiltInZoomControls());
        assertTrue(settings.getUseWideViewPort());
        assertFalse(settings.getLoadWithOverviewMode());
    }

    @Test
    public void pageGetsTheConsolesTokenForTheApp() throws Exception {
        SignageService console = new SignageService(application);
        // Registering this SignageService for the console's component makes the activity's bind
        // reach it, so the token must be the one it issues for this app's package.
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName("com.norrelio.console", "com.norrelio.console.SignageService"), console);

        MainActivity activity = launch(new Intent()).get();

        assertNotNull(callPage(activity, "getToken"));
        assertEquals(console.getMagicToken("com.norrelio.demo"), callPage(activity, "getToken"));
    }

    @Test
    public void onlyTheAppsOwnPagesReachTheToken() {
        WebView webView = webView(launch(new Intent()).get());
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A false answer lets the WebView load the URL itself; outside pages get true, so they
        // never load in the view that carries the token interface.
        assertFalse(client.shouldOverrideUrlLoading(webView, "file:///android_asset/booking/next.html"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://example.com/"));
        assertFalse(webView.getSettings().getAllowUniversalAccessFromFileURLs());
    }

    @Test
    public void pageGetsNoTokenWithoutAConsole() throws Exception {
        // With no console registered for the bind, getToken is expected to give null.
        assertNull(callPage(launch(new Intent()).get(), "getToken"));
    }

    @Test
    public void pageClosesTheActivityWithResultOk() throws Exception {
        MainActivity activity = launch(new Intent()).get();
        callPage(activity, "finish");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void backGoesBackInThePageThenEndsTheActivity() {
        MainActivity activity = launch(new Intent()).get();
        ShadowWebView page = shadowOf(webView(activity));

        // The first back press only goes back in the page; once the page cannot go back, the press
        // finishes with RESULT_OK and goBack is not called again.
        page.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        page.setCanGoBack(false);
        activity.onBackPressed();
        assertEquals(1, page.getGoBackInvocations());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    private String sslErrorAnswer(Intent intent) {
        WebView webView = webView(launch(intent).get());
        String[] answer = new String[1];
        // The handler records which answer the client gives; the error is passed as null, so the
        // client must decide from the intent extra alone.
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                answer[0] = "proceed";
            }

            @Override
            public void cancel() {
                answer[0] = "cancel";
            }
        };
        shadowOf(webView).getWebViewClient().onReceivedSslError(webView, handler, null);
        return answer[0];
    }

    @Test
    public void certificateErrorsProceedOnlyWhenIgnored() {
        assertEquals("cancel", sslErrorAnswer(new Intent()));
        assertEquals("proceed", sslErrorAnswer(new Intent().putExtra("adapi:ignoreCertificateErrors", true)));
    }

    @Test
    public void lifecyclePassesToTheWebViewAndLoadsOnlyOnce() {
        ActivityController<MainActivity> controller = launch(new Intent());
        ShadowWebView page = shadowOf(webView(controller.get()));
        assertTrue(page.wasOnResumeCalled());

        // Loading a second page before pause and resume shows that resuming does not reload the
        // start page.
        webView(controller.get()).loadUrl("file:///android_asset/booking/next.html");
        controller.pause();
        assertTrue(page.wasOnPauseCalled());
        controller.resume();
        assertEquals("file:///android_asset/booking/next.html", page.getLastLoadedUrl());

        controller.pause().stop().destroy();
        assertTrue(page.wasDestroyCalled());
    }
}
