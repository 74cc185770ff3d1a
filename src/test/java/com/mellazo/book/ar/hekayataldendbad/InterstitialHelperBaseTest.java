/*
 * Drives InterstitialHelperBase through a subclass whose state the test sets by hand, checking
 * when show runs the caller's action at once, when it holds the action back until onClosed or
 * onFailed, and which held action runs. It also feeds the audio receiver a paused broadcast and
 * reads the static fields currentAudio and audioPending that the receiver shares with the helper;
 * that case sets both fields before each broadcast, since static values outlast a single test.
 */
package com.mellazo.book.ar.hekayataldendbad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * When the caller's action runs around an interstitial, and what the audio receiver records.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialHelperBaseTest {

    /** An interstitial whose state and availability the test sets; the app defines none. */
    static final class Interstitial extends InterstitialHelperBase {
        /**
         * One of the AdState values; getState and isClosed both read it, and a test may change it
         * between calls.
         */
        int state;
        /**
         * Set to false to make isAvailable report that no ad is there.
         */
        boolean available = true;

        Interstitial(int state) {
            this.state = state;
        }

        @Override protected boolean canShow(Activity activity) { return true; }
        @Override protected boolean isAvailable() { return available; }
        @Override protected boolean isLoaded() { return true; }
        @Override protected void load() { }
        @Override protected int getState() { return state; }
        @Override protected boolean isClosed() { return state == AdState.CLOSED; }
    }

    /** A caller's action that counts its runs. */
    static final class Action implements Runnable {
        int runs;

        @Override
        public void run() {
            runs++;
        }
    }

    @Test
    public void showRunsTheActionAtOnceWhenIdleLoadingOrUnavailable() {
        Action idle = new Action();
        // IDLE and LOADING both make show return true and run the action before show returns.
        assertTrue(new Interstitial(AdState.IDLE).show(idle));
        assertEquals(1, idle.runs);

        Action loading = new Action();
        assertTrue(new Interstitial(AdState.LOADING).show(loading));
        assertEquals(1, loading.runs);

        Interstitial unavailable = new Interstitial(AdState.CLOSED);
        unavailable.available = false;
        Action withoutAd = new Action();
        // With no ad available, show returns false but still runs the action, so the caller's flow
        // goes on without the ad.
        assertFalse(unavailable.show(withoutAd));
        assertEquals(1, withoutAd.runs);
    }

    @Test
    public void closingRunsOnlyTheNewestPendingActionOnce() {
        Interstitial ad = new Interstitial(AdState.CLOSED);
        Action replaced = new Action();
        Action newest = new Action();
        assertTrue(ad.show(replaced));
        assertTrue(ad.show(newest));
        // In the CLOSED state with an ad available, show holds the action back, and the second
        // show replaces the first.
        assertEquals(0, newest.runs);

        ad.onClosed();
        // The second onClosed finds nothing pending, so newest stays at one run and replaced at
        // none.
        ad.onClosed();
        assertEquals(0, replaced.runs);
        assertEquals(1, newest.runs);
    }

    @Test
    public void failureRunsThePendingActionOnlyInTheFailedState() {
        Interstitial ad = new Interstitial(AdState.CLOSED);
        Action action = new Action();
        ad.show(action);
        // onFailed while the state is still CLOSED leaves the action pending.
        ad.onFailed();
        assertEquals(0, action.runs);

        ad.state = AdState.FAILED;
        ad.onFailed();
        assertEquals(1, action.runs);

        Action afterFailure = new Action();
        // After the failure, a new action still ends with exactly one run by the time onClosed
        // returns.
        ad.show(afterFailure);
        ad.onClosed();
        assertEquals(1, afterFailure.runs);
    }

    @Test
    public void pausedBroadcastRecordsTheAudioItemOnlyWhileAudioIsPending() {
        InterstitialHelperBase.AudioServiceReceiver receiver = new InterstitialHelperBase.AudioServiceReceiver();
        Intent paused = new Intent("").putExtra("", AudioPlayback.PlaybackState.Paused.name());
        AudioItem earlier = new AudioItem();

        // With audioPending false, the receiver leaves currentAudio as it was.
        InterstitialHelperBase.currentAudio = earlier;
        InterstitialHelperBase.audioPending = false;
        receiver.onReceive(RuntimeEnvironment.getApplication(), paused);
        assertSame(earlier, InterstitialHelperBase.currentAudio);

        InterstitialHelperBase.audioPending = true;
        receiver.onReceive(RuntimeEnvironment.getApplication(), paused);
        assertFalse(InterstitialHelperBase.audioPending);
        // The item's extra name and the state's are the same hidden name, so the broadcast's item
        // is what that name holds as a Parcelable: none.
        assertNull(InterstitialHelperBase.currentAudio);
    }
}
