/*
 * Builds PathInterpolator curves from one cubic Bézier segment running from (0,0) to (1,1), where
 * the arguments set the control points. It also supplies an empty AnimationListener for callers
 * that need only some of the callbacks.
 */
package com.sec.game.vgamepad.common.util;

import android.graphics.Path;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

public class AnimationUtil {
    /**
     * Both control points sit at x=0, y=n1, so with n1=1 the output climbs fast at the start and
     * levels off toward the end.
     */
    public static Interpolator newEaseOutInterpolator(float n1) {
        Path path = new Path();
        path.moveTo(0, 0);
        path.cubicTo(0, n1, 0, n1, 1, 1);
        return new PathInterpolator(path);
    }

    /**
     * Mirror of the ease-out curve: both control points lie at y=0, x=n1, so the output stays low
     * at first and speeds up late.
     */
    public static Interpolator newEaseInInterpolator(float n1) {
        Path path = new Path();
        path.moveTo(0, 0);
        path.cubicTo(n1, 0, n1, 0, 1, 1);
        return new PathInterpolator(path);
    }

    public static Interpolator newEaseOutInInterpolator(float n1, float n2) {
        Path path = new Path();
        path.moveTo(0, 0);
        path.cubicTo(0, n1, n2, 1, 1, 1);
        return new PathInterpolator(path);
    }

    public static Interpolator newEaseInOutInterpolator(float n1, float n2) {
        Path path = new Path();
        path.moveTo(0, 0);
        path.cubicTo(n1, 0, 1, n2, 1, 1);
        return new PathInterpolator(path);
    }

    public static class SimpleAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
