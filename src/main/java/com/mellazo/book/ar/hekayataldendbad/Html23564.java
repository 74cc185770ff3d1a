/*
 * Hosts one WebView screen that loads either a bundled asset page named by an intent extra or a
 * default web address, and restores saved WebView state when it is re-created. onCreate configures
 * the view, cookies, zoom and downloads, and the lifecycle callbacks pause and resume the view and
 * cookie syncing and save its state. ArchiveWebViewClient records the primary page in currentUrl,
 * drives the refresh-menu spinner through isLoading and refreshItem, and routes special-scheme
 * links to other apps. ArchiveChromeClient answers storage quota and geolocation prompts. A
 * geolocation prompt that needs a runtime permission parks its callback in pendingGeoCallback and
 * pendingGeoOrigin until onRequestPermissionsResult receives request code 1.
 */
package com.mellazo.book.ar.hekayataldendbad;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * HTML Archive
 * Purpose: This class is the code behind webview_main.xml
 * <p>
 * Developers should note the following methods:
 * 1. onCreate(): The code behind the WebView
 * 2. onCreateOptionsMenu(): The functional refresh button via menu
 */
public class Html23564 extends AndromoActivity
{

    /**
     * -1 is the "not yet resolved" sentinel; onCreate asks ThemeHelper only while the field still
     * holds it.
     */
    int themeResId = -1;

    /**
     * Both location permissions are requested together under request code 1, and
     * onRequestPermissionsResult allows geolocation only if every returned result is granted.
     */
    private static String[] locationPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * Static, so one checker is shared by every instance of this activity; isParentReachable
     * consults it.
     */
    private static AndromoActivity.ParentReachability parentChecker = new AndromoActivity.ParentReachability();

