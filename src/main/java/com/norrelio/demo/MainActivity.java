/*
 * Runs a full-screen, screen-on activity that shows one bundled HTML page in a WebView and gives
 * that page a JavaScript bridge named "adapi". onCreate sets up the window, reads display options
 * from intent extras and configures the WebView, but it does not load anything. The first onResume
 * loads the page, and mLoaded stops later resumes from reloading it. The bridge's getToken passes
 * through to the signage-service singleton fetched in onCreate. Its finish, like the back key on
 * the first page, goes through the overridden finish, so the caller always receives RESULT_OK.
 */
package com.norrelio.demo;

import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norrelio.compat.app.ActivityCompat;

public class MainActivity extends ActivityCompat {

    /**
     * Read by the static block below, so remote WebView debugging is switched on once per process
     * when this class loads, before any WebView exists.
     */
    private static final boolean DEBUG = true;
    private static final String TAG = "MainActivity";

    private static final String DEFAULT_URL = "file:///android_asset/booking/index.html";

    /**
     * Process-wide singleton; the Extender bridge reads it on every getToken call.
     */
    private NorreLioSignageService mNorreLioSignageService;

    private WebView mWebView;
    private WebSettings mWebSettings;
    private String mUrl;
    private boolean mIgnoreCertificateErrors;
    /**
     * Set only by the first onResume, so later pause/resume cycles keep the current page and its
     * navigation state.
     */
    private boolean mLoaded;
    private boolean mFileAccessEnabled;
    private boolean mSupportViewport;
    private boolean mLoadWithOverviewMode;
    private boolean mDesktopMode;
    private boolean mSupportZoom;

    static {
        if (DEBUG) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

        mNorreLioSignageService = NorreLioSignageService.getInstance(this);

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setTurnScreenOn(true);
        setShowWhenLocked(true);
        setStickyImmersiveFullscreenModeEnabled(true);

		mWebView = findViewById(R.id.webView);
        mWebSettings = mWebView.getSettings();

        // One exact device model gets its own asset page; every other model falls back to
        // DEFAULT_URL.
        if ("WBD-0500".equals(Build.MODEL)) {
            mUrl = "file:///android_asset/WBD-0500/index.html";
        } else {
            mUrl = DEFAULT_URL;
        }

        mLoaded = false;

        mFileAccessEnabled = true;

        // Desktop mode flips the defaults of the next three flags, and an explicit extra still
        // wins. For example, desktopMode=true with no other extras gives zoom, wide viewport and
        // overview mode all false, while desktopMode=true plus supportZoom=true turns zoom back
        // on.
        mDesktopMode = getIntent().getBooleanExtra("adapi:desktopMode", false);
        mSupportZoom = getIntent().getBooleanExtra("adapi:supportZoom", !mDesktopMode);
        mSupportViewport = getIntent().getBooleanExtra("adapi:supportViewport", !mDesktopMode);
        mLoadWithOverviewMode = getIntent().getBooleanExtra("adapi:loadWithOverviewMode", !mDesktopMode);
        mIgnoreCertificateErrors = getIntent().getBooleanExtra("adapi:ignoreCertificateErrors", false);

        // A scale of 0 leaves the initial zoom to the WebView's own default instead of fixing a
        // percentage.
        mWebView.setInitialScale(0);
        mWebView.setFocusable(true);
        mWebView.setFocusableInTouchMode(true);
        mWebView.setClickable(true);
        mWebView.setLongClickable(true);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setWebViewClient(new WebViewClientImpl());
        mWebView.setWebChromeClient(new WebChromeClientImpl());
        // Page scripts reach the Extender methods as window.adapi; only methods marked
        // @JavascriptInterface are visible to them.
        mWebView.addJavascriptInterface(new Extender(), "adapi");

		mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setDatabaseEnabled(true);
        mWebSettings.setDomStorageEnabled(true);
		mWebSettings.setAppCacheEnabled(true);
		mWebSettings.setAppCachePath(this.getCacheDir().getPath());
        mWebSettings.setMediaPlaybackRequiresUserGesture(false);

        mWebSettings.setAllowFileAccess(mFileAccessEnabled);
        mWebSettings.setAllowFileAccessFromFileURLs(mFileAccessEnabled);
        mWebSettings.setAllowUniversalAccessFromFileURLs(false);

        mWebSettings.setBuiltInZoomControls(mSupportZoom);
        mWebSettings.setSupportZoom(mSupportZoom);
        // Pinch zoom can work through the built-in controls without showing the on-screen zoom
        // buttons.
        mWebSettings.setDisplayZoomControls(false);
        mWebSettings.setUseWideViewPort(mSupportViewport);
        mWebSettings.setLoadWithOverviewMode(mLoadWithOverviewMode);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The WebView is destroyed after the activity's own teardown and is not used again.
		mWebView.destroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mWebView.onResume();
		if (!mLoaded) {
            // Clearing history before the first load means back navigation can never leave the
            // loaded page for an earlier entry.
            mWebView.clearHistory();
			mWebView.loadUrl(mUrl);
            mLoaded = true;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mWebView.onPause();
	}

	@Override
	public void onBackPressed() {
	    // Back first walks the WebView history and only closes the activity once the first page is
	    // reached.
	    if (mWebView.canGoBack()) {
	        mWebView.goBack();
	    } else {
            finish();
        }
	    return;
	}

    @Override
    public void finish() {
        // Every way out (back key, bridge call or direct finish) reports RESULT_OK to the caller.
        setResult(RESULT_OK);
        super.finish();
    }

    private class WebChromeClientImpl extends WebChromeClient {

        public WebChromeClientImpl() {

        }
    }

    private class WebViewClientImpl extends WebViewClient {

        public WebViewClientImpl() {

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return !url.startsWith("file:///android_asset/");
        }

        @Override
        public void onReceivedSslError (WebView view, SslErrorHandler handler, SslError error) {
            // The ignoreCertificateErrors extra decides this; when the extra is absent the load is
            // cancelled.
            if (mIgnoreCertificateErrors) {
                handler.proceed();
            } else {
                handler.cancel();
            }
        }
    }

    private class Extender {
        /**
         * Bridge calls arrive on a WebView background thread, and synchronized serialises
         * overlapping token requests. The result is null when no service is present, or whatever
         * the service wrapper returns, which includes null before it connects.
         */
        @JavascriptInterface
        public synchronized String getToken() {
            if (mNorreLioSignageService != null) {
                return mNorreLioSignageService.getMagicToken();
            }
            else {
                return null;
            }
        }

        @JavascriptInterface
        public void finish() {
            MainActivity.this.finish();
        }
    }
}
