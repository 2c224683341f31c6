/*
 * Stand-in for the dual-screen SDK's SDualScreenActivity (the device's own SDK, which cannot be had
 * here). Only the members this project calls. It keeps the screen each activity is on: the one a
 * makeIntent call put in its intent, MAIN otherwise, changed by moveToScreen. With the feature off
 * (see SDualScreen) every activity is on the UNKNOWN screen, as the SDK reports without the service.
 */
package com.samsung.android.sdk.dualscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class SDualScreenActivity {

    public static final int FLAG_COUPLED_TASK = 0x1;
    public static final int FLAG_FINISH_SOURCE_ACTIVITY = 0x2;
    public static final String EXTRA_SCREEN = "com.samsung.android.sdk.dualscreen.extra.SCREEN";
    public static final String EXTRA_FLAGS = "com.samsung.android.sdk.dualscreen.extra.FLAGS";

    /** The screen that last got focus by forceFocusScreen. */
    public static DualScreen focusedScreen = DualScreen.MAIN;

    public enum DualScreen { MAIN, SUB, FULL, UNKNOWN }

    public interface ShrinkRequestListener {
        void onShrinkRequested(DualScreen screen, int type);
    }

    public interface ExpandRequestListener {
        void onExpandRequested(int commitId);
    }

    private final Activity activity;
    public ShrinkRequestListener shrinkRequestListener;
    public ExpandRequestListener expandRequestListener;
    public boolean finishWithCoupledTask;
    public boolean expandable;

    public SDualScreenActivity(Activity activity) {
        this.activity = activity;
    }

    public static Intent makeIntent(Context context, Intent intent, DualScreen screen, int flags) {
        intent.putExtra(EXTRA_SCREEN, screen.name());
        intent.putExtra(EXTRA_FLAGS, flags);
        return intent;
    }

    public static void forceFocusScreen(DualScreen screen) {
        focusedScreen = screen;
    }

    public DualScreen getScreen() {
        if (!new SDualScreen().isFeatureEnabled(1)) {
            return DualScreen.UNKNOWN;
        }
        String screen = activity.getIntent() == null ? null : activity.getIntent().getStringExtra(EXTRA_SCREEN);
        return screen == null ? DualScreen.MAIN : DualScreen.valueOf(screen);
    }

    public void moveToScreen(DualScreen screen) {
        makeIntent(activity, activity.getIntent(), screen, 0);
    }

    public void setShrinkRequestListener(ShrinkRequestListener listener) {
        shrinkRequestListener = listener;
    }

    public void setExpandRequestListener(ExpandRequestListener listener) {
        expandRequestListener = listener;
    }

    public void setFinishWithCoupledTask(boolean finish) {
        finishWithCoupledTask = finish;
    }

    public void setExpandable(boolean expandable) {
        this.expandable = expandable;
    }

    public void finishCoupledActivity(int flags) {
        if ((flags & FLAG_FINISH_SOURCE_ACTIVITY) != 0) {
            activity.finish();
        }
    }
}
