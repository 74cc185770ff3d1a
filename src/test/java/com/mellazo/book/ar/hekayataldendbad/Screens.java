package com.mellazo.book.ar.hekayataldendbad;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * The six screens, and what the tests hand them as the WebView and the system would.
 */
final class Screens {

    /** Each screen: its name, its class, its asset folder and its title. */
    static final Collection<Object[]> ALL = Arrays.asList(new Object[][] {
            {"Html23564", Html23564.class, "Html23564", R.string.Html23564_activity_title},
            {"HtmlArchiveActivity", HtmlArchiveActivity.class, "Html23565", R.string.Html23565_activity_title},
            {"Html23566", Html23566.class, "Html23566", R.string.Html23566_activity_title},
            {"Html23569", Html23569.class, "Html23569", R.string.Html23569_activity_title},
            {"Html23570", Html23570.class, "Html23570", R.string.Html23570_activity_title},
            {"Html23571", Html23571.class, "Html23571", R.string.Html23571_activity_title},
    });

    private Screens() {
    }

    /** A request for the URL, as the WebView hands it to its client. */
    static WebResourceRequest request(final String url, final boolean mainFrame) {
        // This is a tapped GET with no redirect. Passing mainFrame as false models a subresource,
        // whose errors the screens ignore.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /** A failed host lookup. */
    static WebResourceError hostLookupError() {
        return new WebResourceError() {
            // A failed host lookup is the error that brings up the screens' "No Internet
            // connection" dialog.
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
    }

    /** Installs an outside app whose activity takes ACTION_VIEW for the scheme, and the type if given. */
    static void installViewer(String packageName, String scheme, String type) throws Exception {
        ComponentName viewer = new ComponentName(packageName, packageName + ".View");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // startActivity adds CATEGORY_DEFAULT to implicit intents, so without this category the
        // filter would not match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        // With no type, the filter takes only intents that carry no type.
        if (type != null) {
            filter.addDataType(type);
        }
        // The activity is registered before its filter is attached to it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }

    /** Runs what the main thread has posted. */
    static void idle() {
        // Work posted to the main looper runs only when it is idled here.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
