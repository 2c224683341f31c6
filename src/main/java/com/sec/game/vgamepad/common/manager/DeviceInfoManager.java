package com.sec.game.vgamepad.common.manager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.google.gson.Gson;
import com.sec.game.vgamepad.common.model.JsonUpdateData;
import com.sec.game.vgamepad.common.util.SharedPreferencesUtil;

import java.io.IOException;
import java.util.Locale;

/**
 * Facts about the device and this app: language, MCC, version and whether the store has a newer
 * version. The update check stores the store's version code, which needUpdate later compares with
 * the installed one.
 */
public class DeviceInfoManager {

    public static final String REMOTE_APP_PACKAGE = "com.samsung.android.gvremocon.client";

    public static DeviceInfoManager deviceInfoManager = null;

    public static DeviceInfoManager getInstance() {
        if (deviceInfoManager == null) {
            deviceInfoManager = new DeviceInfoManager();
        }

        return deviceInfoManager;
    }

    /**
     * The plain language code, for example "en" or "ko".
     */
    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * The mobile country code of the configuration, or "" when there is none.
     */
    public String getMCC(Context context) {
        int mcc = context.getResources().getConfiguration().mcc;
        return mcc == 0 ? "" : String.valueOf(mcc);
    }

    public String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    private int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Reads what the last checkUpdate stored: 0 when the store has no newer version, 2 when the
     * newer version has a higher major number (the first part of 1.01.49, the 1 of 10149), 1 for any
     * other newer version.
     */
    public int needUpdate(Context context) {
        int storeVersion = Integer.parseInt(SharedPreferencesUtil.getInstance().getUpdateVersion());
        int installedVersion = getVersionCode(context);

        if (storeVersion <= installedVersion) {
            return 0;
        }
        return storeVersion / 10000 > installedVersion / 10000 ? 2 : 1;
    }

    /**
     * Asks the update server of the stored server type for this app's latest version and stores
     * its version code. A failed request keeps the value stored before.
     */
    public void checkUpdate(Context context) {
        String serverType = SharedPreferencesUtil.getInstance().getServerType();
        String host;

        if (serverType.equals("DEV")) {
            host = "dev.api-server.example";
        } else if (serverType.equals("STG")) {
            host = "stg.api-server.example";
        } else {
            host = "api-server.example";
        }

        Uri.Builder urlBuilder = new Uri.Builder();
        urlBuilder.scheme("https");
        urlBuilder.authority(host);
        urlBuilder.appendEncodedPath("icaros/gamepad/update/check");
        urlBuilder.appendQueryParameter("appId", context.getPackageName());

        NetworkManager networkManager = NetworkManager.getInstance();
        networkManager.setOnPostExcuteCb(new NetworkManager.onPostExcuteCb() {
            @Override
            public void onGetData(String json) throws IOException {
                if (!json.equals(NetworkManager.CONNECTION_ERROR)) {
                    JsonUpdateData updateData = new Gson().fromJson(json, JsonUpdateData.class);
                    if (updateData != null && updateData.result != null && updateData.result.versionCode != null) {
                        SharedPreferencesUtil.getInstance().putUpdateVersion(updateData.result.versionCode);
                    }
                }
            }
        });
        networkManager.setRequestProperty("DL", getLanguage());
        networkManager.setRequestProperty("MC", getMCC(context));
        networkManager.doDownloadTask(urlBuilder.build().toString());
    }

    /**
     * The remote app is offered only on the vendor's own devices, whose store carries it.
     */
    public boolean isRemoteAppAvailable() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public boolean isRemoteAppInstalled(Context context) {
        return context.getPackageManager().getLaunchIntentForPackage(REMOTE_APP_PACKAGE) != null;
    }
}
