package com.sec.game.virtualgamepad;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.LinkedHashSet;

/**
 * The host's AssetManager.list(dir) names every file below dir ("a/b/c.png"); a device names only
 * the entries of dir itself ("a"), which is what Util.copyAssetFolder walks. This shadow gives the
 * device's answer.
 */
@Implements(value = AssetManager.class, isInAndroidSdk = false)
public class DeviceAssetList extends ShadowArscAssetManager14 {
    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        String[] all = ShadowArscAssetManager10.nativeList(ptr, path);
        LinkedHashSet<String> entries = new LinkedHashSet<>();
        for (String name : all) {
            entries.add(name.split("/")[0]);
        }
        return entries.toArray(new String[0]);
    }
}
