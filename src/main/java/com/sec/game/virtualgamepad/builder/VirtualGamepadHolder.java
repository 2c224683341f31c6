/*
 * Keeps the views built for each element of one gamepad inside a single layout and changes them on
 * request. The builder registers each element's view list through addElement, then arrangeOrder
 * numbers the stacking; later calls toggle elements, refit an analog pad's touch area, raise an
 * element to the top and cancel button injection. Element fields are changed in place and the
 * views follow through ElementEditor.setTransform. The same holder is passed to every event
 * injector, and playHapticEffect uses the vibrator looked up in the constructor.
 */
package com.sec.game.virtualgamepad.builder;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;

import com.sec.game.sgamepad.R;
import com.sec.game.vgamepad.common.effect.HapticEffect;
import com.sec.game.vgamepad.common.manager.HapticEffectPlayer;
import com.sec.game.virtualgamepad.Util;
import com.sec.game.virtualgamepad.VirtualGamepad;
import com.sec.game.virtualgamepad.editor.ElementEditor;
import com.sec.game.virtualgamepad.element.AnalogPad;
import com.sec.game.virtualgamepad.element.DynamicPositionArea;
import com.sec.game.virtualgamepad.element.Element;
import com.sec.game.virtualgamepad.eventinjector.ButtonEventInjector;

import java.util.HashMap;
import java.util.List;

public class VirtualGamepadHolder {
	private VirtualGamepad virtualGamepad;
	private ViewGroup layout;
	/**
	 * Keyed by element object; each list keeps the builder's order, which
	 * updateDynamicPositionArea depends on.
	 */
	private HashMap<Element, List<View>> elementViewListHashMap = new HashMap<Element, List<View>>();
	private List<ButtonEventInjector> buttonEventInjectorList;
	private Vibrator vibrator;
	
	public VirtualGamepadHolder(ViewGroup layout, VirtualGamepad virtualGamepad, List<ButtonEventInjector> buttonEventInjectorList) {
		this.layout = layout;
		this.virtualGamepad = virtualGamepad;
		this.buttonEventInjectorList = buttonEventInjectorList;
		
		this.vibrator = (Vibrator)layout.getContext().getSystemService(Context.VIBRATOR_SERVICE);
	}
	
	public View getVirtualGamepadView() {
		return layout;
	}
	
	public VirtualGamepad getVirtualGamepad() {
		return virtualGamepad;
	}
	
	public List<View> getViewList(Element element) {
		return elementViewListHashMap.get(element);
	}
	
	/**
	 * Enabling recentres the element on screen at scale 1; disabling resets an analog pad's touch
	 * area onto the pad.
	 */
	public void setElementEnabled(Element element, boolean isEnabled) {
		List<View> viewList = getViewList(element);
		if (viewList == null) {
			return;
		}
		
		element.enable = isEnabled;
		setViewListVisibility(element, viewList);
		if (element.enable) {
			initElement(element, viewList);
		} else {
			finElement(element, viewList);
		}
	}
	
	public void updateElement(Element element) {
		List<View> viewList = getViewList(element);
		if (viewList == null) {
			return;
		}
		
		if (element instanceof AnalogPad) {
			updateDynamicPositionArea((AnalogPad)element, viewList);
		}
	}
	
	public void cancelEventInjectionAll() {
		for (ButtonEventInjector buttonEventInjector : buttonEventInjectorList) {
			buttonEventInjector.cancelEventInjection();
		}
	}
	
	private void updateDynamicPositionArea(AnalogPad analogPad, List<View> viewList) {
		DynamicPositionArea dynamicPositionArea = analogPad.dynamicPositionArea;
		// A fixed pad's touch area copies the pad's position and scale; a dynamic one keeps its
		// own values and only its view is refreshed.
		if (!analogPad.isDynamic) {
			dynamicPositionArea.x = analogPad.x;
			dynamicPositionArea.y = analogPad.y;
			dynamicPositionArea.scale = analogPad.scale;
		}
		// The area view is found by position, as the last entry of the pad's list.
		View dynamicPositionAreaView = viewList.get(viewList.size() - 1);
		ElementEditor.setTransform(dynamicPositionAreaView, dynamicPositionArea);
	}
	
	// Element Order 관련
	private int nextFrontOrder;
	private int nextBackOrder;
	
	// Element가 최상위 인덱스에 있는지 리턴
	private boolean isTopElement(Element element) {
		// True when the element holds the highest order handed out so far, which is nextFrontOrder
		// minus one.
		return (element.order == (nextFrontOrder - 1));
	}
	
