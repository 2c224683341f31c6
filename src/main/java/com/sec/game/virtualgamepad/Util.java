/*
 * Keeps virtual gamepad themes in folders under a root on external storage, and offers image,
 * bitmap and measuring helpers for them. init must run first: it sets the screen density, app size
 * and format version, and creates the root folder and its .nomedia file. Each theme folder holds a
 * "default" part and an optional "edited" part. Reads prefer the edited JSON and fall back to the
 * default JSON, which is generated from VirtualGamepad.createDefault on first use. Saving an edit
 * writes the JSON plus a JPEG thumbnail drawn into a cached bitmap, which fin later recycles;
 * other helpers copy bundled assets into the root and read haptic effect bytes.
 */
package com.sec.game.virtualgamepad;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.sec.game.sgamepad.R;
import com.sec.game.vgamepad.common.util.SharedPreferencesUtil;

import game.sec.com.launcher.util.DisplayUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Util {
    /**
     * The root subfolder with this name holds app-wide data such as effects, so
     * getLocalThemeNameList does not count it as a theme.
     */
    private static final String APP = "Application";
    private static final String APP_NAME = "SGamepad";

    /**
     * Ends with a separator, so names can be appended directly, e.g. root + "MyTheme" +
     * "/default/" gives <external storage>/SGamepad/MyTheme/default/.
     */
    private static final String ROOT_PATH = Environment.
            getExternalStorageDirectory() + File.separator + APP_NAME + File.separator;
    /**
     * An empty .nomedia file tells the Android media scanner to skip this folder tree, so theme
     * images stay out of the gallery.
     */
    private static final String NO_MEDIA_PATH = ROOT_PATH + ".nomedia";

    private static final String APP_PATH = APP + File.separator;

    private static final String APP_EFFECT_PATH = APP_PATH + "effects" + File.separator;

    /**
     * Starts and ends with a separator because it goes directly after a theme name with no
     * separator between them.
     */
    private static final String THEME_DEFAULT_PATH = File.separator + "default" + File.separator;

    private static final String THEME_DEFAULT_IMAGE_PATH = "images" + File.separator;
    private static final String THEME_DEFAULT_PREVIEW_PATH = "previews" + File.separator;
    private static final String THEME_DEFAULT_EFFECT_PATH = "effects" + File.separator;

    private static final String THEME_EDITED_PATH = File.separator + "edited" + File.separator;

    private static final String THEME_JSON = "virtualGamepad.json";

    public static final String EXTRA_KEY_NEED_REFRESH = "needRefresh";
    public static final String EXTRA_KEY_THEME_NAME = "themeName";
    public static final int REQUEST_CODE_EDIT_VIRTUAL_GAMEPAD = Integer.MAX_VALUE - 1;
    public static final int REQUEST_CODE_CHANGE_VIRTUAL_GAMEPAD = Integer.MAX_VALUE;

    /**
     * Set once in init and passed to VirtualGamepad.createDefault when a default JSON is
     * generated.
     */
    private static float displayDensity;
    /**
     * Stays false if creating the root folder or .nomedia fails, so the next init call repeats the
     * whole setup.
     */
    private static boolean isInitialized = false;

    /**
     * Pixel sizes read from resources in init; they are zero before init and give the exact size
     * used to measure the gamepad view.
     */
    public static int APP_WIDTH;
    public static int APP_HEIGHT;

    /**
     * Holds 1 until init replaces it with the resource value.
     */
    public static int VIRTUAL_GAMEPAD_TARGET_FORMAT_VERSION = 1;

    private static final String KEY_BITMAP_CACHE_PREVIEW = "preview";
    /**
     * Reusable bitmaps by key; only the preview key is used here. fin recycles entries but leaves
     * them in the map, and getBitmapFromCache treats a recycled entry as missing.
     */
    private static final HashMap<String, Bitmap> bitmapCacheMap = new HashMap<>();

    /**
     * Steps run in order: preferences, density, resources, loaders, then folders. It returns true
     * only once the root and .nomedia exist, and after success later calls return true without
     * repeating any work.
     */
    public static boolean init(Context context) {
        if (!isInitialized) {
            SharedPreferencesUtil.getInstance().initSharedPrefs(context);
            displayDensity = getDisplayDensity(context);
            initResources(context);
            ImageLoader.init(context);
            DisplayUtil.init(context);
            isInitialized = tryCreateThemeDirectory();
        }
        return isInitialized;
    }

    private static void initResources(Context context) {
        Resources resources = context.getResources();

        APP_WIDTH = resources.getDimensionPixelSize(R.dimen.app_width);
        APP_HEIGHT = resources.getDimensionPixelSize(R.dimen.app_height);

        VIRTUAL_GAMEPAD_TARGET_FORMAT_VERSION = resources.getInteger(R.integer.virtual_gamepad_target_format_version);
    }

    /**
     * Recycled bitmaps stay in the map, so a later thumbnail request allocates a fresh one rather
     * than drawing into a recycled bitmap.
     */
    public static void fin() {
        for (Map.Entry<String, Bitmap> entry: bitmapCacheMap.entrySet()) {
            Bitmap bitmap = entry.getValue();
            if(!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Density is the scale factor relative to 160 dpi, e.g. 2.0 on a 320 dpi display.
     */
    public static float getDisplayDensity(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics.density;
    }

    /**
     * Copies the bundled SGamepad asset tree into the root; files already present are kept as they
     * are, because copyAsset skips existing files.
     */
    public static void tryCopyDefaultThemes(Context context) {
        copyAssetFolder(context.getAssets(), APP_NAME, ROOT_PATH);
    }

    private static boolean tryCreateThemeDirectory() {
        // The && short-circuits, so .nomedia is created only once the root folder exists.
        return createDirectory(ROOT_PATH) != null && createFile(NO_MEDIA_PATH) != null;
    }

    /**
     * Example: local folders [B, X, A] with defaults [A, B, C] give [A, B, X]; C has no folder and
     * is skipped. Remaining themes keep the order of File.listFiles, which has no guaranteed
     * order.
     */
    public static List<String> getThemeNameList(Context context) {
        List<String> nameList = getLocalThemeNameList();

        // Default themes come first, in their configured order, followed by the remaining local themes
        if(nameList.size() != 0) {
            List<String> tempNameList = new ArrayList<>();
            String[] defaultThemeNames = getDefaultThemeNames(context);
            for(String defaultThemeName : defaultThemeNames){
                int index = nameList.indexOf(defaultThemeName);
                if(index != -1){
                    String name = nameList.remove(index);
                    tempNameList.add(name);
                }
            }
            tempNameList.addAll(nameList);

            nameList = tempNameList;
        }

        return nameList;
    }

    /**
     * The preview name comes from the default JSON, not the edited one, and reading it may first
     * generate that JSON.
     */
    public static List<Pair<String, String>> getThemePreviewPairList(Context context) {
        List<Pair<String, String>> previewInfoList = new ArrayList<>();
        List<String> themeNameList = getThemeNameList(context);

        for (String themeName : themeNameList) {
            previewInfoList.add(new Pair<>(themeName, getVirtualGamepadDefault(themeName).preview));
        }

        return previewInfoList;
    }

    private static String[] getDefaultThemeNames(Context context) {
        return context.getResources().getStringArray(R.array.virtual_gamepad_default_theme_name_list);
    }

    public static void loadPreviewImage(ImageView imageView, String themeName, String previewName) {
        ImageLoader.loadImage(imageView, themeName, previewName, ImageLoader.ImageType.GamepadPreview);
    }

    public static void clearPreviewImage(String themeName, String previewName) {
        ImageLoader.clearCache(themeName, previewName, ImageLoader.ImageType.GamepadPreview);
    }

    public static void loadElementPreviewImage(ImageView imageView, String themeName, String previewName) {
        ImageLoader.loadImage(imageView, themeName, previewName, ImageLoader.ImageType.GamepadElementPreview);
    }

    /**
     * Ignores any edited JSON, so this always reflects the theme's default layout.
     */
    public static VirtualGamepad getVirtualGamepadDefault(String themeName){
        String json = getThemeDefaultJson(themeName);
        return VirtualGamepad.create(json);
    }

    /**
     * Uses the edited JSON when one exists, else the default, which is generated if missing.
     */
    public static VirtualGamepad getVirtualGamepad(String themeName){
        String json = getThemeJson(themeName);
        return VirtualGamepad.create(json);
    }

    /**
     * The JSON goes into the edited folder, then the thumbnail goes into its previews subfolder
     * under the file name held in virtualGamepad.preview. The thumbnail is the shared cached
     * bitmap, so callers must not recycle it.
     */
    public static void saveEditedVirtualGamepad(View virtualGamepadView, VirtualGamepad virtualGamepad) {
        createDirectory(getThemeEditedPath(virtualGamepad.themeName));
        writeJson(new File(getThemeEditedJsonPath(virtualGamepad.themeName)), virtualGamepad.toJson());

        String editedPreviewPath = getThemeEditedPreviewPath(virtualGamepad.themeName);
        createDirectory(editedPreviewPath);
        Bitmap bitmap = extractVirtualGamepadThumbnail(virtualGamepadView);
        saveBitmap(bitmap, Bitmap.CompressFormat.JPEG, editedPreviewPath + virtualGamepad.preview);
    }

    /**
     * Removing the whole edited folder makes later reads and preview lookups fall back to the
     * default files.
     */
    public static void resetEditedVirtualGamepad(VirtualGamepad virtualGamepad) {
        deleteDirectory(getThemeEditedPath(virtualGamepad.themeName));
    }

    /**
     * Returns a folder, not a file: the edited previews folder once it exists, otherwise the
     * default previews folder.
     */
    public static String getThemePreviewPath(String themeName) {
        String path = getThemeEditedPreviewPath(themeName);
        File jsonFile = new File(path);
        if (!jsonFile.exists()) {
            path = getThemeDefaultPreviewPath(themeName);
        }
        return path;
    }

    /**
     * On first read the default JSON is generated and written, then read back from disk, so the
     * returned text matches the file. If the file still cannot be read, readJson returns an empty
     * string.
     */
    private static String getThemeDefaultJson(String themeName) {
        String path = getThemeDefaultJsonPath(themeName);
        File jsonFile = new File(path);
        if (!jsonFile.exists()) {
            initThemeDefaultJson(themeName);
            jsonFile = new File(path);
        }
        return readJson(jsonFile);
    }

    private static String getThemeJson(String themeName) {
        String path = getThemeEditedJsonPath(themeName);
        File jsonFile = new File(path);
        if (!jsonFile.exists()) {
            return getThemeDefaultJson(themeName);
        } else {
            return readJson(jsonFile);
        }
    }

    /**
     * Resolves to root + "Application/effects/", which is shared by all themes.
     */
    private static String getAppEffectPath() {
        return ROOT_PATH + APP_EFFECT_PATH;
    }

    private static String getThemeDefaultPath(String themeName) {
        return ROOT_PATH + themeName + THEME_DEFAULT_PATH;
    }

    private static String getThemeDefaultJsonPath(String themeName) {
        return getThemeDefaultPath(themeName) + THEME_JSON;
    }

    public static String getThemeDefaultImagePath(String themeName) {
        return getThemeDefaultPath(themeName) + THEME_DEFAULT_IMAGE_PATH;
    }

    public static String getThemeDefaultPreviewPath(String themeName) {
        return getThemeDefaultPath(themeName) + THEME_DEFAULT_PREVIEW_PATH;
    }

    public static String getThemeDefaultEffectPath(String themeName) {
        return getThemeDefaultPath(themeName) + THEME_DEFAULT_EFFECT_PATH;
    }

    private static String getThemeEditedPath(String themeName) {
        return ROOT_PATH + themeName + THEME_EDITED_PATH;
    }

    private static String getThemeEditedJsonPath(String themeName) {
        return getThemeEditedPath(themeName) + THEME_JSON;
    }

    public static String getThemeEditedPreviewPath(String themeName) {
        return getThemeEditedPath(themeName) + THEME_DEFAULT_PREVIEW_PATH;
    }

    /**
     * Density from init feeds the generated layout, so the default JSON depends on the device that
     * first reads it.
     */
    private static void initThemeDefaultJson(String themeName){
        createDirectory(getThemeDefaultPath(themeName));
        File jsonFile = createFile(getThemeDefaultJsonPath(themeName));
        VirtualGamepad virtualGamepad = VirtualGamepad.createDefault(themeName, displayDensity);
        writeJson(jsonFile, virtualGamepad.toJson());
    }

    /**
     * Every subfolder of the root except APP counts as a theme; plain files are ignored.
     */
    private static List<String> getLocalThemeNameList() {
        List<String> localThemeNameList = new ArrayList<String>();
        File file = new File(ROOT_PATH);
        File[] files = file.listFiles();
        // A missing or unreadable root folder gives no list, and so no themes.
        if (files == null) {
            return localThemeNameList;
        }
        for (File inFile : files) {
            if (inFile.isDirectory()) {
                String name = inFile.getName();
                if(!name.equals(APP)){
                    localThemeNameList.add(name);
                }
            }
        }

        return localThemeNameList;
    }

    /**
     * Returns the folder whether it already existed or was just created; returns null only when
     * mkdirs fails.
     */
    private static File createDirectory(String path) {
        File file = new File(path);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                return null;
            }
        }
        return file;
    }

    /**
     * An existing file is returned unchanged. Null means creation returned false or threw an
     * IOException.
     */
    private static File createFile(String path) {
        File file = new File(path);
        if (!file.exists()) {
            try {
                if (!file.createNewFile()) {
                    return null;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return file;
    }

    private static void deleteDirectory(String path) {
        deleteRecursive(new File(path));
    }

    /**
     * Children are deleted before their parent because File.delete removes only empty folders.
     */
    private static void deleteRecursive(File file){
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                deleteRecursive(child);
            }
        }

        file.delete();
    }

    /**
     * A name containing a dot is copied as a file; any other name is treated as a folder and
     * copied recursively. The result is false if any copy or listing fails.
     */
    public static boolean copyAssetFolder(AssetManager assetManager,
                                          String fromAssetPath, String toPath) {
        boolean res = true;
        try {
            String[] files = assetManager.list(fromAssetPath);
            res = true;

            File dirFile = new File(toPath);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }

            for (String file : files) {
                String from = fromAssetPath + "/" + file;
                String to = toPath + "/" + file;

                if (file.contains(".")) {
                    res &= copyAsset(assetManager, from, to);      //copy file
                } else {
                    res &= copyAssetFolder(assetManager, from, to);        //copy folder of file
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            res = false;
        }
        return res;
    }

    /**
     * Copies only when the destination is missing. An existing file leaves result false, so
     * copyAssetFolder reports false when it runs over files that are already present.
     */
    private static boolean copyAsset(AssetManager assetManager,
                                     String fromAssetPath, String toPath) {
        boolean result = false;
        try {
            File toFile = new File(toPath);
            if (!toFile.exists()) {
                toFile.createNewFile();
                // A failed copy removes its file, so that the next copy tries again.
                try (InputStream in = assetManager.open(fromAssetPath);
                     OutputStream out = new FileOutputStream(toPath)) {
                    copyFile(in, out);
                    in.close();
                    out.flush();
                    out.close();
                    result = true;
                } finally {
                    if (!result) toFile.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Moves up to 1024 bytes per read until read returns -1 at end of stream.
     */
    private static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Adds '\n' after each line, so the text always ends with a newline. An I/O error, such as a
     * missing file, yields whatever text was read, possibly an empty string.
     */
    private static String readJson(File file) {
        StringBuilder stringBuilder = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
                stringBuilder.append('\n');
            }

            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return stringBuilder.toString();
    }

    /**
     * Replaces the file's content. String.getBytes uses the platform default charset, which is
     * UTF-8 on Android.
     */
    private static void writeJson(File file, String json) {
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            outputStream.write(json.getBytes());
            outputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks in the theme's default effects folder; edited themes have no effects folder of their
     * own.
     */
    public static byte[] loadHapticEffect(String themeName, String hapticEffectName)
    {
        return loadHapticEffect(getThemeDefaultEffectPath(themeName) + hapticEffectName);
    }

    public static byte[] loadHapticEffectForApp(String hapticEffectName)
    {
        return loadHapticEffect(getAppEffectPath()+hapticEffectName);
    }

    /**
     * Reads 1024-byte chunks while available() reports bytes remaining. Any exception, such as a
     * missing file, is logged and gives null.
     */
    private static byte[] loadHapticEffect(String path)
    {
        byte[] hapticEffect = null;
        byte[] myBuffer = new byte[1024];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int intLen = 0;
        try (InputStream iS = new FileInputStream(new File(path)))
        {
            intLen = iS.available();

            while(intLen > 0)
            {
                intLen = iS.read(myBuffer);
                baos.write(myBuffer, 0, intLen);
                intLen = iS.available();
            }

            iS.close();
            hapticEffect = baos.toByteArray();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return hapticEffect;
    }

    /**
     * Example: clamp(1.5, 0, 1) gives 1. If min exceeds max, the result is min.
     */
    public static float clamp(float val, float min, float max) {
        return Math.max(min, Math.min(max, val));
    }

    /**
     * Acts only on an ImageView whose drawable is a BitmapDrawable; other views are left alone.
     */
    public static void tryRecycleBitmap(View view) {
        if (view instanceof ImageView) {
            Drawable drawable = ((ImageView) view).getDrawable();
            if (drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                if(!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
    }

    /**
     * The view is laid out at full app size, then scaled to the preview size. Example: 1920x1080
     * drawn into 480x270 gives sx = sy = 0.25. The bitmap comes from the cache, so each call
     * clears and overwrites the one it returned before.
     */
    public static Bitmap extractVirtualGamepadThumbnail(View virtualGamepadView) {
        measureVirtualGamepadView(virtualGamepadView);

        Resources res = virtualGamepadView.getContext().getResources();
        int w = virtualGamepadView.getMeasuredWidth();
        int h = virtualGamepadView.getMeasuredHeight();
        int tw = res.getDimensionPixelSize(R.dimen.menu_change_dialog_preview_image_width);
        int th = res.getDimensionPixelSize(R.dimen.menu_change_dialog_preview_image_height);

        Bitmap bitmap = getBitmapFromCache(KEY_BITMAP_CACHE_PREVIEW, tw, th, Bitmap.Config.ARGB_8888);

        float sx = ((float) tw) / w;
        float sy = ((float) th) / h;
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(sx, sy);

        virtualGamepadView.draw(canvas);

        return bitmap;
    }

    private static void measureVirtualGamepadView(View virtualGamepadView) {
        final int width = Util.APP_WIDTH;
        final int height = Util.APP_HEIGHT;

        // EXACTLY sets the top two bits (1 << 30), and masking keeps the size in the low 30 bits,
        // so the sum equals MeasureSpec.makeMeasureSpec(size, EXACTLY).
        int widthMeasureSpec = View.MeasureSpec.EXACTLY + (width & 0x3FFFFFFF);
        int heightMeasureSpec = View.MeasureSpec.EXACTLY + (height & 0x3FFFFFFF);
        virtualGamepadView.measure(widthMeasureSpec, heightMeasureSpec);

        int w = virtualGamepadView.getMeasuredWidth();
        int h = virtualGamepadView.getMeasuredHeight();

        // Layout at the origin gives the view real bounds, so draw works even when the view is not
        // attached to a window.
        virtualGamepadView.layout(0, 0, w, h);
    }

    /**
     * An existing live entry is reused as it is, whatever width, height or config is passed. It is
     * cleared to transparent so earlier drawing does not show through.
     */
    private static Bitmap getBitmapFromCache(String key, int width, int height, Bitmap.Config config) {
        Bitmap bitmap = bitmapCacheMap.get(key);
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = Bitmap.createBitmap(width, height, config);
            bitmapCacheMap.put(key, bitmap);
        }

        bitmap.eraseColor(Color.TRANSPARENT);
        return bitmap;
    }

    /**
     * Writes at quality 100 and does nothing for a null bitmap. Errors are only logged, and the
     * stream is closed in finally whether or not compress succeeded.
     */
    public static void saveBitmap(Bitmap bitmap, Bitmap.CompressFormat compressFormat, String path) {
        OutputStream out = null;

        if (bitmap != null) {
            try {
                File file = new File(path);
                out = new FileOutputStream(file);
                bitmap.compress(compressFormat, 100, out);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
