/*
 * Drags the editor's selected element across the screen. On touch-down it takes a snapshot of the
 * target element, its views and their starting transforms from the editor. On each move it shifts
 * every view by one corrected delta. On release it passes the result back to the editor. The
 * listener keeps this state for one gesture, so a down event must come before any move or up
 * event.
 */
package com.sec.game.virtualgamepad.editor;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.sec.game.virtualgamepad.element.Element;

import game.sec.com.launcher.util.DisplayUtil;

import java.util.List;

class Mover implements View.OnTouchListener {

    private Element element;
    private List<View> elementViewList;
    private List<Transform> elementTransformList;

    private PointF touchDownPosition = new PointF();
    private Transform elementInitTransform = new Transform();

    private ElementEditor editor;
    /**
     * Alpha given to all of the element's views while the drag runs; release sets them back to
     * full opacity with 1f.
     */
    private float movingAlpha;

    public Mover(ElementEditor editor, float movingAlpha) {
        this.editor = editor;
        this.movingAlpha = movingAlpha;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                float x = DisplayUtil.correctScaleX(event.getRawX());
                float y = DisplayUtil.correctScaleY(event.getRawY());
                touchDownPosition.set(x, y);
                element = editor.getTargetElement();
                elementViewList = editor.getTargetElementViewList();
                elementTransformList = editor.getTargetElementTransformList();
                elementInitTransform.set(element);
                changeAlpha(movingAlpha);
                editor.assignNewOrder(element);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float x = DisplayUtil.correctScaleX(event.getRawX());
                float y = DisplayUtil.correctScaleY(event.getRawY());
                float dx = x - touchDownPosition.x;
                float dy = y - touchDownPosition.y;

                // Position is worked out from the snapshot plus the total drag distance, not added
                // up event by event, so per-event int truncation does not build up.
                int left = (int) (elementInitTransform.l + dx);
                int top = (int) (elementInitTransform.t + dy);

                left = editor.getCorrectedElementLeft(left, elementInitTransform.w);
                top = editor.getCorrectedElementTop(top, elementInitTransform.h);

                // The delta actually applied is taken after the editor's correction. E.g. a start
                // left of 100 dragged by 30 gives 130; if the editor corrects that to 120, every
                // view moves by 20.
                int mx = left - elementInitTransform.l;
                int my = top - elementInitTransform.t;

                moveElement(mx, my);
                editor.fitToElement();
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                editor.updateTargetElementTransform();
                editor.notifyElementEditResult(element);
                changeAlpha(1f);
                break;
            }
        }
        // Consumes every event so the rest of the gesture keeps arriving at this listener.
        return true;
    }

    private void changeAlpha(float alpha) {
        for (View view : elementViewList) {
            view.setAlpha(alpha);
        }
    }

    private void moveElement(int dx, int dy) {
        int i = 0;
        for (View view : elementViewList) {
            // Views and transforms are paired by index, so both lists must share order and length;
            // each offset is taken from the drag-start transform, not from the view's current
            // place.
            Transform initTransform = elementTransformList.get(i);

            int tl = initTransform.l + dx;
            int tt = initTransform.t + dy;
            int tw = initTransform.w;
            int th = initTransform.h;

            ElementEditor.setTransform(view, tl, tt, tw, th);
            Element element = (Element) view.getTag();
            element.x = tl;
            element.y = tt;
            i++;
        }
    }
}
