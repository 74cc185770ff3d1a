package com.mellazo.book.ar.hekayataldendbad;

import android.net.Uri;
import android.telephony.PhoneNumberUtils;

/**
 * Tells the kinds of link apart and writes them for display.
 */
public final class UriUtils {

    private UriUtils() {
    }

    /**
     * True for an internal link: andromo://&lt;screen&gt;[/&lt;page&gt;].
     */
    public static boolean isActivityUri(Uri uri) {
        // This check is case-sensitive, unlike isWebUri, and a null scheme gives false.
        return "andromo".equals(uri.getScheme());
    }

    /**
     * True for http and https links, which stay in the WebView.
     */
    public static boolean isWebUri(Uri uri) {
        String scheme = uri.getScheme();
        // equalsIgnoreCase copes with a null scheme, so relative links give false.
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /**
     * The link as a person reads it, escapes decoded.
     */
    public static String toDisplayString(Uri uri) {
        return Uri.decode(uri.toString());
    }

    /**
     * A web address without its http:// or https:// and without a trailing slash.
     */
    public static String formatForDisplay(String url) {
        String shown = url;
        if (shown.startsWith("http://")) {
            shown = shown.substring("http://".length());
        }
        else if (shown.startsWith("https://")) {
            shown = shown.substring("https://".length());
        }
        if (shown.endsWith("/")) {
            shown = shown.substring(0, shown.length() - 1);
        }
        return shown;
    }

    /**
     * The tel: link with the number's separators stripped, so that the dialer can detect it.
     */
    public static String toDialUri(Uri uri) {
        // getSchemeSpecificPart decodes escapes before stripping. tel:(555)%20123-4567 gives
        // tel:5551234567.
        return "tel:" + PhoneNumberUtils.stripSeparators(uri.getSchemeSpecificPart());
    }
}
