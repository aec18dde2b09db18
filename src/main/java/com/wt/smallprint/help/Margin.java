package com.wt.smallprint.help;

/**
 * A width and height, with scal = height / width (the aspect ratio that PageCreate fits with).
 */
public class Margin {

    int width;
    int height;
    float scal;

    public Margin(int width, int height) {
        this.width = width;
        this.height = height;
        this.scal = (float) height / width;
    }
}
