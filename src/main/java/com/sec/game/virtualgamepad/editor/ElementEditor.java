/*
 * Drives the on-screen editor frame for one selected virtual gamepad element at a time: it places
 * frame views around the element and hands its handles' touches to Mover, Resizer and
 * DynamicPositionAreaResizer. Those handlers call back into the package-level getters, clamp
 * methods, fitToElement and updateTargetElementTransform. setEditTarget loads the element's views
 * from the holder, snapshots their layouts into a parallel Transform list, and for an AnalogPad
 * picks out its dynamic position area as the last view. Null clears the target, hides the frame
 * and disables every handle. Edit results go out through OnElementEditListener after each change.
 */
package com.sec.game.virtualgamepad.editor;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.sec.game.sgamepad.R;
import com.sec.game.virtualgamepad.builder.VirtualGamepadHolder;
import com.sec.game.virtualgamepad.element.AnalogPad;
import com.sec.game.virtualgamepad.element.DynamicPositionArea;
import com.sec.game.virtualgamepad.element.Element;

import java.util.ArrayList;
import java.util.List;

/**
 * Element 편집 클래스. Element 또는 Element가 가지고 있는 DynamicPositionArea의 위치와 크기 변경
 */
public class ElementEditor {

    /**
     * Element 선택 리스너
     */
    public static interface OnElementSelectListener {
        void onElementSelected(Element element);
    }

    /**
     * Element 비활성화 리스너
     */
    public static interface OnElementDisableListener {
        void onElementDisabled(Element element);
    }

    /**
     * Element 편집 결과 리스너
     */
    public static interface OnElementEditListener {
        void onElementEdited(Element element);
    }

    /**
     * Every handle registered in init; they are toggled together so that no handle reacts while no
     * target is set.
     */
    private ArrayList<View> editorControlViewList = new ArrayList<View>();
    private View editorAreaView;
    private VirtualGamepadHolder virtualGamepadHolder;
    private OnElementEditListener elementEditListener;
    private OnElementDisableListener elementDisableListener;
    private EnablerAligner enablerAligner;

    /**
     * Layout of the bottom frame view as last placed by fitToElement; the overflow checks read it.
     */
    private Transform editorTransform = new Transform();

    /**
     * Parallel to targetElementViewList by index, holding each view's layout as of the last
     * snapshot; gestures use these as their starting state.
     */
    private List<Transform> targetElementTransformList;
    private List<View> targetElementViewList;
    private Element targetElement;

    private View editorBackgroundView;
    private View editorBottomView;
    private View editorMiddleView;
    private View editorTopView;

    // DynamicPositionArea
    private boolean hasDynamicPositionArea;
    private DynamicPositionArea dynamicPositionArea;
    private View dynamicPositionAreaView;
    /**
     * The same object as the last entry of targetElementTransformList, so refreshing that list
     * also refreshes this.
     */
    private Transform dynamicPositionAreaTransform;

    private final int APP_WIDTH;

    private final int APP_HEIGHT;

    private final int ELEMENT_LEFT_TOP_MARGIN;

    private final int ELEMENT_ADDITIONAL_SIZE;

    /**
     * Absolute pixel bounds on an element side, applied by getCorrectedElementScale alongside the
     * relative scale bounds.
     */
    private final int ELEMENT_MIN_SIZE_LIMIT;
    private final int ELEMENT_MAX_SIZE_LIMIT;

    private final float ELEMENT_MOVING_LIMIT_RATIO;
    private final float ELEMENT_MIN_SCALE;
    private final float ELEMENT_MAX_SCALE;
    private final float ELEMENT_MOVING_ALPHA;

    /**
     * Bounds on the dynamic area width, as factors of the element's scaled width.
     */
    private final float DYNAMIC_POSITION_AREA_MIN_SCALE;
    private final float DYNAMIC_POSITION_AREA_MAX_SCALE;

