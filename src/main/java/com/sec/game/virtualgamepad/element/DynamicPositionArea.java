/*
 * An element with only the base position and size, held by an AnalogPad as its dynamic position
 * area.
 */
package com.sec.game.virtualgamepad.element;

public class DynamicPositionArea extends Element {

    public DynamicPositionArea(double x, double y, double width, double height) {
        super(x, y, width, height);
    }
}
