/*
 * Hosts a WebView that shows bundled HTML pages or a configured start URL, and routes the links
 * tapped in it. onCreate configures the WebView and attaches two inner clients.
 * GeolocationChromeClient bridges page location prompts to Android runtime permissions, parking
 * the WebView callback in pendingGeoCallback and pendingGeoOrigin until onRequestPermissionsResult
 * answers it. ArchiveWebViewClient decides per URL whether the WebView loads it or an outside app
 * does, and its page start and finish events flip isLoading, the refresh item's progress view and
 * currentUrl, which the refresh action and the load-error dialog reload. Lifecycle callbacks
 * forward pause and resume to the WebView and to cookie syncing.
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
import java.lang.reflect.Method;

public class Html23566 extends AndromoActivity {

  /**
   * Both location permissions are requested together under request code 1, which
   * onRequestPermissionsResult matches on.
   */
  private static final String[] LOCATION_PERMISSIONS =
      { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };

  /**
   * Static, so one checker instance serves every instance of this activity.
   */
  private static final ParentReachability parentChecker = new ParentReachability();

  int themeResId = -1;

  private int savedPosition = -1;

  /**
   * URL of the last page that started loading, other than about:blank; the refresh action and the
   * error dialog's Retry reload it, and handleLoadError compares failing URLs against it.
   */
  private String currentUrl;

  /**
   * Null until onCreateOptionsMenu runs, so every use checks it first.
   */
  MenuItem refreshItem;

  /**
   * True between onResume and onPause; the load-error dialog is shown only while this is set.
   */
  private boolean isResumed;

  WebView webView;

  /**
   * When false, sms and smsto links go to an outside app and other unmatched links load in the
   * WebView; when true, web links load in the WebView and all other unmatched schemes are
   * converted and handed to an outside app.
   */
  private boolean openExternalLinks = false;
  /**
   * Set by onPageStarted and cleared by onPageFinished; onCreateOptionsMenu reads it so a menu
   * built mid-load still shows the progress view.
   */
  private boolean isLoading = false;
  /**
   * While false, every page location prompt is denied without asking the user.
   */
  private boolean geolocationEnabled = false;
  /**
   * Drives all four zoom-related settings in onCreate together, while the on-screen zoom buttons
   * stay hidden regardless.
   */
  private boolean zoomEnabled = true;

  /**
   * Both fields are set together by onGeolocationPermissionsShowPrompt before a permission request
   * and cleared together once onRequestPermissionsResult answers the page.
   */
  private GeolocationPermissions.Callback pendingGeoCallback = null;
  private String pendingGeoOrigin = null;

  /**
   * Calls a public no-argument WebView method by name through reflection, so a method missing on
   * the running platform is skipped silently instead of failing; nothing happens when the WebView
   * is null, as after onRenderProcessGone cleared it.
   */
  private void callWebViewMethod(String methodName) {
    if (webView != null) {
      try {
        Method m = WebView.class.getMethod(methodName);
        m.invoke(webView);
      } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException ignored) {
      }
    }
  }

  /**
   * Swaps the refresh item's view for a progress layout to mark a load in progress; onPageFinished
   * reverts it by setting the action view to null.
   */
  protected final void invalidateRefreshItem() {
    if (refreshItem != null) {
      android.support.v4.view.MenuItemCompat.setActionView(refreshItem, R.layout.refresh_progress);
    }
  }

  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Html23566_activity_title);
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
  public String[] getParentClassNamesArray() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected boolean isDetailActivity() {
    return false;
  }

  @Override
  protected boolean isParentReachable() {
    return parentChecker.isReachable(this, "material");
  }

  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // -1 marks a theme that has not been resolved yet, so the theme is queried only once.
    if (themeResId == -1) {
      themeResId = ThemeHelper.getThemeResId(this);
    }

    setToolbarTitle(R.string.Html23566_activity_title);

    // The sync manager must exist before onPause, onResume and onPageFinished fetch it with
    // getInstance.
    CookieSyncManager.createInstance(this);

    webView = findViewById(R.id.webView1);

    // Both clients are attached before any loadUrl below, so the first page's events already reach
    // them.
    webView.setWebChromeClient(new GeolocationChromeClient());
    if (geolocationEnabled) {
      webView.getSettings().setGeolocationEnabled(true);
    }

    webView.setWebViewClient(new ArchiveWebViewClient());
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    webView.getSettings().setLightTouchEnabled(true);
    webView.getSettings().setDatabaseEnabled(true);
    webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
    webView.getSettings().setDomStorageEnabled(true);

    CookieManager.getInstance().setAcceptCookie(true);
    CookieManager.getInstance().setAcceptFileSchemeCookies(true);
    // Mixed-content mode and third-party cookies are configurable only from Lollipop on, so older
    // devices skip them.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
      CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
    }

    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
      webView.getSettings().setPluginState(WebSettings.PluginState.ON);
    }

    webView.getSettings().setBuiltInZoomControls(zoomEnabled);
    webView.getSettings().setDisplayZoomControls(false);
    webView.getSettings().setSupportZoom(zoomEnabled);
    webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
    webView.getSettings().setUseWideViewPort(zoomEnabled);

    //External File download
    webView.setDownloadListener(new DownloadListener() {

      @Override
      public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

        // A download is offered to any app that can view this URL with its MIME type; if no such
        // app exists, the URL goes to IntentFactory.openUrl instead.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.parse(url), mimetype);
        try {
          startActivity(i);
        } catch (ActivityNotFoundException e) {
          IntentFactory.openUrl(webView.getContext(), url);
        }
      }
    });

    // Stays empty, or becomes null, when no page is passed in; either case falls through to the
    // later branches.
    String htmlPagePath = "";

    Intent intent = getIntent();
    if (intent != null)
      htmlPagePath = intent.getStringExtra("com.mellazo.book.ar.hekayataldendbad.NAVIGATION_PAGE");

    if ((htmlPagePath != null) && !htmlPagePath.equals("")) {
      String url = "file:///android_asset/" + "Html23566" + htmlPagePath;
      webView.loadUrl(url);

    } else if (savedInstanceState != null) {
      webView.restoreState(savedInstanceState);
    } else {
      webView.loadUrl(getString(R.string.Html23566_webview_content));
    }

    // The content ad slot is filled here and again whenever onDelayedAdLoad fires.
    LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
    AdLoader.loadAd(this, contentAdLayout, com.mellazo.book.ar.hekayataldendbad.ads.AdPlacement.CONTENT);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.webview_options_menu, menu);
    refreshItem = menu.findItem(R.id.refresh);
    // If a page began loading before the menu existed, invalidateRefreshItem had no item to
    // update, so the progress view is applied now.
    if (isLoading) invalidateRefreshItem();
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();
    LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
    AdLoader.loadAd(this, contentAdLayout, com.mellazo.book.ar.hekayataldendbad.ads.AdPlacement.CONTENT);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Guarded because onRenderProcessGone may already have destroyed and cleared the WebView.
    if (webView != null) webView.destroy();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back walks the WebView history first; only when there is nothing to go back to does the
    // activity handle the key.
    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
      webView.goBack();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.refresh:
        if (webView != null) {
          // currentUrl is preferred over reload because after a load error the WebView shows
          // about:blank, which reload would simply reload again.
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
    // Mirrors onResume: the WebView is paused and cookie syncing stops while the activity is in
    // the background.
    callWebViewMethod("onPause");
    CookieSyncManager.getInstance().stopSync();
    isResumed = false;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
    switch (requestCode) {
      // request code of the location permission request
      case 1:
        // The result belongs to a WebView location prompt only if a callback is pending; otherwise
        // it is passed on to the base class.
        if ((pendingGeoCallback != null) && (pendingGeoOrigin != null)) {
          // Granted only if at least one result came back and every result is granted; an empty
          // array, as for an interrupted request, counts as denied.
          boolean granted = (grantResults.length > 0);
          for (final int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
              granted = false;
            }
          }
          // The third argument false means the answer is not remembered for later prompts from the
          // same origin.
          pendingGeoCallback.invoke(pendingGeoOrigin, granted, false);
          pendingGeoCallback = null;
          pendingGeoOrigin = null;
          break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        break;
      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        break;
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    callWebViewMethod("onResume");
    CookieSyncManager.getInstance().startSync();
    isResumed = true;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (webView != null) webView.saveState(outState);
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
    setContentView(R.layout.webview_main);
  }

  /**
   * Answers page requests that need storage quota or the user's location permission.
   */
  final class GeolocationChromeClient extends WebChromeClient {

    // for Web database

    @Override
    public void onExceededDatabaseQuota(
            String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
      // Each time a page exceeds its Web SQL quota, the quota is raised to twice the estimated
      // size, e.g. an estimate of 5 MB yields a 10 MB quota.
      quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
      // Three outcomes: with the feature off the page is denied; with both location permissions
      // already held it is allowed; otherwise Android is asked and the answer arrives later.
      if (geolocationEnabled) {
        if ((ContextCompat.checkSelfPermission(Html23566.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) ||
                (ContextCompat.checkSelfPermission(Html23566.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
          // Stored before either branch below, because both the dialog buttons and
          // onRequestPermissionsResult answer the page through these fields.
          pendingGeoCallback = callback;
          pendingGeoOrigin = origin;

          // When Android suggests a rationale, a dialog explains first: OK then requests both
          // permissions, while Cancel or dismissing the dialog denies the page.
          if (ActivityCompat.shouldShowRequestPermissionRationale(Html23566.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
                  ActivityCompat.shouldShowRequestPermissionRationale(Html23566.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            String locationPermissionRequest = getString(R.string.location_permission_request);

            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                  case DialogInterface.BUTTON_POSITIVE:
                    ActivityCompat.requestPermissions(Html23566.this, LOCATION_PERMISSIONS, 1);
                    break;
                  case DialogInterface.BUTTON_NEGATIVE:
                    pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                    break;
                }
              }
            };

            DialogInterface.OnCancelListener dialogCancelListener = new DialogInterface.OnCancelListener() {
              @Override
              public void onCancel(DialogInterface dialog) {
                pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
              }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(Html23566.this);
            builder.setMessage(locationPermissionRequest)
                    .setPositiveButton(android.R.string.ok, dialogClickListener)
                    .setNegativeButton(android.R.string.cancel, dialogClickListener)
                    .setOnCancelListener(dialogCancelListener);
            builder.create().show();

          } else {
            ActivityCompat.requestPermissions(Html23566.this, LOCATION_PERMISSIONS, 1);
          }
        } else {
          callback.invoke(origin, true, false);
        }
      } else {
        callback.invoke(origin, false, false);
      }
    }
  }

  /**
   * handleUrl returning false lets the WebView load a URL itself, while true means the activity
   * dealt with it; the class also tracks load state for the menu and the error dialog.
   */
  final class ArchiveWebViewClient extends WebViewClient {

    /**
     * Last URL this client let load or handed off; the about:blank branch of handleUrl replays it.
     */
    String lastUrl = "";

    /**
     * Checks run in fixed order and the first match wins: activity URIs, then tel, sms and smsto
     * (only while openExternalLinks is false), mailto, geo, market and vnd.youtube, each opened
     * through an intent, before the openExternalLinks split and the special URLs.
     */
    private boolean handleUrl(final WebView view, final Uri uri) {
      String scheme = uri.getScheme();
      String uriString = uri.toString();

      if (UriUtils.isActivityUri(uri)) {
        // If no screen opens for the URI, a toast shows it, and the URI still counts as handled.
        if (!IntentFactory.openActivityForUri(Html23566.this, uri)) {
          Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
        }
        lastUrl = uri.toString();
        return true;
      }

      if ("tel".equals(scheme)) {
        // Phone links open the dialer with the number filled in rather than placing a call.
        startIntentAction(Intent.ACTION_DIAL, UriIntents.buildUri(UriUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
        return true;
      }
      if (!openExternalLinks && ("sms".equals(scheme) || "smsto".equals(scheme))) {
        startUriIntent(UriIntents.buildUri(uri, 5432), scheme);
        return true;
      }
      if ("mailto".equals(scheme)) {
        startIntentAction(Intent.ACTION_VIEW, UriIntents.buildUri(uri, 5418), R.string.no_email_clients_configured);
        return true;
      }
      if ("geo".equals(scheme)) {
        startIntentAction(Intent.ACTION_VIEW, UriIntents.buildUri(uri, 5418), R.string.no_app_found_to_open_map_location);
        return true;
      }
      if ("market".equals(scheme)) {
        startIntentAction(Intent.ACTION_VIEW, UriIntents.buildUri(uri, 5432), R.string.no_app_found_to_open_market_link);
        return true;
      }
      if ("vnd.youtube".equals(scheme)) {
        startIntentAction(Intent.ACTION_VIEW, UriIntents.buildUri(uri, 5383), R.string.no_app_found_to_open_url);
        return true;
      }

      if (openExternalLinks) {
        Uri fallbackUri = null;
        String fallbackUrl = null;
        try {
          // Web URLs stay in the WebView even in this mode; only other schemes are converted and
          // sent to an outside app.
          if (UriUtils.isWebUri(uri)) {
            lastUrl = uriString;
            return false;
          }

          fallbackUri = UriIntents.toExternalUri(uri);
          fallbackUrl = fallbackUri.toString();
          try {
            IntentFactory.openUrl(view.getContext(), fallbackUrl);
          } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
          }
          lastUrl = fallbackUrl;
          return true;
        } catch (Exception ignored) {
          if (UriUtils.isWebUri(uri)) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
          } else if (fallbackUri != null) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.failed_to_open_url, UriUtils.toDisplayString(fallbackUri)), Toast.LENGTH_SHORT).show();
            lastUrl = fallbackUrl;
            return true;
          } else {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
          }
          lastUrl = uriString;
          return true;
        }
      } else if ("file:///android_asset/webkit/".equals(uriString)) {
        return false;
      } else if ("about:blank".equalsIgnoreCase(uriString)) {
        Uri backUri = Uri.parse(lastUrl);
        boolean handle = false;
        if (backUri != null) {
          String backUriScheme = backUri.getScheme();
          handle = "andromo".equals(backUriScheme) ||
                  "tel".equals(backUriScheme) ||
                  "mailto".equals(backUriScheme) ||
                  "geo".equals(backUriScheme) ||
                  "market".equals(backUriScheme) ||
                  "vnd.youtube".equals(backUriScheme) ||
                  "sms".equals(backUriScheme) ||
                  "smsto".equals(backUriScheme);
        }
        if (handle) {
          handleUrl(view, backUri);
        } else {
          view.loadUrl(lastUrl);
        }
        return true;
      } else {
        lastUrl = uriString;
        return false;
      }
    }

    /**
     * Records the URI as lastUrl before trying, so it is kept even when no app handles it; a
     * failedStringId of 0 suppresses the toast.
     */
    private boolean startIntentAction(String action, final Uri originalUri, int failedStringId) {
      lastUrl = originalUri.toString();
      try {
        Intent i = new Intent(action, originalUri);
        startActivity(i);
      } catch (Exception ignored) {
        if (failedStringId != 0) {
          Toast.makeText(getApplicationContext(), failedStringId, Toast.LENGTH_SHORT).show();
        }
        return false;
      }
      return true;
    }

    /**
     * Like startIntentAction, but IntentFactory builds the intent from the URI and its scheme, and
     * any failure shows the same generic toast.
     */
    private boolean startUriIntent(final Uri originalUri, final String scheme) {
      lastUrl = originalUri.toString();
      try {
        Intent i = IntentFactory.buildIntent(originalUri, scheme);
        startActivity(i);
      } catch (Exception ignored) {
        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
        return false;
      }
      return true;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      // Clears the loading state and the progress view, then flushes cookies to storage.
      isLoading = false;
      if (refreshItem != null) {
        android.support.v4.view.MenuItemCompat.setActionView(refreshItem, null);
      }
      CookieSyncManager.getInstance().sync();
      // Drops the back history once the blank page shown after a failed load finishes, so Back
      // does not step through it.
      if (url.equals("about:blank")) {
        view.clearHistory();
      }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      // about:blank is excluded so currentUrl keeps pointing at the failed page for Retry and
      // refresh.
      if (!url.equals("about:blank")) currentUrl = url;
      isLoading = true;
      invalidateRefreshItem();
    }

    @Override
    public void onReceivedError(
            WebView view, int errorCode, String description, final String failingUrl) {
      // Both error callbacks feed one handler: this older one with its failing URL, the API 24 one
      // with the request's URL.
      handleLoadError(view, failingUrl);
    }

    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request,
                                WebResourceError error) {
      handleLoadError(view, request.getUrl().toString());
    }

    private void handleLoadError(final WebView view, final String failingUrl) {
      // Only a failure of the URL held in currentUrl reacts; failing sub-resources such as images
      // carry other URLs and are ignored. The page is then replaced by about:blank, and the Retry
      // dialog is skipped while the activity is in the background or finishing.
      if ((currentUrl != null) && currentUrl.equals(failingUrl)) {
        view.loadUrl("about:blank");
        if (isResumed && !isFinishing()) {
          AlertDialog.Builder builder = new AlertDialog.Builder(Html23566.this);
          builder.setTitle("No Internet connection");
          builder.setMessage("Please check your connection and try again.");
          builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
              if (currentUrl != null) {
                view.loadUrl(currentUrl);
              }
            }
          });
          builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
              dialog.dismiss();
            }
          });
          builder.create().show();
        }
      }
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
      // The dead WebView is destroyed and cleared so later null checks skip it; returning true
      // tells the system the app handled the crash and should keep running.
      if (webView != null) {
        webView.destroy();
        webView = null;
      }
      return true;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
      return super.shouldInterceptRequest(view, url);
    }

    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
      // API 24 and later variant, routed straight to handleUrl with the request's URI.
      return handleUrl(view, request.getUrl());
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
      // Null or empty URLs are swallowed without loading and recorded as lastUrl.
      if ((url == null) || url.equals("")) {
        lastUrl = url;
        return true;
      } else {
        final Uri uri = Uri.parse(url);
        return handleUrl(view, uri);
      }
    }
  }
}