	private int getNewFrontOrder() {
		return nextFrontOrder++;
	}
	
	@SuppressWarnings("unused")
	private int getNewBackOrder() {
		return nextBackOrder--;
	}
	
	// ViewList를 최상위 인덱스로 보냄
	public void assignNewOrder(Element element) {
		List<View> viewList = getViewList(element);
		// E.g. with nextFrontOrder 5 an element of order 2 gets 5 and the counter becomes 6; a
		// second call sees 5 == 6 - 1 and returns early. Views are raised in list order, so the
		// last one ends on top, as at build.
		if ((viewList == null) || isTopElement(element)) {
			return;
		}
		
		element.order = getNewFrontOrder();
		for (View view : viewList) {
			view.bringToFront();
		}
		VirtualGamepadBuilder.setDebugOrder(element, viewList);
	}
	
	public void arrangeOrder() {
		// VirtualGamepad.assignNewOrder renumbers this sorted list, and its return value becomes
		// the counter from which assignNewOrder here hands out orders.
		List<Element> elementList = virtualGamepad.getSortedElementList();
		
		// Element Order 정렬
		int nextFrontOrder = VirtualGamepad.assignNewOrder(elementList);
		for (Element element : elementList) {
			VirtualGamepadBuilder.setDebugOrder(element, getViewList(element));
		}
		setNextFrontOrder(nextFrontOrder);
	}
	
	// private가 좋을 듯 하나 package-private
	void addElement(Element element, List<View> viewList) {
		// Visibility is set before the views join the layout, so a disabled element never shows.
		setViewListVisibility(element, viewList);
		elementViewListHashMap.put(element, viewList);
		addViews(viewList);
	}
	
	private void setViewListVisibility(Element element, List<View> viewList) {
		final int visibility =
			element.enable ? 
				View.VISIBLE :
				View.GONE;
		for (View view : viewList) {
			view.setVisibility(visibility);
		}
	}
	
	private void addViews(List<View> viewList) {
		for (View view : viewList) {
			layout.addView(view);
		}
	}
	
	private void initElement(Element element, List<View> viewList) {
		// 크기, 중심좌표 초기화
		final double screenWidthHalf = Util.APP_WIDTH * 0.5;
		final double screenHeightHalf = Util.APP_HEIGHT * 0.5;
		// Centre and scale are read once before the loop, because the element's own view carries
		// the element itself as tag and its fields are overwritten inside the loop.
		final double centerX = element.getCenterX();
		final double centerY = element.getCenterY();
		final double scale = 1.0 / element.scale;
		for (View view : viewList) {
			Element viewElement = (Element)view.getTag();
			if (view.getId() == R.id.menu_edit_dialog_debug) {
				// debug view는 element와 관계없음
				ElementEditor.setTransform(view, viewElement);
				continue;
			}
			
			// Moves each view so the element's centre lands on the screen centre at scale 1: with
			// APP_WIDTH 1000, centre x 200 and scale 2, x 150 becomes (150 - 200) * 0.5 + 500 =
			// 475.
			double x = viewElement.x;
			double y = viewElement.y;
			x -= centerX;
			y -= centerY;
			x *= scale;
			y *= scale;
			x += screenWidthHalf;
			y += screenHeightHalf;
			viewElement.x = x;
			viewElement.y = y;
			viewElement.scale = 1.0;
			ElementEditor.setTransform(view, viewElement);
		}
	}
	
	private void finElement(Element element, List<View> viewList) {
		if (element instanceof AnalogPad) {
			AnalogPad analogPad = (AnalogPad)element;
			// Dropping the dynamic mode makes the area copy the pad's position and scale again.
			analogPad.isDynamic = false;
			updateDynamicPositionArea(analogPad, viewList);
		}
	}
	
	// NextFrontOrder 할당
	private void setNextFrontOrder(int nextFrontOrder) {
		this.nextFrontOrder = nextFrontOrder;
	}
	
	// HapticEffect 실행
	public void playHapticEffect(HapticEffect hapticEffect) {
		HapticEffectPlayer.playHapticEffect(vibrator, hapticEffect);
	}
	
	public void recycle() {
		// Passes each direct child of the layout to Util.tryRecycleBitmap; the views themselves
		// stay in the layout.
		final int count = layout.getChildCount();
		for (int i = 0; i < count; ++i) {
			Util.tryRecycleBitmap(layout.getChildAt(i));
		}
	}
}
