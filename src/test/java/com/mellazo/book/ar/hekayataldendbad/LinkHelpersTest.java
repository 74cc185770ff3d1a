/*
 * Checks the link rules that the screens' external-link path rests on: how an intent: link turns
 * into the URI handed to another app, which schemes count as web links, and how a web address is
 * shortened for display.
 */
package com.mellazo.book.ar.hekayataldendbad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URISyntaxException;

/**
 * The rules of UriUtils and UriIntents that the screens' external-link branch relies on.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkHelpersTest {

    @Test
    public void externalUriOfAnIntentLinkIsItsDataAndABrokenOneThrows() throws Exception {
        Uri scan = Uri.parse("intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end");
        // toExternalUri returns the data of the parsed intent, whose scheme comes from the link's
        // scheme= part.
        assertEquals("zxing://scan/", UriIntents.toExternalUri(scan).toString());

        Uri other = Uri.parse("ftp://example.com/book.txt");
        // Any other scheme comes back as the very same object, not a copy.
        assertSame(other, UriIntents.toExternalUri(other));

        // Without the closing end part, Intent.parseUri rejects the link and the
        // URISyntaxException reaches the caller.
        assertThrows(URISyntaxException.class, () -> UriIntents.toExternalUri(Uri.parse("intent://scan/#Intent;scheme=zxing")));
    }

    @Test
    public void onlyWebLinksStayInTheWebViewAndShowShortened() {
        assertTrue(UriUtils.isWebUri(Uri.parse("http://example.com")));
        assertTrue(UriUtils.isWebUri(Uri.parse("https://example.com")));
        assertFalse(UriUtils.isWebUri(Uri.parse("ftp://example.com")));
        assertFalse(UriUtils.isWebUri(Uri.parse("andromo://Html23566")));

        assertEquals("example.com", UriUtils.formatForDisplay("https://example.com/"));
        assertEquals("example.com/a b", UriUtils.formatForDisplay(UriUtils.toDisplayString(Uri.parse("http://example.com/a%20b"))));
    }
}
