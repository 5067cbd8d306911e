/*
 * Holds typed references to the views of the activity_main layout, so callers reach them without
 * repeated lookups. inflate builds the layout and hands its root to bind. bind looks up each
 * required view by id and returns a binding that holds all of them, or fails by naming the first
 * id it could not find.
 */
package online.renmenix.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import online.renmenix.app.R;

public final class ActivityMainBinding implements ViewBinding {
    public final WebView webView;
    public final ProgressBar progressBar;
    public final FrameLayout layoutNoInternet;
    public final Button btnRetry;
    public final FrameLayout layoutLoading;
    public final FrameLayout fullscreenContainer;
    private final FrameLayout rootView;

    private ActivityMainBinding(
            FrameLayout rootView, Button btnRetry, FrameLayout fullscreenContainer,
            FrameLayout layoutLoading, FrameLayout layoutNoInternet,
            ProgressBar progressBar, WebView webView) {
        this.rootView = rootView;
        this.btnRetry = btnRetry;
        this.fullscreenContainer = fullscreenContainer;
        this.layoutLoading = layoutLoading;
        this.layoutNoInternet = layoutNoInternet;
        this.progressBar = progressBar;
        this.webView = webView;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        // With no parent, the inflated root stays unattached and gets no layout params from a
        // container.
        return inflate(inflater, null, false);
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The view is inflated without attaching and added by hand afterward, so a given parent
        // still supplies layout params; passing attachToParent true with a null parent throws at
        // addView.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityMainBinding bind(View rootView) {
        int id;
        // Each lookup stores its id before its null check, so breaking out of this block leaves id
        // holding the first missing view, in the order btnRetry, fullscreenContainer,
        // layoutLoading, layoutNoInternet, progressBar, webView.
        missingId: {
        id = R.id.btnRetry;
        Button btnRetry = ViewBindings.findChildViewById(rootView, id);
        if (btnRetry == null) break missingId;

        id = R.id.fullscreenContainer;
        FrameLayout fullscreenContainer = ViewBindings.findChildViewById(rootView, id);
        if (fullscreenContainer == null) break missingId;

        id = R.id.layoutLoading;
        FrameLayout layoutLoading = ViewBindings.findChildViewById(rootView, id);
        if (layoutLoading == null) break missingId;

        id = R.id.layoutNoInternet;
        FrameLayout layoutNoInternet = ViewBindings.findChildViewById(rootView, id);
        if (layoutNoInternet == null) break missingId;

        id = R.id.progressBar;
        ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
        if (progressBar == null) break missingId;

        id = R.id.webView;
        WebView webView = ViewBindings.findChildViewById(rootView, id);
        if (webView == null) break missingId;

        // The cast requires the layout's root to be a FrameLayout; any other root type fails with
        // ClassCastException.
        return new ActivityMainBinding((FrameLayout) rootView, btnRetry, fullscreenContainer,
                layoutLoading, layoutNoInternet, progressBar, webView);
        }

        // Turns the numeric id into its full resource name for the message, for example
        // online.renmenix.app:id/webView when only the WebView is absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
