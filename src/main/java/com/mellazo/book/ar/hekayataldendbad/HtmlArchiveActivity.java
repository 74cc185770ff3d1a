/*
 * Shows bundled or remote HTML in a WebView inside a toolbar activity and routes tapped links
 * either back into the WebView or out to other apps. onCreate sets up the WebView's JavaScript,
 * storage, cookie and zoom settings, then picks the first page from an intent extra, saved state
 * or a string resource. ArchiveWebViewClient records currentUrl as pages start, shows or clears
 * the refresh spinner through the shared loading flag, and sends non-web schemes to intents.
 * ArchiveWebChromeClient answers storage-quota and geolocation prompts; a prompt that needs a
 * runtime permission keeps its callback in fields until onRequestPermissionsResult answers it. The
 * lifecycle methods pause, resume, save and destroy the WebView in step with the activity.
 */
package com.mellazo.book.ar.hekayataldendbad;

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

import com.mellazo.book.ar.hekayataldendbad.ads.AdPlacement;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class HtmlArchiveActivity extends AndromoActivity
{
    /**
     * Set in onCreate and set back to null by onRenderProcessGone after it is destroyed, which is
     * why the lifecycle and menu handlers check it for null first.
     */
    private WebView webView;

    /**
     * Captured in onCreateOptionsMenu and null until then, so page callbacks that arrive before
     * the menu exists skip the spinner.
     */
    private MenuItem refreshMenuItem = null;
    /**
     * Last non-blank URL reported by onPageStarted; refresh and Retry reload it, and
     * showOfflineDialog reacts only to errors for this URL.
     */
    private String currentUrl = null;

    /**
     * True between onResume and onPause; the offline dialog is shown only while this is true.
     */
    private boolean resumed = false;
    /**
     * Both location permissions are requested together under request code 1, the code that
     * onRequestPermissionsResult matches.
     */
    private static String[] LOCATION_PERMISSIONS = {
        android.Manifest.permission.ACCESS_FINE_LOCATION,
        android.Manifest.permission.ACCESS_COARSE_LOCATION,
    };
    /**
     * -1 means no theme has been resolved yet; onCreate fills it in once.
     */
    int themeResId = -1;

    /**
     * Static, so every instance of this activity shares one reachability helper.
     */
    private static AndromoActivity.ParentReachability reachabilityHelper = new AndromoActivity.ParentReachability();

    private final int lastIndex = -1;

    /**
     * When true, links are handed to other apps instead of being loaded in the WebView.
     */
    private final boolean openExternally = false;

    /**
     * Set by onPageStarted and cleared by onPageFinished, so onCreateOptionsMenu can show the
     * spinner when the menu is built during a load.
     */
    private boolean loading = false;

    /**
     * Updates the refresh item while a page is loading.
     */
    protected final void invalidateRefreshItem() {
        if (refreshMenuItem != null) {
            // Replaces the refresh icon with the refresh_progress layout; onPageFinished sets the
            // action view back to null to bring the icon back.
            android.support.v4.view.MenuItemCompat.setActionView(refreshMenuItem, R.layout.refresh_progress);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Html23565_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        // Fixed label reported to analytics for every instance of this screen.
        return "HTML Archive";
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable()
    {
        return reachabilityHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * While false, onCreate skips enabling WebView geolocation and the chrome client denies every
     * location prompt at once.
     */
    private boolean geolocationEnabled = false;
    /**
     * One switch drives all four zoom-related WebView settings set in onCreate.
     */
    private boolean zoomEnabled = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

            // A theme already resolved, that is any value other than -1, is kept.
            if (themeResId == -1)
            {
                themeResId = ThemeHelper.getThemeResId(this);
            }
        setToolbarTitle(R.string.Html23565_activity_title);
        // The sync manager must exist before the getInstance calls in onResume, onPause and
        // onPageFinished.
        CookieSyncManager.createInstance(this);

        webView = findViewById(R.id.webView1);

        webView.setWebChromeClient(new ArchiveWebChromeClient());

    	if (geolocationEnabled)
        {
            webView.getSettings().setGeolocationEnabled(true);

        }

    	webView.setWebViewClient(new ArchiveWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    	webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Database files go under the app's private data directory, built from the package name.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
    	CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptFileSchemeCookies(true);
        // Mixed-content and third-party-cookie settings exist only from Lollipop on, hence the
        // version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode is the middle setting: a secure page may load some insecure
            // content, but not all of it.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        // Plugin state is set only on versions newer than ECLAIR_MR1.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
        {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // The WebView saves no downloads itself; each one is handed to whatever app can view that
        // URL and MIME type.
        webView.setDownloadListener(new DownloadListener() {
		    @Override
		    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		    	Intent intent = new Intent(Intent.ACTION_VIEW);
		        intent.setDataAndType(Uri.parse(url), mimetype);
		        try
                {
			    	startActivity(intent);
		        }
                catch (ActivityNotFoundException e)
                {
                    // No app accepts that MIME type, so the bare URL is opened instead.
                    IntentFactory.openUrl(webView.getContext(), url);
		        }
		    }
		});

        String page = "";
        Intent intent = getIntent();
        if (null != intent)
        {
            // getStringExtra gives null when the extra is absent, which the check below allows
            // for.
            page = intent.getStringExtra("com.mellazo.book.ar.hekayataldendbad.NAVIGATION_PAGE");
        }

        if (null != page && false == page.equals(""))
        {
            String target = "file:///android_asset/Html23565" + page;
            webView.loadUrl(target);
        }
        else if (null != savedInstanceState)
        {
            // Restores the back-forward list that onSaveInstanceState saved into the bundle.
            this.webView.restoreState(savedInstanceState);
        }
        else
        {
            // Fresh start with no page extra: the start URL comes from a string resource.
            String target = getString(R.string.Html23565_webview_content);
            webView.loadUrl(target);
        }
    	AdLoader.loadAd(HtmlArchiveActivity.this, findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        refreshMenuItem = menu.findItem(R.id.refresh);
        // A load that started before the menu existed would otherwise show no spinner until the
        // next page.
        if (loading) {
            invalidateRefreshItem();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        // Repeats the content ad request from onCreate into the same container.
        AdLoader.loadAd(HtmlArchiveActivity.this, findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null here when the render process died and onRenderProcessGone already destroyed the
        // view.
        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView's history first; the activity handles the key only when
        // there is no earlier page.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack())
        {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Performs the click event when the user selects an item in the overflow menu.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.refresh) {
            if (webView != null) {
                // The recorded URL is preferred because after an error the WebView shows
                // about:blank, which currentUrl never records, so reload() would only reload the
                // blank page.
                if (currentUrl != null) {
                    webView.loadUrl(currentUrl);
                } else {
                    webView.reload();
                }
            }

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Called by name through reflection, so nothing happens if WebView has no public
        // no-argument method of that name.
        this.invokeWebViewMethod("onPause");

        // Cookie syncing stops while paused and restarts in onResume.
        CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }

    /**
     * Looks up a public no-argument WebView method by name and calls it on the current view. A
     * missing method, an access failure or an exception thrown inside the method is swallowed, and
     * nothing happens when the view is null.
     */
    private void invokeWebViewMethod(String methodName) {
        if (webView != null) {
            Method method = null;
            try {
                method = WebView.class.getMethod(methodName);
            }
            catch (NoSuchMethodException ignored) {}

            if (method != null) {
                try {
                    method.invoke(webView);
                }
                catch (IllegalAccessException ignored) {}
                catch (InvocationTargetException ignored) {}
            }
        }
    }

    /**
     * Hold a pending location prompt between onGeolocationPermissionsShowPrompt and the permission
     * result; both must be set for the result to reach the WebView.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Request code 1 comes from the chrome client's location requests; any other result goes
        // to the parent.
        if ((requestCode == 1) && (geoCallback != null) && (geoOrigin != null)) {
            boolean granted = false;
            // An empty result array, which the system returns when the request is interrupted,
            // counts as denied; otherwise every entry must be granted. Example: [GRANTED, DENIED]
            // gives false.
            if (grantResults.length > 0) {
                granted = true;
                for (int permissionResult : grantResults) {
                    if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                    }
                }
            }

            if (geoCallback != null && geoOrigin != null) {
                // retain is false, so the WebView will ask again the next time this origin wants
                // location. Clearing the fields stops a later result from calling the same
                // callback again.
                geoCallback.invoke(geoOrigin, granted, false);
                geoCallback = null;
                geoOrigin = null;
            }
        }
        else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        this.invokeWebViewMethod("onResume");

        // Pairs with stopSync in onPause.
        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if(this.webView != null)
        {
            // Saves the WebView history so onCreate can restore it when no navigation page is
            // given.
            webView.saveState(outState);
        }
    }

    @Override
    public void onStart() {
    	super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        // The layout must contain webView1 and contentAdLayout, which onCreate looks up.
        setContentView(R.layout.webview_main);
    }

    /**
     * Handles chrome events that need the activity: growing the database quota and answering
     * location prompts.
     */
    final class ArchiveWebChromeClient
    extends WebChromeClient
    {
    	@Override
    	public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota,
                WebStorage.QuotaUpdater quotaUpdater) {
    		// Grants twice the estimated size. Example: an estimate of 5 MB raises the quota to 10
    		// MB.
    		quotaUpdater.updateQuota(estimatedSize * 2);
    	}

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            if (!geolocationEnabled) {
                // Denied without saving, so the page is asked again on its next request.
                callback.invoke(origin, false, false);
                return;
            }

            // Both permissions already held: allow without any prompt.
            if (android.support.v4.content.ContextCompat.checkSelfPermission(HtmlArchiveActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    android.support.v4.content.ContextCompat.checkSelfPermission(HtmlArchiveActivity.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            {
                callback.invoke(origin, true, false);
                return;
            }

            // Kept before any dialog or request, because the answer arrives later in
            // onRequestPermissionsResult or a dialog listener.
            geoCallback = callback;
            geoOrigin = origin;

            // An explanation dialog is shown first only when the system says a rationale is due
            // for either permission; otherwise the request goes straight out.
            if (ActivityCompat.shouldShowRequestPermissionRationale(HtmlArchiveActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(HtmlArchiveActivity.this, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                final String message = getString(R.string.location_permission_request);

                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        switch (whichButton)
                        {
                            case DialogInterface.BUTTON_POSITIVE:
                                // OK leads to the system request, whose result arrives in
                                // onRequestPermissionsResult.
                                ActivityCompat.requestPermissions(HtmlArchiveActivity.this, LOCATION_PERMISSIONS, 1);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                // Cancel denies the page without asking the system.
                                geoCallback.invoke(geoOrigin, false, false);
                                break;
                        }
                    }
                };

                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Dismissing the dialog without choosing a button also denies.
                        geoCallback.invoke(geoOrigin, false, false);
                    }
                };

                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(HtmlArchiveActivity.this);
                builder.setMessage(message)
                        .setPositiveButton(android.R.string.ok, listener)
                        .setNegativeButton(android.R.string.cancel, listener)
                        .setOnCancelListener(cancelListener)
                        .create().show();
            }
            else {
                ActivityCompat.requestPermissions(HtmlArchiveActivity.this, LOCATION_PERMISSIONS, 1);
            }
        }
    }

    /**
     * Decides where each link goes and tracks page state; lastUrl keeps the last URL routed so
     * that a later about:blank can replay it.
     */
    final class ArchiveWebViewClient extends WebViewClient {

        /**
         * Starts empty and is updated on every routing path, including those that hand the URL to
         * an intent.
         */
        String lastUrl = "";

        /**
         * Starts the intent built for the given URI and scheme.
         *
         * @param uri the candidate URL
         * @param scheme the scheme of the URL
         *
         * @return true if the intent could be started, false otherwise
         */
        private boolean launchUriIntent(final Uri uri, final String scheme) {
            // Recorded before the attempt, so even a failed launch is remembered for an
            // about:blank replay.
            lastUrl = uri.toString();
            try {
                // Any exception while building or starting the intent ends in a toast and a false
                // result.
                Intent intent = IntentFactory.buildIntent(uri, scheme);
                startActivity(intent);
                return true;
            }
            catch (Exception ex) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            }

            return false;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        /**
         * Invoked when a page finishes loading.
         *
         * @param view the WebView that's used to display the page
         * @param url the URL of the page
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            loading = false;
            if (refreshMenuItem != null) {
                android.support.v4.view.MenuItemCompat.setActionView(refreshMenuItem, null);
            }
            // Flushes cookies to storage after each finished page.
            CookieSyncManager.getInstance().sync();
            // Clears the whole back-forward list when the blank placeholder finishes, so back
            // cannot step onto it or onto the pages before it.
            if (url.equals("about:blank")) {
                view.clearHistory();
            }
        }

        /**
         * Invoked for every page load.  Show loading until the page is ready, and record the current URL.
         *
         * @param view the WebView that's used to display the page
         * @param url the URL of the page that's loading
         * @param favicon the favicon of the URL.  Will be null sometimes.
         */
        @Override
        public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
            // about:blank, loaded by showOfflineDialog, is not recorded, so currentUrl keeps the
            // page that failed, for Retry and refresh.
            if(false == url.equals("about:blank")) {
                currentUrl = url;
            }
            loading = true;
            invalidateRefreshItem();
        }

        /**
         * Launch an intent.
         *
         * @param action the intent action (e.g. Intent.ACTION_DIAL, etc.)
         * @param uri the URI to include as intent data
         * @param failureMessageId the string ID of the message to display if the intent can't be launched

         * @return
         *      True if the intent could be launched, false otherwise
         */
        private boolean launchActionIntent(final String action, final Uri uri, final int failureMessageId) {
            // Recorded the same way as in launchUriIntent; a failureMessageId of 0 suppresses the
            // toast.
            lastUrl = uri.toString();
            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;
            }
            catch (Exception ex) {
                if (failureMessageId != 0) {
                    Toast.makeText(getApplicationContext(), failureMessageId, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        @Override
        public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
            // Both error callbacks pass the failing URL into showOfflineDialog.
            showOfflineDialog(view, failingUrl);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public void onReceivedError(final WebView view, final WebResourceRequest request, final WebResourceError error) {
            // This variant also fires for subresources; showOfflineDialog filters those out by
            // comparing with currentUrl.
            showOfflineDialog(view, request.getUrl().toString());
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // The crashed view cannot be reused, so it is destroyed and nulled; returning true
            // tells the system the crash was handled so the app process is not killed.
            if (webView != null) {
                webView.destroy();
                webView = null;
            }
            return true;
        }

        /**
         * Shows an offline dialog when an error is received for a main url.
         *
         * @param view the WebView that's used to display the page
         * @param url the url that was in error
         */
        private void showOfflineDialog(final WebView view, final String url) {
            if ((currentUrl != null) && (currentUrl.equals(url))) {
                // The failed page is replaced by a blank page even when no dialog can be shown.
                view.loadUrl("about:blank");

                // A dialog needs a resumed activity that is not finishing; otherwise the blank
                // page stays with no prompt.
                if (resumed && !isFinishing()) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(HtmlArchiveActivity.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Because about:blank never overwrites currentUrl, this is still the
                            // URL that failed.
                            if (currentUrl != null) {
                                view.loadUrl(currentUrl);
                            }
                        }
                    });

                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    });

                    builder.create().show();
                }
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
            // Both override variants share routeUrl; true means the app handled the URL and the
            // WebView must not load it.
            return routeUrl(view, request.getUrl());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Null or empty URLs are consumed without loading anything.
            if ((url == null) || (url.equals(""))) {
                lastUrl = url;
                return true;
            }

            return routeUrl(view, Uri.parse(url));
        }

        /**
         * Route the URL to the appropriate program or return it to the parent WebView.
         *
         * @param parent the parent WebView that's currently displaying content
         * @param uri the candidate URL
         */
        private boolean routeUrl(final WebView parent, final Uri uri) {
            // Checks run in a fixed order: activity URIs of this app, tel, sms while
            // openExternally is false, mailto, geo, market, vnd.youtube, then the external branch,
            // the bundled webkit asset URL, about:blank replay and finally normal loading. Each
            // intent case returns true even when its launch fails, so the WebView never tries to
            // render those schemes.
            String scheme = uri.getScheme();
            String url = uri.toString();

            // Such URIs open a screen of this app; a failure only shows a toast naming the URI.
            if (UriUtils.isActivityUri(uri)) {
                if (!IntentFactory.openActivityForUri(HtmlArchiveActivity.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            }

            if ("tel".equals(scheme)) {
                // tel links open the dialer with the number filled in rather than placing the
                // call.
                launchActionIntent(Intent.ACTION_DIAL, UriIntents.buildUri(UriUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
                return true;
            }

            if (!openExternally) {
                // sms and smsto keep their scheme and go through IntentFactory rather than a plain
                // action intent.
                if ("sms".equals(scheme) || "smsto".equals(scheme)) {
                    launchUriIntent(UriIntents.buildUri(uri, 5432), scheme);
                    return true;
                }
            }

            if ("mailto".equals(scheme)) {
                launchActionIntent(Intent.ACTION_VIEW, UriIntents.buildUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            }

            if ("geo".equals(scheme)) {
                launchActionIntent(Intent.ACTION_VIEW, UriIntents.buildUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            }

            if ("market".equals(scheme)) {
                launchActionIntent(Intent.ACTION_VIEW, UriIntents.buildUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            }

            if ("vnd.youtube".equals(scheme)) {
                launchActionIntent(Intent.ACTION_VIEW, UriIntents.buildUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            }

            // Web URLs still load in the WebView; any other URI is converted and opened elsewhere,
            // and is consumed even when that fails.
            if (openExternally) {
                Uri intentUrl = null;
                String strUrl = null;
                try {
                    if (UriUtils.isWebUri(uri)) {
                        // Return false so the WebView can continue loading this URL.
                        lastUrl = url;
                        return false;
                    }

                    intentUrl = UriIntents.toExternalUri(uri);
                    strUrl = intentUrl.toString();

                    try {
                        IntentFactory.openUrl(parent.getContext(), strUrl);
                    }
                    catch (ActivityNotFoundException e2) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = strUrl;
                    return true;
                }
                catch (Exception e) {
                    // On failure the toast names the most specific URL it has: the web URI, then
                    // the converted URI, then the original.
                    if (UriUtils.isWebUri(uri)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                        lastUrl = url;
                        return true;
                    }

                    if (intentUrl != null) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(intentUrl)), Toast.LENGTH_SHORT).show();
                        lastUrl = strUrl;
                        return true;
                    }

                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                    lastUrl = url;
                    return true;
                }
            }

            // This exact asset URL is always left to the WebView.
            if ("file:///android_asset/webkit/".equals(url)) {
                return false;
            }

            // A blank page replaced the last URL: route that URL again.
            if ("about:blank".equalsIgnoreCase(url)) {
                // Example: a mailto link was routed and then about:blank arrives, so mailto is
                // routed again; an http lastUrl is simply loaded again.
                Uri lastUri = Uri.parse(lastUrl);
                boolean isSpecial = false;
                if (lastUri != null) {
                    String lastScheme = lastUri.getScheme();
                    isSpecial = ("andromo".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme) || "geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme) || "sms".equals(lastScheme) || "smsto".equals(lastScheme));
                }

                if (isSpecial) {
                    routeUrl(parent, lastUri);
                }
                else {
                    parent.loadUrl(lastUrl);
                }


                // The blank page itself is never loaded along this path.
                return true;
            }

            // Ordinary URLs are recorded and left to the WebView to load.
            lastUrl = url;
            return false;
        }

    }
}
