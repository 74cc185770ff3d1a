package com.mellazo.book.ar.hekayataldendbad;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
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

@SuppressWarnings("deprecation")
public class Html23569 extends AndromoActivity {

	// Activity data
	int themeId = -1;
	private boolean externalSchemeHandling = false;
	private boolean geolocationEnabled = false;
	private boolean zoomEnabled = true;

	// Variables to store WebView and refresh state
	private static AndromoActivity.ParentReachability parentChecker = new AndromoActivity.ParentReachability();
	WebView webView;
	MenuItem refreshItem;
	private String currentUrl;
	private boolean loading = false;
	private boolean resumed;

	// Variables to handle user permission requests
	private GeolocationPermissions.Callback geoCallback = null;
	private String geoOrigin = null;
	private final static int PERMISSION_REQUEST_LOCATION = 1;
	private static String[] locationPermissions = new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };

	/*
	 * Activity lifecycle methods
	 */
	@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// -1 marks "not chosen yet", so a theme set earlier is kept.
		if (themeId == -1) {
			themeId = ThemeHelper.getThemeResId(this);
		}

		// Set activity title
		setToolbarTitle(R.string.Html23569_activity_title);

		// Instantiate WebView
		CookieSyncManager.createInstance(this);
		webView = findViewById(R.id.webView1);

		// Setup WebView client classes
		webView.setWebChromeClient(new ChromeClient());
		// This flag is checked again in onGeolocationPermissionsShowPrompt, so the setting and the
		// prompt stay in step.
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new NavigationClient());

		webView.getSettings().setJavaScriptEnabled(true);

		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		webView.getSettings().setLightTouchEnabled(true);

		// Enable database access
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");

		// Enable DOM storage
		webView.getSettings().setDomStorageEnabled(true);

		// Enable cookies
		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.getInstance().setAcceptFileSchemeCookies(true);

		// Enable allowing cross-network security (HTTP+HTTPS)
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
				) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}

		// Enable plugins
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		// Set zoom options
		webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(this.zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
		webView.getSettings().setUseWideViewPort(this.zoomEnabled);


		// Hand downloads to an external app, falling back to opening the URL
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				// The MIME type is passed along so an app that handles the type can be chosen. If
				// none exists, the URL is opened instead.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse(url), mimetype);
				try {
					startActivity(i);
				} catch (ActivityNotFoundException e) {					
					IntentFactory.openUrl(webView.getContext(), url);
				}
			}
		});

		// Load WebView content from activity data or saved instance
		String PageHomeHTML = "";
		
		Intent intent = getIntent();
		if (intent != null) {
			PageHomeHTML = intent.getStringExtra("com.mellazo.book.ar.hekayataldendbad.NAVIGATION_PAGE");	
		}
		
		// A non-empty page extra takes precedence over saved state. Saved state is restored only
		// when the extra is null or empty, and the default content loads only when there is no
		// state either.
		if ((PageHomeHTML == null) || (PageHomeHTML.equals(""))) {
			if (savedInstanceState != null) {
				webView.restoreState(savedInstanceState);
			} else {
				webView.loadUrl(getString(R.string.Html23569_webview_content));
			}	
		} else {
			PageHomeHTML = "file:///android_asset/Html23569" + PageHomeHTML;
			webView.loadUrl(PageHomeHTML);
		}

		// Load ad if configured
		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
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
	public void onResume() {
		super.onResume();
		// Pauses and resumes the WebView with the activity. The resumed flag also gates the retry
		// dialog.
		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		resumed = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
		resumed = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			webView.destroy();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Save WebView state
		if (webView != null) {
			webView.saveState(outState);
		}
	}

	/*
	 * Options menu methods
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Add refresh menu item
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);
        refreshItem = menu.findItem(R.id.refresh);

        // Show refresh animation if page is still loading
        if (loading) {
        	startRefreshAnimation();
        }

		return super.onCreateOptionsMenu(menu);
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Handle refresh menu item
    	int menuID = item.getItemId();
    	// Loading currentUrl rather than calling reload() avoids reloading the blank page left
    	// behind after a load error.
    	if (menuID == R.id.refresh) {
    		if (webView != null) {
    			if (currentUrl != null) {
    				webView.loadUrl(currentUrl);
    			} else {
    				webView.reload();
    			}
    		}
    		return true;
    	} else {
    		return super.onOptionsItemSelected(item);
    	}
    }

    /*
     * Client classes
     */
	final class ChromeClient extends WebChromeClient {
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota,
				WebStorage.QuotaUpdater quotaUpdater) {
			// Update database quota to 'estimatedSize' plus 100%
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt (String origin, GeolocationPermissions.Callback callback) {
			// Check if geolocation is enabled for WebView
			if (!geolocationEnabled) {
				callback.invoke(origin, false, false);
				return;
			}

			// Check if we already have location permission
			if (ActivityCompat.checkSelfPermission(Html23569.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
					&& ActivityCompat.checkSelfPermission(Html23569.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				callback.invoke(origin, true, false);
				return;
			}

			// Save callback and URL for later use after asking user for permission
			geoCallback = callback;
			geoOrigin = origin;

			// If we've never asked yet, do it now
			if (!ActivityCompat.shouldShowRequestPermissionRationale(Html23569.this, Manifest.permission.ACCESS_FINE_LOCATION)
					&& !ActivityCompat.shouldShowRequestPermissionRationale(Html23569.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
				ActivityCompat.requestPermissions(Html23569.this, locationPermissions, PERMISSION_REQUEST_LOCATION);
				return;
			}
			
			// Explain why location is needed and ask user
			String message = getString(R.string.location_permission_request);
            // OK asks the system, with the answer arriving in onRequestPermissionsResult. Cancel,
            // and dismissing the dialog, deny at once.
            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int button) {
                    switch (button) {
                        case DialogInterface.BUTTON_POSITIVE:
                            ActivityCompat.requestPermissions(Html23569.this, locationPermissions, PERMISSION_REQUEST_LOCATION);
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            geoCallback.invoke(geoOrigin, false, false);
                            break;

                        default:
                            // Do nothing
                            break;
                    }
                }
            };

            DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    geoCallback.invoke(geoOrigin, false, false);
                }
            };

            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(Html23569.this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .setNegativeButton(android.R.string.cancel, onClickListener)
                .setOnCancelListener(onCancelListener);
            AlertDialog alert = alertBuilder.create();
            alert.show();
		}
	}

	final class NavigationClient extends WebViewClient {

		// Variable to handle 'about:blank' redirects
		String lastUrl = "";

		@Override
		public void onLoadResource(WebView view, String url) {
		}

		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
			// Destroy and drop the WebView, then return true so the app process survives. From
			// here on webView is null, so every later use has to check it first.
			if (webView != null) {
                webView.destroy();
                webView = null;
            }
            return true; // The app continues executing.
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}

		@Override
		@SuppressWarnings("deprecation")
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Non-empty URLs go through the shared handler. Null or empty ones are recorded and
			// blocked, so nothing loads.
			if ((url != null) && !url.equals("")) {
				return handleUrlOverride(view, Uri.parse(url));
			}

			this.lastUrl = url;
			return true;
		}

    /**
     * API 24+ variant. It always uses the shared handler because a request always carries a Uri.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.N)
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return handleUrlOverride(view, request.getUrl());
    }

    /**
     * Determines if the specified `url` could either be a special URI (e.g. market:, tel:, etc.)
     * and will do the appropriate handling and then return `true`.  Otherwise, allows the `WebView`
     * to continue handling the `url`.
     *
     * @param view WebView
     * @param uri URI to handle 
     * @return If `true`, the URI should not be handled by the `WebView`
     */
    private boolean handleUrlOverride(WebView view, Uri uri) {
        String scheme = uri.getScheme();    // e.g. 'tel'
        String url = uri.toString();    // e.g. 'tel:555-555-5555?foo=123'

        // Open links that must be handled outside the WebView
        if (UriUtils.isActivityUri(uri)) {
            boolean launched = IntentFactory.openActivityForUri(Html23569.this, uri);
            if (launched == false) {
                String errorMessage = getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri));
                Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
            }

            lastUrl = uri.toString();
            return true;
        }

        // Handle phone calls
        if ("tel".equals(scheme)) {
            startActivityForAction(Intent.ACTION_DIAL, UriIntents.buildUri(UriUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
            return true;
        }

        // Handle text messages when external scheme handling is off
        if (!externalSchemeHandling && ("sms".equals(scheme) ||
                "smsto".equals(scheme))) {
            Uri smsUri = UriIntents.buildUri(uri, 5432);
            launchIntentForUri(smsUri, scheme);
            return true;
        }

        // Handle e-mail links
        if ("mailto".equals(scheme)) {
            startActivityForAction(Intent.ACTION_VIEW, UriIntents.buildUri(uri, 5418), R.string.no_email_clients_configured);
            return true;
        }

        // Handle map locations
        if ("geo".equals(scheme)) {
            startActivityForAction(Intent.ACTION_VIEW, UriIntents.buildUri(uri, 5418), R.string.no_app_found_to_open_map_location);
            return true;
        }

        // Handle market links
        if ("market".equals(scheme)) {
            startActivityForAction(Intent.ACTION_VIEW, UriIntents.buildUri(uri, 5432), R.string.no_app_found_to_open_market_link);
            return true;
        }

        // Handle YouTube links
        if ("vnd.youtube".equals(scheme)) {
            startActivityForAction(Intent.ACTION_VIEW, UriIntents.buildUri(uri, 5383), R.string.no_app_found_to_open_url);
            return true;
        }

        // If external scheme handling is enabled, launch special schemes with intents
        if (externalSchemeHandling) {

            // Try to convert other links to an intent first
            Uri androidIntentUri = null;
            try {
                 // Web links are the only path that returns false, so the WebView loads them
                 // itself.
                 if (UriUtils.isWebUri(uri)) {
                    // Let the WebView handle web links
                    lastUrl = url;
                    return false;
                }

                // Determine intent for scheme and try to launch it
                androidIntentUri = UriIntents.toExternalUri(uri);
                String androidIntent = androidIntentUri.toString();
                try {
                    IntentFactory.openUrl(view.getContext(), androidIntent);
                } catch (ActivityNotFoundException e) {
                    // No app can handle the converted link
                    Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                }

                // lastUrl gets the converted intent string, so an about:blank replay uses that
                // string and not the original link.
                lastUrl = androidIntent;
                return true;
            } catch (Exception e) {
                // Fall through to the error messages below
            }

            // Reached only when a step in the try block threw. This block and the next only pick
            // which form of the URI the error toast shows.
            if (UriUtils.isWebUri(uri)) {
                // Show error message with non-converted (i.e. original uri)
                    String uriDisplay = UriUtils.toDisplayString(uri);
                    uriDisplay = UriUtils.formatForDisplay(uriDisplay);
                Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, uriDisplay), Toast.LENGTH_SHORT).show();
                lastUrl = url;
                return true;
            }

            // If converted, show error message
            if (androidIntentUri != null) {
                // Show error message with converted (i.e. converted uri)
                Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(androidIntentUri)), Toast.LENGTH_SHORT).show();
                lastUrl = androidIntentUri.toString();
                return true;
            }

            // Show error message with non-converted (i.e. original uri)
            String uriDisplay = UriUtils.toDisplayString(uri);
            Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, uriDisplay), Toast.LENGTH_SHORT).show();


            lastUrl = url;
            return true;
        }


		// Let the WebView load file:///android_asset/webkit/ itself
		if ("file:///android_asset/webkit/".equals(url)) {
			return false;
		}

		// Handle about:blank redirects
		if ("about:blank".equalsIgnoreCase(url)) {
			// The blank page stands in for a page that was not loaded here. Replay the last
			// recorded URL: re-dispatch it if its scheme is one this client routes to other apps,
			// otherwise load it in the WebView. Returning true keeps about:blank itself from
			// loading.
			Uri lastUri = Uri.parse(this.lastUrl);
			boolean isAndromoScheme = false;
			if (lastUri != null) {
				String lastScheme = lastUri.getScheme();
				if ("andromo".equals(lastScheme) ||
						"tel".equals(lastScheme) ||
						"mailto".equals(lastScheme) ||
						"geo".equals(lastScheme) ||
						"market".equals(lastScheme) ||
						"vnd.youtube".equals(lastScheme) ||
						"sms".equals(lastScheme) ||
						"smsto".equals(lastScheme)) {
					isAndromoScheme = true;
				}
			}
			if (isAndromoScheme) {
				handleUrlOverride(view, lastUri);
			} else {
				view.loadUrl(this.lastUrl);
			}
			return true;
		}
		this.lastUrl = url;
		return false;
	}

    /**
     * Like startActivityForAction, this records the URI first and turns any launch exception into
     * a toast and false.
     */
    private boolean launchIntentForUri(Uri uri, String scheme) {
        Intent androidNativeAppIntent = null;
        this.lastUrl = uri.toString();
        try {
            androidNativeAppIntent = IntentFactory.buildIntent(uri, scheme);
            startActivity(androidNativeAppIntent);
            return true;
        } catch (Exception e) {
            // No app found to handle the scheme
            Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            return false;
        }
    }

		/**
		 * lastUrl is set before launching, so a later about:blank replays this URI even if the
		 * launch failed. Any exception counts as a failure. An errorMessage of 0 fails with no
		 * toast.
		 */
		private boolean startActivityForAction(String action, Uri uri, int errorMessage) {
			this.lastUrl = uri.toString();
			try {
				Intent intent = new Intent(action, uri);
				startActivity(intent);
				return true;
			} catch (Exception e) {
				if (errorMessage != 0) {
					Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			loading = false;

			// Stop refresh animation
			if (refreshItem != null) {
				android.support.v4.view.MenuItemCompat.setActionView(refreshItem, null);
			}


			CookieSyncManager.getInstance().sync();

			// If finished loading a 'about:blank' page, clear history
			if (url.equals("about:blank")) {				
				view.clearHistory();
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			// Save url
			if (!url.equals("about:blank")) {

				currentUrl = url;
			}
			loading = true;
			startRefreshAnimation();
		}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		showRetryDialog(view, failingUrl);
	}

		@TargetApi(Build.VERSION_CODES.N)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			String failingUrl = request.getUrl().toString();
      showRetryDialog(view, failingUrl);
    }

    /**
     * Reacts only to a failure of the page in currentUrl, so failed subresources such as images
     * leave the page alone. The page is blanked even while paused, but the dialog is shown only
     * when the activity is resumed and not finishing, since a dialog needs a live window.
     */
    private void showRetryDialog(final WebView view, String failingUrl) {
        // Only show dialog if failed to load active URL
        if ((currentUrl == null) || !currentUrl.equals(failingUrl)) {
					return;
				}

				// Clear WebView content
				view.loadUrl("about:blank");

				// Do nothing if not resumed
				if (!resumed || isFinishing()) {
					return;
				}

				// Show retry dialog
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(Html23569.this);
				alertBuilder.setTitle("No Internet connection");
				alertBuilder.setMessage("Please check your connection and try again.");
				DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int id) {
							// currentUrl never holds about:blank, so Retry reloads the page that
							// failed, not the blank page.
							if (currentUrl != null) {
								view.loadUrl(currentUrl);
							}
				    }
				};
				alertBuilder.setPositiveButton("Retry", onClickListener);
				alertBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int id) {
				        dialog.dismiss();
				    }
				});
				AlertDialog alert = alertBuilder.create();
				alert.show();
    }
	}

	/**
	 * refreshItem stays null until the options menu exists, so calls made before then do nothing.
	 */
	protected final void startRefreshAnimation() {
		if (refreshItem != null) {
			android.support.v4.view.MenuItemCompat.setActionView(refreshItem, R.layout.refresh_progress);
		}
	}

	/*
	 * Miscellaneous methods
	 */
	@Override
	protected void setContentView() {
		setContentView(R.layout.webview_main);
	}

	@Override
	protected boolean isParentReachable() {
		return parentChecker.isReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	/*
	 * Data handling methods
	 */

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Html23569_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "HTML Archive";
	}

	/*
	 * Key handling and reflection wrappers
	 */

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
      // Check if the key event was the Back button and if there's history
      if ((keyCode == KeyEvent.KEYCODE_BACK) &&    webView != null && webView.canGoBack() ) {
    	  webView.goBack();
          return true;
      }
      // If it wasn't the Back key or there's no web page history, bubble up to the default
      // system behavior (probably exit the activity)
      return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onBackPressed() {
	  super.onBackPressed();
  }

	/**
	 * Calls a public no-argument WebView method by name. Any lookup or invocation failure is
	 * ignored, which makes it a no-op.
	 */
	private void invokeWebViewMethod(String methodName) {
		if (webView != null) {
			try {
				Method method = WebView.class.getMethod(methodName);
				method.invoke(webView);
			} catch (NoSuchMethodException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // If this wasn't a location permission request, handle it normally
        if ((requestCode != PERMISSION_REQUEST_LOCATION) || (geoCallback == null) || (geoOrigin == null)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // If user chose to allow location permission, call callback and allow it
        boolean allowed = false;
        // Location is granted only if every requested permission was granted. An empty result, as
        // from an interrupted request, denies it.
        if (grantResults.length > 0) {
            allowed = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allowed = false;
                    break;
                }
            }
        }

        // retain is false, so the WebView asks again on the next prompt.
        geoCallback.invoke(geoOrigin, allowed, false);
        geoCallback = null;
        geoOrigin = null;
	}
}