    /**
     * 생성자
     *
     * @param editorAreaView      Editor의 대상이 되는 Area View
     * @param virtualGamepadHolder  가상 게임 패드
     * @param elementDisableListener Element 비활성화 리스너
     * @param elementEditListener   Element 편집 결과 리스너
     */
    public ElementEditor(
            View editorAreaView,
            VirtualGamepadHolder virtualGamepadHolder,
            OnElementDisableListener elementDisableListener,
            OnElementEditListener elementEditListener) {

        this.editorAreaView = editorAreaView;
        this.virtualGamepadHolder = virtualGamepadHolder;
        this.elementDisableListener = elementDisableListener;
        this.elementEditListener = elementEditListener;

        Resources resources = editorAreaView.getResources();

        APP_WIDTH = resources.getDimensionPixelSize(R.dimen.app_width);
        APP_HEIGHT = resources.getDimensionPixelSize(R.dimen.app_height);
        int editorEnablerSize = resources.getDimensionPixelSize(R.dimen.menu_edit_dialog_element_editor_enabler_size);
        int editorAdditionalSize = editorEnablerSize * 2;
        int elementMinSize = resources.getDimensionPixelSize(R.dimen.menu_edit_dialog_element_editor_resizer_min_size);
        int elementDefaultMargin = resources.getDimensionPixelSize(R.dimen.menu_edit_dialog_element_editor_resizer_padding);

        // The frame extends one enabler size plus the padding beyond the element on every side.
        // With enabler 20 and padding 5, the left-top margin is 25 and the added size is 50, so a
        // 100 px wide element at x 200 gets a frame at 175 that is 150 wide.
        ELEMENT_LEFT_TOP_MARGIN = editorEnablerSize + elementDefaultMargin;
        ELEMENT_ADDITIONAL_SIZE = elementDefaultMargin * 2 + editorAdditionalSize;
        ELEMENT_MIN_SIZE_LIMIT = elementMinSize;
        // Largest allowed element side: the app height less the padding on both sides.
        ELEMENT_MAX_SIZE_LIMIT = APP_HEIGHT - elementDefaultMargin * 2;

        TypedValue outValue = new TypedValue();

        // These are read as raw float resource values rather than dimensions, so they are unitless
        // ratios and factors.
        resources.getValue(R.dimen.menu_edit_dialog_element_moving_limit_ratio, outValue, true);
        ELEMENT_MOVING_LIMIT_RATIO = outValue.getFloat();
        resources.getValue(R.dimen.menu_edit_dialog_element_editor_resizer_min_scale, outValue, true);
        ELEMENT_MIN_SCALE = outValue.getFloat();
        resources.getValue(R.dimen.menu_edit_dialog_element_editor_resizer_max_scale, outValue, true);
        ELEMENT_MAX_SCALE = outValue.getFloat();
        resources.getValue(R.dimen.menu_edit_dialog_element_moving_alpha, outValue, true);
        ELEMENT_MOVING_ALPHA = outValue.getFloat();

        // DynamicPositionArea scale
        resources.getValue(R.dimen.menu_edit_dialog_dynamic_position_area_min_scale, outValue, true);
        DYNAMIC_POSITION_AREA_MIN_SCALE = outValue.getFloat();
        resources.getValue(R.dimen.menu_edit_dialog_dynamic_position_area_max_scale, outValue, true);
        DYNAMIC_POSITION_AREA_MAX_SCALE = outValue.getFloat();

        // init needs ELEMENT_MOVING_ALPHA and the stored views and holder, so it comes after they
        // are set.
        init();
    }

    /**
     * 대상 Element 설정
     *
     * @param element   대상 Element
     * @param needNewOrder 순서 재 정렬 여부, true이면 해당 Element가 화면 최상단에 배치된다
     */
    public void setEditTarget(Element element, boolean needNewOrder) {
        if (element == null) {
            finEditor();
        } else {
            // Target info must be loaded before initEditor, because fitToElement reads the
            // target's position and the dynamic area flag.
            initEditTargetInfo(element, needNewOrder);
            initEditor();
            // Selecting a target also reports it, so listeners see the current state right away.
            notifyElementEditResult(element);
        }
    }

