/*
 * Resizes an analog pad's dynamic position area while one of its edge handles is dragged, scaling
 * it about the target element's center. ACTION_DOWN snapshots the target, the area view, its
 * starting transform and the touch's distance from the element center. Each ACTION_MOVE scales by
 * the ratio of the new distance to that one, lets the editor clamp it, and writes the centered box
 * to the view and the area model. ACTION_UP or ACTION_CANCEL commits the layouts and notifies edit
 * listeners.
 */
package com.sec.game.virtualgamepad.editor;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.sec.game.virtualgamepad.element.DynamicPositionArea;
import com.sec.game.virtualgamepad.element.Element;

import game.sec.com.launcher.util.DisplayUtil;

/**
 * 리사이징하면서 확대/축소 작업 처리 리스너
 */
class DynamicPositionAreaResizer implements View.OnTouchListener {

    private ElementEditor editor;

    private Element element;
    private DynamicPositionArea dynamicPositionArea;
    private View dynamicPositionAreaView;
    private Transform dynamicPositionAreaInitTransform = new Transform();
    private Transform elementTransform = new Transform();
    private PointF elementCenter = new PointF();

    private float initDistance;

    public DynamicPositionAreaResizer(ElementEditor editor) {
        this.editor = editor;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // ElementEditor의 대상 Element 정보 얻기
                element = editor.getTargetElement();
                dynamicPositionArea = editor.getDynamicPositionArea();
                dynamicPositionAreaView = editor.getDynamicPositionAreaView();
                dynamicPositionAreaInitTransform.set(editor.getDynamicPositionAreaTransform());
                elementTransform.set(element);
                elementTransform.getCenter(elementCenter);

                // 초기 값 설정
                float dx = DisplayUtil.correctScaleX(event.getRawX()) - elementCenter.x;
                float dy = DisplayUtil.correctScaleY(event.getRawY()) - elementCenter.y;
                initDistance = (float) Math.sqrt(dx * dx + dy * dy);

                // 대상 Element를 최상단으로 순서 재 정렬
                editor.assignNewOrder(element);

                break;
            case MotionEvent.ACTION_MOVE:
                float ex = DisplayUtil.correctScaleX(event.getRawX());
                float ey = DisplayUtil.correctScaleY(event.getRawY());

                dx = ex - elementCenter.x;
                dy = ey - elementCenter.y;

                float currentD = (float) Math.sqrt(dx * dx + dy * dy);

                // Example: the touch started 100 px from the center and is now 150 px away, so the
                // scale is 1.5 before clamping.
                float scale = currentD / initDistance;
                scale = editor.getCorrectedDynamicPositionAreaScale(element, dynamicPositionAreaInitTransform, scale);

                int nw = (int) (dynamicPositionAreaInitTransform.w * scale);
                int nh = (int) (dynamicPositionAreaInitTransform.h * scale);
                // Example: a starting width of 200 and a scale of 1.5 give nw 300; with center x
                // 500, nl is 350, which keeps the area centered on the element.
                int nl = (int) (elementCenter.x - nw * 0.5f);
                int nt = (int) (elementCenter.y - nh * 0.5f);

                ElementEditor.setTransform(dynamicPositionAreaView, nl, nt, nw, nh);

                dynamicPositionArea.x = nl;
                dynamicPositionArea.y = nt;
                // Only the new width sets the model's scale; the height is not stored separately.
                dynamicPositionArea.scale = nw / dynamicPositionArea.width;

                editor.fitToElement();

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                editor.updateTargetElementTransform();
                editor.notifyElementEditResult(element);
                break;
        }

        // Consuming every event keeps MOVE and UP events coming to this listener after DOWN.
        return true;
    }
}
