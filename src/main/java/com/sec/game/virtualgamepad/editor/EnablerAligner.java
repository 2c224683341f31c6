/*
 * Moves the enabler handle to whichever side of the editor frame is still on screen, using the
 * editor's overflow checks on the frame box. It stays at the top by default and moves to the
 * bottom when the frame crosses the top edge. When the frame crosses both the top and bottom
 * edges, it moves to the right side, or to the left if the right edge overflows as well.
 */
package com.sec.game.virtualgamepad.editor;

import android.view.View;
import android.widget.RelativeLayout;

/**
 * Editor 영역이 화면을 벗어나는지에 따라 Enabler View의 정렬 위치를 조정하는 클래스
 */
class EnablerAligner {

    private ElementEditor editor;
    private View enablerView;
    /**
     * Last direction rule applied; -1 matches none of the four rules, so the first call always
     * lays out the enabler.
     */
    private int currentAlignRule = -1;

    public EnablerAligner(ElementEditor editor, View enablerView) {
        this.editor = editor;
        this.enablerView = enablerView;
    }

    public void tryAlignEnabler() {
        if (editor.isOverflowToTop()) {
            if (editor.isOverflowToBottom()) {
                if (editor.isOverflowToRight()) {
                    alignEnablerToParentLeft();
                } else {
                    alignEnablerToParentRight();
                }
            } else {
                alignEnablerToParentBottom();
            }
        } else {
            alignEnablerToParentTop();
        }
    }

    /**
     * All six rules are removed because the previous alignment may have set a different direction
     * and centering pair.
     */
    private void clearRules(RelativeLayout.LayoutParams layoutParams) {
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.removeRule(RelativeLayout.CENTER_VERTICAL);
    }

    private void alignEnabler(int directionAlign, int centerAlign) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) enablerView.getLayoutParams();
        clearRules(layoutParams);
        layoutParams.addRule(directionAlign);
        layoutParams.addRule(centerAlign);
        enablerView.setLayoutParams(layoutParams);
        // Only the direction is remembered, since each direction always comes with the same
        // centering rule.
        currentAlignRule = directionAlign;
    }

    private void alignEnablerToParentTop() {
        // Skipping an unchanged alignment avoids a layout request on every fitToElement call
        // during a drag.
        if (currentAlignRule != RelativeLayout.ALIGN_PARENT_TOP) {
            alignEnabler(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.CENTER_HORIZONTAL);
        }
    }

    private void alignEnablerToParentBottom() {
        if (currentAlignRule != RelativeLayout.ALIGN_PARENT_BOTTOM) {
            alignEnabler(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.CENTER_HORIZONTAL);
        }
    }

    private void alignEnablerToParentRight() {
        if (currentAlignRule != RelativeLayout.ALIGN_PARENT_RIGHT) {
            alignEnabler(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.CENTER_VERTICAL);
        }
    }

    private void alignEnablerToParentLeft() {
        if (currentAlignRule != RelativeLayout.ALIGN_PARENT_LEFT) {
            alignEnabler(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.CENTER_VERTICAL);
        }
    }
}