    /**
     * 대상 Element 해제
     */
    private void clearTarget() {
        // Takes the same path as passing null to setEditTarget.
        setEditTarget(null, false);
    }

    /**
     * Edit 대상 정보 초기화
     *
     * @param element      대상 EditElement
     * @param needNewOrder 순서 재 정렬 여부, true이면 해당 Element가 화면 최상단에 배치된다
     */
    private void initEditTargetInfo(Element element, boolean needNewOrder) {
        targetElement = element;
        // The holder supplies the element's views; their count and order determine how the
        // Transform list below lines up.
        targetElementViewList = virtualGamepadHolder.getViewList(element);
        targetElementTransformList = new ArrayList<Transform>();

        initTargetTransformList();

        if (needNewOrder) {
            virtualGamepadHolder.assignNewOrder(targetElement);
        }

        initDynamicPositionAreaInfo();
    }

    /**
     * Edit 대상에 따른 Transform 정보 초기화
     */
    private void initTargetTransformList() {
        for (View view : targetElementViewList) {
            Transform transform = new Transform((ViewGroup.MarginLayoutParams) view.getLayoutParams());
            targetElementTransformList.add(transform);
        }
    }

    /**
     * Edit 대상 정보 업데이트
     */
    private void updateEditTargetInfo() {
        // Refreshes the snapshots in place, then reloads the area info, which for an AnalogPad
        // again points at the last view and Transform.
        updateTargetTransformList();
        initDynamicPositionAreaInfo();
    }

    /**
     * Transform 정보 업데이트
     */
    private void updateTargetTransformList() {
        int i = 0;

        for (View view : targetElementViewList) {
            // Pairs each view with its Transform by index, so the view list must still match the
            // one the Transform list was built from.
            Transform transform = targetElementTransformList.get(i);
            transform.set((ViewGroup.MarginLayoutParams) view.getLayoutParams());
            ++i;
        }
    }

    /**
     * DynamicPositionArea 정보 업데이트
     */
    private void initDynamicPositionAreaInfo() {
        // Only an AnalogPad can have a dynamic position area; for other elements only the flag is
        // reset, and the previous area fields remain.
        if (targetElement instanceof AnalogPad) {
            AnalogPad analogPad = (AnalogPad) targetElement;

            // An AnalogPad that is not dynamic still fills the area fields, but the flag keeps the
            // frame's area views hidden and unsized.
            hasDynamicPositionArea = analogPad.isDynamic;
            dynamicPositionArea = analogPad.dynamicPositionArea;

            int lastIndex = targetElementViewList.size() - 1;
            // The area view is taken as the last of the element's views, and its Transform is
            // taken from the same index.
            dynamicPositionAreaView = targetElementViewList.get(lastIndex);
            dynamicPositionAreaTransform = targetElementTransformList.get(lastIndex);
        } else {
            hasDynamicPositionArea = false;
        }
    }

    private void initEditor() {
        editorAreaView.setVisibility(View.VISIBLE);
        setEditorControlViewEnabled(true);
        initEditorDynamicPositionArea();
        fitToElement();
    }

    private void initEditorDynamicPositionArea() {
        // The background and middle views outline the dynamic area; GONE removes them from layout
        // when there is none.
        int visibility = hasDynamicPositionArea ? View.VISIBLE : View.GONE;

        editorBackgroundView.setVisibility(visibility);
        editorMiddleView.setVisibility(visibility);
    }

    private void finEditor() {
        editorAreaView.setVisibility(View.GONE);
        setEditorControlViewEnabled(false);
        // Nulling the target relies on the handles disabled above, because their listeners read
        // these fields.
        targetElement = null;
        targetElementViewList = null;
        targetElementTransformList = null;
    }

