/*
 * Checks that VideoFullscreenActivity is registered in the manifest with the fullscreen theme.
 * Once set up, its window must keep the screen on, be fullscreen and hide the status and
 * navigation bars in sticky immersive mode.
 */
package online.renmenix.app;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ComponentName;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoFullscreenActivityTest {

    @Test
    public void registeredWithFullscreenThemeKeepsScreenOnAndHidesBars() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = new ComponentName(app, VideoFullscreenActivity.class);
        // getActivityInfo throws NameNotFoundException when the activity is not registered, which
        // is why the test declares throws Exception.
        assertEquals(R.style.Theme_RenmeNix_Fullscreen,
                app.getPackageManager().getActivityInfo(component, 0).getThemeResource());

        VideoFullscreenActivity activity =
                Robolectric.buildActivity(VideoFullscreenActivity.class).setup().get();
        int flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // Masking with the expected bits checks that all of them are set while allowing any other
        // window flags.
        assertEquals(flags, activity.getWindow().getAttributes().flags & flags);
        int bars = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        assertEquals(bars, activity.getWindow().getDecorView().getSystemUiVisibility() & bars);
    }
}
