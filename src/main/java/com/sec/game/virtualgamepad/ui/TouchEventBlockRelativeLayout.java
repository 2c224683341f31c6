/*
 * Relative layout whose touch delivery can be turned off with block and back on with unblock.
 * While blocked, dispatchTouchEvent reports each event as handled without passing it down, so
 * neither this layout nor its children react. When unblocked, both overrides fall through to
 * RelativeLayout.
 */
package com.sec.game.virtualgamepad.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * A relative layout that can block touch events to its children.
 */
public class TouchEventBlockRelativeLayout extends RelativeLayout {

    /**
     * Starts as false, so a new layout passes touches through normally.
     */
    private boolean inputEventBlocked;

    public TouchEventBlockRelativeLayout(Context context) {
        super(context);
    }

    public TouchEventBlockRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchEventBlockRelativeLayout(Context context, AttributeSet attrs,
                                         int defStyle) {
        super(context, attrs, defStyle);
    }

    public void block() {
        inputEventBlocked = true;
    }

    public void unblock() {
        inputEventBlocked = false;
    }

    public boolean isBlocked() {
        return inputEventBlocked;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return inputEventBlocked || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The short-circuit skips super entirely while blocked, which consumes the event.
        return inputEventBlocked || super.dispatchTouchEvent(ev);
    }
}
