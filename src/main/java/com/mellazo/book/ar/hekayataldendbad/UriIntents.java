package com.mellazo.book.ar.hekayataldendbad;

import android.content.Intent;
import android.net.Uri;

import java.net.URISyntaxException;

/**
 * Makes the URIs that are handed to other apps.
 */
public final class UriIntents {

    private UriIntents() {
    }

    /**
     * The URI handed to the intent. The code is a value of the caller's; it does not change the
     * result.
     */
    public static Uri buildUri(Uri uri, int code) {
        return uri;
    }

    /**
     * The URI handed to the intent, parsed from the string. The code does not change the result.
     */
    public static Uri buildUri(String uri, int code) {
        return buildUri(Uri.parse(uri), code);
    }

    /**
     * The URI that an outside app opens: the data of an intent: link, else the URI itself.
     *
     * @throws URISyntaxException when an intent: link does not parse
     */
    public static Uri toExternalUri(Uri uri) throws URISyntaxException {
        if ("intent".equals(uri.getScheme())) {
            return Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME).getData();
        }
        // Every other scheme comes back as the same object.
        return uri;
    }
}
