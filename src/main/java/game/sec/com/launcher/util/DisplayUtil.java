/*
 * DisplayUtil computes one width and one height scale factor that map the base screen layout,
 * taken from integer resources, onto the real display in landscape. Views scaled with correctScale
 * are enlarged or shrunk by these factors. correctScaleX and correctScaleY divide coordinates by
 * the same factors to undo the scaling.
 */
package game.sec.com.launcher.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;

import game.sec.com.launcher.R;

public class DisplayUtil {

    private static boolean  isInitialized   = false;
    private static float    WIDTH_SCALE     = Float.MAX_VALUE;
    private static float    HEIGHT_SCALE    = Float.MAX_VALUE;

    /**
     * Runs only once. Later calls keep the first scales even if the configuration changes.
     */
    public static void init(Context context) {
        if (!isInitialized) {
            Resources res = context.getResources();
            int baseWidthDp = res.getInteger(R.integer.base_screen_width_dp);
            int baseHeightDp = res.getInteger(R.integer.base_screen_height_dp);
            int baseDensity = res.getInteger(R.integer.base_screen_density);

            // Integer multiply, so the base density resource must be a whole number.
            int baseWidthPx = baseWidthDp * baseDensity;
            int baseHeightPx = baseHeightDp * baseDensity;

            int baseDensityDpi = res.getInteger(R.integer.base_screen_density_dpi);

            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

            int densityDpi = displayMetrics.densityDpi;
            int widthPx = displayMetrics.widthPixels;
            int heightPx = displayMetrics.heightPixels;

            // Swapping makes the width the longer side, so the scales always assume landscape.
            if (heightPx > widthPx) {
                int temp = heightPx;
                heightPx = widthPx;
                widthPx = temp;
            }

            float dpiScale = (float) baseDensityDpi / (float) densityDpi;

            // Example: with a 960 dp base at density 2 (1920 px), base 320 dpi, and a device at
            // 480 dpi that is 2560 px wide, the result is 2560/1920 × 320/480 ≈ 0.889.
            WIDTH_SCALE = (float) widthPx / (float) baseWidthPx * dpiScale;
            HEIGHT_SCALE = (float) heightPx / (float) baseHeightPx * dpiScale;

            isInitialized = true;
        }
    }

    /**
     * The pivot at (0,0) anchors scaling at the top-left corner, so the view grows or shrinks to
     * the right and down.
     */
    public static void correctScale(View view) {
        if (isInitialized) {
            view.setPivotX(0);
            view.setPivotY(0);
            view.setScaleX(WIDTH_SCALE);
            view.setScaleY(HEIGHT_SCALE);
        }
    }

    /**
     * Before init these return the input unchanged, because the Float.MAX_VALUE placeholders are
     * never used.
     */
    public static float correctScaleX(float x) {
        return (isInitialized ? x / WIDTH_SCALE : x);
    }

    public static float correctScaleY(float y) {
        return (isInitialized ? y / HEIGHT_SCALE : y);
    }
}
