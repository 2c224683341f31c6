/*
 * Turns a loaded VirtualGamepad into Android views inside one FrameLayout and returns them wrapped
 * in a VirtualGamepadHolder. create() loads the gamepad by theme name, and setEditable must be
 * called before build(), because it decides which listeners each view gets when it is made.
 * build() walks the elements in sorted order; a per-type createElementView makes an ImageView per
 * image plus, for pads and the wheel, a plain dummy view used as the touch or click target. In
 * play mode touch listeners are event injectors, and in edit mode clicks report the chosen element
 * to the select listener.
 */
package com.sec.game.virtualgamepad.builder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sec.game.sgamepad.R;
import com.sec.game.virtualgamepad.ImageLoader;
import com.sec.game.virtualgamepad.Util;
import com.sec.game.virtualgamepad.VirtualGamepad;
import com.sec.game.virtualgamepad.editor.ElementEditor;
import com.sec.game.virtualgamepad.element.AnalogPad;
import com.sec.game.virtualgamepad.element.Background;
import com.sec.game.virtualgamepad.element.Button;
import com.sec.game.virtualgamepad.element.ButtonDigitalPad;
import com.sec.game.virtualgamepad.element.DigitalPad;
import com.sec.game.virtualgamepad.element.DynamicPositionArea;
import com.sec.game.virtualgamepad.element.Element;
import com.sec.game.virtualgamepad.element.SteeringWheel;
import com.sec.game.virtualgamepad.eventinjector.AnalogPadEventInjector;
import com.sec.game.virtualgamepad.eventinjector.ButtonDigitalPadEventInjector;
import com.sec.game.virtualgamepad.eventinjector.ButtonEventInjector;
import com.sec.game.virtualgamepad.eventinjector.DigitalPadEventInjector;
import com.sec.game.virtualgamepad.eventinjector.SteeringWheelEventInjector;

import java.util.ArrayList;
import java.util.List;

public class VirtualGamepadBuilder {
	private Context context;
	private VirtualGamepad virtualGamepad;
	private VirtualGamepadHolder virtualGamepadHolder;
	/**
	 * Shared with the holder: build() creates it and each play-mode Button view adds its injector,
	 * so the holder can cancel every button injection at once; injectors of pads and the wheel are
	 * not stored here.
	 */
	private List<ButtonEventInjector> buttonEventInjectorList;
	
	/**
	 * Theme name passed to ImageLoader with every image, copied from the loaded gamepad rather
	 * than from the argument given to create().
	 */
	private String themeName;
	/**
	 * Read while views are built: true gives click-to-select views, false gives touch injectors,
	 * and true also turns off motion-event splitting in the layout.
	 */
	private boolean isEditable;
	/**
	 * Read at click time by the edit-mode listeners, so it may be set or replaced after build();
	 * while null, clicks do nothing.
	 */
	private ElementEditor.OnElementSelectListener elementSelectListener;
	
	private VirtualGamepadBuilder(Context context, VirtualGamepad virtualGamepad) {
		this.context = context;
		this.virtualGamepad = virtualGamepad;
		// An empty layout file gives no gamepad, and build() then returns null.
		this.themeName = virtualGamepad != null ? virtualGamepad.themeName : null;
	}
	
	/**
	 * loadDefault picks Util.getVirtualGamepadDefault over Util.getVirtualGamepad for the same
	 * theme name; a null result from either is handled by build().
	 */
	public static VirtualGamepadBuilder create(Context context, String themeName, boolean loadDefault) {
		return 
			loadDefault ?
				new VirtualGamepadBuilder(context, Util.getVirtualGamepadDefault(themeName)) :
				new VirtualGamepadBuilder(context, Util.getVirtualGamepad(themeName));
	}
	
	public void setEditable(boolean isEditable) {
		this.isEditable = isEditable;
	}
	
	public void setEditTargetListener(ElementEditor.OnElementSelectListener elementSelectListener) {
		this.elementSelectListener = elementSelectListener;
	}
	
	/**
	 * Each call makes a new layout, holder and injector list, so nothing from an earlier call is
	 * reused.
	 */
	public VirtualGamepadHolder build() {
		if (virtualGamepad == null) {
			return null;
		}
		
		// Created before any element view, because Button views add their injectors to it while
		// they are being built.
		buttonEventInjectorList = new ArrayList<ButtonEventInjector>();
		// The holder must exist before the element views, since every event injector is
		// constructed with it.
		virtualGamepadHolder = new VirtualGamepadHolder(createLayout(context), virtualGamepad, buttonEventInjectorList);
		
		List<Element> sortedElementList = virtualGamepad.getSortedElementList();
		// Elements are added in sorted order and a FrameLayout draws later children above earlier
		// ones, so this loop sets the initial stacking.
		for (Element element : sortedElementList) {
			virtualGamepadHolder.addElement(element, createElementView(element));
		}
		
		// Runs after every element is registered, so the holder can number the orders and learn
		// the next free front order.
		virtualGamepadHolder.arrangeOrder();
		
		return virtualGamepadHolder;
	}
	
