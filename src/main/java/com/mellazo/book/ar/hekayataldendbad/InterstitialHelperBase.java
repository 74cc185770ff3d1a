/*
 * Forms the base of interstitial ad helpers. show stores an action to run when the ad flow ends,
 * and subclasses report state through getState and the onClosed and onFailed hooks, each of which
 * runs the stored action and asks AdLoader to refresh. Static fields hold app-wide context, a
 * local broadcast manager and audio playback tracking.
 */
package com.mellazo.book.ar.hekayataldendbad;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class InterstitialHelperBase
{
	boolean active = true;
	
	/**
	 * runPendingAction runs the action and clears it, so one show call never runs its action
	 * twice.
	 */
	private Runnable pendingAction;
	
	private void runPendingAction()
	{
		if (pendingAction != null)
		{
			pendingAction.run();
			pendingAction = null;
		}
	}

	public String getHelperName()
	{
		return "developer_forgot_about_this_one";
	}
	
    protected abstract boolean canShow(Activity activity);
    protected abstract boolean isAvailable();
    protected abstract boolean isLoaded();
    protected abstract void load();

    protected abstract int getState();
    protected abstract boolean isClosed();
    
    protected final void onClosed()
    {
    	// The action runs only in the CLOSED or FAILED state, but a refresh is requested every
    	// time.
    	if (getState() == AdState.CLOSED || getState() == AdState.FAILED)
    		runPendingAction();

    	AdLoader.refresh();
    }
    
    protected final void onFailed()
    {
    	if (getState() == AdState.FAILED)
    		runPendingAction();

    	AdLoader.refresh();
    }
    
    /**
     * In the IDLE state the action runs at once; otherwise it also runs now if the ad is
     * unavailable or still LOADING, and if neither holds it waits for onClosed or onFailed. The
     * result is isAvailable's answer, even when the action has already run.
     */
    public final boolean show(Runnable action)
    {
    	pendingAction = action;
    	
    	if (getState() == AdState.IDLE)
    	{
    		runPendingAction();
    		AdLoader.refresh();
    	}
    	
    	boolean success = isAvailable();
    	if (!success || getState() == AdState.LOADING)
    	{
    		runPendingAction();
    		AdLoader.refresh();
    	}

    	return success;
    }

	static Context appContext;
	static android.support.v4.content.LocalBroadcastManager localBroadcastManager;
	static AudioServiceReceiver audioReceiver;
	static boolean audioPending;

    public static class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent == null)
                return;

            String action = intent.getAction();

            if ("".equals(action))
            {
				switch (AudioPlayback.PlaybackState.valueOf(intent.getStringExtra("")))
				{
				case Paused:
					// Takes the parcelable audio item into currentAudio only while audioPending is
					// set, then clears the flag so later Paused broadcasts leave it alone.
					if (audioPending)
					{
						currentAudio = intent.getParcelableExtra("");
						audioPending = false;
					}

					break;
				}
			}
		}
	}
	
	static AudioItem currentAudio;
}
