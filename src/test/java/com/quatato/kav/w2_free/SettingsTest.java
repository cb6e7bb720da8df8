/*
 * Opens the settings screen under Robolectric and checks its preferences, picker dialogs, store
 * links, rating dialog and back handling. It reads the outcomes from the shared preferences file,
 * tracker hits, toasts and started activities. Taps go through the preference list and each
 * picker's row views the way a user's would, with the main looper idled so that dialogs appear.
 * The rating-dialog tests depend on the first-launch time the screen stores, which
 * aDayAfterTheFirstLaunch moves back. One test also runs the live wallpaper engine next to the
 * screen to check that a chosen theme reaches it.
 */
package com.quatato.kav.w2_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends HostSupport {

    /**
     * The eight list preferences that open a picker dialog with a preview on each row.
     */
    private static final String[] PICKERS = { "pref_theme", "pref_background", "pref_case",
            "pref_clock_background", "pref_glass", "pref_clock_digits", "pref_clock_arrow_mh", "pref_clock_arrow_s" };

    private static ClockScreenFreeSettings open() {
        // setup runs create, start, postCreate and resume and makes the screen visible, so
        // start-up dialogs and preference writes are in place when this returns.
        return Robolectric.buildActivity(ClockScreenFreeSettings.class).setup().get();
    }

    /** Taps the preference's row in the screen's list, as a user does. */
    private static void tap(ClockScreenFreeSettings activity, String key) {
        ListView list = activity.getListView();
        // Positions in the root adapter match the ListView's rows, so the position where the key
        // is found is the row to click.
        ListAdapter adapter = activity.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (key.equals(((Preference) adapter.getItem(i)).getKey())) {
                // Idling the looper lets posted work, such as showing the picker dialog, run
                // before this returns.
                list.performItemClick(null, i, adapter.getItemId(i));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // The test fails when the key is not a top-level row of the screen.
        throw new AssertionError("no preference " + key);
    }

    private static AlertDialog openPicker(ClockScreenFreeSettings activity, String key) {
        tap(activity, key);
        // The cast assumes the key is a ListPreference whose dialog is an AlertDialog.
        AlertDialog dialog = (AlertDialog) ((ListPreference) activity.findPreference(key)).getDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static View row(AlertDialog dialog, int position) {
        ListView list = dialog.getListView();
        // A null convertView builds a fresh row view on each call, so checks and clicks act on
        // that view's own state and listeners.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void opensEveryPreferenceOnTheEnginesFileAndTracksTheScreen() {
        ClockScreenFreeSettings activity = open();

        // The screen must use the same preferences file that the engine reads, named after the
        // package.
        assertEquals("com.quatato.kav.w2_free", activity.getPreferenceManager().getSharedPreferencesName());
        for (int i = 0; i < activity.getPreferenceScreen().getPreferenceCount(); i++) {
            Preference preference = activity.getPreferenceScreen().getPreference(i);
            // Opening the screen must have stored a value for every top-level preference except
            // pref_buyit.
            assertTrue(preference.getKey(), preference.getKey().equals("pref_buyit")
                    || prefs().contains(preference.getKey()));
        }
        // get(0) means the settings screen view must be the first hit sent in this test.
        Map<String, String> hit = MyApplication.getInstance().getTracker().getHits().get(0);
        assertEquals("screenview", hit.get("type"));
        assertEquals("settings", hit.get("screen"));
    }

    @Test
    public void everyPickerShowsItsPreviewsAndStoresTheTappedRow() {
        ClockScreenFreeSettings activity = open();

        for (String key : PICKERS) {
            AlertDialog dialog = openPicker(activity, key);
            int rows = dialog.getListView().getAdapter().getCount();
            for (int i = 0; i < rows; i++) {
                // Every row must show a preview drawable, not an empty ImageView.
                assertNotNull(key, ((ImageView) row(dialog, i).findViewById(R.id.ivIcon)).getDrawable());
            }

            // Clicking the last row stores its index as a string, for example "3" when there are
            // four rows, and closes the dialog.
            row(dialog, rows - 1).performClick();

            assertEquals(key, String.valueOf(rows - 1), prefs().getString(key, null));
            assertFalse(key, dialog.isShowing());
        }
    }

    @Test
    public void reopenedPickerChecksTheStoredChoice() {
        ClockScreenFreeSettings activity = open();
        // The value is stored after the screen opens, yet the picker must still check row 1 and
        // leave row 0 unchecked.
        prefs().edit().putString("pref_background", "1").commit();

        AlertDialog dialog = openPicker(activity, "pref_background");

        assertFalse(((RadioButton) row(dialog, 0).findViewById(R.id.rbCheck)).isChecked());
        assertTrue(((RadioButton) row(dialog, 1).findViewById(R.id.rbCheck)).isChecked());
    }

    @Test
    @Config(shadows = WallpaperEngineShadow.class)
    public void storedThemeMakesTheLiveEngineWriteItsPresetAndDrawIt() {
        // The engine gets its surface and then visibility before the settings screen opens, so the
        // theme choice has to reach an engine that is already running.
        WallpaperEngineShadow.holder = new BitmapHolder(320, 470);
        ClockScreenFree service = Robolectric.buildService(ClockScreenFree.class).create().get();
        ClockWallpaperEngine engine = (ClockWallpaperEngine) service.onCreateEngine();
        engine.onSurfaceChanged(WallpaperEngineShadow.holder, PixelFormat.RGBA_8888, 320, 470);
        engine.onVisibilityChanged(true);
        ClockScreenFreeSettings activity = open();

        // Row 1 of the theme picker must expand into the preset checked below: six keys set to
        // "1", the case set to "0", and the two text colours set to "3" and "0".
        row(openPicker(activity, "pref_theme"), 1).performClick();

        SharedPreferences prefs = prefs();
        for (String key : new String[] { "pref_background", "pref_clock_arrow_mh", "pref_clock_arrow_s",
                "pref_clock_background", "pref_clock_digits", "pref_date" }) {
            assertEquals(key, "1", prefs.getString(key, null));
        }
        assertEquals("0", prefs.getString("pref_case", null));
        assertEquals("3", prefs.getString("pref_text_up_color", null));
        assertEquals("0", prefs.getString("pref_text_down_color", null));
        // After one 40 ms tick the engine must have cleared dirty and loaded the preset into its
        // style fields.
        ShadowLooper.idleMainLooper(40, TimeUnit.MILLISECONDS);
        assertFalse(service.dirty);
        assertEquals(1, service.backgroundStyle);
        assertEquals(1, service.clockBackgroundStyle);
        assertEquals(1, service.handStyle);
        assertEquals(3, service.upperTextColor);
    }

    @Test
    public void buyItOpensTheFullEditionsStorePage() {
        ClockScreenFreeSettings activity = open();

        tap(activity, "pref_buyit");

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The whole data string is compared, so the scheme and the query form count as well as the
        // id.
        assertEquals("market://details?id=com.quatato.kav.w2", store.getDataString());

        // Once unresolvable intents throw, the second tap must show the store_cant_open toast
        // instead of failing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tap(activity, "pref_buyit");
        assertEquals(activity.getString(R.string.store_cant_open), ShadowToast.getTextOfLatestToast());
    }

    /** Opens the screen once, then moves the first launch that it stored a day and a second back. */
    private static void aDayAfterTheFirstLaunch() {
        open();
        // The first open must not show the rating dialog.
        assertNull(ShadowDialog.getLatestDialog());
        long first = prefs().getLong("pref_date_firstlaunch", 0);
        // Moves the first launch back by 24 x 60 x 60 x 1000 = 86,400,000 ms plus another 1,000,
        // so it lies one second more than a day in the past.
        prefs().edit().putLong("pref_date_firstlaunch", first - 24 * 60 * 60 * 1000L - 1000L).commit();
    }

    @Test
    public void rateDialogWaitsADay() {
        open();
        // Two opens within the first day still show no rating dialog.
        open();
        assertNull(ShadowDialog.getLatestDialog());

        aDayAfterTheFirstLaunch();
        open();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void rateStoresTheOptOutAndOpensTheStorePage() {
        aDayAfterTheFirstLaunch();
        ClockScreenFreeSettings activity = open();
        Dialog dialog = ShadowDialog.getLatestDialog();

        // Rate must set pref_dontshowagain, open this free edition's store page and close the
        // dialog.
        dialog.findViewById(R.id.btnRate).performClick();

        assertFalse(dialog.isShowing());
        assertTrue(prefs().getBoolean("pref_dontshowagain", false));
        assertEquals("market://details?id=com.quatato.kav.w2_free",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void rateWithNoStoreAppSaysSoAndStillCloses() {
        aDayAfterTheFirstLaunch();
        ClockScreenFreeSettings activity = open();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // This is switched on only after the dialog is showing, so the only thing that fails is
        // the store launch from the click.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        dialog.findViewById(R.id.btnRate).performClick();

        assertFalse(dialog.isShowing());
        assertEquals(activity.getString(R.string.store_cant_open), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void remindLaterOnlyClosesSoTheDialogComesBack() {
        aDayAfterTheFirstLaunch();
        ClockScreenFreeSettings activity = open();
        Dialog dialog = ShadowDialog.getLatestDialog();

        // Remind later neither stores the opt-out nor opens anything, so the next open shows a new
        // dialog.
        dialog.findViewById(R.id.btnRemind).performClick();

        assertFalse(dialog.isShowing());
        assertFalse(prefs().getBoolean("pref_dontshowagain", false));
        assertNull(shadowOf(activity).getNextStartedActivity());
        open();
        assertTrue(ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void noThanksStoresTheOptOutSoTheDialogNeverComesBack() {
        aDayAfterTheFirstLaunch();
        ClockScreenFreeSettings activity = open();
        Dialog dialog = ShadowDialog.getLatestDialog();

        dialog.findViewById(R.id.btnNo).performClick();

        assertFalse(dialog.isShowing());
        assertTrue(prefs().getBoolean("pref_dontshowagain", false));
        assertNull(shadowOf(activity).getNextStartedActivity());
        open();
        // With the opt-out stored, the next open shows no dialog, so the latest dialog is still
        // this closed one.
        assertTrue(ShadowDialog.getLatestDialog() == dialog);
    }

    @Test
    public void backShowsTheLoadedAdOrLoadsOneThenCloses() {
        ClockScreenFreeSettings activity = open();
        // The second screen calls b() before back, so the two screens cover both cases in the test
        // name, and each must finish.
        assertTrue(activity.interstitialAd.a());

        activity.onBackPressed();
        assertFalse(activity.interstitialAd.a());
        assertTrue(activity.isFinishing());

        ClockScreenFreeSettings other = open();
        other.interstitialAd.b();
        other.onBackPressed();
        assertTrue(other.interstitialAd.a());
        assertTrue(other.isFinishing());
    }
}
