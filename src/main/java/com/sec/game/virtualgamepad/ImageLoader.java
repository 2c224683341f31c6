package com.sec.game.virtualgamepad;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.sec.game.sgamepad.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class ImageLoader {
    private static final String URI_PREFIX_FILE = "file://";
    private static final int MEGA_BYTE = 1024*1024;
    /**
     * 100 × 1,048,576 = 104,857,600 bytes; the disk cache limit below uses the same figure.
     */
    private static final int MEMORY_CACHE_SIZE = MEGA_BYTE * 100;
    private static final int DISC_CACHE_SIZE = MEGA_BYTE * 100;

    public enum ImageType {
        GamepadBackground, GamepadElement, GamepadElementPreview, GamepadPreview
    }

    private static int imageMaxWidth;
    private static int imageMaxHeight;
    /**
     * Null until init runs, so any loadImage call made before init throws a NullPointerException.
     */
    private static HashMap<ImageType, DisplayImageOptions> displayImageOptionMap;

    public static void init(Context context) {
        displayImageOptionMap = new HashMap<ImageType, DisplayImageOptions>();

        // One builder is reused, so each build() produces a separate options object with identical
        // settings; to give one type different options, change the builder just before that type's
        // build call.
        DisplayImageOptions.Builder displayImageOptionsBuilder = new DisplayImageOptions.Builder()
                .cacheOnDisk(true);
        DisplayImageOptions displayImageOptions = null;

        displayImageOptions = displayImageOptionsBuilder.build();
        displayImageOptionMap.put(ImageType.GamepadBackground, displayImageOptions);

        displayImageOptions = displayImageOptionsBuilder.build();
        displayImageOptionMap.put(ImageType.GamepadElement, displayImageOptions);

        displayImageOptions = displayImageOptionsBuilder.build();
        displayImageOptionMap.put(ImageType.GamepadElementPreview, displayImageOptions);

        displayImageOptions = displayImageOptionsBuilder.build();
        displayImageOptionMap.put(ImageType.GamepadPreview, displayImageOptions);

        // set ImageMax sizes
        imageMaxWidth = context.getResources().getDimensionPixelSize(R.dimen.app_width);
        // Both values are in pixels; the three-argument loadImage compares a view's layout size
        // against them to detect a background.
        imageMaxHeight = context.getResources().getDimensionPixelSize(R.dimen.app_height);

        // initialize ImageLoader
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.MAX_PRIORITY)
                .memoryCacheSize(MEMORY_CACHE_SIZE)
                .memoryCacheExtraOptions(imageMaxWidth, imageMaxHeight)
                .diskCacheSize(DISC_CACHE_SIZE)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .denyCacheImageMultipleSizesInMemory()
                .build();
        // LIFO starts the most recently requested image first. Denying multiple sizes keeps only
        // one decoded size per URI in memory, and decoded bitmaps are limited to the app width and
        // height.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config);
    }

    private static String getUri(String themeName, String image) {
        // Plain concatenation with no separator added here, so the Util path and the image name
        // must join into a valid file path.
        String uri = URI_PREFIX_FILE + Util.getThemeDefaultImagePath(themeName) + image;
        return uri;
    }

    private static String getUri(String themeName, String image, ImageType imageType) {
        String uri = null;
        // Only the two preview types have their own folders; GamepadBackground and GamepadElement
        // both use the theme's default image path.
        switch (imageType) {
            case GamepadPreview:
                uri = URI_PREFIX_FILE + Util.getThemePreviewPath(themeName) + image;
                break;
            case GamepadElementPreview:
                uri = URI_PREFIX_FILE + Util.getThemeDefaultPreviewPath(themeName) + image;
                break;
            default:
                uri = getUri(themeName, image);
        }
        return uri;
    }

    public static void loadImage(ImageView view, String themeName, String image) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        ImageType imageType = ImageType.GamepadElement;
        // Background is chosen only when both layout dimensions match the maximum exactly; any
        // other size, including 0 or a match-parent value, counts as an element. The view must
        // already have layout params, or lp is null.
        if (lp.width == imageMaxWidth && lp.height == imageMaxHeight) {
            imageType = ImageType.GamepadBackground;
        }
        loadImage(view, themeName, image, imageType);
    }

    public static void loadImage(ImageView view, String themeName, String image, ImageType imageType) {
        // All four enum values are mapped in init, so the lookup finds options for any non-null
        // type.
        DisplayImageOptions displayImageOptions = displayImageOptionMap.get(imageType);
        String uri = getUri(themeName, image, imageType);
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(uri, view, displayImageOptions);
    }

    public static void loadImage(final ImageView view, String themeName, String image, ImageType imageType, boolean needRefresh) {
        final DisplayImageOptions displayImageOptions = displayImageOptionMap.get(imageType);
        String uri = getUri(themeName, image, imageType);
        if (needRefresh) {
            // if a cached copy was shown, drop it and load the image again
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(uri, view, displayImageOptions, new SimpleImageLoadingListener() {
                // Set in onLoadingStarted and read in onLoadingComplete on the same listener
                // instance.
                boolean cacheFound;

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    // The memory cache is checked first, and the disk cache only when memory has
                    // no entry for this URI.
                    List<String> keys=MemoryCacheUtils.findCacheKeysForImageUri(imageUri, com.nostra13.universalimageloader.core.ImageLoader.getInstance().getMemoryCache());
                    cacheFound = !keys.isEmpty();
                    if(!cacheFound){
                        File cachedFile = DiskCacheUtils.findInCache(imageUri, com.nostra13.universalimageloader.core.ImageLoader.getInstance().getDiskCache());
                        if(cachedFile!=null){
                            cacheFound = cachedFile.exists();
                        }
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // A cached hit means the displayed bitmap may predate the file, so both caches
                    // are cleared and the image is shown again. The second call has no listener,
                    // so it reads the file and does not repeat this step. When nothing was cached,
                    // the first load already came from the file.
                    if(cacheFound) {
                        MemoryCacheUtils.removeFromCache(imageUri, com.nostra13.universalimageloader.core.ImageLoader.getInstance().getMemoryCache());
                        DiskCacheUtils.removeFromCache(imageUri, com.nostra13.universalimageloader.core.ImageLoader.getInstance().getDiskCache());
                        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(imageUri, (ImageView) view, displayImageOptions);
                    }
                }
            });
        } else {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(uri, view, displayImageOptions);
        }
    }

    /**
     * Runs the same memory-then-disk check as the refresh listener and removes the URI from both
     * caches only on a hit, without displaying anything.
     */
    public static void clearCache(String themeName, String image, ImageType imageType) {
        String uri = getUri(themeName, image, imageType);
        boolean cacheFound;
        List<String> keys=MemoryCacheUtils.findCacheKeysForImageUri(uri, com.nostra13.universalimageloader.core.ImageLoader.getInstance().getMemoryCache());
        cacheFound = !keys.isEmpty();
        if(!cacheFound){
            File cachedFile = DiskCacheUtils.findInCache(uri, com.nostra13.universalimageloader.core.ImageLoader.getInstance().getDiskCache());
            if(cachedFile!=null){
                cacheFound = cachedFile.exists();
            }
        }
        if(cacheFound) {
            MemoryCacheUtils.removeFromCache(uri, com.nostra13.universalimageloader.core.ImageLoader.getInstance().getMemoryCache());
            DiskCacheUtils.removeFromCache(uri, com.nostra13.universalimageloader.core.ImageLoader.getInstance().getDiskCache());
        }
    }
}
