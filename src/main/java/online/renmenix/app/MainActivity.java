/*
 * Hosts one WebView that shows the site, with a loading overlay, a progress bar and a
 * no-connection layout on top of it. onCreate inflates the view binding, configures the WebView
 * and its clients, then loads the site or shows the no-connection layout; connectivity is checked
 * again on resume and when retry is pressed. Each navigation goes through handleUrl, which decides
 * whether the WebView loads the URL or another app gets it. The chrome client and the activity
 * share state: the full-screen view with its callback, the saved UI flags and orientation, and the
 * pending file chooser callback that the result launcher answers. The back handler works in a
 * fixed order: full-screen video first, then the no-connection screen, then WebView history, then
 * the default action.
 */
package online.renmenix.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import online.renmenix.app.databinding.ActivityMainBinding;

public class MainActivity extends AppCompatActivity {

    /**
     * Set in onCreate and set to null in onDestroy once the WebView is destroyed.
     */
    private ActivityMainBinding binding;
    /**
     * Kept so the back handler can call the same onHideCustomView that restores the window state.
     */
    private WebChromeClient chromeClient;

    /**
     * Non-null exactly while full-screen content is shown; the two values below are captured on
     * show and restored on hide.
     */
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private int originalOrientation;
    private int originalSystemUiVisibility;

