/*
 * Stores app settings and flags in the default SharedPreferences, each under a fixed string key
 * with a typed getter and setter pair. The shared instance has no preferences until
 * initSharedPrefs supplies a Context. Before that, every write is dropped and the getters return
 * their defaults. The private putString and putBoolean helpers commit synchronously. The gamepad
 * matching table stores theme names keyed directly by package name in the same preferences file.
 */
package com.sec.game.vgamepad.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPreferencesUtil {

    /**
     * Null until initSharedPrefs runs; the private helpers test it before each access.
     */
    public SharedPreferences mSharedPrefs = null;
    private final String VERSION_CODE = "version_code";
    private final String APP_INIT = "app_init";
    private final String SERVER_TYPE = "server_type";
    private final String UPDATE_VERSION = "update_version";
    private final String BUTTON_GUIDE = "button_guide_shown";
    private final String SHOW_NOTICE_POPUP = "show_notice_popup";
    private final String SHOW_STAFFPICKS_POPUP = "show_staffpicks_popup";
    private final String LAST_PAIRED_DEVICE = "last_paired_device";
    private final String LAST_PAIRED_ADDRESS = "last_paired_address";
    private final String HAPTIC = "haptic";
    private final String RECENT_BACK_LOCK = "recent_back_lock";
    private final String INIT_BUTTON_GUIDE = "init_button_guide";
    private final String INIT_EDIT_GUIDE = "init_edit_guide";
    private final String INIT_STEERING_GUIDE = "init_steering_guide";
    private final String LAST_LANGUAGE = "last_language";

    public static SharedPreferencesUtil sharedPreferencesUtil = null;

    /**
     * Creates the instance lazily without a Context, so initSharedPrefs must follow before any
     * stored value is read or written.
     */
    public static SharedPreferencesUtil getInstance() {
        if (sharedPreferencesUtil == null) {
            sharedPreferencesUtil = new SharedPreferencesUtil();
        }

        return sharedPreferencesUtil;
    }

    public void initSharedPrefs(Context context) {
        mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Unlike the other accessors, this one does not check for null preferences, so it needs
     * initSharedPrefs to have run first.
     */
    public boolean isContainKey(String key) {
        return mSharedPrefs.contains(key);
    }


    private void putString(String key, String value) {
        if (mSharedPrefs != null) {
            SharedPreferences.Editor editor = mSharedPrefs.edit();
            editor.putString(key, value);
            // commit writes to disk on the calling thread before returning; its boolean result is
            // not checked.
            editor.commit();
        }
    }

    private String getString(String key, String defaultValue) {
        if (mSharedPrefs != null) {
            return mSharedPrefs.getString(key, defaultValue);
        }
        return defaultValue;
    }

    /**
     * Mirrors putString for booleans; getBoolean throws ClassCastException if the key holds a
     * value of another type.
     */
    private void putBoolean(String key, boolean value) {
        if (mSharedPrefs != null) {
            SharedPreferences.Editor editor = mSharedPrefs.edit();
            editor.putBoolean(key, value);
            editor.commit();
        }
    }

    private boolean getBoolean(String key, boolean defaultValue) {
        if (mSharedPrefs != null) {
            return mSharedPrefs.getBoolean(key, defaultValue);
        }
        return defaultValue;
    }


    /**
     * The package name is the key itself, so these entries share the namespace of the fixed keys
     * above.
     */
    public void putGamepadMatchingTable(String packageName, String themeName) {
        if (mSharedPrefs != null) {
            SharedPreferences.Editor editor = mSharedPrefs.edit();
            editor.putString(packageName, themeName);
            editor.commit();
        }
    }

    /**
     * Returns defaultTheme for a package with no stored entry, or before initialization.
     */
    public String getGamepadMatchingTable(String packageName, String defaultTheme) {
        if (mSharedPrefs != null) {
            return mSharedPrefs.getString(packageName, defaultTheme);
        }
        return defaultTheme;
    }


    /**
     * Version codes are kept as strings, and the default applies until putVersionCode is called.
     */
    public String getVersionCode() {
        return getString(VERSION_CODE, "20150620000000");
    }

    public void putVersionCode(String versionCode) {
        putString(VERSION_CODE, versionCode);
    }

    public boolean getAppInit() {
        return getBoolean(APP_INIT, false);
    }

    public void putAppInit(boolean isInitApp) {
        putBoolean(APP_INIT, isInitApp);
    }

    /**
     * Defaults to "PRD" when no server type has been stored.
     */
    public String getServerType() {
        return getString(SERVER_TYPE, "PRD");
    }

    public void putServerType(String serverType) {
        putString(SERVER_TYPE, serverType);
    }

    public String getUpdateVersion() {
        return getString(UPDATE_VERSION, "10000");
    }

    public void putUpdateVersion(String updateVersion) {
        putString(UPDATE_VERSION, updateVersion);
    }

    public boolean getButtonGuide() {
        return getBoolean(BUTTON_GUIDE, false);
    }

    public void putButtonGuide(boolean isShown) {
        putBoolean(BUTTON_GUIDE, isShown);
    }

    /**
     * Its setter takes a string named date; "0" is returned when none has been saved.
     */
    public String getShowNoticePopup() {
        return getString(SHOW_NOTICE_POPUP, "0");
    }

    public void putShowNoticePopup(String date) {
        putString(SHOW_NOTICE_POPUP, date);
    }

    public String getShowStaffPicksPopup() {
        return getString(SHOW_STAFFPICKS_POPUP, "0");
    }

    public void putShowStaffPicksPopup(String date) {
        putString(SHOW_STAFFPICKS_POPUP, date);
    }

    /**
     * Returns an empty string when nothing has been stored.
     */
    public String getLastPairedDevice() {
        return getString(LAST_PAIRED_DEVICE, "");
    }

    public void putLastPairedDevice(String device) {
        putString(LAST_PAIRED_DEVICE, device);
    }

    public String getLastPairedAddress() {
        return getString(LAST_PAIRED_ADDRESS, "");
    }

    public void putLastPairedAddress(String address) {
        putString(LAST_PAIRED_ADDRESS, address);
    }

    public void setHapticEnabled(boolean isEnabled) { putBoolean(HAPTIC, isEnabled);}

    /**
     * Haptics default to on, unlike every other boolean flag here, which defaults to false.
     */
    public boolean getHapticEnabled() { return getBoolean(HAPTIC, true); }

    public void setRecentBackLocked(boolean isLocked){ putBoolean(RECENT_BACK_LOCK, isLocked); }

    public boolean getRecentBackLocked() { return getBoolean(RECENT_BACK_LOCK, false); }

    public void setInitButtonGuideShown(boolean isShown){ putBoolean(INIT_BUTTON_GUIDE, isShown); }

    public boolean getInitButtonGuideShown() { return getBoolean(INIT_BUTTON_GUIDE, false); }

    public void setInitEditGuideShown(boolean isShown){ putBoolean(INIT_EDIT_GUIDE, isShown); }

    public boolean getInitEditGuideShown() { return getBoolean(INIT_EDIT_GUIDE, false); }

    public void putLastLanguage(String language) {
        putString(LAST_LANGUAGE, language);
    }

    /**
     * Returns an empty string when no language has been stored.
     */
    public String getLastLanguage() {
        return getString(LAST_LANGUAGE, "");
    }

    public void setInitSteeringGuideShown(boolean isShown){ putBoolean(INIT_STEERING_GUIDE, isShown); }

    public boolean getInitSteeringGuideShown() { return getBoolean(INIT_STEERING_GUIDE, false); }
}
