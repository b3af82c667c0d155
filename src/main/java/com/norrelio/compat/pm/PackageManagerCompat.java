/*
 * Wraps the PackageManager of a given Context; getInstance builds a new wrapper on every call, and
 * canonicalToCurrentPackageName puts the one name into the single-element array the platform call
 * takes and returns the first entry of its result.
 */
package com.norrelio.compat.pm;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Package name lookups through the platform's PackageManager.
 */
public class PackageManagerCompat {

    private final PackageManager mPackageManager;

    private PackageManagerCompat(PackageManager packageManager) {
        mPackageManager = packageManager;
    }

    public static PackageManagerCompat getInstance(Context context) {
        return new PackageManagerCompat(context.getPackageManager());
    }

    /**
     * Returns the name that the package now has on this device, or the given name when the
     * system has not renamed it.
     */
    public String canonicalToCurrentPackageName(String packageName) {
        return mPackageManager.canonicalToCurrentPackageNames(new String[] { packageName })[0];
    }
}
