/*
 * Drives MainActivity under Robolectric through its real launch path and checks the behaviour it
 * shows from outside. The areas covered are WebView setup, the offline screen, URL and download
 * routing, loading indicators, fullscreen video, file choosing, denied web permissions, back
 * handling and lifecycle forwarding. Every test first calls start, which fixes connectivity before
 * onCreate runs and stores the controller, activity and WebView in fields the helpers read.
 * Connectivity changes only by replacing the shadow ConnectivityManager's active network. Page
 * events are simulated by fetching the WebView's clients back from its shadow and calling them
 * directly.
 */
package online.renmenix.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager connectivityManager = app.getSystemService(ConnectivityManager.class);
    /**
     * The active network the shadow reports before any test changes it. JUnit builds a fresh
     * instance per test, so this is the connected default that setOnline(true) puts back after
     * null was set.
     */
    private final NetworkInfo connected = connectivityManager.getActiveNetworkInfo();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView webView;

    /** Starts the activity that the manifest launches, as the launcher would. */
    private void start(boolean online) {
        // Connectivity must be set before setup(), because setup runs onCreate and onResume, which
        // choose between loading the site and showing the offline screen.
        setOnline(online);
        // Resolving the package's launch intent and checking its class proves the manifest names
        // MainActivity as the launcher entry; without one, launch is null and the next line
        // throws.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.webView);
    }

    private void setOnline(boolean online) {
        // A null active network is what NetworkUtils.isConnected reads as offline.
        shadowOf(connectivityManager).setActiveNetworkInfo(online ? connected : null);
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private WebViewClient client() {
        return shadowOf(webView).getWebViewClient();
    }

    private WebChromeClient chrome() {
        return shadowOf(webView).getWebChromeClient();
    }

    /** The URL of the ACTION_VIEW intent handed to another app, or null when none was. */
    private String openedExternally() {
        // getNextStartedActivity removes the intent it returns, so each call sees the next started
        // activity, and a null means nothing else was started since the last call.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null) return null;
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    private static WebResourceRequest request(String url) {
        // A main-frame GET with a user gesture, so only the URL differs between calls to the
        // request overload.
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    @Test
    public void startSetsUpWebViewAndLoadsSite() {
        start(true);
        WebSettings settings = webView.getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getDomStorageEnabled());
        assertFalse(settings.getAllowFileAccess());
        assertFalse(settings.getAllowContentAccess());
        // The default agent keeps its text, with the app marker appended after one space.
        assertEquals(WebSettings.getDefaultUserAgent(app) + " RenmeNixApp/1.0", settings.getUserAgentString());
        assertTrue(CookieManager.getInstance().acceptCookie());
        assertEquals(Constants.SITE_URL, shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.GONE, visibility(R.id.layoutNoInternet));
    }

    @Test
    public void offlineStartShowsOfflineScreenAndRetryLoadsOnceOnline() {
        start(false);
        assertEquals(View.VISIBLE, visibility(R.id.layoutNoInternet));
        assertEquals(View.GONE, webView.getVisibility());

        View retry = activity.findViewById(R.id.btnRetry);
        List<Float> scales = new ArrayList<>();
        retry.performClick();
        // animate() returns the view's one ViewPropertyAnimator, so a listener set after the click
        // still sees the frames the click queued, which run only when the main looper is idled.
        // The scale must pass through 0.9 and end back at 1.
        retry.animate().setUpdateListener(animation -> scales.add(retry.getScaleX()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scales.contains(0.9f));
        assertEquals(1f, retry.getScaleX(), 0f);
        // Retrying while still offline must load nothing.
        assertNull(shadowOf(webView).getLastLoadedUrl());

        setOnline(true);
        retry.performClick();
        assertEquals(View.GONE, visibility(R.id.layoutNoInternet));
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(Constants.SITE_URL, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void bothOverloadsKeepOwnSiteAndSendOtherHostsOut() {
        start(true);
        // false leaves the load to the WebView; true means the URL went to another app as an
        // ACTION_VIEW intent, which openedExternally checks.
        assertFalse(client().shouldOverrideUrlLoading(webView, request("https://site.example/a")));
        assertNull(openedExternally());
        assertTrue(client().shouldOverrideUrlLoading(webView, request("https://other.example/a")));
        assertEquals("https://other.example/a", openedExternally());
        // The String overload must route the same way as the request overload.
        assertTrue(client().shouldOverrideUrlLoading(webView, "https://other.example/b"));
        assertEquals("https://other.example/b", openedExternally());
    }

    @Test
    public void routingRules() {
        start(true);
        // Own hosts in either form and any case, and the sign-in hosts, stay.
        for (String url : new String[]{"https://WWW.Site.Example/x", "https://site.example",
                "https://accounts.google.com/o", "https://oauth2.googleapis.com/t"}) {
            // Passing the URL as the message makes a failure name the entry that went wrong.
            assertFalse(url, client().shouldOverrideUrlLoading(webView, url));
        }
        // A listed scheme goes out although it has no host; a hostless URL otherwise stays.
        assertTrue(client().shouldOverrideUrlLoading(webView, "mailto:a@b.example"));
        assertEquals("mailto:a@b.example", openedExternally());
        assertFalse(client().shouldOverrideUrlLoading(webView, "about:blank"));
        // The null check below shows that neither about:blank nor the empty URL started anything
        // after the mailto intent was taken.
        assertFalse(client().shouldOverrideUrlLoading(webView, ""));
        assertNull(openedExternally());
    }

    @Test
    public void pageProgressDrivesOverlayAndProgressBar() {
        // Starting offline puts the offline screen up first, so the asserts after onPageStarted
        // show that a page start itself clears it and shows the WebView under the loading overlay.
        start(false);
        client().onPageStarted(webView, Constants.SITE_URL, null);
        assertEquals(View.VISIBLE, visibility(R.id.layoutLoading));
        assertEquals(View.GONE, visibility(R.id.layoutNoInternet));
        assertEquals(View.VISIBLE, webView.getVisibility());
        client().onPageFinished(webView, Constants.SITE_URL);
        assertEquals(View.GONE, visibility(R.id.layoutLoading));

        // Progress below 100 shows the bar with that value; 100 hides it.
        chrome().onProgressChanged(webView, 40);
        ProgressBar bar = activity.findViewById(R.id.progressBar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, bar.getProgress());
        chrome().onProgressChanged(webView, 100);
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void loadErrorShowsOfflineScreenOnlyForCurrentUrlWhileOffline() {
        start(true);
        // The shadow's current URL is SITE_URL from the start-up load; this error arrives while
        // online, so the offline screen stays hidden.
        client().onReceivedError(webView, -2, "down", Constants.SITE_URL);
        assertEquals(View.GONE, visibility(R.id.layoutNoInternet));
        setOnline(false);
        // Offline now, but the failing URL is not the page being shown, as with a subresource.
        client().onReceivedError(webView, -2, "down", "https://site.example/logo.png");
        assertEquals(View.GONE, visibility(R.id.layoutNoInternet));
        // Only an error for the current URL while offline shows the offline screen.
        client().onReceivedError(webView, -2, "down", Constants.SITE_URL);
        assertEquals(View.VISIBLE, visibility(R.id.layoutNoInternet));
    }

    @Test
    public void fullscreenVideoTakesOverAndHidingPutsEverythingBack() {
        start(true);
        // Portrait is set before the video shows, and landscape is set in between, so the final
        // assert proves hiding restores the orientation saved at show time.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        View decor = activity.getWindow().getDecorView();
        // Saved to check that hiding restores exactly these system UI flags.
        int systemUi = decor.getSystemUiVisibility();
        FrameLayout container = activity.findViewById(R.id.fullscreenContainer);
        View video = new View(activity);

        chrome().onShowCustomView(video, () -> {});
        assertSame(container, video.getParent());
        assertEquals(View.VISIBLE, container.getVisibility());
        // The WebView goes INVISIBLE, not GONE, while the video covers it.
        assertEquals(View.INVISIBLE, webView.getVisibility());
        assertTrue(keepsScreenOn());
        // Masked to the two bar flags, since other system UI bits may also be set.
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN,
                decor.getSystemUiVisibility()
                        & (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN));

        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        chrome().onHideCustomView();
        assertNull(video.getParent());
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertFalse(keepsScreenOn());
        assertEquals(systemUi, decor.getSystemUiVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    private boolean keepsScreenOn() {
        return (activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    private static WebChromeClient.FileChooserParams chooserParams() {
        // A plain single-open request. createIntent gives ACTION_GET_CONTENT, and the test finds
        // that action on the launched intent.
        return new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[]{"*/*"}; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() {
                return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*");
            }
        };
    }

    @Test
    public void fileChooserAnswersPageWithPickedUri() {
        start(true);
        List<Uri[]> answers = new ArrayList<>();
        // true tells the WebView the app took the request and will answer through the callback.
        assertTrue(chrome().onShowFileChooser(webView, answers::add, chooserParams()));
        ShadowActivity.IntentForResult launched = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, launched.intent.getAction());

        Uri picked = Uri.parse("content://files/1");
        // A result whose data URI is set answers with a one-element array.
        shadowOf(activity).receiveResult(launched.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(1, answers.size());
        assertEquals(picked, answers.get(0)[0]);

        Uri other = Uri.parse("content://files/2");
        // This result carries only ClipData with two items; the answer lists both in clip order.
        ClipData clip = ClipData.newRawUri(null, picked);
        clip.addItem(new ClipData.Item(other));
        Intent clipOnly = new Intent();
        clipOnly.setClipData(clip);
        chrome().onShowFileChooser(webView, answers::add, chooserParams());
        launched = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(launched.intent, Activity.RESULT_OK, clipOnly);
        assertArrayEquals(new Uri[]{picked, other}, answers.get(1));

        chrome().onShowFileChooser(webView, answers::add, chooserParams());
        launched = shadowOf(activity).getNextStartedActivityForResult();
        // RESULT_OK with neither data nor clip answers null rather than an empty array.
        shadowOf(activity).receiveResult(launched.intent, Activity.RESULT_OK, new Intent());
        assertNull(answers.get(2));
    }

    @Test
    public void fileChooserCancelPendingAndMissingChooser() {
        start(true);
        List<Uri[]> first = new ArrayList<>();
        List<Uri[]> second = new ArrayList<>();
        chrome().onShowFileChooser(webView, first::add, chooserParams());
        // Opening a second chooser while the first is pending answers the first with null at once,
        // so that callback is never left waiting.
        chrome().onShowFileChooser(webView, second::add, chooserParams());
        assertEquals(1, first.size());
        assertNull(first.get(0));

        Intent launched = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled picker answers the pending callback with null.
        shadowOf(activity).receiveResult(launched, Activity.RESULT_CANCELED, null);
        assertEquals(1, second.size());
        assertNull(second.get(0));

        // From here Robolectric resolves started intents and throws ActivityNotFoundException when
        // nothing handles one, as on a device with no picker.
        shadowOf(app).checkActivities(true);
        List<Uri[]> third = new ArrayList<>();
        // With no picker the method returns false and never calls the callback.
        assertFalse(chrome().onShowFileChooser(webView, third::add, chooserParams()));
        assertTrue(third.isEmpty());
    }

    @Test
    public void webPermissionsAreDenied() {
        start(true);
        // Set from deny(); grant() throws, so any grant fails the test.
        boolean[] denied = {false};
        chrome().onPermissionRequest(new PermissionRequest() {
            @Override public Uri getOrigin() { return Uri.parse(Constants.SITE_URL); }
            @Override public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE}; }
            @Override public void grant(String[] resources) { throw new AssertionError("granted"); }
            @Override public void deny() { denied[0] = true; }
        });
        assertTrue(denied[0]);

        List<Object> answer = new ArrayList<>();
        // The callback must receive the origin with allow and retain both false.
        chrome().onGeolocationPermissionsShowPrompt(Constants.SITE_URL,
                (origin, allow, retain) -> answer.addAll(List.of(origin, allow, retain)));
        assertEquals(List.of(Constants.SITE_URL, false, false), answer);
    }

    @Test
    public void apkFromOwnSiteOpensInAnotherApp() {
        start(true);
        // An upper-case extension with a generic MIME type still counts as an APK. The intent must
        // carry FLAG_ACTIVITY_NEW_TASK.
        shadowOf(webView).getDownloadListener().onDownloadStart(
                "https://site.example/app.APK", "ua", "", "application/octet-stream", 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://site.example/app.APK", intent.getDataString());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void downloadNeedsBothApkAndOwnHost() {
        start(true);
        DownloadListener downloads = shadowOf(webView).getDownloadListener();
        // There is no .apk in the path, but the package-archive MIME type counts, and a www host
        // counts as the app's own.
        downloads.onDownloadStart("https://www.site.example/get", "ua", "",
                "application/vnd.android.package-archive", 1);
        assertEquals("https://www.site.example/get", openedExternally());
        // An APK from another host and a non-APK from the own host both start nothing. The single
        // null check below covers both, since the intent above was already taken.
        downloads.onDownloadStart("https://other.example/app.apk", "ua", "",
                "application/vnd.android.package-archive", 1);
        downloads.onDownloadStart("https://site.example/report.pdf", "ua", "", "application/pdf", 1);
        assertNull(openedExternally());
    }

    @Test
    public void backStepsThroughHistoryThenLeaves() {
        start(true);
        // Two history entries let the shadow report that the WebView can go back, so the first
        // back steps back instead of leaving.
        shadowOf(webView).pushEntryToHistory(Constants.SITE_URL);
        shadowOf(webView).pushEntryToHistory("https://site.example/page");
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        // After one step back only one entry is left, so back now finishes.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());

        // Leaving may only move the task back; reopened, back walks history again.
        shadowOf(webView).pushEntryToHistory("https://site.example/other");
        activity.getOnBackPressedDispatcher().onBackPressed();
        // goBackInvocations counts across the whole test, hence 2.
        assertEquals(2, shadowOf(webView).getGoBackInvocations());
    }

    @Test
    public void backClosesVideoFirstThenLeavesFromOfflineScreen() {
        start(true);
        webView.loadUrl("https://site.example/page");
        boolean[] hidden = {false};
        chrome().onShowCustomView(new View(activity), () -> hidden[0] = true);
        // With a video showing, back only closes it: the custom-view callback runs, the container
        // hides and the activity stays.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(hidden[0]);
        assertEquals(View.GONE, visibility(R.id.fullscreenContainer));
        assertFalse(activity.isFinishing());

        setOnline(false);
        // An error for the current URL while offline brings up the offline screen; back from there
        // finishes without any goBack.
        client().onReceivedError(webView, -2, "down", webView.getUrl());
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(0, shadowOf(webView).getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resumeOfflineShowsOfflineScreenPauseAndDestroyReachWebView() {
        start(true);
        setOnline(false);
        // Pause must reach the WebView's onPause.
        controller.pause();
        assertTrue(shadowOf(webView).wasOnPauseCalled());
        // Resume checks connectivity again, so going offline while paused shows the offline
        // screen.
        controller.resume();
        assertEquals(View.VISIBLE, visibility(R.id.layoutNoInternet));
        assertEquals(View.GONE, webView.getVisibility());

        // Destroy must destroy the WebView and clear its chrome client, which the shadow then
        // reports as null.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(webView).wasDestroyCalled());
        assertNull(shadowOf(webView).getWebChromeClient());
    }
}
