package com.mellazo.book.ar.hekayataldendbad;

/**
 * The canvas's maximum bitmap size, as MaxTextureSizeLinearLayout reads it on its first
 * hardware-accelerated draw.
 */
public final class CanvasLimits {

    /**
     * Both are zero until that first accelerated draw has run.
     */
    public static int maxWidth;
    public static int maxHeight;

    private CanvasLimits() {
    }
}
