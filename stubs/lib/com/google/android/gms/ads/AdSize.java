// Stand-in for Google Mobile Ads' AdSize: the width and height of an ad slot; FLUID is a slot that
// takes its container's width.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize FLUID = new AdSize(-1, -2);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
