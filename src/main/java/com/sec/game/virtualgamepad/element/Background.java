/*
 * A plain element that adds an image path to the base position and size.
 */
package com.sec.game.virtualgamepad.element;

public class Background extends Element {

    public String image;

    public Background(double x, double y, double width, double height, String image) {
        super(x, y, width, height);
        this.image = image;
    }
}
