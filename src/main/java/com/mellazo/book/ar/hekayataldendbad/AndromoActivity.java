package com.mellazo.book.ar.hekayataldendbad;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/**
 * The base of the app's screens: it sets the screen's layout, makes the layout's toolbar the
 * action bar and leads Up to the parent screen.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    /**
     * Tells whether a screen has a parent that Up can lead to.
     */
    public static class ParentReachability {

        /**
         * True when a class named in the screen's parent class names exists and is not the
         * screen itself. The string that the screens pass is not read.
         */
        public boolean isReachable(AndromoActivity activity, String ignored) {
            return findParent(activity) != null;
        }
    }

    /**
     * The first class named in the screen's parent class names that exists and is not the screen
     * itself, or null.
     */
    static Class<?> findParent(AndromoActivity activity) {
        // Names are tried in array order. A name that resolves to this screen's own class is
        // skipped, so Up never leads a screen to itself.
        for (String className : activity.getParentClassNamesArray()) {
            try {
                // A name that no class loads is passed over rather than ending the search.
                Class<?> parent = Class.forName(className);
                if (parent != activity.getClass()) {
                    return parent;
                }
            }
            catch (ClassNotFoundException e) {
                // not a class of this app: try the next name
            }
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();

        if (isToolbarEnabled()) {
            setSupportActionBar(findViewById(R.id.toolbar));
            // The Up arrow shows only when the subclass reports a reachable parent. The launcher
            // test expects none on home.
            getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resumed screen replaces the entry, so AdLoader.refresh() reaches only the screen in
        // front.
        AdLoader.screenInFront = this;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The entry is cleared only if it still points here. A screen that resumed earlier keeps
        // its entry.
        if (AdLoader.screenInFront == this) {
            AdLoader.screenInFront = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Class<?> parent = findParent(this);
            if (parent != null) {
                Intent intent = new Intent(this, parent);
                // CLEAR_TOP returns to the parent already in the task instead of stacking a new
                // one. finish() also drops this screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                return true;
            }
        }
        // Other items, and Up on a screen without a parent, get the framework's handling.
        return super.onOptionsItemSelected(item);
    }

    protected void setToolbarTitle(int titleResId) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(titleResId);
        }
    }

    /**
     * Called when the screen should load its ads again.
     */
    public void onDelayedAdLoad() {
    }

    protected abstract void setContentView();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    public abstract String[] getParentClassNamesArray();
}
