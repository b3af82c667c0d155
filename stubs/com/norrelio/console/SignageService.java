/*
 * Stand-in for the console app's SignageService, another program on the device that the demo app
 * binds to over ISignageService. It is compiled with the tests and the start, not into the app.
 */
package com.norrelio.console;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.norrelio.adapi.ISignageService;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SignageService extends ISignageService.Stub {

    /** The first version that takes requestPermission and saveBugReport. */
    public static final int VERSION = 20190419;

    private final Context mContext;
    private final Map<String, String> mMagicTokens = new HashMap<>();

    public SignageService(Context context) {
        mContext = context;
    }

    @Override
    public int getRemoteVersion() {
        return VERSION;
    }

    @Override
    public synchronized String getMagicToken(String packageName) {
        return mMagicTokens.computeIfAbsent(packageName, name -> UUID.randomUUID().toString());
    }

    @Override
    public void requestPermission(String permission, int requestCode) {
        shadowOf((Application) mContext.getApplicationContext()).grantPermissions(permission);
    }

    @Override
    public void saveBugReport(String filePath) {
        try (FileWriter writer = new FileWriter(filePath)) {
            writer.write("Bug report\n");
            writer.write("time: " + new Date() + "\n");
            writer.write("model: " + Build.MODEL + "\n");
            writer.write("console version: " + getRemoteVersion() + "\n");
        } catch (IOException e) {
            throw new IllegalStateException("saveBugReport failed: " + filePath, e);
        }
    }
}
