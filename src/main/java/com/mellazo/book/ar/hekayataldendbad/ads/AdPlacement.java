package com.mellazo.book.ar.hekayataldendbad.ads;

/**
 * Where on a screen an ad is placed.
 */
public enum AdPlacement {
    /**
     * This is the only placement. loadAd shows the same banner whatever placement it is handed.
     */
    CONTENT
}
