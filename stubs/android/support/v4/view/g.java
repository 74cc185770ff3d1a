/*
 * Stand-in for the support library's menu-item helper, which the screens call under this name:
 * the support library served here has no class by it. b() shows that a page is loading, a() that
 * it is done.
 */
package android.support.v4.view;

import android.view.MenuItem;

import com.mellazo.book.ar.hekayataldendbad.R;

public final class g {

    private g() {
    }

    /**
     * Shows an indeterminate progress bar as the item's action view.
     */
    public static void b(MenuItem item) {
        item.setActionView(R.layout.refresh_progress);
    }

    /**
     * Removes the progress bar, so that the item shows again.
     */
    public static void a(MenuItem item) {
        item.setActionView(null);
    }
}
