/*
 * Holds a fixed set of named haptic patterns, each wrapping a constant array of long durations.
 * The private constructor means no other instances can be made.
 */
package com.sec.game.vgamepad.common.effect;

public class HapticEffect {
    public static final HapticEffect VIBE_INTEGRATED_A = new HapticEffect(new long[]{0, 7});
    /**
     * A, B and F are the very same object as VIBE_INTEGRATED_A, so they compare equal by identity
     * and share one pattern array.
     */
    public static final HapticEffect VIBE_COMMON_A = VIBE_INTEGRATED_A;
    public static final HapticEffect VIBE_COMMON_B = VIBE_INTEGRATED_A;
    public static final HapticEffect VIBE_COMMON_C = new HapticEffect(new long[]{0, 100});
    public static final HapticEffect VIBE_COMMON_D = new HapticEffect(new long[]{0, 100, 50, 30});
    public static final HapticEffect VIBE_COMMON_E = new HapticEffect(new long[]{0, 10, 60, 15});
    public static final HapticEffect VIBE_COMMON_F = VIBE_INTEGRATED_A;
    public static final HapticEffect VIBE_COMMON_G = new HapticEffect(new long[]{0, 75, 25, 75, 300});
    public static final HapticEffect VIBE_COMMON_H = new HapticEffect(new long[]{0, 500});
    public static final HapticEffect VIBE_COMMON_I = new HapticEffect(new long[]{0, 150, 80, 150, 1120});
    public static final HapticEffect VIBE_COMMON_J = new HapticEffect(new long[]{0, 250, 250, 250, 250});
    public static final HapticEffect VIBE_COMMON_K = new HapticEffect(new long[]{0, 1500, 2000});
    public static final HapticEffect VIBE_COMMON_L = new HapticEffect(new long[]{0, 250, 250, 250, 250, 250, 750});
    public static final HapticEffect VIBE_COMMON_M = new HapticEffect(new long[]{0, 400, 200, 100, 400, 100, 400});
    /**
     * The array reference is final but its elements are not. A change made through one alias is
     * seen through every constant that shares it.
     */
    public final long[] pattern;

    private HapticEffect(long[] pattern) {
        this.pattern = pattern;
    }
}
