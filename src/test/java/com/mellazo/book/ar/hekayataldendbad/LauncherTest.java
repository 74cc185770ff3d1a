/*
 * Checks that the app's launch intent names Html23564, and that this home screen shows the title
 * Home, loads its index page from the assets and shows no Up arrow.
 */
package com.mellazo.book.ar.hekayataldendbad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherStartsTheHomeScreenWithItsPageAndNoUp() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Html23564.class.getName(), launch.getComponent().getClassName());

        // setup takes the screen through create, start and resume, so the toolbar and the
        // WebView's first load exist before the checks.
        Html23564 home = Robolectric.buildActivity(Html23564.class, launch).setup().get();
        assertEquals("Home", home.getSupportActionBar().getTitle().toString());
        assertEquals("file:///android_asset/Html23564/index.html", shadowOf((WebView) home.findViewById(R.id.webView1)).getLastLoadedUrl());
        // The home-as-up flag must be clear in the action bar's display options.
        assertEquals(0, home.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
    }
}
