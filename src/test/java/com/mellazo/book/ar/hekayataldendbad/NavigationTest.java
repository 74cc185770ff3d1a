package com.mellazo.book.ar.hekayataldendbad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Each screen but home opens from the home page's link, and Up in its toolbar leads home.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class NavigationTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> otherScreens() {
        // Screens.ALL is a fixed-size list, so it is copied before its first row, the home screen,
        // is removed.
        List<Object[]> others = new ArrayList<>(Screens.ALL);
        others.remove(0);
        return others;
    }

    private final Class<? extends AndromoActivity> screenClass;
    private final String folder;

    /**
     * The runner hands over all four columns of each row; name and title are not used here.
     */
    public NavigationTest(String name, Class<? extends AndromoActivity> screenClass, String folder, int title) {
        this.screenClass = screenClass;
        this.folder = folder;
    }

    @Test
    public void opensFromTheHomePageAndUpLeadsHome() throws Exception {
        Html23564 home = Robolectric.buildActivity(Html23564.class).setup().get();
        String link = "andromo://" + screenClass.getSimpleName();
        // The link must appear as an href in home's page file, not merely be routable.
        try (InputStream page = home.getAssets().open("Html23564/index.html")) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("href=\"" + link + "\""));
        }
        WebView homeView = home.findViewById(R.id.webView1);
        // Routing it as a main-frame request returns true, meaning the screen handles the link
        // itself and the WebView does not load it.
        assertTrue(shadowOf(homeView).getWebViewClient().shouldOverrideUrlLoading(homeView, Screens.request(link, true)));
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(screenClass.getName(), opened.getComponent().getClassName());

        AndromoActivity screen = Robolectric.buildActivity(screenClass, opened).setup().get();
        // Runs the work the new screen posted before its page is checked.
        Screens.idle();
        WebView screenView = screen.findViewById(R.id.webView1);
        assertEquals("file:///android_asset/" + folder + "/index.html", shadowOf(screenView).getLastLoadedUrl());
        assertNotEquals(0, screen.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        shadowOf(screen).clickMenuItem(android.R.id.home);
        Intent up = shadowOf(screen).getNextStartedActivity();
        assertEquals(Html23564.class.getName(), up.getComponent().getClassName());
        // Up must carry FLAG_ACTIVITY_CLEAR_TOP, so an existing home screen is brought back rather
        // than a second one stacked.
        assertNotEquals(0, up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertTrue(screen.isFinishing());
    }
}
