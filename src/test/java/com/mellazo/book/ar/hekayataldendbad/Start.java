package com.mellazo.book.ar.hekayataldendbad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a launcher does, under Robolectric, and prints what its first screen shows:
 * the toolbar's title and the URL that its WebView loaded. README's start command runs it; the
 * test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher activity is read from the manifest rather than named here, so this follows
        // whichever activity declares it; with none, the intent is null and the next line throws.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);

        // setup() drives the activity through create, start and resume before anything is read;
        // the cast fails unless the activity extends AppCompatActivity.
        AppCompatActivity activity = (AppCompatActivity) Robolectric.buildActivity(screen, launch).setup().get();
        WebView webView = activity.findViewById(R.id.webView1);
        System.out.println(activity.getSupportActionBar().getTitle());
        // Robolectric's WebView records the requested URL without fetching it; this prints null if
        // nothing was loaded.
        System.out.println(shadowOf(webView).getLastLoadedUrl());
    }
}