    WebView webView;

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString( R.string.Html23564_activity_title );
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "HTML Archive";
    }

    private int requestCode = -1;

    /**
     * When true, sms and smsto links skip their own branch in handleUrl and fall into the
     * external-open branch, which sends any non-web URL to another app.
     */
    private boolean openExternally = false;

    /**
     * Set true in onPageStarted and false in onPageFinished; onCreateOptionsMenu reads it so that
     * a menu built during a load still shows the spinner.
     */
    private boolean isLoading = false;
    /**
     * Null until onCreateOptionsMenu runs, so each use checks it first.
     */
    MenuItem refreshItem;

    /**
     * Gates both the WebView geolocation setting and ArchiveChromeClient's prompt handling; while
     * false, every geolocation prompt is answered with a refusal.
     */
    private boolean geolocationEnabled = false;

    /**
     * One flag drives built-in zoom, zoom support, overview mode and wide viewport together; the
     * on-screen zoom buttons stay hidden either way.
     */
    private boolean zoomEnabled = true;

    /**
     * True only between onResume and onPause; setLoadedStatus shows its error dialog only while it
     * is true.
     */
    private boolean isResumed;

    /**
     * Last non-blank URL whose load started. Refresh and the error dialog's Retry reload it, and
     * setLoadedStatus reacts only to errors for this exact URL; about:blank is never stored here,
     * so the blank error page cannot replace it.
     */
    private String currentUrl;

    /**
     * Held from the moment a permission request or rationale dialog starts until
     * onRequestPermissionsResult answers the callback and clears both fields.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;

    private String pendingGeoOrigin = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);

        if (themeResId == -1) {
            themeResId = ThemeHelper.getThemeResId(this);
        }

        setToolbarTitle(R.string.Html23564_activity_title);

        // The sync manager must exist before onResume, onPause and onPageFinished call
        // CookieSyncManager.getInstance().
        CookieSyncManager.createInstance(this);

        webView = findViewById(R.id.webView1);

        webView.setWebChromeClient(new ArchiveChromeClient());

        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }

        webView.setWebViewClient(new ArchiveWebViewClient());


        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);

        webView.getSettings().setDatabaseEnabled(true);
        // The database directory is built from the package name, e.g. a package p gives
        // /data/data/p/databases/.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);

        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptFileSchemeCookies(true);

        // Mixed-content mode and third-party cookies exist only from Lollipop on, so older
        // versions skip both calls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        // Plugin state is set only above ECLAIR_MR1.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        webView.getSettings().setBuiltInZoomControls(zoomEnabled);

        // Pinch zoom works when zoomEnabled is true, but the floating zoom buttons are never
        // shown.
        webView.getSettings().setDisplayZoomControls(false);

        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // A download is handed to any app that views its MIME type. If no app accepts it, the URL
        // goes to IntentFactory.openUrl instead.
        webView.setDownloadListener(new DownloadListener()
        {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
            {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);

                try {
                    startActivity(intent);

                } catch (ActivityNotFoundException e) {
                    // if no app is found to handle the file, try using external download
                    IntentFactory.openUrl(webView.getContext(), url);
                }
            }
        });

        // getStringExtra returns null when the extra is absent, so both null and "" below mean "no
        // local file".
        String filename = "";

        Intent intent = getIntent();
        if (intent != null) {
            filename = intent.getStringExtra("com.mellazo.book.ar.hekayataldendbad.NAVIGATION_PAGE");
        }

        // check if we have a local file to open
        if (filename != null && !filename.equals("")) {
            // open the local file
            String url = "file:///android_asset/Html23564" + filename;
            webView.loadUrl(url);

        } else {

            // A named local file wins over saved state; saved WebView state is restored only when
            // no file extra was given.
            if (savedInstanceState != null) {
                // restore previous state
                webView.restoreState(savedInstanceState);

            } else {
                // load the default web address
                webView.loadUrl(getString(R.string.Html23564_webview_content));
            }
        }

        // Requests a CONTENT-placement ad into contentAdLayout; onDelayedAdLoad repeats the same
        // request.
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), com.mellazo.book.ar.hekayataldendbad.ads.AdPlacement.CONTENT);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {

        getMenuInflater().inflate(R.menu.webview_options_menu, menu);

        // Kept so the page-load callbacks can swap this item's action view between the progress
        // layout and none.
        refreshItem = menu.findItem(R.id.refresh);

        // If loading began before the menu existed, updateLoadingIndicator found refreshItem null
        // in onPageStarted, so the spinner is applied here instead.
        if (isLoading) {
            updateLoadingIndicator();
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad()
    {

        super.onDelayedAdLoad();

        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), com.mellazo.book.ar.hekayataldendbad.ads.AdPlacement.CONTENT);

    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // webView can already be null here if onRenderProcessGone destroyed it.
        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {

        // Back walks the WebView history first; the key reaches the activity only once no history
        // remains or the view is gone.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        int id = item.getItemId();

        if (id == R.id.refresh) {
            if (webView != null) {
                // if a page has been started, load it again
                if (currentUrl != null) {
                    // Loading currentUrl rather than calling reload means that after an error has
                    // replaced the page with about:blank, refresh returns to the failed page
                    // instead of reloading the blank one.
                    webView.loadUrl(currentUrl);

                } else {
                    // no started page, use default behavior
                    webView.reload();
                }
            }
            // The refresh item counts as consumed even when webView is null.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.webview_main);
    }
    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        // Parent class names come from the activity_000_classes string array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Looks up a public no-argument WebView method by name through reflection and invokes it; a
     * missing method, an access failure or an exception thrown inside the method is caught and
     * ignored, so the call then does nothing.
     */
    private void callWebViewMethod(String name)
    {

        if (webView != null) {

            try {

                Method method = WebView.class.getMethod(name);
                if (method != null) {
                    method.invoke(webView);
                }

            } catch (NoSuchMethodException e) {


            } catch (IllegalAccessException e) {


            } catch (InvocationTargetException e) {


            }
        }
    }

    @Override
    protected boolean isParentReachable()
    {

        // Delegates to the shared static checker, passing the fixed key "material".
        return parentChecker.isReachable(this, "material");
    }

    /**
     * Replaces the refresh item's action view with the refresh_progress layout; onPageFinished
     * sets it back to null to end the animation.
     */
    protected final void updateLoadingIndicator()
    {

        if( refreshItem != null) {
            android.support.v4.view.MenuItemCompat.setActionView(refreshItem, R.layout.refresh_progress);
        }
    }

    @Override
    public void onPause()
    {

        super.onPause();

        // Pauses the WebView through reflection, then stops cookie syncing until onResume restarts
        // it.
        callWebViewMethod("onPause");

        CookieSyncManager.getInstance().stopSync();

        isResumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults)
    {

        // Only request code 1 with both pending fields set is handled here; any other result goes
        // to the superclass.
        if ((requestCode == 1) && (pendingGeoCallback != null) && (pendingGeoOrigin != null)) {

            boolean allow = false;

            // allow ends true only if the array is non-empty and every entry is granted. For
            // example, [GRANTED, DENIED] sets true after the first entry, then false and break at
            // the second; an empty array leaves it false.
            if( grantResults.length > 0) {
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        allow = false;
                        break;
                    }
                    allow = true;
                }
            }

            // The third argument, false, means the origin's decision is not retained, so a later
            // prompt from the same origin asks again.
            pendingGeoCallback.invoke(pendingGeoOrigin, allow, false);

            // Clearing both fields sends any later code-1 result that has no fresh prompt to the
            // superclass.
            pendingGeoCallback = null;
            pendingGeoOrigin = null;

        } else {

            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume()
    {

        super.onResume();

        // Resumes the WebView through reflection and restarts the cookie syncing that onPause
        // stopped.
        callWebViewMethod("onResume");

        CookieSyncManager.getInstance().startSync();

        isResumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle state)
    {
        super.onSaveInstanceState(state);

        if (webView != null) {
            // Stores the WebView's state in the same bundle; onCreate restores it only when no
            // local file extra is present.
            webView.saveState(state);
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {

        super.onStop();
    }


    /**
     * Answers WebView requests for more database storage and for geolocation access on behalf of
     * the activity.
     */
    final class ArchiveChromeClient extends WebChromeClient
    {

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,
                                            long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)
        {
            // Grants twice the estimated size, e.g. an estimate of 5 MB raises the quota to 10 MB.
            quotaUpdater.updateQuota(estimatedSize * 2);
            return;
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback)
        {

            // When geolocation is enabled, the prompt is granted at once only if both fine and
            // coarse permissions are already held; otherwise the callback is parked and a
            // permission request follows.
            if (geolocationEnabled) {

                // check if the location permissions have been granted
                if (android.support.v4.content.ContextCompat.checkSelfPermission(Html23564.this,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED && android.support.v4.content.ContextCompat.checkSelfPermission(Html23564.this,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {

                    // the location permission has already been granted,
                    // so that's all we need to check for
                    callback.invoke(origin, true, false);

                } else {

                    // we will need to request permission

                    pendingGeoCallback = callback;
                    // Both pending fields are set before any dialog or request, because
                    // onRequestPermissionsResult and the dialog listeners answer through them.
                    pendingGeoOrigin = origin;

                    // location permission not granted, ask for permission
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Html23564.this,
                            Manifest.permission.ACCESS_FINE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(Html23564.this,
                            Manifest.permission.ACCESS_COARSE_LOCATION)) {

                        // A rationale dialog is shown only when the system says either location
                        // permission warrants one.
                        String prompt = getString(R.string.location_permission_request);

                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {

                                // Positive starts the request under code 1 and leaves the answer
                                // to onRequestPermissionsResult; negative refuses the parked
                                // callback straight away.
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE: {

                                        // request or re-request permission
                                        ActivityCompat.requestPermissions(Html23564.this, locationPermissions, 1);
                                        break;
                                    }

                                    case DialogInterface.BUTTON_NEGATIVE: {

                                        // user refused to grant permission now, but could decide to later
                                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                        break;
                                    }

                                }
                            }
                        };

                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public void onCancel(DialogInterface dialog)
                            {
                                // dialog canceled
                                pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                            }
                        };

                        // OK and Cancel share one listener; dismissing the dialog any other way
                        // also refuses the callback through cancelListener.
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html23564.this);
                        builder.setMessage(prompt)
                                .setPositiveButton(android.R.string.ok, listener)
                                .setNegativeButton(android.R.string.cancel, listener)
                                .setOnCancelListener(cancelListener);
                        builder.create().show();

                    } else {

                        // no rationale needed, request the permissions directly
                        ActivityCompat.requestPermissions(Html23564.this, locationPermissions, 1);
                    }
                }

            } else {
                // geolocation is disabled, so invoke callback without permission
                callback.invoke(origin, false, false);
            }
        }
    }

    /**
     * Tracks the primary page, shows a retry dialog when that page fails, updates the loading
     * indicator, and decides for each link whether the WebView loads it or another app handles it.
     */
    final class ArchiveWebViewClient extends WebViewClient
    {

        /**
         * The last URL that handleUrl let through, sent out or tried to launch; handleUrl's
         * about:blank branch retries it.
         */
        String lastRequestedUrl = "";

        @Override
        public void onLoadResource(WebView view, String url)
        {
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(final WebView view, WebResourceRequest request, WebResourceError error)
        {
            // The API N error overload; both overloads funnel into setLoadedStatus with the
            // failing URL.
            setLoadedStatus(view, request.getUrl().toString());
        }

        @Override
        public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl)
        {
            setLoadedStatus(view, failingUrl);
        }

        /**
         * Errors for sub-resources are ignored because the URL must equal currentUrl. The failed
         * page is replaced by about:blank, and since onPageStarted never stores about:blank, Retry
         * and refresh still target the failed page.
         */
        private void setLoadedStatus(final WebView view, String url)
        {

            // only show error if we're processing the primary page request

            if (currentUrl != null && currentUrl.equals(url)) {

                view.loadUrl("about:blank");

                // The dialog is built only while the activity is resumed and not finishing.
                if (isResumed && !isFinishing()) {

                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html23564.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which)
                        {

                            // currentUrl is read again at click time, so Retry loads whatever page
                            // most recently started.
                            if (currentUrl != null) {
                                view.loadUrl(currentUrl);
                            }
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which)
                        {
                            dialogInterface.dismiss();
                        }
                    });

                    builder.create().show();
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            // Clears the loading flag and stops the spinner that onPageStarted started.
            isLoading = false;

            // stop the animation
            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.setActionView(refreshItem, null);
            }

            // sync cookies so they persist
            CookieSyncManager.getInstance().sync();

            // Loading about:blank after an error clears the whole back stack, so the back key then
            // leaves the activity instead of stepping onto the blank page.
            if (url.equals("about:blank")) {
                view.clearHistory();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {

            // about:blank is kept out of currentUrl so the error page never becomes the page to
            // retry.
            if ( (!url.equals("about:blank"))) {
                currentUrl = url;
            }

            isLoading = true;
            // Starts the spinner at once if the menu already exists; otherwise onCreateOptionsMenu
            // applies it later.
            updateLoadingIndicator();
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail)
        {
            // the renderer is gone, release the WebView
            if (webView != null) {
                // The destroyed view is nulled so every later null check skips it, and returning
                // true reports that the crash was handled.
                webView.destroy();
                webView = null;
            }
            return true;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url)
        {

            return super.shouldInterceptRequest(view, url);

        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
        {
            // The API N overload passes the request's Uri straight to handleUrl.
            return handleUrl(view, request.getUrl());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String requestedUrl)
        {
            // screen out blank requests
            if (requestedUrl != null && !requestedUrl.equals("")) {
                return handleUrl(view, Uri.parse(requestedUrl));
            }
            // A null or empty URL is recorded as the last request and blocked by returning true.
            lastRequestedUrl = requestedUrl;
            return true;
        }

        /**
         * Returns true when the app has dealt with the URL and false to let the WebView load it.
         * The checks run in a fixed order: activity URIs, then tel, sms, mailto, geo, market,
         * vnd.youtube, external opening, the webkit asset URL, about:blank, and finally plain
         * loading.
         */
        private boolean handleUrl(WebView view, Uri url)
        {

            final String scheme = url.getScheme();
            final String urlString = url.toString();
            boolean handled = false;

            // Activity URIs are always consumed, whether or not an in-app screen opened for them;
            // failure only shows a toast.
            if (UriUtils.isActivityUri(url)) {
                if (IntentFactory.openActivityForUri(Html23564.this, url)) {

                } else {
                    // failed to open in-app, display an error message
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(url)), Toast.LENGTH_SHORT).show();
                }

                lastRequestedUrl = url.toString();

                handled = true;

            } else {

                // The number is converted to a dial URI before building, so the dialer receives it
                // in a form it can detect.
                if ("tel".equals(scheme)) {
                    // tel - open dialer

                    // clean the number so that the dialer can detect it properly
                    url = UriIntents.buildUri(UriUtils.toDialUri(url), 5432);

                    // launchIntent records the URL and shows the dialer message if no app starts.
                    launchIntent(Intent.ACTION_DIAL, url, R.string.dialer_not_available);

                    handled = true;

                } else if (!openExternally &&
                        ("sms".equals(scheme) || "smsto".equals(scheme))) {
                    // open sms
                    url = UriIntents.buildUri(url, 5432);

                    // Reached only while openExternally is false; openUriInApp builds the intent
                    // through IntentFactory.
                    openUriInApp(url, scheme);
                    handled = true;

                } else if ("mailto".equals(scheme)) {
                    // open mailer
                    url = UriIntents.buildUri(url, 5418);

                    launchIntent(Intent.ACTION_VIEW, url, R.string.no_email_clients_configured);

                    handled = true;

                } else if ("geo".equals(scheme)) {
                    // open maps
                    url = UriIntents.buildUri(url, 5418);

                    launchIntent(Intent.ACTION_VIEW, url, R.string.no_app_found_to_open_map_location);

                    handled = true;

                } else if ("market".equals(scheme)) {
                    // open market
                    url = UriIntents.buildUri(url, 5432);

                    launchIntent(Intent.ACTION_VIEW, url, R.string.no_app_found_to_open_market_link);

                    handled = true;

                } else if ("vnd.youtube".equals(scheme)) {
                    // open youtube
                    url = UriIntents.buildUri(url, 5383);

                    launchIntent(Intent.ACTION_VIEW, url, R.string.no_app_found_to_open_url);

                    handled = true;

                } else if (openExternally) {

                    Uri intentUrl = null;
                    String urlWithScheme = null;

                    try {
                        // Web URIs are still returned as false here, so the WebView loads them
                        // even in external mode.
                        if (UriUtils.isWebUri(url)) {
                            // scheme not supported
                            lastRequestedUrl = urlString;
                            return false;
                        }

                        // A failure to find an app shows a toast inside; any other exception from
                        // conversion or opening falls to the outer catch.
                        intentUrl = UriIntents.toExternalUri(url);
                        urlWithScheme = intentUrl.toString();

                        try {
                            IntentFactory.openUrl(view.getContext(), urlWithScheme);

                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                        }

                        // Records the converted URL once opening has been attempted.
                        lastRequestedUrl = urlWithScheme;

                    } catch (Exception e) {
                        // The error toast names the converted URL when conversion succeeded, and
                        // otherwise the original one, and records the same choice.
                        if (UriUtils.isWebUri(url)) {
                            Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(url))), Toast.LENGTH_SHORT).show();
                            lastRequestedUrl = urlString;

                        } else {

                            // failed to open externally, display an error message
                            if (intentUrl != null) {
                                Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(intentUrl)), Toast.LENGTH_SHORT).show();
                                lastRequestedUrl = urlWithScheme;
                            } else {
                                Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(url)), Toast.LENGTH_SHORT).show();
                                lastRequestedUrl = urlString;
                            }
                        }
                    }

                    handled = true;

                } else if ("file:///android_asset/webkit/".equals(urlString)) {
                    // let the WebView handle this URL itself
                    handled = false;

                } else if ("about:blank".equalsIgnoreCase(urlString)) {

                    // retry the last requested URL
                    Uri uri = Uri.parse(lastRequestedUrl);
                    // Uri.parse does not return null for a string, but lastRequestedUrl can be
                    // null after a blank request, which the check here covers.
                    boolean hasSpecialScheme = false;
                    if (uri != null) {
                        // check whether the last URL has a scheme that is handled natively
                        String lastScheme = uri.getScheme();

                        // These schemes would otherwise be handled outside the WebView, so
                        // retrying them by loading them in the WebView is avoided.
                        hasSpecialScheme =
                                "andromo".equals(lastScheme) || "tel".equals(lastScheme) ||
                                "mailto".equals(lastScheme) || "geo".equals(lastScheme) ||
                                "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme) ||
                                "sms".equals(lastScheme) || "smsto".equals(lastScheme);
                    }

                    // The retry runs back through handleUrl, and its return value is ignored.
                    if (hasSpecialScheme) {
                        // yes - handle the URL natively
                        handleUrl(view, uri);

                    } else {

                        // otherwise load it in the WebView
                        view.loadUrl(lastRequestedUrl);
                    }

                    // The about:blank request itself is always consumed, whichever retry path ran.
                    handled = true;

                } else {
                    // open in current webview

                    lastRequestedUrl = urlString;

                    // Ordinary URLs are recorded for a possible retry and then loaded by the
                    // WebView itself.
                    handled = false;
                }
            }

            return handled;
        }

        /**
         * Records the URL before trying, so even a failed launch becomes the retry target. Any
         * exception is caught, and an errorMessageId of 0 suppresses the toast; the callers in
         * handleUrl ignore the result.
         */
        private boolean launchIntent(String action, Uri url, int errorMessageId)
        {

            lastRequestedUrl = url.toString();

            try {

                Intent intent = new Intent(action, url);
                startActivity(intent);
                return true;

            } catch (Exception e) {

                if (errorMessageId != 0) {
                    Toast.makeText(getApplicationContext(), errorMessageId, Toast.LENGTH_SHORT).show();
                }

                return false;
            }
        }

        /**
         * Like launchIntent, but the intent comes from IntentFactory.buildIntent and any failure
         * shows the generic no-app message.
         */
        private boolean openUriInApp(Uri url, String scheme)
        {

            lastRequestedUrl = url.toString();

            try {

                Intent intent = IntentFactory.buildIntent(url, scheme);

                startActivity(intent);
                return true;

            } catch (Exception e) {

                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }
    }
}
