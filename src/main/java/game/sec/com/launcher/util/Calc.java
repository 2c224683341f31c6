/*
 * Calc scales dp sizes to a fixed 480 dpi reference density, and classifies a width into a
 * staff-picks layout type. Call init once before correctDimen, since both rely on the static
 * metrics it stores.
 */
package game.sec.com.launcher.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class Calc {

    private static DisplayMetrics DISPLAY_METRICS;
    private static float DPI_TIMES;


    public static void init(Context context) {
        DISPLAY_METRICS = context.getResources().getDisplayMetrics();
        // ratio of the 480 dpi reference density to the device density
        DPI_TIMES = DisplayMetrics.DENSITY_XXHIGH / (float) DISPLAY_METRICS.densityDpi;
    }

    /**
     * Converts dp to device pixels, then multiplies by DPI_TIMES. The result is about three pixels
     * per dp on any device. For example, at 240 dpi, 100 dp becomes 150 px, times 2 gives 300.
     */
    public static int correctDimen(int _targetDimen) {
        float dimen = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) _targetDimen, DISPLAY_METRICS);
        return (int)(DPI_TIMES * dimen);
    }

    /**
     * Widths above 600 give type 2; 600 itself or less gives type 1.
     */
    public static int getStaffpicksType(int _width) {
        return ((_width > 600) ? 2 : 1);
    }
}
