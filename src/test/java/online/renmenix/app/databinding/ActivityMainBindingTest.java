/*
 * Checks the generated ActivityMainBinding under Robolectric. Inflating, and re-binding the
 * inflated root, must both give fields holding exactly the layout's six views. Binding a tree that
 * lacks a required view must fail with a message naming that view's resource.
 */
package online.renmenix.app.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import online.renmenix.app.R;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainBindingTest {

    private final LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());

    @Test
    public void inflateAndBindGiveTheSixViews() {
        ActivityMainBinding inflated = ActivityMainBinding.inflate(inflater);
        ActivityMainBinding bound = ActivityMainBinding.bind(inflated.getRoot());
        int[] ids = {R.id.webView, R.id.progressBar, R.id.layoutLoading, R.id.layoutNoInternet,
                R.id.btnRetry, R.id.fullscreenContainer};
        for (ActivityMainBinding binding : new ActivityMainBinding[]{inflated, bound}) {
            View[] views = {binding.webView, binding.progressBar, binding.layoutLoading,
                    binding.layoutNoInternet, binding.btnRetry, binding.fullscreenContainer};
            for (int i = 0; i < ids.length; i++) {
                // Both bindings are compared with lookups in the inflated tree, so bind() must
                // reuse that tree's views rather than build new ones.
                assertSame(inflated.getRoot().findViewById(ids[i]), views[i]);
            }
        }
    }

    @Test
    public void missingViewThrowsNamingItsResource() {
        ActivityMainBinding binding = ActivityMainBinding.inflate(inflater);
        // Removing the progress bar from the root makes the required lookup in bind() come back
        // empty.
        binding.getRoot().removeView(binding.progressBar);
        NullPointerException e = assertThrows(NullPointerException.class,
                () -> ActivityMainBinding.bind(binding.getRoot()));
        // The message uses the full resource name: package, type and entry.
        assertEquals("Missing required view with ID: online.renmenix.app:id/progressBar", e.getMessage());
    }
}
