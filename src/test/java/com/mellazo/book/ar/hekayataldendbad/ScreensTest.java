/*
 * Runs the same checks on each of the six screens in Screens.ALL: title, first page and ad; link
 * routing by scheme, including about:blank replays and links no app takes; refresh and its
 * progress view; load errors and their retry dialog; geolocation prompts; downloads; Back through
 * history; saved state; and the ad refresh of the screen in front. Each test starts from a fresh
 * screen built in startScreen and reads what the screen did through Robolectric's shadows of the
 * activity, WebView, toasts and dialogs.
 */
package com.mellazo.book.ar.hekayataldendbad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collection;

/**
 * What each of the six screens does in its own code, and the rules it rests on.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ScreensTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        return Screens.ALL;
    }

    private final Class<? extends AndromoActivity> screenClass;
    /**
     * Every page URL of this screen starts with this prefix, so the cases add only a file name.
     */
    private final String pages;
    private final int title;

    /**
     * Kept so that tests can pause the screen or save its state after setup.
     */
    private ActivityController<? extends AndromoActivity> controller;
    private AndromoActivity activity;
    private WebView webView;
    private ShadowWebView shadowWebView;
    private WebViewClient client;

    public ScreensTest(String name, Class<? extends AndromoActivity> screenClass, String folder, int title) {
        this.screenClass = screenClass;
        this.pages = "file:///android_asset/" + folder + "/";
        this.title = title;
    }

    @Before
    public void startScreen() {
        // setup takes the screen through create, start and resume, so it is the screen in front;
        // idle then runs what it posted before any check.
        controller = Robolectric.buildActivity(screenClass).setup();
        Screens.idle();
        activity = controller.get();
        webView = activity.findViewById(R.id.webView1);
        shadowWebView = shadowOf(webView);
        client = shadowWebView.getWebViewClient();
    }

    /**
     * Hands the URL to the screen's WebViewClient as a main-frame request; true means the screen
     * handled the link, false that the WebView loads it.
     */
    private boolean route(String url) {
        return client.shouldOverrideUrlLoading(webView, Screens.request(url, true));
    }

    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private void assertStarted(String action, String data) {
        Intent intent = nextStarted();
        assertEquals(action, intent.getAction());
        assertEquals(data, intent.getDataString());
    }

    private MenuItem refreshItem() {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        return toolbar.getMenu().findItem(R.id.refresh);
    }

    private void pressRefresh() {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // performIdentifierAction returns true when the item's action was handled.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.refresh, 0));
    }

    /** The page fails as the WebView reports it: started, then the error for its request. */
    private void failPage(String url) {
        client.onPageStarted(webView, url, null);
        client.onReceivedError(webView, Screens.request(url, true), Screens.hostLookupError());
    }

    @Test
    public void showsTitlePageAndContentAd() {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(activity.getString(title), toolbar.getTitle().toString());
        // The first page is index.html in the screen's asset folder.
        assertEquals(pages + "index.html", shadowWebView.getLastLoadedUrl());
        LinearLayout ads = activity.findViewById(R.id.contentAdLayout);
        // AdLoader.loadAd clears the layout and adds one banner, so a single child shows the ad
        // was loaded.
        assertEquals(1, ads.getChildCount());
    }

    @Test
    public void routesEachLinkByScheme() {
        // Each case holds the link, the expected action and the expected data. UriUtils.toDialUri
        // decodes and strips the tel: number, so (555)%20123-4567 becomes (555) 123-4567 and then
        // 5551234567; smsto: takes ACTION_SENDTO and sms: ACTION_VIEW, as
        // IntentFactory.buildIntent picks them.
        String[][] cases = {
                {"tel:(555)%20123-4567", Intent.ACTION_DIAL, "tel:5551234567"},
                {"sms:5551234", Intent.ACTION_VIEW, "sms:5551234"},
                {"smsto:5551234", Intent.ACTION_SENDTO, "smsto:5551234"},
                {"mailto:reader@example.com", Intent.ACTION_VIEW, "mailto:reader@example.com"},
                {"geo:0,0?q=library", Intent.ACTION_VIEW, "geo:0,0?q=library"},
                {"market://details?id=com.example.reader", Intent.ACTION_VIEW, "market://details?id=com.example.reader"},
                {"vnd.youtube:dQw4w9WgXcQ", Intent.ACTION_VIEW, "vnd.youtube:dQw4w9WgXcQ"},
        };
        for (String[] link : cases) {
            assertTrue(link[0], route(link[0]));
            assertStarted(link[1], link[2]);
        }

        // A web link returns false, so the WebView loads it itself and nothing is started.
        assertFalse(route("https://example.com/news"));
        assertNull(nextStarted());

        // An internal link to this very screen, with a page: the new screen loads that page.
        assertTrue(route("andromo://" + screenClass.getSimpleName() + "/chapter.html"));
        // IntentFactory.openActivityForUri names the class from the link's host and puts
        // /chapter.html in the NAVIGATION_PAGE extra.
        Intent internal = nextStarted();
        assertEquals(screenClass.getName(), internal.getComponent().getClassName());
        AndromoActivity opened = Robolectric.buildActivity(screenClass, internal).setup().get();
        // The opened screen loads that page from its own asset folder in place of index.html.
        assertEquals(pages + "chapter.html", shadowOf((WebView) opened.findViewById(R.id.webView1)).getLastLoadedUrl());
    }

    @Test
    public void aboutBlankReplaysTheLastRoutedLinkOrWebLink() {
        route("mailto:reader@example.com");
        nextStarted();
        // about:blank starts the last routed outside link again, here the mailto: one.
        assertTrue(route("about:blank"));
        assertStarted(Intent.ACTION_VIEW, "mailto:reader@example.com");

        assertFalse(route("https://example.com/news"));
        // Once a web link was routed last, about:blank loads that link in the WebView and starts
        // nothing.
        assertTrue(route("about:blank"));
        assertNull(nextStarted());
        assertEquals("https://example.com/news", shadowWebView.getLastLoadedUrl());
    }

    @Test
    public void emptyLinkIsSwallowed() {
        // Uses the String overload; an empty link counts as handled, starts nothing and leaves the
        // page where it was.
        assertTrue(client.shouldOverrideUrlLoading(webView, ""));
        assertNull(nextStarted());
        assertEquals(pages + "index.html", shadowWebView.getLastLoadedUrl());
    }

    @Test
    public void linkThatNoAppTakesShowsTheScreensToast() {
        // With activity checks on, Robolectric throws ActivityNotFoundException when no activity
        // takes an intent, and no app is installed for these links.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Each case holds the link and the toast the screen shows for it. Html99999 names no
        // screen, so openActivityForUri returns false, and the toast quotes the link with %20
        // decoded by UriUtils.toDisplayString.
        String[][] cases = {
                {"tel:5551234", activity.getString(R.string.dialer_not_available)},
                {"sms:5551234", activity.getString(R.string.no_app_found_to_open_url)},
                {"smsto:5551234", activity.getString(R.string.no_app_found_to_open_url)},
                {"mailto:reader@example.com", activity.getString(R.string.no_email_clients_configured)},
                {"geo:0,0", activity.getString(R.string.no_app_found_to_open_map_location)},
                {"market://details?id=x", activity.getString(R.string.no_app_found_to_open_market_link)},
                {"vnd.youtube:x", activity.getString(R.string.no_app_found_to_open_url)},
                {"andromo://Html99999/a%20b.html", activity.getString(R.string.failed_to_open_url, "andromo://Html99999/a b.html")},
        };
        for (String[] link : cases) {
            assertTrue(link[0], route(link[0]));
            assertEquals(link[0], link[1], ShadowToast.getTextOfLatestToast());
        }
        // None of the failed links is recorded as started.
        assertNull(nextStarted());
    }

    @Test
    public void refreshShowsProgressWhileLoadingAndReloadsTheCurrentPage() {
        // While a page loads, the refresh item shows a ProgressBar; onPageFinished takes it away
        // again.
        client.onPageStarted(webView, pages + "next.html", null);
        assertTrue(refreshItem().getActionView() instanceof ProgressBar);
        client.onPageFinished(webView, pages + "next.html");
        assertNull(refreshItem().getActionView());

        // Refresh reloads the page that last started, here next.html, not the first page loaded.
        pressRefresh();
        assertEquals(pages + "next.html", shadowWebView.getLastLoadedUrl());
    }

    @Test
    public void mainPageFailureBlanksThePageAndRetryReloadsIt() {
        // A failed main-frame load blanks the WebView with about:blank and shows the retry dialog.
        failPage(pages + "index.html");
        assertEquals("about:blank", shadowWebView.getLastLoadedUrl());

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("No Internet connection", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The retry's reload shows only after the posted work has run.
        Screens.idle();
        assertEquals(pages + "index.html", shadowWebView.getLastLoadedUrl());
    }

    @Test
    public void loadErrorRules() {
        // A subresource's failure changes nothing.
        client.onPageStarted(webView, pages + "index.html", null);
        // mainFrame false marks this as a subresource's request.
        client.onReceivedError(webView, Screens.request(pages + "cover.png", false), Screens.hostLookupError());
        assertEquals(pages + "index.html", shadowWebView.getLastLoadedUrl());
        assertNull(ShadowDialog.getLatestDialog());

        // Refresh after a failure reloads the failed page, not the blank one the WebView shows.
        failPage(pages + "next.html");
        // The WebView then starts the blank page; refresh must still reload next.html.
        client.onPageStarted(webView, "about:blank", null);
        ShadowDialog.getLatestDialog().dismiss();
        pressRefresh();
        assertEquals(pages + "next.html", shadowWebView.getLastLoadedUrl());

        // Behind another screen the page is blanked, with no dialog.
        ShadowDialog.reset();
        // Once paused, the screen is no longer the one in front.
        controller.pause();
        failPage(pages + "index.html");
        assertEquals("about:blank", shadowWebView.getLastLoadedUrl());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void geolocationPromptIsRefused() {
        WebChromeClient chrome = shadowWebView.getWebChromeClient();
        final Object[] answer = new Object[3];
        chrome.onGeolocationPermissionsShowPrompt("https://example.com", (origin, allow, retain) -> {
            answer[0] = origin;
            answer[1] = allow;
            answer[2] = retain;
        });
        assertEquals("https://example.com", answer[0]);
        // Access is denied and the denial is not kept, and no runtime permission is asked for.
        assertEquals(false, answer[1]);
        assertEquals(false, answer[2]);
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void downloadGoesToAnAppForItsTypeElseOpensAsUrl() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // An app that views https links with no type in its filter, so it takes no intent that
        // carries a MIME type.
        Screens.installViewer("com.example.browser", "https", null);

        shadowWebView.getDownloadListener().onDownloadStart("https://example.com/book.pdf", "agent", "", "application/pdf", 100);
        // No app takes the typed intent, so the screen starts ACTION_VIEW on the bare URL.
        Intent asUrl = nextStarted();
        assertEquals("https://example.com/book.pdf", asUrl.getDataString());
        assertNull(asUrl.getType());

        Screens.installViewer("com.example.pdf", "https", "application/pdf");
        shadowWebView.getDownloadListener().onDownloadStart("https://example.com/book.pdf", "agent", "", "application/pdf", 100);
        // Once an app takes application/pdf, the typed intent goes to it.
        assertEquals("application/pdf", nextStarted().getType());
    }

    /**
     * Back as a key press: down, then up.
     */
    private void pressBack() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backWalksHistoryBeforeLeavingAndStateIsRestored() {
        // Two history entries, so the WebView can go back once.
        shadowWebView.pushEntryToHistory(pages + "index.html");
        shadowWebView.pushEntryToHistory(pages + "next.html");
        pressBack();
        assertEquals(1, shadowWebView.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        // A new screen set up from the saved bundle loads the screen's index page.
        AndromoActivity restored = Robolectric.buildActivity(screenClass).setup(state).get();
        assertEquals(pages + "index.html", shadowOf((WebView) restored.findViewById(R.id.webView1)).getLastLoadedUrl());

        // The first goBack left one entry in the shadow's history, so this Back goes no further
        // back and finishes the screen.
        pressBack();
        assertEquals(1, shadowWebView.getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAfterTheRendererIsGoneLeavesTheScreen() {
        shadowWebView.pushEntryToHistory(pages + "index.html");
        shadowWebView.pushEntryToHistory(pages + "next.html");
        // The screen reports the lost renderer as handled; from then on Back leaves without
        // touching the WebView's history.
        assertTrue(client.onRenderProcessGone(webView, null));
        pressBack();
        assertEquals(0, shadowWebView.getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adRefreshReloadsTheAdOfTheScreenInFront() {
        LinearLayout ads = activity.findViewById(R.id.contentAdLayout);
        ads.removeAllViews();
        // AdLoader.refresh calls onDelayedAdLoad on the screen that onResume recorded, and that
        // screen loads its banner again.
        AdLoader.refresh();
        assertEquals(1, ads.getChildCount());

        // onPause clears AdLoader.screenInFront, so the next refresh reaches no screen and the
        // layout stays empty.
        controller.pause();
        ads.removeAllViews();
        AdLoader.refresh();
        assertEquals(0, ads.getChildCount());
    }
}