    /**
     * At most one file request is pending; onShowFileChooser answers an older one with null before
     * replacing it.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * Registered as a field so it exists before the activity starts, as registerForActivityResult
     * requires. Several picked files come as clip data, one may come as the data Uri. A cancelled
     * or empty result answers the page with null, and the callback is cleared so it is answered
     * only once.
     */
    private final ActivityResultLauncher<Intent> fileChooserLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                if (filePathCallback == null) return;
                Uri[] uris = null;
                if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                    ClipData clip = result.getData().getClipData();
                    if (clip != null) {
                        uris = new Uri[clip.getItemCount()];
                        // Each clip item gives one Uri, so two picked files make an array of
                        // length two.
                        for (int i = 0; i < uris.length; i++) uris[i] = clip.getItemAt(i).getUri();
                    } else if (result.getData().getData() != null) {
                        uris = new Uri[]{ result.getData().getData() };
                    }
                }
                filePathCallback.onReceiveValue(uris);
                filePathCallback = null;
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated before setupWebView, which reads binding.webView.
        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setupWebView();
        setupRetryButton();

        // The first state depends on connectivity; when offline no load is attempted until retry.
        if (NetworkUtils.isConnected(this)) {
            loadSite();
        } else {
            showNoInternet();
        }

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Full-screen content is closed first: the WebView is told through its callback,
                // then the chrome client restores flags and orientation, and the back press ends
                // there.
                if (customView != null) {
                    if (customViewCallback != null) customViewCallback.onCustomViewHidden();
                    chromeClient.onHideCustomView();
                    return;
                }
                if (binding.layoutNoInternet.getVisibility() == View.VISIBLE) {
                    // Disabling before re-dispatch lets the dispatcher reach the default handler
                    // instead of calling this one again; enabled again after, because leaving may
                    // only move the task back and the activity can be reopened.
                    setEnabled(false);
                    getOnBackPressedDispatcher().onBackPressed();
                    setEnabled(true);
                    return;
                }
                // WebView history is used before leaving; with no history the same disable and
                // re-dispatch as above runs.
                if (binding.webView.canGoBack()) {
                    binding.webView.goBack();
                } else {
                    setEnabled(false);
                    getOnBackPressedDispatcher().onBackPressed();
                    setEnabled(true);
                }
            }
        });
    }

    private void setupWebView() {
        WebView webView = binding.webView;
        WebSettings settings = webView.getSettings();

        // Page scripts and web storage are enabled; the four settings below turn off file and
        // content URL access.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);

        // Media may start playing without a tap.
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);

        // A page without a viewport tag is laid out at a wide width and zoomed out to fit the
        // screen.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        // Adds a token to the platform's default user agent and keeps the rest of the string.
        settings.setUserAgentString(settings.getUserAgentString() + " RenmeNixApp/1.0");

        // Cookies, including third-party ones for this WebView, are accepted; they are flushed on
        // page finish and on pause.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(webView, true);

        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        webView.setWebViewClient(buildWebViewClient());
        chromeClient = buildWebChromeClient();
        webView.setWebChromeClient(chromeClient);

        webView.setDownloadListener(buildDownloadListener());
    }

    private WebViewClient buildWebViewClient() {
        return new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return handleUrl(request.getUrl().toString(), view);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrl(url, view);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Every page start shows the loading overlay and brings the WebView back from the
                // no-connection state.
                super.onPageStarted(view, url, favicon);
                showLoading();
                hideNoInternet();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideLoading();
                // Writes cookies to storage so a login persists after each finished page.
                CookieManager.getInstance().flush();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only an error for the page the WebView shows counts, and the no-connection
                // layout appears only if the device is also offline; other errors leave the
                // WebView's own error page.
                if (failingUrl != null && failingUrl.equals(view.getUrl())) {
                    if (!NetworkUtils.isConnected(MainActivity.this)) {
                        showNoInternet();
                    }
                }
            }
        };
    }

    // Keeps the own site and Google sign-in inside the WebView; everything else goes to other apps.
    private boolean handleUrl(String url, WebView view) {
        // Null or empty: the WebView handles it as usual.
        if (url == null || url.isEmpty()) return false;
        Uri uri = Uri.parse(url);
        String host = uri.getHost();

        if (host != null) {
            String lowerHost = host.toLowerCase();
            if (lowerHost.equals(Constants.SITE_HOST) || lowerHost.equals(Constants.SITE_HOST_WWW)) {
                return false;
            }
            if (lowerHost.equals("accounts.google.com") || lowerHost.equals("oauth2.googleapis.com")) {
                return false;
            }
        }

        // Checked after the host tests, so a URL like "tel:123", which has no host, reaches this
        // loop and is passed to openExternal.
        for (String scheme : Constants.EXTERNAL_SCHEMES) {
            if (url.startsWith(scheme)) {
                openExternal(url);
                return true;
            }
        }

        // Any other URL with a host, such as a different web site, leaves the app; a hostless URL
        // that matched no scheme, such as about:blank, stays in the WebView.
        if (host != null) {
            openExternal(url);
            return true;
        }

        return false;
    }

    private void openExternal(String url) {
        try {
            // If no app can open it, the exception is dropped; handleUrl has already returned
            // true, so the link does nothing.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException ignored) {
        }
    }

    private WebChromeClient buildWebChromeClient() {
        return new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // For example, 40 shows the bar at 40; reaching 100 hides it.
                if (newProgress < 100) {
                    binding.progressBar.setVisibility(View.VISIBLE);
                    binding.progressBar.setProgress(newProgress);
                } else {
                    binding.progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // A second request while one is active hides the current view and does not show
                // the new one.
                if (customView != null) { onHideCustomView(); return; }
                customView = view;
                customViewCallback = callback;

                // Saved before any change so onHideCustomView can put them back.
                originalSystemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
                originalOrientation = getRequestedOrientation();

                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                // Hides the status and navigation bars; with sticky immersive mode a swipe shows
                // them only for a short time.
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

                binding.fullscreenContainer.addView(customView);
                binding.fullscreenContainer.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the WebView's layout size while it is covered.
                binding.webView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onHideCustomView() {
                // Makes repeated calls, from the back handler and from the WebView, do nothing
                // after the first.
                if (customView == null) return;

                binding.fullscreenContainer.removeView(customView);
                binding.fullscreenContainer.setVisibility(View.GONE);
                binding.webView.setVisibility(View.VISIBLE);

                // Cleared before the window is restored, so a null customView marks the normal
                // state.
                customView = null;
                customViewCallback = null;

                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                getWindow().getDecorView().setSystemUiVisibility(originalSystemUiVisibility);
                setRequestedOrientation(originalOrientation);
            }

            @Override
            public View getVideoLoadingProgressView() {
                return null;
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> fileCallback,
                                             FileChooserParams fileChooserParams) {
                // The older request is answered with null so the page is not left waiting.
                if (filePathCallback != null) filePathCallback.onReceiveValue(null);
                filePathCallback = fileCallback;
                // The intent comes from the page's accepted types and whether it allows several
                // files.
                Intent intent = fileChooserParams.createIntent();
                try {
                    fileChooserLauncher.launch(intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    // Launch failed, so nothing will answer the callback; returning false reports
                    // that no chooser was shown.
                    filePathCallback = null;
                    return false;
                }
            }

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // Every page request for device resources is denied.
                request.deny();
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Location is refused, and with retain false the choice is not remembered for the
                // origin.
                callback.invoke(origin, false, false);
            }
        };
    }

    private DownloadListener buildDownloadListener() {
        return (url, userAgent, contentDisposition, mimetype, contentLength) -> {
            // For example "Setup.APK" matches after lowering, and so does a MIME type such as
            // application/vnd.android.package-archive.
            boolean isApk = url.toLowerCase().endsWith(Constants.APK_DOWNLOAD_URL_SUFFIX)
                    || (mimetype != null && mimetype.contains("android"));

            String downloadHost = Uri.parse(url).getHost();
            // Same two host names as handleUrl, compared in lower case.
            boolean isOurSite = downloadHost != null
                    && (downloadHost.toLowerCase().equals(Constants.SITE_HOST)
                    || downloadHost.toLowerCase().equals(Constants.SITE_HOST_WWW));

            // Only an app package from the site's own hosts is handed on; any other download does
            // nothing.
            if (!isApk || !isOurSite) return;

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK lets the viewer open in its own task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try { startActivity(intent); } catch (ActivityNotFoundException ignored) {}
        };
    }

    private void loadSite() {
        binding.webView.loadUrl(Constants.SITE_URL);
    }

    private void showLoading() {
        binding.layoutLoading.setVisibility(View.VISIBLE);
        binding.layoutNoInternet.setVisibility(View.GONE);
    }

    private void hideLoading() {
        binding.layoutLoading.setVisibility(View.GONE);
    }

    private void showNoInternet() {
        // Loading is hidden first so the two overlays never show at once.
        hideLoading();
        binding.layoutNoInternet.setVisibility(View.VISIBLE);
        // GONE here; hideNoInternet makes the WebView visible again.
        binding.webView.setVisibility(View.GONE);
    }

    private void hideNoInternet() {
        binding.layoutNoInternet.setVisibility(View.GONE);
        binding.webView.setVisibility(View.VISIBLE);
    }

    private void setupRetryButton() {
        binding.btnRetry.setOnClickListener(v -> {
            // Online: the overlay is hidden and the site reloads from its start address, not the
            // last page.
            if (NetworkUtils.isConnected(this)) {
                hideNoInternet();
                loadSite();
            } else {
                // Offline: the button shrinks to 0.9 over 100 ms and grows back over another 100
                // ms as feedback.
                binding.btnRetry.animate()
                        .scaleX(0.9f).scaleY(0.9f).setDuration(100)
                        .withEndAction(() -> binding.btnRetry.animate()
                                .scaleX(1f).scaleY(1f).setDuration(100).start())
                        .start();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        binding.webView.onResume();
        // Only shows the offline layout when it is not already up; coming back online does not
        // reload, which waits for retry.
        if (!NetworkUtils.isConnected(this) && binding.layoutNoInternet.getVisibility() != View.VISIBLE) {
            showNoInternet();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the WebView's processing and saves cookies while the activity is in the
        // background.
        binding.webView.onPause();
        CookieManager.getInstance().flush();
    }

    @Override
    protected void onDestroy() {
        if (binding != null) {
            binding.webView.stopLoading();
            // Plain clients are set before destroy so no callback runs this activity's code
            // afterwards; the null check covers a binding never set or already cleared.
            binding.webView.setWebViewClient(new WebViewClient());
            binding.webView.setWebChromeClient(null);
            binding.webView.destroy();
        }
        binding = null;
        super.onDestroy();
    }
}
