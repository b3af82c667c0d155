/*
 * Robolectric tests for NorreLioSignageService, which binds to the console's SignageService and
 * passes calls on to it. Each test registers a SignageService for the console component, gets the
 * shared instance and idles the main looper so the connection arrives, then checks forwarded
 * calls, the version gate on newer calls, the result with no console, and that release unbinds so
 * the next getInstance binds again.
 */
package com.norrelio.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.norrelio.console.SignageService;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NorreLioSignageServiceTest {

    private final Application application = RuntimeEnvironment.getApplication();
    /**
     * Kept in the cache directory; the older-console test expects it not to exist after its call.
     */
    private final File report = new File(application.getCacheDir(), "bugreport.txt");

    @After
    public void endProcess() {
        // NorreLioSignageService keeps its connection in static fields: end it as a new process would.
        for (ServiceConnection connection : shadowOf(application).getBoundServiceConnections()) {
            connection.onServiceDisconnected(null);
        }
        NorreLioSignageService.release();
    }

    /**
     * Registering before getInstance lets its bind find this SignageService; idling then delivers
     * the connection.
     */
    private NorreLioSignageService bind(SignageService console) {
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName("com.norrelio.console", "com.norrelio.console.SignageService"), console);
        NorreLioSignageService service = NorreLioSignageService.getInstance(application);
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    private boolean granted(String permission) {
        return application.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Test
    public void consoleCallsReachTheConsole() {
        NorreLioSignageService service = bind(new SignageService(application));

        assertEquals(20190419, service.getVersion());
        service.requestPermission(Manifest.permission.CAMERA, 1);
        assertTrue(granted(Manifest.permission.CAMERA));
        service.saveBugReport(report.getPath());
        assertTrue(report.length() > 0);
    }

    @Test
    public void olderConsoleGetsNoPermissionOrBugReportCalls() {
        // Reports one less than SignageService.VERSION, the first version that takes
        // requestPermission and saveBugReport, so both calls are expected to be skipped: no grant
        // and no report file.
        NorreLioSignageService service = bind(new SignageService(application) {
            @Override
            public int getRemoteVersion() {
                return 20190418;
            }
        });

        service.requestPermission(Manifest.permission.CAMERA, 1);
        assertFalse(granted(Manifest.permission.CAMERA));
        service.saveBugReport(report.getPath());
        assertFalse(report.exists());
    }

    @Test
    public void noConsoleGivesVersionZero() {
        // No component is registered for the bind, so getVersion gives 0.
        assertEquals(0, NorreLioSignageService.getInstance(application).getVersion());
    }

    @Test
    public void releaseUnbindsAndTheNextInstanceBindsAnew() {
        NorreLioSignageService first = bind(new SignageService(application));
        ServiceConnection connection = shadowOf(application).getBoundServiceConnections().get(0);

        NorreLioSignageService.release();
        assertTrue(shadowOf(application).getUnboundServiceConnections().contains(connection));
        assertTrue(shadowOf(application).getBoundServiceConnections().isEmpty());

        NorreLioSignageService second = NorreLioSignageService.getInstance(application);
        // release drops the shared instance, so getInstance makes a new one with a new binding,
        // leaving exactly one.
        assertTrue(first != second);
        assertEquals(1, shadowOf(application).getBoundServiceConnections().size());
    }
}