	// Layout 생성
	private ViewGroup createLayout(Context context) {
		ViewGroup layout = new FrameLayout(context);
		
		layout.setLayoutParams(createLayoutParams());
		
		if (isEditable) {
			// With splitting off, a later finger goes to the child that got the first touch, so
			// one gesture in edit mode cannot reach two elements at once.
			layout.setMotionEventSplittingEnabled(false);
		}
		
		return layout;
	}
	
	private ViewGroup.LayoutParams createLayoutParams() {
		return createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}
	
	private ViewGroup.LayoutParams createLayoutParams(int width, int height) {
		return new ViewGroup.LayoutParams(width, height);
	}
	
	private static void initViewTransform(View view, Element element) {
		view.setLayoutParams(createLayoutParams(element));
	}
	
	/**
	 * Places a view absolutely in the FrameLayout through its left and top margins; doubles are
	 * truncated, e.g. x 10.7 and scaled width 99.9 give leftMargin 10 and width 99.
	 */
	private static FrameLayout.LayoutParams createLayoutParams(Element element) {
		final int leftMargin = (int)element.x;
		final int topMargin = (int)element.y;
		final int width = (int)element.getScaledWidth();
		final int height = (int)element.getScaledHeight();
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
		layoutParams.leftMargin = leftMargin;
		layoutParams.topMargin = topMargin;
		
		return layoutParams;
	}
	
	// Element View 생성
	private List<View> createElementView(Element element) {
		// Chooses the overload by runtime type in this fixed order; any other type gets an empty
		// list, so the element is still registered but has no views.
		if (element instanceof Background) {
			return createElementView((Background)element);
		} else if (element instanceof Button) {
			return createElementView((Button)element);
		} else if (element instanceof AnalogPad) {
			return createElementView((AnalogPad)element);
		} else if (element instanceof DigitalPad) {
			return createElementView((DigitalPad)element);
		} else if (element instanceof ButtonDigitalPad) {
			return createElementView((ButtonDigitalPad)element);
		} else if (element instanceof SteeringWheel) {
			return createElementView((SteeringWheel)element);
		}
		
		return new ArrayList<View>();
	}
	
	/**
	 * An undrawn view with the element's bounds; pads and the wheel use it as the whole-area touch
	 * or click target, and its tag lets the holder find the element.
	 */
	private View createElementDummyView(Element element) {
		View view = new View(context);
		view.setTag(element);
		
		initViewTransform(view, element);
		
		return view;
	}
	
	/**
	 * Debug views are made only when isDebugOn() is true, and DEBUG_ON below is false, so these
	 * branches do not run as the code stands.
	 */
	private View createElementDebugView(Element element) {
		View view = LayoutInflater.from(context).inflate(R.layout.view_virtual_gamepad_debug, null);
		view.setTag(element);
		
		initViewTransform(view, element);
		
		// 뷰 별 요소를 따로 설정
		if (element instanceof DynamicPositionArea) {
			view.findViewById(R.id.menu_edit_dialog_debug_oval).setVisibility(View.VISIBLE);
		} else if (element instanceof DigitalPad || element instanceof ButtonDigitalPad) {
			view.findViewById(R.id.menu_edit_dialog_debug_rect_divider).setVisibility(View.VISIBLE);
		}
		
		return view;
	}
	
	/**
	 * Every image view carries its element as tag, which VirtualGamepadHolder.initElement reads
	 * back to move the view.
	 */
	private ImageView createElementView(Element element, String image) {
		ImageView imageView = new ImageView(context);
		imageView.setTag(element);
		
		initViewTransform(imageView, element);
		ImageLoader.loadImage(imageView, themeName, image);
		
		return imageView;
	}
	
