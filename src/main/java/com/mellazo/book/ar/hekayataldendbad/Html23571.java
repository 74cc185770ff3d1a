/*
 * Shows HTML content in a WebView inside a toolbar activity, starting from an asset path passed in
 * the launching intent, from saved WebView state, or from a default URL held in resources.
 * PageClient routes each navigation: app-activity links and the dial, SMS, mail, map, market and
 * video schemes are sent to other apps through intents, and ordinary pages stay in the WebView. It
 * remembers the last URL it handled so that a later about:blank can be sent back there. Page start
 * and finish set the loading flag, which swaps the refresh menu item for a progress view.
 * ChromeClient answers geolocation prompts, keeping the pending callback and origin until
 * onRequestPermissionsResult settles them under request code 1.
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
import android.widget.LinearLayout;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;

public class Html23571 extends AndromoActivity
{
	/**
	 * -1 means the theme is not resolved yet; onCreate asks ThemeHelper for it only while the
	 * value is still -1.
	 */
	int themeId = -1;
	
	/**
	 * Assigned in onCreateOptionsMenu and null until the menu exists, so each use checks for null
	 * first.
	 */
	MenuItem refreshItem;

	/**
	 * Assigned in onCreate and set back to null after the render process dies, which is why the
	 * other methods check it for null.
	 */
	WebView webView;
	
	private int savedIndex = -1;

	/**
	 * When true, handleUrl loads web URIs in place and opens other URIs in external apps; it also
	 * stops sms and smsto from going through openExternalUri.
	 */
	private boolean externalHandling = false;
	
	/**
	 * True from onResume until onPause; handleLoadError shows its dialog only while this holds.
	 */
	private boolean resumed;
	
	/**
	 * True between onPageStarted and onPageFinished; onCreateOptionsMenu reads it so that a menu
	 * built during a load shows the progress view straight away.
	 */
	private boolean loading = false;
	
	/**
	 * When false, onCreate leaves WebView geolocation off and ChromeClient refuses every prompt at
	 * once.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * Drives built-in zoom, zoom support, overview mode and wide viewport together in onCreate;
	 * the on-screen zoom buttons stay hidden either way.
	 */
	private boolean zoomEnabled = true;

    /**
     * The last non-blank URL whose load started; Retry and refresh use it, and errors for any
     * other URL are ignored.
     */
    private String currentUrl;

	/**
	 * Both location permissions are requested together under request code 1.
	 */
	private static String [] locationPermissions = { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };
	/**
	 * Held while a runtime permission request or rationale dialog is open;
	 * onRequestPermissionsResult answers the callback and then clears both fields.
	 */
	private GeolocationPermissions.Callback geoCallback = null;
	private String geoOrigin = null;
	
	final class PageClient extends WebViewClient
	{
        /**
         * The most recent URL that was handled or handed off; a navigation to about:blank uses it
         * to return there.
         */
        String lastUrl = "";

        /**
         * Passes the request's Uri to handleUrl so that both overloads share one routing path.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView wv, WebResourceRequest req)
        {
            return handleUrl(wv, req.getUrl());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView wv, String url)
        {
            // A null or empty URL is swallowed by returning true, so the WebView loads nothing.
            if (url == null || url.equals(""))
            {
                lastUrl = url;
                return true;
            }

            return handleUrl(wv, Uri.parse(url));
        }

        /**
         * Reacts only to a failure of the main page, since errors for URLs other than currentUrl
         * (subresources, for instance) return early. The page is replaced with about:blank, which
         * onPageStarted does not record, so currentUrl still names the failed page for Retry.
         */
        private void handleLoadError(final WebView wv, final String url)
        {
            if (currentUrl == null || !currentUrl.equals(url))
                return;

            wv.loadUrl("about:blank");

            // The dialog needs a live, resumed activity; otherwise the method stops once the page
            // is blanked.
            if (!resumed || isFinishing())
                return;

            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(Html23571.this);
            alertBuilder.setTitle("No Internet connection");
            alertBuilder.setMessage("Please check your connection and try again.");
            alertBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener()
            {
                public final void onClick(DialogInterface dialog, int which)
                {
                    if (currentUrl != null)
                        wv.loadUrl(currentUrl);
                }
            });

            alertBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
            {
                public final void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });

            alertBuilder.create().show();
        }

        /**
         * Both error overloads pass the failing URL as a string, so the comparison with currentUrl
         * works the same way in each.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
		{
			handleLoadError(view, request.getUrl().toString());
		}

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            handleLoadError(view, failingUrl);
        }

        /**
         * A WebView whose renderer has died cannot be reused. Destroying it and nulling the field
         * makes the null checks in refresh, back key, pause, resume and saveState skip it, and
         * returning true tells the system the app handled the crash.
         */
        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail)
        {
            if (webView != null)
            {
                // free up the WebView memory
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

		/**
		 * about:blank is not recorded, so after an error blanks the page currentUrl still points
		 * at the real one.
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap icon)
		{
            if (!url.equals("about:blank"))
                currentUrl = url;

			loading = true;
			refreshMenuItem();
		}

		@Override
		public void onLoadResource(WebView view, String url)
		{
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			// Clearing the action view brings back the normal refresh icon that refreshMenuItem
			// replaced.
			loading = false;
			if (refreshItem != null)
				android.support.v4.view.MenuItemCompat.setActionView(refreshItem, null);
			
			// Flushes cookies to storage after each page finishes.
			CookieSyncManager.getInstance().sync();

            // Clearing history when the blank page finishes keeps the back key from stepping into
            // the page that failed.
            if (url.equals("about:blank"))
                view.clearHistory();
        }

        private boolean handleUrl(WebView wv, Uri url)
        {
            final String scheme = url.getScheme();
            String urlString = url.toString();

            if (UriUtils.isActivityUri(url))
            {
                if (!IntentFactory.openActivityForUri(Html23571.this, url))
                {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(url)), Toast.LENGTH_SHORT).show();
                }

                lastUrl = url.toString();
                return true;
            }
            else if ("tel".equals(scheme))
            {
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call.
                startIntent(Intent.ACTION_DIAL, UriIntents.buildUri(UriUtils.toDialUri(url), 5432), R.string.dialer_not_available);
                return true;
            }
            else if ((!externalHandling) && ("sms".equals(scheme) || "smsto".equals(scheme)))
            {
                openExternalUri(UriIntents.buildUri(url, 5432), scheme);
                return true;
            }
            else if ("mailto".equals(scheme))
            {
                startIntent(Intent.ACTION_VIEW, UriIntents.buildUri(url, 5418), R.string.no_email_clients_configured);
                return true;
            }
            else if ("geo".equals(scheme))
            {
                startIntent(Intent.ACTION_VIEW, UriIntents.buildUri(url, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            }
            else if ("market".equals(scheme))
            {
                startIntent(Intent.ACTION_VIEW, UriIntents.buildUri(url, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            }
            else if ("vnd.youtube".equals(scheme))
            {
                startIntent(Intent.ACTION_VIEW, UriIntents.buildUri(url, 5383), R.string.no_app_found_to_open_url);
                return true;
            }
            else if (externalHandling)
            {
                Uri normalizedUrl = null;
                String normalizedString = null;

                try
                {
                    if (UriUtils.isWebUri(url))
                    {
                        lastUrl = urlString;
                        return false;
                    }

                    normalizedUrl = UriIntents.toExternalUri(url);
                    normalizedString = normalizedUrl.toString();

                    try
                    {
                        IntentFactory.openUrl(wv.getContext(), normalizedString);
                    }
                    catch (ActivityNotFoundException e)
                    {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }

                    lastUrl = normalizedString;
                    return true;
                }
                catch (Exception e)
                {
                    // fall through to the error toast below
                }

                // Reached only when conversion or opening threw; whether normalizedUrl is set
                // shows how far the conversion got.
                if (UriUtils.isWebUri(url))
                {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(url))), Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // Conversion worked but opening failed, so the toast names the converted form
                    // and lastUrl remembers it.
                    if (normalizedUrl != null)
                    {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(normalizedUrl)), Toast.LENGTH_SHORT).show();
                        lastUrl = normalizedString;
                        return true;
                    }

                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(url)), Toast.LENGTH_SHORT).show();
                }

                lastUrl = urlString;
                return true;
            }
            else if ("file:///android_asset/webkit/".equals(urlString))
            {
                return false;
            }
            else if ("about:blank".equalsIgnoreCase(urlString))
            {
                boolean fixupBack = false;
                Uri lastUri = Uri.parse(lastUrl);
                if (lastUri != null)
                {
                    final String lastScheme = lastUri.getScheme();
                    fixupBack = "andromo".equals(lastScheme) ||
                            "tel".equals(lastScheme) ||
                            "mailto".equals(lastScheme) ||
                            "geo".equals(lastScheme) ||
                            "market".equals(lastScheme) ||
                            "vnd.youtube".equals(lastScheme) ||
                            "sms".equals(lastScheme) ||
                            "smsto".equals(lastScheme);
                }

                if (fixupBack)
                    handleUrl(wv, lastUri);
                else
                    wv.loadUrl(lastUrl);
            }
            else
            {
                lastUrl = urlString;
                return false;
            }

            return true;
        }

        /**
         * Records the target as lastUrl before launching, so even a failed launch counts for the
         * about:blank redirect. Any exception gives a toast, unless the resource id is 0, and a
         * false result.
         */
        private boolean startIntent(String action, Uri url, int failedStringResId)
		{
			lastUrl = url.toString();

            try
            {
				startActivity(new Intent(action, url));
			}
			catch (Exception e)
			{
				if (failedStringResId != 0)
					Toast.makeText(getApplicationContext(), failedStringResId, Toast.LENGTH_SHORT).show();
				
				return false;
			}

			return true;
		}
		
		/**
		 * Follows the same pattern for sms and smsto, except that IntentFactory.buildIntent builds
		 * the intent from the URI and scheme, and any failure shows the generic no-app toast.
		 */
		private boolean openExternalUri(Uri url, String scheme)
		{
            lastUrl = url.toString();

            try {
                Intent intent = IntentFactory.buildIntent(url, scheme);
                startActivity(intent);
            }
            catch (Exception e)
            {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }

            return true;
		}
	}
	
	final class ChromeClient extends WebChromeClient
	{
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater)
		{
			// Each overflow grants twice the estimated size, so an estimate of 3 MB raises the
			// quota to 6 MB.
			quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback)
		{
			// The third argument false means the refusal is not retained, so the page can prompt
			// again.
			if (!geolocationEnabled)
			{
				callback.invoke(origin, false, false);
				return;
			}

			// Access is allowed at once only when both fine and coarse are already granted; if
			// either is missing, a request follows.
			if (ContextCompat.checkSelfPermission(Html23571.this, Manifest.permission.ACCESS_FINE_LOCATION) ==
					PackageManager.PERMISSION_GRANTED &&
					ContextCompat.checkSelfPermission(Html23571.this, Manifest.permission.ACCESS_COARSE_LOCATION) ==
					PackageManager.PERMISSION_GRANTED)
			{
				callback.invoke(origin, true, false);
				return;
			}

			// A new prompt overwrites any earlier pending callback, so only the latest origin is
			// answered.
			geoCallback = callback;
			geoOrigin = origin;

			// If the system advises an explanation for either permission, a dialog comes first: OK
			// requests the permissions, while Cancel or dismissing it denies the page.
			boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(Html23571.this, Manifest.permission.ACCESS_FINE_LOCATION);
			showRationale = showRationale || ActivityCompat.shouldShowRequestPermissionRationale(Html23571.this, Manifest.permission.ACCESS_COARSE_LOCATION);

			if (!showRationale)
			{
				ActivityCompat.requestPermissions(Html23571.this, locationPermissions, 1);
			}
			else
			{
				String message = getString(R.string.location_permission_request);

				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
				{
					public final void onClick(DialogInterface dialog, int which)
					{
						switch (which)
						{
						case DialogInterface.BUTTON_POSITIVE:
							ActivityCompat.requestPermissions(Html23571.this, locationPermissions, 1);
							break;
						case DialogInterface.BUTTON_NEGATIVE:
							geoCallback.invoke(geoOrigin, false, false);
							break;
						}
					}
				};

				DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
				{
					public final void onCancel(DialogInterface dialog)
					{
						geoCallback.invoke(geoOrigin, false, false);
					}
				};

				AlertDialog alertDialog = new AlertDialog.Builder(Html23571.this)
						.setMessage(message)
						.setPositiveButton(android.R.string.ok, listener)
						.setNegativeButton(android.R.string.cancel, listener)
						.setOnCancelListener(cancelListener)
						.create();

				alertDialog.show();
			}
		}
	}
	
	/**
	 * Replaces the refresh icon with the progress layout; it does nothing before the menu exists.
	 */
	protected final void refreshMenuItem()
	{
		if (refreshItem != null)
			android.support.v4.view.MenuItemCompat.setActionView(refreshItem, R.layout.refresh_progress);
	}

	@SuppressWarnings("deprecation")
	private void callWebViewMethod(String methodName)
	{
		// Invoke the WebView method by reflection and ignore any failure.
		if (webView != null)
		{
			try
			{
				// getMethod finds only public methods, so the name must match a public no-argument
				// WebView method such as onPause or onResume.
				java.lang.reflect.Method method = WebView.class.getMethod(methodName);
				method.invoke(webView);
			}
			catch (NoSuchMethodException e)
			{
				// ignore
			}
			catch (IllegalAccessException e)
			{
				// ignore
			}
			catch (InvocationTargetException e)
			{
				// ignore
			}
		}
	}

	@Override
	public void onPause()
	{
		// Pauses the WebView and cookie syncing; clearing resumed stops handleLoadError from
		// opening dialogs while the activity is in the background.
		super.onPause();
		callWebViewMethod("onPause");
		
		CookieSyncManager.getInstance().stopSync();
		resumed = false;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		callWebViewMethod("onResume");
		
		CookieSyncManager.getInstance().startSync();
		resumed = true;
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

	@Override
	public void onDestroy()
	{
		// After a renderer crash the field is already null and the WebView already destroyed, so
		// nothing is destroyed twice.
		super.onDestroy();
		if (webView != null)
			webView.destroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Only request code 1 with a pending callback is handled here; everything else goes to the
		// superclass.
		if (requestCode != 1 || geoCallback == null || geoOrigin == null)
		{
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}

		// Access is allowed only when grantResults is non-empty and every entry is granted, so
		// [GRANTED, DENIED] gives false and an empty, interrupted result counts as a denial.
		boolean allGranted = false;
		if (grantResults.length > 0)
		{
			allGranted = true;
			for (int result : grantResults)
			{
				if (result != PackageManager.PERMISSION_GRANTED)
				{
					allGranted = false;
					break;
				}
			}
		}

		geoCallback.invoke(geoOrigin, allGranted, false);
		// Clearing both fields sends any later result for code 1 to the superclass.
		geoCallback = null;
		geoOrigin = null;
	}

    /**
     * Both clients are installed before any loadUrl, so the first navigation already goes through
     * PageClient. CookieSyncManager is created before onResume calls startSync. The page source is
     * chosen in this order: intent extra, saved state, default resource string.
     */
    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		if (themeId == -1)
			themeId = ThemeHelper.getThemeResId(this);
		
		setToolbarTitle(R.string.Html23571_activity_title);
		
		CookieSyncManager.createInstance(this);

		webView = findViewById(R.id.webView1);

		webView.setWebChromeClient(new ChromeClient());
		
		if (geolocationEnabled)
			webView.getSettings().setGeolocationEnabled(true);
		
		webView.setWebViewClient(new PageClient());

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// The database directory is built from the package name under the app's private data
		// folder.
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
		
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptFileSchemeCookies(true);

        // On Lollipop and later, mixed content runs in compatibility mode and third-party cookies
        // are accepted for this WebView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
        	webView.getSettings().setPluginState(WebSettings.PluginState.ON);

		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);

		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		
		// Downloads go to an app that handles the URL and its MIME type; if none exists,
		// IntentFactory.openUrl is tried with the bare URL.
		webView.setDownloadListener(new DownloadListener()
		{
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength)
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), mimeType);
				
				try
				{
					Html23571.this.startActivity(intent);
				}
				catch (ActivityNotFoundException e)
				{
					IntentFactory.openUrl(webView.getContext(), url);
				}
			}
			});
		
		// pageUrl stays empty when there is no intent and becomes null when the extra is missing;
		// both cases skip the asset branch.
		Intent intent = getIntent();
		String pageUrl = "";
		if (intent != null)
			pageUrl = intent.getStringExtra("com.mellazo.book.ar.hekayataldendbad.NAVIGATION_PAGE");
		
		if (pageUrl != null && !pageUrl.equals(""))
		{
			pageUrl = "file:///android_asset/Html23571" + pageUrl;
			webView.loadUrl(pageUrl);
		}
		else if (savedInstanceState != null)
		{
			webView.restoreState(savedInstanceState);
		}
		else
		{
			pageUrl = getString(R.string.Html23571_webview_content);
			webView.loadUrl(pageUrl);
		}
		
    	// Places the content ad in the layout below the WebView.
    	LinearLayout adLayout = findViewById(R.id.contentAdLayout);
    	AdLoader.loadAd(this, adLayout, com.mellazo.book.ar.hekayataldendbad.ads.AdPlacement.CONTENT);
	}
	
	@Override
	public void onSaveInstanceState(Bundle bundle)
	{
		// Saves the superclass state, then WebView history.
		super.onSaveInstanceState(bundle);
		// onCreate reads this state back only when the launching intent carries no page extra.
		if (webView != null)
			webView.saveState(bundle);
	}
    
	@Override
	protected void setContentView()
	{
		setContentView(R.layout.webview_main);
	}

    @Override
    protected boolean isParentReachable()
    {
        return navigationHelper.isReachable(this, "material");
    }

    /**
     * A single static helper serves every instance of this activity.
     */
    private static AndromoActivity.ParentReachability navigationHelper = new AndromoActivity.ParentReachability();
    
    @Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "HTML Archive";
	}
	
	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Html23571_activity_title);
	}

	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}
	
	@Override
	public
	boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key walks the WebView history first and leaves the activity only when there is
		// no history or no WebView.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack())
		{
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
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        // Reloads the content ad into the same layout that onCreate used.
        AdLoader.loadAd(this, adLayout, com.mellazo.book.ar.hekayataldendbad.ads.AdPlacement.CONTENT);
    }
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
		getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        
        refreshItem = menu.findItem(R.id.refresh);
        // onPageStarted found refreshItem null if the load began before the menu existed, so the
        // progress view is applied here instead.
        if (loading)
        	refreshMenuItem();
        
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
		int itemId = item.getItemId();

		if (itemId == R.id.refresh)
		{
			// Loading currentUrl rather than calling reload means that after a failed load the
			// real page is fetched again and not about:blank. reload is used only when no page has
			// started yet.
			if (webView != null)
				if (currentUrl != null)
					webView.loadUrl(currentUrl);
				else
					webView.reload();

			return true;
        }

		return super.onOptionsItemSelected(item);
    }
}
