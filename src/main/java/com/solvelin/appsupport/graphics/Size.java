package com.solvelin.appsupport.graphics;

/** A width and a height, in whatever unit the caller measured them. */
public class Size {
    public final int width, height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
