/*
 * Wraps a binder interface exported by a console package behind one lazily created, process-wide
 * instance. The constructor starts an asynchronous bind. The connection callback stores the
 * interface in a static field when it connects, and clears both the interface and the cached token
 * when it disconnects. Until the connection arrives, each call dereferences null, and the catch
 * blocks turn that into 0, null or a logged stack trace. release unbinds and drops the instance so
 * that the next getInstance binds again.
 */
package com.norrelio.demo;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.norrelio.adapi.ISignageService;
import com.norrelio.compat.pm.PackageManagerCompat;

public class NorreLioSignageService {

    private static final String TAG = "NorreLioSignageService";
    private static final boolean DEBUG = true;

    private static NorreLioSignageService g_NorreLioSignageService;
    /**
     * All state is static and shared by every instance. The context is kept only so that release
     * can unbind with the same context that bound.
     */
    private static Context mContext;
    private static String magicToken;
    private static ISignageService mSignageService;
    private static ServiceConnection mSignageServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Logi("onServiceConnected, SignageService");
            mSignageService = ISignageService.Stub.asInterface(iBinder);
        }
        public void onServiceDisconnected(ComponentName componentName) {
            Logi("onServiceDisconnected, SignageService");
            mSignageService = null;
            magicToken = null;
        }
    };

    /**
     * Returns 0 when the service is not yet connected or the remote call throws.
     */
    public int getVersion() {
        try {
            return mSignageService.getRemoteVersion();
        }
        catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public String getMagicToken() {
        try {
            // The token is fetched once and cached. A disconnect clears it, so the next call after
            // reconnecting asks the service again.
            if (magicToken == null) {
                magicToken = mSignageService.getMagicToken("com.norrelio.demo");
            }
            return magicToken;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void requestPermission(String permission, int requestCode) {
        try {
            // Calls below this reported remote version are not sent; only an error is logged.
            if (mSignageService.getRemoteVersion() >= 20190419) {
                mSignageService.requestPermission(permission, requestCode);
            }
            else {
                Loge("requestPermission not supported");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveBugReport(String filePath) {
        try {
            if (mSignageService.getRemoteVersion() >= 20190419) {
                mSignageService.saveBugReport(filePath);
            }
            else {
                Loge("saveBugReport not supported");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public NorreLioSignageService(Context context) {
        mContext = context;
        try {
            PackageManagerCompat pmc = PackageManagerCompat.getInstance(context);
            // Maps the package's canonical name to the name it is currently installed under, so
            // the bind targets the installed console package.
            String consolePackageName = pmc.canonicalToCurrentPackageName("com.norrelio.console");
            Logd("consolePackageName: " + consolePackageName);
            // BIND_AUTO_CREATE starts the service if it is not running. If the bind throws,
            // mSignageService stays null and every method falls into its catch path.
            context.bindService(new Intent().setClassName(consolePackageName, "com.norrelio.console.SignageService"), mSignageServiceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first caller's context is used; later contexts are ignored until release.
     */
    public static synchronized NorreLioSignageService getInstance(Context context) {
        if (g_NorreLioSignageService == null) {
            g_NorreLioSignageService = new NorreLioSignageService(context);
        }

        return g_NorreLioSignageService;
    }

    public static synchronized void release() {
        if (g_NorreLioSignageService != null) {
            try {
                // Unbind failures, such as when the bind never succeeded, are ignored so that the
                // instance is still dropped.
                mContext.unbindService(mSignageServiceConnection);
            } catch (Exception e) {
                //ignore
            }
            g_NorreLioSignageService = null;
        }
    }

    private static void Logi(String s) {
        if (DEBUG) {
            Log.i(TAG, s);
        }
    }

    private static void Logd(String s) {
        if (DEBUG) {
            Log.d(TAG, s);
        }
    }

    /**
     * Unlike Logi and Logd, errors are logged whether or not DEBUG is set.
     */
    private static void Loge(String s) {
            Log.e(TAG, s);
    }

}
