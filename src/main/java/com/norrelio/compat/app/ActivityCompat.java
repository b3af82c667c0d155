/*
 * Switches sticky immersive full screen on or off by OR-ing a fixed flag set into the decor view's
 * system UI visibility or masking it out, and keeps the choice in a field. onWindowFocusChanged
 * reads that field and sets the flags again whenever focus comes back while the mode is on.
 */
package com.norrelio.compat.app;

import android.app.Activity;
import android.view.View;

/**
 * An Activity that can hide the status and navigation bars in sticky immersive mode, and hides
 * them again whenever the window gets focus back.
 */
public class ActivityCompat extends Activity {

    private static final int STICKY_IMMERSIVE_FULLSCREEN_FLAGS = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;

    private boolean mStickyImmersiveFullscreenModeEnabled;

    public void setStickyImmersiveFullscreenModeEnabled(boolean enabled) {
        mStickyImmersiveFullscreenModeEnabled = enabled;
        View decorView = getWindow().getDecorView();
        int visibility = decorView.getSystemUiVisibility();
        if (enabled) {
            visibility |= STICKY_IMMERSIVE_FULLSCREEN_FLAGS;
        } else {
            // Only these bits are cleared; any other flags already on the decor view stay as they
            // were.
            visibility &= ~STICKY_IMMERSIVE_FULLSCREEN_FLAGS;
        }
        decorView.setSystemUiVisibility(visibility);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && mStickyImmersiveFullscreenModeEnabled) {
            setStickyImmersiveFullscreenModeEnabled(true);
        }
    }
}
