/*
 * Robolectric tests for three entry points: the launcher intent is resolved to its activity and
 * started, the settings activity is built and its preferences counted, and the wallpaper service's
 * engine gets a surface and visibility so its drawn bitmaps can be checked.
 */
package com.quatato.kav.w2_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as its host does: the launcher's entry, the settings screen and the wallpaper
 * engine as the picker creates it. README's start command runs this class.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends HostSupport {

    @Test
    public void launcherEntryOpensTheLauncherScreen() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.quatato.kav.w2_free");
        // Looks up the activity the package registers for the launcher intent; if none matches,
        // entry is null and the next line fails.
        ResolveInfo entry = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        launch.setClassName(entry.activityInfo.packageName, entry.activityInfo.name);

        MainActivity2 activity = (MainActivity2) Robolectric.buildActivity(
                MainActivity2.class, launch).setup().get();

        assertNotNull(activity.findViewById(R.id.ivBackground));
        assertNotNull(activity.findViewById(R.id.settings_button));
    }

    @Test
    public void settingsScreenOpens() {
        ClockScreenFreeSettings activity = Robolectric.buildActivity(ClockScreenFreeSettings.class)
                .setup().get();

        // Expects exactly 28 top-level preferences, so this number must change whenever the screen
        // gains or loses one.
        assertEquals(28, activity.getPreferenceScreen().getPreferenceCount());
        assertTrue(activity.getListView().getAdapter().getCount() > 0);
    }

    @Test
    public void wallpaperEngineBuildsItsFace() {
        ClockScreenFree service = Robolectric.buildService(ClockScreenFree.class).create().get();
        ClockWallpaperEngine engine = (ClockWallpaperEngine) service.onCreateEngine();

        // Gives the engine a 320 by 470 RGBA_8888 surface and then makes it visible before the
        // bitmaps are checked.
        engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 320, 470);
        engine.onVisibilityChanged(true);

        assertNotNull(service.dayFaceBitmap);
        assertNotNull(service.hourHandBitmap);
        assertNotNull(service.dateBitmap);
    }
}
