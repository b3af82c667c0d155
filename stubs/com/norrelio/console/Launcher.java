/*
 * The start: does the Android launcher's part under Robolectric. It binds the console stand-in,
 * launches MainActivity with each argument name=value as a boolean intent extra, and prints the
 * URL that the WebView loaded and the token that the page's adapi.getToken() returns.
 */
package com.norrelio.console;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.norrelio.demo.MainActivity;
import com.norrelio.demo.R;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

    private static final String ARGS = "launcher.args";

    public static void main(String[] args) {
        System.setProperty(ARGS, String.join(" ", args));
        Result result = JUnitCore.runClasses(Launcher.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName("com.norrelio.console", "com.norrelio.console.SignageService"),
                new SignageService(application));

        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // A home screen launch carries no such extras; here each name=value argument becomes a
        // boolean extra, a value other than true in any case reads false, and arguments without a
        // name are skipped.
        for (String arg : System.getProperty(ARGS, "").split(" ")) {
            int equals = arg.indexOf('=');
            if (equals > 0) {
                intent.putExtra(arg.substring(0, equals), Boolean.parseBoolean(arg.substring(equals + 1)));
            }
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        WebView webView = activity.findViewById(R.id.webView);
        Object adapi = shadowOf(webView).getJavascriptInterface("adapi");
        Method getToken = adapi.getClass().getMethod("getToken");
        getToken.setAccessible(true);
        System.out.println("url: " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("token: " + getToken.invoke(adapi));
    }
}
