package com.mellazo.book.ar.hekayataldendbad;

/**
 * The states of an interstitial ad, as InterstitialHelperBase.getState() reports them.
 */
public final class AdState {

    /**
     * Plain int codes. The interstitial test compares getState() against them.
     */
    public static final int IDLE = 0;
    public static final int LOADING = 1;
    public static final int CLOSED = 2;
    public static final int FAILED = 3;

    private AdState() {
    }
}