    /**
     * Editor Control Element 활성화 설정
     *
     * @param enable 활성화 설정 값, true이면 설정한 이벤트 함수가 동작한다
     */
    private void setEditorControlViewEnabled(boolean enable) {
        for (View view : editorControlViewList) {
            view.setEnabled(enable);
        }
    }

    /**
     * Element 활성화 여부 설정
     *
     * @param element Element
     * @param enabled Element 활성화 여부
     */
    public void setElementEnabled(Element element, boolean enabled) {
        virtualGamepadHolder.setElementEnabled(element, enabled);

        if (enabled) {
            // Enabling raises this element, then raises the current target again so the edited
            // element stays above the one just enabled.
            virtualGamepadHolder.assignNewOrder(element);
            notifyElementEditResult(element);

            if (targetElement != null) {
                virtualGamepadHolder.assignNewOrder(targetElement);
                notifyElementEditResult(targetElement);
            }
        }
    }

    /**
     * Element 업데이트 후 Element 업데이트. 대상이 현재 선택되어 있을 경우 업데이트도 동시에 진행
     *
     * @param element Element
     */
    public void updateElement(Element element) {
        virtualGamepadHolder.updateElement(element);

        // When the updated element is the one being edited, its snapshots, area info and frame are
        // refreshed so the frame matches its new layout.
        if (element == targetElement) {
            updateEditTargetInfo();
            initEditorDynamicPositionArea();
            fitToElement();
        }

        notifyElementEditResult(element);
    }

    Element getTargetElement() {
        return targetElement;
    }

    List<View> getTargetElementViewList() {
        return targetElementViewList;
    }

    List<Transform> getTargetElementTransformList() {
        return targetElementTransformList;
    }

    DynamicPositionArea getDynamicPositionArea() {
        return dynamicPositionArea;
    }

    View getDynamicPositionAreaView() {
        return dynamicPositionAreaView;
    }

    Transform getDynamicPositionAreaTransform() {
        return dynamicPositionAreaTransform;
    }

    /**
     * 해당 View의 레이아웃 값을 Element의 위치와 크기로 설정
     *
     * @param view    View
     * @param element 위치와 크기를 가져올 Element
     */
    public static void setTransform(View view, Element element) {
        // Casts the layout params, so the view must sit in a parent whose params are
        // MarginLayoutParams; the values are truncated to int.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

        layoutParams.leftMargin = (int) element.x;
        layoutParams.topMargin = (int) element.y;
        layoutParams.width = (int) element.getScaledWidth();
        layoutParams.height = (int) element.getScaledHeight();

        view.setLayoutParams(layoutParams);
    }

    /**
     * Same as above, with explicit integer left, top, width and height.
     */
    static void setTransform(View view, int l, int t, int w, int h) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

        layoutParams.leftMargin = l;
        layoutParams.topMargin = t;
        layoutParams.width = w;
        layoutParams.height = h;

