/*
 * Scales the editor's selected element as a handle is dragged. The scale is the finger's current
 * distance from the element's starting center divided by its distance at touch-down. Each move
 * grows or shrinks the element's box around that center, and the editor corrects the scale and
 * position. Every view is then rescaled about the corrected center, and its new position and scale
 * are written into the element tagged on it. For a dynamic analog pad, the last view is its
 * dynamic position area, which is kept no smaller than the pad. All state is captured on
 * touch-down, which must come before moves.
 */
package com.sec.game.virtualgamepad.editor;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.sec.game.virtualgamepad.element.AnalogPad;
import com.sec.game.virtualgamepad.element.Element;

import game.sec.com.launcher.util.DisplayUtil;

import java.util.List;

class Resizer implements View.OnTouchListener {

    private Element element;
    private List<View> elementViewList;
    private List<Transform> elementTransformList;

    private Transform elementInitTransform = new Transform();
    private PointF elementInitCenter = new PointF();

    /**
     * Set on touch-down when the target is a dynamic analog pad; the pad is then the first view
     * and the area the last.
     */
    private boolean isDynamic;
    private View elementView;
    private View dynamicPositionAreaView;
    private Transform elementTransform = new Transform();
    private PointF elementCenter = new PointF();
    private Transform dynamicPositionAreaTransform = new Transform();

    private float initDistance;
    private ElementEditor editor;

    public Resizer(ElementEditor editor) {
        this.editor = editor;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                element = editor.getTargetElement();
                elementViewList = editor.getTargetElementViewList();
                elementTransformList = editor.getTargetElementTransformList();
                elementInitTransform.set(element);
                elementInitTransform.getCenter(elementInitCenter);

                float x = DisplayUtil.correctScaleX(event.getRawX());
                float y = DisplayUtil.correctScaleY(event.getRawY());
                float dx = x - elementInitCenter.x;
                float dy = y - elementInitCenter.y;
                initDistance = (float) Math.sqrt(dx * dx + dy * dy);

                initDynamicPositionAreaInfo();
                editor.assignNewOrder(element);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float x = DisplayUtil.correctScaleX(event.getRawX());
                float y = DisplayUtil.correctScaleY(event.getRawY());
                float dx = x - elementInitCenter.x;
                float dy = y - elementInitCenter.y;
                float movedDistance = (float) Math.sqrt(dx * dx + dy * dy);

                // E.g. a touch-down 100 px from the center, now 150 px away, gives scale 1.5.
                float scale = movedDistance / initDistance;

                scale = editor.getCorrectedElementScale(element, elementInitTransform, scale);

                // Splitting the growth evenly on both sides keeps the center fixed. A width of 200
                // at scale 1.5 grows by 100, so the left moves back 50 and the width becomes 300.
                float moveWidth = (scale - 1) * elementInitTransform.w;
                float moveHeight = (scale - 1) * elementInitTransform.h;

                int resizeAreaLeft = (int) (elementInitTransform.l - 0.5f * moveWidth);
                int resizeAreaTop = (int) (elementInitTransform.t - 0.5f * moveHeight);
                int resizeAreaWidth = (int) (elementInitTransform.w + moveWidth);
                int resizeAreaHeight = (int) (elementInitTransform.h + moveHeight);

                int fitResizeAreaLeft = editor.getCorrectedElementLeft(resizeAreaLeft, resizeAreaWidth);
                int fitResizeAreaTop = editor.getCorrectedElementTop(resizeAreaTop, resizeAreaHeight);

                int resizeCenterX = (int) (fitResizeAreaLeft + 0.5f * resizeAreaWidth);
                int resizeCenterY = (int) (fitResizeAreaTop + 0.5f * resizeAreaHeight);
                // How far the editor's correction shifted the box; resizeElement subtracts it from
                // the corrected center to get back the uncorrected one.
                int resizeCenterMovedX = fitResizeAreaLeft - resizeAreaLeft;
                int resizeCenterMovedY = fitResizeAreaTop - resizeAreaTop;

                resizeElement(scale, resizeCenterX, resizeCenterY, resizeCenterMovedX, resizeCenterMovedY);
                editor.fitToElement();
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                editor.updateTargetElementTransform();
                editor.notifyElementEditResult(element);
                break;
            }
        }
        return true;
    }

    /**
     * Must run before any move, because resizeElement reads elementView and, for a dynamic pad,
     * dynamicPositionAreaView.
     */
    private void initDynamicPositionAreaInfo() {
        elementView = elementViewList.get(0);
        if (element instanceof AnalogPad) {
            AnalogPad analogPad = (AnalogPad) element;
            if (analogPad.isDynamic) {
                isDynamic = true;
                int viewCount = elementViewList.size();
                dynamicPositionAreaView = elementViewList.get(viewCount - 1);
            } else {
                dynamicPositionAreaView = null;
            }
        } else {
            isDynamic = false;
        }
    }

    /**
     * Each view's offset from the original center (centerX - centerMovedX) is scaled, then placed
     * relative to the corrected center. E.g. view left 100, original center 200, scale 1.5 and
     * corrected center 210 give (100 - 200) * 1.5 + 210 = 60. Views and transforms pair by index.
     */
    private void resizeElement(float scale, float centerX, float centerY, int centerMovedX, int centerMovedY) {
        int i = 0;
        for (View view : elementViewList) {
            Transform initTransform = elementTransformList.get(i);

            int tw = (int) (initTransform.w * scale);
            int th = (int) (initTransform.h * scale);

            float tl = initTransform.l;
            float tt = initTransform.t;
            tl -= centerX - centerMovedX;
            tt -= centerY - centerMovedY;
            tl *= scale;
            tt *= scale;
            tl += centerX;
            tt += centerY;
            int mx = (int) tl;
            int my = (int) tt;

            // The dynamic position area never gets smaller than the pad itself
            if (isDynamic && view == dynamicPositionAreaView) {
                // Reads the pad's transform as already set earlier in this loop, which relies on
                // the pad being the first view and the area the last.
                ElementEditor.getTransform(elementView, elementTransform);
                ElementEditor.getTransform(dynamicPositionAreaView, dynamicPositionAreaTransform);

                // Once the pad is as wide as the area, the area takes the pad's exact bounds;
                // otherwise the area keeps its current size and is recentered on the pad.
                if (elementTransform.w >= dynamicPositionAreaTransform.w) {
                    ElementEditor.setTransform(dynamicPositionAreaView, elementTransform);
                    Element element = (Element) view.getTag();
                    element.x = elementTransform.l;
                    element.y = elementTransform.t;
                    element.scale = elementTransform.w / element.width;
                } else {
                    elementTransform.getCenter(elementCenter);

                    mx = (int) (elementCenter.x - 0.5f * dynamicPositionAreaTransform.w);
                    my = (int) (elementCenter.y - 0.5f * dynamicPositionAreaTransform.h);
                    tw = dynamicPositionAreaTransform.w;
                    th = dynamicPositionAreaTransform.h;

                    ElementEditor.setTransform(dynamicPositionAreaView, mx, my, tw, th);
                    Element element = (Element) view.getTag();
                    element.x = mx;
                    element.y = my;
                    element.scale = tw / element.width;
                }
            } else {
                ElementEditor.setTransform(view, mx, my, tw, th);
                Element element = (Element) view.getTag();
                element.x = mx;
                element.y = my;
                // Scale is stored as the new drawn width over the element's own width.
                element.scale = tw / element.width;
            }

            i++;
        }
    }
}
