/*
 * Wraps the dual-screen SDK in a lazily created singleton. The constructor asks SDualScreen once
 * whether feature 1 is enabled and caches the answer, which isEnabled reports and which gates the
 * work in onCreate and onDestroy. onCreate must run before setExpandRequestListener, because only
 * onCreate assigns the SDualScreenActivity that the listener method configures.
 */
package com.sec.game.vgamepad.common.manager;

import android.app.Activity;
import android.util.Log;

import com.samsung.android.sdk.dualscreen.SDualScreen;
import com.samsung.android.sdk.dualscreen.SDualScreenActivity;
import com.samsung.android.sdk.dualscreen.SDualScreenActivity.DualScreen;
import com.samsung.android.sdk.dualscreen.SDualScreenActivity.ExpandRequestListener;
import com.samsung.android.sdk.dualscreen.SDualScreenActivity.ShrinkRequestListener;

public class DualScreenFeature {
	
	private static DualScreenFeature instance = null;
	private boolean isDualScreenFeatureEnabled = false;
	private SDualScreenActivity mSDualScreenActivity = null;
	private SDualScreen mSDualScreen = null;
	
	private DualScreenFeature() {
		mSDualScreen = new SDualScreen();
		// The flag is assigned only here, so it is fixed for the life of the singleton.
		isDualScreenFeatureEnabled = mSDualScreen.isFeatureEnabled(1);
	}
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static DualScreenFeature getInstance() {
		if(instance == null) {
			instance = new DualScreenFeature();
		}
		
		return instance;
	}
	
	public void onCreate(Activity activity) {
		// Each call replaces the stored wrapper, so setExpandRequestListener acts on the activity
		// from the most recent onCreate.
		mSDualScreenActivity = new SDualScreenActivity(activity);
		
		if(isDualScreenFeatureEnabled) {
			SDualScreenActivity dualScreenActivity = new SDualScreenActivity(activity);
		}
	}
	
	public void onDestroy(Activity activity) {
		if(isDualScreenFeatureEnabled) {
			// Builds a fresh wrapper for the given activity instead of reusing the stored one, and
			// asks the SDK to finish the coupled activity with the source-activity flag; nothing
			// happens when the feature is off.
			SDualScreenActivity dualScreenActivity = new SDualScreenActivity(activity);
			dualScreenActivity.finishCoupledActivity(SDualScreenActivity.FLAG_FINISH_SOURCE_ACTIVITY);
		}
	}
	
	public boolean isEnabled() {
		return isDualScreenFeatureEnabled;
	}
	
	/**
	 * Registers expand and shrink listeners that only log, then marks the stored activity as
	 * expandable.
	 */
	public void setExpandRequestListener() {	
		ExpandRequestListener expandRequestListener = new ExpandRequestListener() {			
			@Override
			public void onExpandRequested(int commitId) {
				Log.d("VgpDebug", "LauncherMainActivity, onExpandRequested");
			}
		};	
		
        ShrinkRequestListener shrinkRequestListener = new ShrinkRequestListener() {
			
			@Override
			public void onShrinkRequested(DualScreen dualScreen, int shrinkRequestType) {
				Log.d("VgpDebug", "LauncherMainActivity, onShrinkRequested");				
			}
		};
        
        mSDualScreenActivity.setExpandRequestListener(expandRequestListener);
        mSDualScreenActivity.setShrinkRequestListener(shrinkRequestListener);
		mSDualScreenActivity.setExpandable(true);
	}
}
