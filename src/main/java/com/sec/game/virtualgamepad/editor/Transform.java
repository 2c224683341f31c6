/*
 * Holds an integer box (left, top, width, height) that the editor uses to take snapshots of view
 * geometry and apply it. It can be filled from a view's margin layout params, from an element's
 * position and scaled size, or from another transform.
 */
package com.sec.game.virtualgamepad.editor;

import android.graphics.PointF;
import android.view.ViewGroup;

import com.sec.game.virtualgamepad.element.Element;

class Transform {
    int l, t, w, h;

    public Transform() {
    }

    public Transform(ViewGroup.MarginLayoutParams layoutParams) {
        set(layoutParams);
    }

    public void set(ViewGroup.MarginLayoutParams layoutParams) {
        l = layoutParams.leftMargin;
        t = layoutParams.topMargin;
        w = layoutParams.width;
        h = layoutParams.height;
    }

    public void set(Element element) {
        // The int casts truncate toward zero, so an x of 10.9 becomes 10.
        l = (int) element.x;
        t = (int) element.y;
        w = (int) element.getScaledWidth();
        h = (int) element.getScaledHeight();
    }

    public void set(Transform transform) {
        l = transform.l;
        t = transform.t;
        w = transform.w;
        h = transform.h;
    }

    /**
     * The center can fall on a half pixel: l 10 with w 5 gives x 12.5.
     */
    public void getCenter(PointF outPoint) {
        float x = l + 0.5f * w;
        float y = t + 0.5f * h;
        outPoint.set(x, y);
    }

    public int getRight() {
        return l + w;
    }

    public int getBottom() {
        return t + h;
    }

    @Override
    public String toString() {
        return String.format("l: %d, t: %d, w: %d, h: %d", l, t, w, h);
    }
}