        view.setLayoutParams(layoutParams);
    }

    static void setTransform(View view, Transform transform) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

        layoutParams.leftMargin = transform.l;
        layoutParams.topMargin = transform.t;
        layoutParams.width = transform.w;
        layoutParams.height = transform.h;

        view.setLayoutParams(layoutParams);
    }

    /**
     * Copies the view's current margins and size into outTransform without allocating.
     */
    static void getTransform(View view, Transform outTransform) {
        outTransform.set((ViewGroup.MarginLayoutParams) view.getLayoutParams());
    }

    /**
     * AppHUD 가로 크기를 벗어나지 않도록 보정된 Element 움직임 offset 반환
     *
     * @param l     Left Offset
     * @param width 폭
     * @return Left Offset 보정 값
     */
    int getCorrectedElementLeft(int l, int width) {
        // Example: with ratio 0.5, width 100 and app width 1000, l is clamped to the range -50 to
        // 950, so -80 becomes -50 and 970 becomes 950.
        int hw = (int) (width * ELEMENT_MOVING_LIMIT_RATIO);
        int min = -hw;
        int max = APP_WIDTH - hw;
        int compensatedL = min;

        if (l >= min) {
            compensatedL = l > max ? max : l;
        }

        return compensatedL;
    }

    /**
     * AppHUD 세로 크기를 벗어나지 않도록 보정된 Element 움직임 offset 반환
     *
     * @param t      Top Offset
     * @param height 높이
     * @return Top Offset 보정 값
     */
    int getCorrectedElementTop(int t, int height) {
        // The same clamp applies vertically: with ratio 0.5 and height 80, t stays within -40 to
        // the app height minus 40.
        int hh = (int) (height * ELEMENT_MOVING_LIMIT_RATIO);
        int min = -hh;
        int max = APP_HEIGHT - hh;
        int compensatedT = min;

        if (t >= min) {
            compensatedT = t > max ? max : t;
        }

        return compensatedT;
    }

    /**
     * AppHUD 크기 또는 너무 작지 않도록 보정된 Element 스케일 정보 반환
     *
     * @param element         대상 Element
     * @param initTransform   초기 Transform
     * @param scale           스케일 정보
     * @return 보정된 Element Scale Offset 값
     */
    float getCorrectedElementScale(Element element, Transform initTransform, float scale) {
        float w = initTransform.w;
        float h = initTransform.h;
        float sw = w * scale;
        float sh = h * scale;
        // Height bounds are checked first, then width bounds. The first bound broken sets the
        // scale alone, so a height fix is not re-checked against the width bounds.
        float mineh = (float) (element.height * ELEMENT_MIN_SCALE);
        float maxeh;
        float minew;
        float maxew;
        float compensatedScale = scale;

        // When the element's own minimum is below the absolute limit, the absolute limit wins.
        // With height 100, min scale 0.5 and limit 60, a start height of 100 scaled by 0.4 gives
        // 40, and the scale is reset to 0.6.
        if (mineh < ELEMENT_MIN_SIZE_LIMIT && sh < ELEMENT_MIN_SIZE_LIMIT) {
            compensatedScale = ELEMENT_MIN_SIZE_LIMIT / h;
        } else if (sh < mineh) {
            compensatedScale = mineh / h;
        } else {
            maxeh = (float) (element.height * ELEMENT_MAX_SCALE);

            // The maximum mirrors the minimum: when the relative maximum is larger than the
            // absolute max size limit, that limit caps the height.
            if (maxeh > ELEMENT_MAX_SIZE_LIMIT && sh > ELEMENT_MAX_SIZE_LIMIT) {
                compensatedScale = ELEMENT_MAX_SIZE_LIMIT / h;
            } else if (sh > maxeh) {
                compensatedScale = maxeh / h;
            } else {
                // Width checks run only when the height is within both bounds.
                minew = (float) (element.width * ELEMENT_MIN_SCALE);

                if (minew < ELEMENT_MIN_SIZE_LIMIT && sw < ELEMENT_MIN_SIZE_LIMIT) {
                    compensatedScale = ELEMENT_MIN_SIZE_LIMIT / w;
                } else if (sw < minew) {
                    compensatedScale = minew / w;
                } else {
                    maxew = (float) (element.width * ELEMENT_MAX_SCALE);

                    if (maxew > ELEMENT_MAX_SIZE_LIMIT && sw > ELEMENT_MAX_SIZE_LIMIT) {
                        compensatedScale = ELEMENT_MAX_SIZE_LIMIT / w;
                    } else if (sw > maxew) {
                        compensatedScale = maxew / w;
                    }
                }
            }
        }

        return compensatedScale;
    }

    /**
     * AppHUD 크기 또는 너무 작지 않도록 보정된 DynamicPositionArea Scale 반환
     *
     * @param element                 대상 Element
     * @param dynamicPositionAreaInitTransform DynamicPositionArea 최초 설정 값
     * @param scale                   스케일 정보
     * @return 보정된 Element Scale Offset 값
     */
    float getCorrectedDynamicPositionAreaScale(Element element, Transform dynamicPositionAreaInitTransform, float scale) {
        // Area bounds follow the element's current scaled width. With width 100 and scales 1.5 and
        // 4, the area width must stay within 150 to 400, so a start width of 200 scaled by 2.5
        // (500) is reset to 2.0. Height is not checked; it uses the same factor in the caller.
        float minw = (float) (element.getScaledWidth() * DYNAMIC_POSITION_AREA_MIN_SCALE);
        float maxw = (float) (element.getScaledWidth() * DYNAMIC_POSITION_AREA_MAX_SCALE);
        float sw = dynamicPositionAreaInitTransform.w * scale;

        if (sw < minw) {
            // 현재위치값에서의 minw 비율로 재설정
            scale = minw / dynamicPositionAreaInitTransform.w;
        } else if (sw > maxw) {
            // 현재위치값에서의 maxw 비율로 재설정
            scale = maxw / dynamicPositionAreaInitTransform.w;
        }

        return scale;
    }

    /**
     * Editor를 EditTarget 정보에 맞게 재조정
     */
    void fitToElement() {
        // 현재 Element의 상태 값에 맞게 적용
        int nl = (int) (targetElement.x - ELEMENT_LEFT_TOP_MARGIN);
        int nt = (int) (targetElement.y - ELEMENT_LEFT_TOP_MARGIN);
        int nw = (int) (targetElement.getScaledWidth() + ELEMENT_ADDITIONAL_SIZE);
        int nh = (int) (targetElement.getScaledHeight() + ELEMENT_ADDITIONAL_SIZE);

        // The bottom and top frame layers share the same box; the bottom's layout is then cached
        // for the overflow checks the aligner makes.
        setTransform(editorBottomView, nl, nt, nw, nh);
        setTransform(editorTopView, nl, nt, nw, nh);
        getTransform(editorBottomView, editorTransform);

        // DynamicPositionArea 크기 설정(설정이 있는 경우만)
        if (hasDynamicPositionArea) {
            // The frame's area outline copies the area view's current layout, which
            // DynamicPositionAreaResizer has just set while dragging.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) dynamicPositionAreaView.getLayoutParams();

            nl = layoutParams.leftMargin;
            nt = layoutParams.topMargin;
            nw = layoutParams.width;
            nh = layoutParams.height;

            setTransform(editorBackgroundView, nl, nt, nw, nh);
            setTransform(editorMiddleView, nl, nt, nw, nh);
        }

        // Runs last so the aligner sees the frame box cached above.
        enablerAligner.tryAlignEnabler();
    }

    /**
     * Editor에 따른 EditTarget Element TransFrom 정보 업데이트
     */
    void updateTargetElementTransform() {
        int i = 0;

        // Called at the end of a gesture: the views' final layouts become the start state for the
        // next gesture. For an AnalogPad this also refreshes dynamicPositionAreaTransform, which
        // is one of these objects.
        for (View view : targetElementViewList) {
            Transform initTransform = targetElementTransformList.get(i);
            initTransform.set((ViewGroup.MarginLayoutParams) view.getLayoutParams());
            ++i;
        }
    }


    /**
     * Passed straight to the holder; DynamicPositionAreaResizer uses it on touch down to raise the
     * target.
     */
    void assignNewOrder(Element element) {
        virtualGamepadHolder.assignNewOrder(element);
    }

    void notifyElementEditResult(Element element) {
        // The listener is optional; with none, edits are simply not reported.
        if (elementEditListener != null) {
            elementEditListener.onElementEdited(element);
        }
    }

    /**
     * Overflow checks use the frame box, which extends beyond the element by the enabler size and
     * padding.
     */
    boolean isOverflowToTop() {
        return editorTransform.t < 0;
    }

    boolean isOverflowToBottom() {
        return editorTransform.getBottom() > APP_HEIGHT;
    }

    boolean isOverflowToRight() {
        return editorTransform.getRight() > APP_WIDTH;
    }

    private void init() {
        editorBackgroundView = editorAreaView.findViewById(R.id.menu_edit_dialog_element_editor_background);
        editorBottomView = editorAreaView.findViewById(R.id.menu_edit_dialog_element_editor_bottom);
        editorMiddleView = editorAreaView.findViewById(R.id.menu_edit_dialog_element_editor_middle);
        editorTopView = editorAreaView.findViewById(R.id.menu_edit_dialog_element_editor_top);

        initElementEnabler();
        initElementTransformer();
        initDynamicPositionAreaTransformer();

        // Starting with no target hides the editor area and disables all handles until
        // setEditTarget receives an element.
        clearTarget();
    }

    private void initElementEnabler() {
        View enablerView = editorTopView.findViewById(R.id.menu_edit_dialog_element_editor_enabler);

        enablerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order matters here: the listeners get the target before clearTarget nulls it.
                virtualGamepadHolder.setElementEnabled(targetElement, false);

                if (elementDisableListener != null) {
                    elementDisableListener.onElementDisabled(targetElement);
                }

                notifyElementEditResult(targetElement);
                clearTarget();
            }
        });

        editorControlViewList.add(enablerView);

        // The aligner is built here, before any target can be set, because fitToElement calls it
        // every time.
        enablerAligner = new EnablerAligner(this, enablerView);
    }

    private void initElementTransformer() {
        // Looks up the same bottom frame view as editorBottomView.
        View transformerView = editorAreaView.findViewById(R.id.menu_edit_dialog_element_editor_bottom);
        View controlView;

        // One Mover serves the move handle; a single Resizer is shared by all four corner handles.
        Mover mover = new Mover(this, ELEMENT_MOVING_ALPHA);

        controlView = transformerView.findViewById(R.id.menu_edit_dialog_element_editor_mover);
        controlView.setOnTouchListener(mover);
        editorControlViewList.add(controlView);

        Resizer resizer = new Resizer(this);

        controlView = transformerView.findViewById(R.id.menu_edit_dialog_element_editor_resizer_left_top);
        controlView.setOnTouchListener(resizer);
        editorControlViewList.add(controlView);
        controlView = transformerView.findViewById(R.id.menu_edit_dialog_element_editor_resizer_right_top);
        controlView.setOnTouchListener(resizer);
        editorControlViewList.add(controlView);
        controlView = transformerView.findViewById(R.id.menu_edit_dialog_element_editor_resizer_left_bottom);
        controlView.setOnTouchListener(resizer);
        editorControlViewList.add(controlView);
        controlView = transformerView.findViewById(R.id.menu_edit_dialog_element_editor_resizer_right_bottom);
        controlView.setOnTouchListener(resizer);
        editorControlViewList.add(controlView);
    }

    private void initDynamicPositionAreaTransformer() {
        View transformerView = editorAreaView.findViewById(R.id.menu_edit_dialog_element_editor_middle);

        // One instance serves all four edge handles; it takes its starting state afresh on each
        // ACTION_DOWN, so one instance can be shared across gestures.
        DynamicPositionAreaResizer resizer = new DynamicPositionAreaResizer(this);
        View controlView;

        controlView = transformerView.findViewById(R.id.menu_edit_dialog_element_editor_dynamic_position_area_left);
        controlView.setOnTouchListener(resizer);
        editorControlViewList.add(controlView);
        controlView = transformerView.findViewById(R.id.menu_edit_dialog_element_editor_dynamic_position_area_right);
        controlView.setOnTouchListener(resizer);
        editorControlViewList.add(controlView);
        controlView = transformerView.findViewById(R.id.menu_edit_dialog_element_editor_dynamic_position_area_top);
        controlView.setOnTouchListener(resizer);
        editorControlViewList.add(controlView);
        controlView = transformerView.findViewById(R.id.menu_edit_dialog_element_editor_dynamic_position_area_bottom);
        controlView.setOnTouchListener(resizer);
        editorControlViewList.add(controlView);
    }
}
