/*
 * A touch pad element that adds an image name and sets its preview; scale, enable and order keep
 * Element's defaults.
 */
package com.sec.game.virtualgamepad.element;

public class TouchPad extends Element {

    public String image;

    public TouchPad(double x, double y, double width, double height, String image, String preview) {
        super(x, y, width, height);

        this.preview = preview;
        this.image = image;
    }
}
