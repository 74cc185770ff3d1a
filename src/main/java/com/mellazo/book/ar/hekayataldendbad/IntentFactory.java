package com.mellazo.book.ar.hekayataldendbad;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Makes and starts the intents that links lead to.
 */
public final class IntentFactory {

    /**
     * The page of a screen to open, read by each screen's onCreate.
     */
    static final String NAVIGATION_PAGE = "com.mellazo.book.ar.hekayataldendbad.NAVIGATION_PAGE";

    private IntentFactory() {
    }

    /**
     * Opens the screen that an internal link names (andromo://&lt;screen class&gt;[/&lt;page&gt;]),
     * with the page as its NAVIGATION_PAGE extra.
     *
     * @return false when no such screen exists or it can't start
     */
    public static boolean openActivityForUri(Activity activity, Uri uri) {
        String screen = uri.getHost();
        if (screen == null || screen.isEmpty()) {
            return false;
        }

        Intent intent = new Intent();
        // Only a simple name is taken from the link, so only classes in this package can be
        // opened.
        intent.setClassName(activity, IntentFactory.class.getPackage().getName() + "." + screen);
        String page = uri.getPath();
        // The path keeps its leading slash. An empty path leaves the extra unset, and the screen
        // opens its default page.
        if (page != null && !page.isEmpty()) {
            intent.putExtra(NAVIGATION_PAGE, page);
        }
        // Resolving first turns an unknown screen into false instead of an exception.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return false;
        }

        try {
            activity.startActivity(intent);
            return true;
        }
        catch (ActivityNotFoundException | SecurityException e) {
            return false;
        }
    }

    /**
     * Starts ACTION_VIEW for the URL.
     *
     * @throws ActivityNotFoundException when no app can open it
     */
    public static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * The intent that opens a messaging app for an sms: or smsto: link.
     */
    public static Intent buildIntent(Uri uri, String scheme) {
        // smsto: opens a composer with SENDTO. sms: and anything else use VIEW.
        String action = "smsto".equals(scheme) ? Intent.ACTION_SENDTO : Intent.ACTION_VIEW;
        return new Intent(action, uri);
    }
}
