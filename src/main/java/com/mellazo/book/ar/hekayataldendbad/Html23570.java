/*
 * Shows HTML pages in a WebView and decides, link by link, whether the WebView loads a URL or
 * another app opens it through an intent. ChromeClient answers storage-quota and geolocation
 * prompts. A geolocation prompt that needs a runtime permission is held in pendingGeoCallback and
 * pendingGeoOrigin until onRequestPermissionsResult (request code 1) or the rationale dialog
 * answers it. UrlLoadingClient records lastLoadedUrl and currentUrl, swaps a failed main page for
 * about:blank with a retry dialog, and drives the refresh spinner through pageLoading. The
 * lifecycle methods pass pause and resume to the WebView, start and stop cookie syncing, and save
 * and restore WebView state.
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
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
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

import com.mellazo.book.ar.hekayataldendbad.ads.AdPlacement;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Html23570 extends AndromoActivity {
    WebView webView;
    MenuItem refreshItem;
    /**
     * Last non-blank URL whose load started; refresh and retry reload it, and showRetryDialog only
     * reacts to errors for this exact URL.
     */
    private String currentUrl;
    /**
     * True only between onResume and onPause; the retry dialog is shown only while it is set.
     */
    private boolean resumed;
    /**
     * -1 means the theme has not been resolved yet; onCreate fills it once from ThemeHelper.
     */
    int themeResId = -1;
    private int pendingState = -1;
    /**
     * When true, handleUrl sends non-web links out of the WebView and sms/smsto links skip their
     * own branch; it starts false and is never reassigned in this class.
     */
    private boolean externalLinks = false;
    /**
     * Set in onPageStarted and cleared in onPageFinished, so a menu built in the middle of a load
     * can show the spinner at once.
     */
    private boolean pageLoading = false;
    /**
     * While false, onCreate does not turn on WebView geolocation and ChromeClient denies every
     * location prompt.
     */
    private boolean geolocationEnabled = false;
    /**
     * Drives the built-in zoom, zoom support, overview mode and wide viewport settings in
     * onCreate; the on-screen zoom buttons are hidden either way.
     */
    private boolean zoomEnabled = true;
    /**
     * Both permissions are requested together under request code 1, and the page is told "allowed"
     * only if every one of them is granted.
     */
    private static final String[] locationPermissions = new String[] {
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION,
    };
    /**
     * Set together with pendingGeoOrigin only while a permission request or rationale dialog is
     * pending; onRequestPermissionsResult clears both after it answers the page.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;

    /**
     * Looks up a public no-argument WebView method by name and calls it through reflection; a
     * missing method or a failed call is ignored. Does nothing once webView is null, for example
     * after the render process has died.
     */
    private void invokeWebViewMethod(String methodName) {
        if (webView != null) {
            try {
                Method method = WebView.class.getMethod(methodName);
                method.invoke(webView);
            }
            catch (NoSuchMethodException e) {
                // do nothing
            }
            catch (IllegalAccessException e) {
                // do nothing
            }
            catch (InvocationTargetException e) {
                // do nothing
            }
        }
    }

    final class ChromeClient extends WebChromeClient {
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimated size, so a database estimated at 5,000,000 bytes gets a
            // 10,000,000-byte quota.
            quotaUpdater.updateQuota(estimatedSize * 2L);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            if (geolocationEnabled) {
                // check current geolocation permissions
                if (ContextCompat.checkSelfPermission(Html23570.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(Html23570.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // already allowed
                    callback.invoke(origin, true, false);
                }
                else {
                    // not currently allowed
                    pendingGeoCallback = callback;
                    // The origin is kept with the callback so the answer can be given later, from
                    // the dialog or from the permission result.
                    pendingGeoOrigin = origin;

                    // If neither permission needs a rationale, the request goes out directly;
                    // otherwise the request is sent only after the user confirms the dialog.
                    if (! ActivityCompat.shouldShowRequestPermissionRationale(Html23570.this, Manifest.permission.ACCESS_FINE_LOCATION) &&
                        ! ActivityCompat.shouldShowRequestPermissionRationale(Html23570.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        // no rationale needed, request the permissions directly
                        ActivityCompat.requestPermissions(Html23570.this, locationPermissions, 1);
                    }
                    else {
                        // show a rationale and only request if they click "OK"
                        String geolocationRationale = getString(R.string.location_permission_request);

                        // One listener serves both buttons: OK sends the same request-code-1
                        // request as the direct path, and Cancel answers the page with a denial.
                        DialogInterface.OnClickListener geoDialogResult = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                case DialogInterface.BUTTON_POSITIVE: // "OK"
                                    // run the permissions request
                                    ActivityCompat.requestPermissions(Html23570.this, locationPermissions, 1);
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE: // "Cancel"
                                    // treat as a rejection
                                    pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                    break;
                                }
                            }
                        };

                        // Dismissing the dialog with back or an outside tap counts as a denial,
                        // the same as Cancel.
                        DialogInterface.OnCancelListener geoDialogCancelled = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // treat as a rejection
                                pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                            }
                        };

                        new AlertDialog.Builder(Html23570.this).
                            setMessage(geolocationRationale).
                            setPositiveButton(android.R.string.ok, geoDialogResult).
                            setNegativeButton(android.R.string.cancel, geoDialogResult).
                            setOnCancelListener(geoDialogCancelled).
                            create().show();
                    }
                }
            }
            else {
                // geolocation is disabled: deny
                callback.invoke(origin, false, false);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            if (pendingGeoCallback != null && pendingGeoOrigin != null) {
                // Starts false so that an empty results array, as from an interrupted request,
                // counts as a denial; for example [GRANTED, DENIED] gives false.
                boolean allGranted = false;

                if (grantResults.length > 0) {
                    allGranted = true;

                    for (int result : grantResults) {
                        if (result != PackageManager.PERMISSION_GRANTED) {
                            allGranted = false;
                            break;
                        }
                    }
                }

                // retain is false, so the WebView does not remember this answer for the origin.
                // Clearing the pending fields makes a later request-code-1 result with nothing
                // pending go on to super.
                pendingGeoCallback.invoke(pendingGeoOrigin, allGranted, false);
                pendingGeoCallback = null;
                pendingGeoOrigin = null;

                return;
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    final class UrlLoadingClient extends WebViewClient {
        /**
         * URL most recently handled or sent out as an intent; when the WebView later goes to
         * about:blank, handleUrl replays or reloads this value.
         */
        String lastLoadedUrl = "";

        /**
         * Errors whose URL is not currentUrl, such as a failed image or script, are ignored. Only
         * a main-page failure blanks the view and, when the activity is resumed and not finishing,
         * offers Retry.
         */
        private void showRetryDialog(final WebView view, final String failingUrl) {
            if (currentUrl != null && currentUrl.equals(failingUrl)) {
                // onPageStarted skips about:blank, so currentUrl still holds the real page for
                // Retry and refresh.
                view.loadUrl("about:blank");

                // only react to errors if the activity is on top
                if (resumed && !isFinishing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Html23570.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // retry
                            if (currentUrl != null) {
                                view.loadUrl(currentUrl);
                            }
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // dismiss
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }
        }

        /**
         * Records the URI as lastLoadedUrl before launching, so an about:blank navigation
         * afterwards replays the intent. Any exception from the launch shows the toast, unless
         * toastText is 0, and returns false.
         */
        private boolean startIntentWithFallback(String action, Uri uri, int toastText) {
            lastLoadedUrl = uri.toString();

            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
            } catch (Exception e) {
                if (toastText != 0) {
                    Toast.makeText(
                        getApplicationContext(),
                        toastText,
                        Toast.LENGTH_SHORT
                    ).show();
                }

                return false;
            }

            return true;
        }

        /**
         * Same pattern as startIntentWithFallback, but IntentFactory.buildIntent builds the intent
         * from the URI and its scheme, and failure always shows the "no app found" toast.
         */
        private boolean openIntentForUri(Uri uri, String scheme) {
            lastLoadedUrl = uri.toString();

            try {
                Intent intent = IntentFactory.buildIntent(uri, scheme);
                startActivity(intent);
            }
            catch (Exception e) {
                // failed to open activity
                Toast.makeText(
                    getApplicationContext(),
                    R.string.no_app_found_to_open_url,
                    Toast.LENGTH_SHORT
                ).show();

                return false;
            }

            return true;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            // no-op
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        /**
         * On newer platforms the request-based callback is used; both variants go through
         * handleUrl.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrl(view, request.getUrl());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is recorded and overridden with true, so the WebView does not
            // navigate anywhere.
            if (url != null && ! url.equals("")) {
                return handleUrl(view, Uri.parse(url));
            }
            else {
                lastLoadedUrl = url;
                return true;
            }
        }

        /**
         * Returns true when the app has handled the URL and the WebView must not load it, and
         * false to let the WebView load it. Branches are tested in order and the first match wins:
         * activity URIs, tel, sms/smsto (only with externalLinks off), mailto, geo, market,
         * vnd.youtube, external-links mode, the webkit asset URL, about:blank, then everything
         * else.
         */
        private boolean handleUrl(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String url = uri.toString();

            // Overridden even when the activity cannot be opened; the user only gets a toast.
            if (UriUtils.isActivityUri(uri)) {
                // open in an Activity
                if (! IntentFactory.openActivityForUri(Html23570.this, uri)) {
                    Toast.makeText(
                        getApplicationContext(),
                        getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)),
                        Toast.LENGTH_SHORT
                    ).show();
                }

                lastLoadedUrl = uri.toString();
                return true; // override here
            }
            else if ("tel".equals(scheme)) {
                // phone call
                startIntentWithFallback(Intent.ACTION_DIAL, UriIntents.buildUri(UriUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
                return true;
            }
            else if (! externalLinks && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                // text message
                openIntentForUri(UriIntents.buildUri(uri, 5432), scheme);
                return true;
            }
            else if ("mailto".equals(scheme)) {
                // email
                startIntentWithFallback(Intent.ACTION_VIEW, UriIntents.buildUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            }
            else if ("geo".equals(scheme)) {
                // geographic map
                startIntentWithFallback(Intent.ACTION_VIEW, UriIntents.buildUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            }
            else if ("market".equals(scheme)) {
                // google play / android market
                startIntentWithFallback(Intent.ACTION_VIEW, UriIntents.buildUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            }
            else if ("vnd.youtube".equals(scheme)) {
                // youtube
                startIntentWithFallback(Intent.ACTION_VIEW, UriIntents.buildUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            }
            else if (externalLinks) {
                // open links outside the WebView
                Uri navigateUri = null;
                String navigateUrl = null;

                try {
                    if (UriUtils.isWebUri(uri)) {
                        // pass control back to the WebView
                        lastLoadedUrl = url;
                        return false;
                    }

                    navigateUri = UriIntents.toExternalUri(uri);
                    navigateUrl = navigateUri.toString();

                    // Only ActivityNotFoundException is caught here; any other failure reaches the
                    // outer catch below.
                    try {
                        IntentFactory.openUrl(view.getContext(), navigateUrl);
                    }
                    catch (android.content.ActivityNotFoundException anfe) {
                        // no app can open the link
                        Toast.makeText(
                            getApplicationContext(),
                            R.string.no_app_found_to_open_url,
                            Toast.LENGTH_SHORT
                        ).show();
                    }

                    lastLoadedUrl = navigateUrl;
                    return true;
                }
                catch (Exception e) {
                    // The toast names the best URI available: the formatted original for web URIs,
                    // the converted URI if the conversion succeeded, otherwise the original. Every
                    // path still returns true.
                    if (UriUtils.isWebUri(uri)) {
                        Toast.makeText(
                            getApplicationContext(),
                            getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))),
                            Toast.LENGTH_SHORT
                        ).show();
                    }
                    else {
                        if (navigateUri != null) {
                            Toast.makeText(
                                getApplicationContext(),
                                getString(R.string.failed_to_open_url, UriUtils.toDisplayString(navigateUri)),
                                Toast.LENGTH_SHORT
                            ).show();

                            lastLoadedUrl = navigateUrl;
                            return true;
                        }

                        Toast.makeText(
                            getApplicationContext(),
                            getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)),
                            Toast.LENGTH_SHORT
                        ).show();
                    }

                    lastLoadedUrl = url;
                    return true;
                }
            }
            else if ("file:///android_asset/webkit/".equals(url)) {
                // pass back to WebView by returning false
                return false;
            }
            else if ("about:blank".equalsIgnoreCase(url)) {
                // The WebView has reached about:blank, for example after showRetryDialog. If the
                // last URL was a tel link, the dial intent is sent again; if it was an http page,
                // that page is reloaded in place of the blank one.
                Uri uriToIntercept = Uri.parse(lastLoadedUrl);
                String schemeToIntercept = null;
                boolean hasSpecialScheme = false;

                // check the last loaded URI scheme for custom schemes
                if (uriToIntercept != null) {
                    schemeToIntercept = uriToIntercept.getScheme();
                    // These are the schemes that the intent branches above handle, plus andromo.
                    if ("andromo".equals(schemeToIntercept) ||
                        "tel".equals(schemeToIntercept) ||
                        "mailto".equals(schemeToIntercept) ||
                        "geo".equals(schemeToIntercept) ||
                        "market".equals(schemeToIntercept) ||
                        "vnd.youtube".equals(schemeToIntercept) ||
                        "sms".equals(schemeToIntercept) ||
                        "smsto".equals(schemeToIntercept)) {
                        hasSpecialScheme = true;
                    }
                }

                if (hasSpecialScheme) {
                    handleUrl(view, uriToIntercept);
                }
                else {
                    // load the last URL instead of the blank page
                    view.loadUrl(lastLoadedUrl);
                }

                // Always overridden, so about:blank requested through navigation is never shown
                // from here.
                return true; // override here
            }
            else {
                // Any other URL is remembered and left to the WebView to load.
                lastLoadedUrl = url;
                return false; // pass back to the WebView
            }
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Both error callbacks go to showRetryDialog, whose currentUrl check filters out
            // subresource failures that this newer callback also reports.
            showRetryDialog(view, request.getUrl().toString());
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            showRetryDialog(view, failingUrl);
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // Destroys the dead WebView and nulls the field, so the null checks elsewhere make
            // refresh, back and lifecycle forwarding no-ops. Returning true tells the system the
            // app has handled the crash.
            if (webView != null) {
                webView.destroy();
                webView = null;
            }

            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Clears the spinner that onPageStarted set; updateRefreshMenuItem only ever turns it
            // on.
            pageLoading = false;
            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.setActionView(refreshItem, null);
            }

            // Flush cookies to persistent storage
            CookieSyncManager.getInstance().sync();

            // Clear history after the blank page so the user can't step back to it
            if (url.equals("about:blank")) {
                view.clearHistory();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Remember the current URL for refresh and retry
            if (! url.equals("about:blank")) {
                currentUrl = url;
            }

            pageLoading = true;
            // If the menu is not built yet, refreshItem is null; onCreateOptionsMenu shows the
            // spinner later by checking pageLoading.
            updateRefreshMenuItem();
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Html23570_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "HTML Archive";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onCreate(Bundle savedInstanceState) {
        // The clients and settings are all applied before any URL is loaded, so the first
        // navigation already goes through UrlLoadingClient.
        super.onCreate(savedInstanceState);

        // Only resolved when still -1, so a value already set is kept.
        if (themeResId == -1) {
            themeResId = ThemeHelper.getThemeResId(this);
        }

        setToolbarTitle(R.string.Html23570_activity_title);

        // Fix for using CookieSyncManager (required prior to API 21)
        CookieSyncManager.createInstance(this);
        // Assumes the layout from setContentView contains webView1; a missing view would fail at
        // the next line.
        webView = findViewById(R.id.webView1);
        webView.setWebChromeClient(new ChromeClient());
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new UrlLoadingClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Puts WebView databases in the app's private databases directory.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);

        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptFileSchemeCookies(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed content support
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

            // Accept third-party cookies
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            // Plugin state is only set on platforms above ECLAIR_MR1.
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // A download is handed to any app that can view the URL with its MIME type; if none
        // exists, it falls back to IntentFactory.openUrl.
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // download straight to the default handler
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(i);
                }
                catch (ActivityNotFoundException anfe) {
                    IntentFactory.openUrl(webView.getContext(), url);
                }
            }
        });

        String navigationPage = "";
        Intent intent = getIntent();
        if (intent != null) {
            // getStringExtra returns null when the extra is absent, which the check below treats
            // like an empty page.
            navigationPage = intent.getStringExtra("com.mellazo.book.ar.hekayataldendbad.NAVIGATION_PAGE");
        }

        if (navigationPage != null && ! navigationPage.equals("")) {
            String url = "file:///android_asset/" + "Html23570" + navigationPage;
            webView.loadUrl(url);
        }
        else if (savedInstanceState != null) {
            // Restores the history saved by onSaveInstanceState, for example after the activity is
            // recreated on rotation.
            webView.restoreState(savedInstanceState);
        }
        else {
            webView.loadUrl(getString(R.string.Html23570_webview_content));
        }

        // Places the content ad in contentAdLayout; onDelayedAdLoad repeats the same call.
        AdLoader.loadAd(
            this,
            findViewById(R.id.contentAdLayout),
            AdPlacement.CONTENT
        );
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Add the menu items
        this.getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        // Keeps the refresh item so the page callbacks can swap the progress view in and out.
        refreshItem = menu.findItem(R.id.refresh);

        if (pageLoading) {
            updateRefreshMenuItem();
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected boolean isParentReachable() {
        // parentChecker is one static instance shared by all instances of this activity.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    private static AndromoActivity.ParentReachability parentChecker = new AndromoActivity.ParentReachability();

    protected final void updateRefreshMenuItem() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.setActionView(refreshItem, R.layout.refresh_progress);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // Refresh uses loadUrl(currentUrl) instead of reload(), so after an error that blanked the
        // view it brings back the real page; reload() is used only when no page has started yet.
        if (itemId == R.id.refresh) {
            if (webView != null) {
                if (currentUrl != null) {
                    webView.loadUrl(currentUrl);
                }
                else {
                    webView.reload();
                }
            }

            return true;
        }
        else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        // Set after the WebView and cookie sync are resumed; showRetryDialog reads it to decide
        // whether a dialog may appear.
        resumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        // Cleared on pause, so load errors that arrive while the activity is not in front blank
        // the page without showing a dialog.
        resumed = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through WebView history first; the activity handles the key only when there
        // is nothing to go back to.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            // The saved history is restored in onCreate only when no navigation-page extra is
            // present.
            webView.saveState(outState);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Releases the WebView unless it was already destroyed and nulled after a render
            // process crash.
            webView.destroy();
        }
    }

    @Override
    public void onDelayedAdLoad() {
        // Loads the same content ad into contentAdLayout as onCreate does.
        super.onDelayedAdLoad();

        AdLoader.loadAd(
            this,
            findViewById(R.id.contentAdLayout),
            AdPlacement.CONTENT
        );
    }
}
