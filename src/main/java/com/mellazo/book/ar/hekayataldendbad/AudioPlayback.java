package com.mellazo.book.ar.hekayataldendbad;

/**
 * Audio playback as the audio service reports it.
 */
public final class AudioPlayback {

    public enum PlaybackState {
        /**
         * The test sends this constant's name() as the broadcast's state string.
         */
        Paused
    }

    private AudioPlayback() {
    }
}