	// Element View 실질적 구현
	private List<View> createElementView(final Background background) {
		List<View> viewList = new ArrayList<View>();

		ImageView backgroundView = createElementView(background, background.image);
		viewList.add(backgroundView);
		if (isDebugOn()) {
			viewList.add(createElementDebugView(background));
		}
		
		// 편집모드에서는 Background
		if (isEditable) {
			// In edit mode the background acts as the deselect area: clicking it reports null as
			// the selection, with the click sound off. In play mode it gets no listener.
			backgroundView.setSoundEffectsEnabled(false);
			backgroundView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (elementSelectListener != null) {
						elementSelectListener.onElementSelected(null);
					}
				}
			});
		}
		
		return viewList;
	}
	
	private List<View> createElementView(final Button button) {
		List<View> viewList = new ArrayList<View>();

		ImageView buttonView = createElementView(button, button.image);
		viewList.add(buttonView);
		if (isDebugOn()) {
			viewList.add(createElementDebugView(button));
		}
		
		if (!isEditable) {
			buttonView.setClickable(true);
			// The accessibility label is the button's own simple name, while the pads and wheel
			// join a string resource with "Button".
			buttonView.setContentDescription(button.getSimpleName());
			
			// Only Button injectors go into the list that
			// VirtualGamepadHolder.cancelEventInjectionAll walks.
			ButtonEventInjector buttonEventInjector = new ButtonEventInjector(virtualGamepadHolder, button, buttonView);
			buttonEventInjectorList.add(buttonEventInjector);
			buttonView.setOnTouchListener(buttonEventInjector);
		} else {
			// 편집모드에서는 Button
			buttonView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (elementSelectListener != null) {
						elementSelectListener.onElementSelected(button);
					}
				}
			});
		}
		
		return viewList;
	}
	
	private List<View> createElementView(final AnalogPad analogPad) {
		List<View> viewList = new ArrayList<View>();

		// AnalogPad에 관한 각종 View 생성
		View analogPadDummy = createElementDummyView(analogPad);
		// Background and stick are placed by their own sub-elements, not by the pad's bounds.
		ImageView backgroundView = createElementView(analogPad.background, analogPad.background.image);
		ImageView stickView = createElementView(analogPad.stick, analogPad.stick.image);
		View dynamicPositionAreaView = createElementDummyView(analogPad.dynamicPositionArea);
		
		// Background, Stick View는 Dummy View 하위에 배치
		viewList.add(analogPadDummy);
		viewList.add(backgroundView);
		viewList.add(stickView);
		// VirtualGamepadHolder.updateDynamicPositionArea reads the last entry of this list as the
		// area view.
		viewList.add(dynamicPositionAreaView);
		if (isDebugOn()) {
			viewList.add(createElementDebugView(analogPad));
			viewList.add(createElementDebugView(analogPad.background));
			viewList.add(createElementDebugView(analogPad.stick));
			viewList.add(createElementDebugView(analogPad.dynamicPositionArea));
		}
		
		// In play mode touches land on the dynamic position area view, not on the pad's dummy; the
		// injector is given the background and stick views so it can move them.
		if (!isEditable) {
			dynamicPositionAreaView.setClickable(true);
			// Type "ANALOG_DIRECTION" picks the first analog-stick string; any other type, null
			// included, picks the second. The label ends with "Button", the simple name of
			// android.widget.Button.
			if("ANALOG_DIRECTION".equals(analogPad.type)) {
				dynamicPositionAreaView.setContentDescription(
						dynamicPositionAreaView.getResources().getString(R.string.virtual_gamepad_element_analogstick_1) + android.widget.Button.class.getSimpleName());
			} else {
				dynamicPositionAreaView.setContentDescription(
						dynamicPositionAreaView.getResources().getString(R.string.virtual_gamepad_element_analogstick_2) + android.widget.Button.class.getSimpleName());
			}
			dynamicPositionAreaView.setOnTouchListener(new AnalogPadEventInjector(virtualGamepadHolder, analogPad, backgroundView, stickView));
		} else {
			// 편집모드에서는 Dummy View
			analogPadDummy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (elementSelectListener != null) {
						elementSelectListener.onElementSelected(analogPad);
					}
				}
			});
		}
		
		return viewList;
	}
	
	private List<View> createElementView(final DigitalPad digitalPad) {
		List<View> viewList = new ArrayList<View>();

		// DigitalPad에 관한 각종 View 생성
		View digitalPadDummy = createElementDummyView(digitalPad);
		ImageView backgroundView = createElementView(digitalPad.background, digitalPad.background.image);
		ImageView buttonView = createElementView(digitalPad.button, digitalPad.button.image);
		
		viewList.add(digitalPadDummy);
		viewList.add(backgroundView);
		viewList.add(buttonView);
		if (isDebugOn()) {
			viewList.add(createElementDebugView(digitalPad));
			viewList.add(createElementDebugView(digitalPad.background));
			viewList.add(createElementDebugView(digitalPad.button));
		}
		
		if (!isEditable) {
			// The dummy spans the whole pad and takes the touches; only the button view is handed
			// to the injector, so the background is not moved by it.
			digitalPadDummy.setClickable(true);
			digitalPadDummy.setContentDescription(
					digitalPadDummy.getResources().getString(R.string.virtual_gamepad_element_dpad) + 
					android.widget.Button.class.getSimpleName());
			digitalPadDummy.setOnTouchListener(
					new DigitalPadEventInjector(virtualGamepadHolder, digitalPad, buttonView));
		} else {
			// 편집모드에서는 Dummy View
			digitalPadDummy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (elementSelectListener != null) {
						elementSelectListener.onElementSelected(digitalPad);
					}
				}
			});
		}
		
		return viewList;
	}
	
	private List<View> createElementView(final ButtonDigitalPad buttonDigitalPad) {
		List<View> viewList = new ArrayList<View>();

		// ButtonDigitalPad에 관한 각종 View 생성
		View buttonDigitalPadDummy = createElementDummyView(buttonDigitalPad);
		ImageView backgroundView = createElementView(buttonDigitalPad.background, buttonDigitalPad.background.image);
		ImageView buttonUpView = createElementView(buttonDigitalPad.up, buttonDigitalPad.up.image);
		ImageView buttonDownView = createElementView(buttonDigitalPad.down, buttonDigitalPad.down.image);
		ImageView buttonLeftView = createElementView(buttonDigitalPad.left, buttonDigitalPad.left.image);
		ImageView buttonRightView = createElementView(buttonDigitalPad.right, buttonDigitalPad.right.image);
		
		viewList.add(buttonDigitalPadDummy);
		viewList.add(backgroundView);
		viewList.add(buttonUpView);
		viewList.add(buttonDownView);
		viewList.add(buttonLeftView);
		viewList.add(buttonRightView);
		if (isDebugOn()) {
			viewList.add(createElementDebugView(buttonDigitalPad));
			viewList.add(createElementDebugView(buttonDigitalPad.background));
			viewList.add(createElementDebugView(buttonDigitalPad.up));
			viewList.add(createElementDebugView(buttonDigitalPad.down));
			viewList.add(createElementDebugView(buttonDigitalPad.left));
			viewList.add(createElementDebugView(buttonDigitalPad.right));
		}
		
		if (!isEditable) {
			buttonDigitalPadDummy.setClickable(true);
			buttonDigitalPadDummy.setContentDescription(
					buttonDigitalPadDummy.getResources().getString(R.string.virtual_gamepad_element_dpad) + 
					android.widget.Button.class.getSimpleName());
			// This injector gets the background and all four direction views, in up, down, left,
			// right order.
			buttonDigitalPadDummy.setOnTouchListener(
					new ButtonDigitalPadEventInjector(virtualGamepadHolder, buttonDigitalPad, backgroundView, buttonUpView, buttonDownView, buttonLeftView, buttonRightView));
		} else {
			// 편집모드에서는 Dummy View
			buttonDigitalPadDummy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (elementSelectListener != null) {
						elementSelectListener.onElementSelected(buttonDigitalPad);
					}
				}
			});
		}
		
		return viewList;
	}
	
	private List<View> createElementView(final SteeringWheel steeringWheel) {
		List<View> viewList = new ArrayList<View>();

		// SteeringWheel에 관한 각종 View 생성
		View steeringWheelDummy = createElementDummyView(steeringWheel);
		ImageView backgroundView = createElementView(steeringWheel.background, steeringWheel.background.image);
		ImageView buttonView = createElementView(steeringWheel.button, steeringWheel.button.image);
		
		viewList.add(steeringWheelDummy);
		viewList.add(backgroundView);
		viewList.add(buttonView);
		if (isDebugOn()) {
			viewList.add(createElementDebugView(steeringWheel));
			viewList.add(createElementDebugView(steeringWheel.background));
			viewList.add(createElementDebugView(steeringWheel.button));
		}
		
		if (!isEditable) {
			steeringWheelDummy.setClickable(true);
			steeringWheelDummy.setContentDescription(steeringWheelDummy.getResources().getString(R.string.virtual_gamepad_element_steeringwheel) + android.widget.Button.class.getSimpleName());
			// As with the digital pad, only the button view is handed to the wheel's injector.
			steeringWheelDummy.setOnTouchListener(new SteeringWheelEventInjector(virtualGamepadHolder, steeringWheel, buttonView));
		} else {
			// 편집모드에서는 Dummy View
			steeringWheelDummy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (elementSelectListener != null) {
						elementSelectListener.onElementSelected(steeringWheel);
					}
				}
			});
		}

		return viewList;
	}
	
	/**
	 * Also called by the holder after each reorder; does nothing when debug is off or the list
	 * holds no debug view.
	 */
	static void setDebugOrder(Element element, List<View> viewList) {
		if (!isDebugOn()) {
			return;
		}
		
		for (View view : viewList) {
			if (view.getId() != R.id.menu_edit_dialog_debug) {
				continue;
			}
			
			TextView textView = (TextView)view.findViewById(R.id.menu_edit_dialog_debug_order);
			textView.setVisibility(View.VISIBLE);
			// Stops at the first match, which is the debug view made for the element itself, so
			// its sub-element debug views stay unlabeled.
			textView.setText(String.valueOf(element.order));
			return;
		}
	}
	
	private static final boolean DEBUG_ON = false;
	
	static boolean isDebugOn() {
		return DEBUG_ON;
	}
}
