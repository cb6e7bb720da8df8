/*
 * Launches the main activity under Robolectric and checks its screen, launch counter, promo,
 * buttons, analytics and back handling. It reads the outcomes from shadows of started activities,
 * from toasts, stored preferences and tracker hits. Each launch builds a fresh activity, but the
 * launch counter it bumps lives in the shared preferences file, so earlier launches in a test
 * shape later ones. The share tests register a content provider under the media authority and add
 * fake share apps to the shadow package manager before launching.
 */
package com.quatato.kav.w2_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivity2Test extends HostSupport {

    private static final Intent LAUNCH = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

    private static MainActivity2 launch() {
        // setup runs create, start, postCreate and resume and makes the activity visible, so all
        // start-up work has happened by the time this returns.
        return Robolectric.buildActivity(MainActivity2.class, LAUNCH).setup().get();
    }

    private static int launchCount() {
        // A missing key reads as 0, the count before any launch.
        return prefs().getInt("pref_w2_count_launch", 0);
    }

    private static String word(MainActivity2 activity, int button) {
        LinearLayout layout = activity.findViewById(button);
        // Each button is a LinearLayout whose first child is its label TextView; any other first
        // child fails the cast.
        return ((TextView) layout.getChildAt(0)).getText().toString();
    }

    @Test
    public void opensWithTheUsualPictureAndFourLabelledButtonsAndCountsTheLaunch() {
        MainActivity2 activity = launch();

        ImageView background = activity.findViewById(R.id.ivBackground);
        assertEquals(R.drawable.cslite, shadowOf(background.getDrawable()).getCreatedFromResId());
        assertEquals("Set wallpaper", word(activity, R.id.main_strobe_button));
        assertEquals("Rate", word(activity, R.id.screen_button));
        assertEquals("Share", word(activity, R.id.ringer_button));
        assertEquals("Settings", word(activity, R.id.settings_button));
        // Each launch adds one to the stored count: 1 after the first launch, 2 after the second.
        assertEquals(1, launchCount());
        launch();
        assertEquals(2, launchCount());
    }

    @Test
    public void promoAppearsFromTheFourthLaunchOnAndOpensItsStorePage() {
        // Maps each promo picture to the package its store page must name, so the click can be
        // checked against whichever picture is shown.
        Map<Integer, String> promos = new HashMap<Integer, String>();
        promos.put(R.drawable.bt, "com.quatato.kav.brighttorch");
        promos.put(R.drawable.bn, "com.quatato.kav.numslide_ug2");
        promos.put(R.drawable.lwpfire, "com.quatato.kav.lwpfire_free");
        promos.put(R.drawable.cc, "com.quatato.kav.w2_free_cool");

        // Starting the count at 2 makes the next launch the third. That one must still show the
        // usual picture, have no tap handler and leave the tap text empty. The launch after it is
        // the fourth, the first that shows a promo.
        prefs().edit().putInt("pref_w2_count_launch", 2).commit();
        MainActivity2 third = launch();
        assertEquals(R.drawable.cslite,
                shadowOf(((ImageView) third.findViewById(R.id.ivBackground)).getDrawable()).getCreatedFromResId());
        assertFalse(third.findViewById(R.id.ivCell).hasOnClickListeners());
        assertEquals("", ((TextView) third.findViewById(R.id.tvTapFor)).getText().toString());

        MainActivity2 fourth = launch();
        int picture = shadowOf(((ImageView) fourth.findViewById(R.id.ivBackground)).getDrawable())
                .getCreatedFromResId();
        // Any of the four pictures is accepted, and the click must then open the store page for
        // that same picture.
        assertTrue(promos.containsKey(picture));
        assertEquals(fourth.getString(R.string.text_ortap),
                ((TextView) fourth.findViewById(R.id.tvTapFor)).getText().toString());
        fourth.findViewById(R.id.ivCell).performClick();
        Intent store = shadowOf(fourth).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(promos.get(picture), store.getData().getQueryParameter("id"));
    }

    @Test
    public void setWallpaperAsksThePickerForThisWallpaper() {
        MainActivity2 activity = launch();

        activity.findViewById(R.id.main_strobe_button).performClick();

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, started.intent.getAction());
        // The component extra must name the ClockScreenFree service in this package.
        assertEquals(new ComponentName("com.quatato.kav.w2_free", "com.quatato.kav.w2_free.ClockScreenFree"),
                started.intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
    }

    @Test
    public void setWallpaperWithNoPickerSaysSo() {
        MainActivity2 activity = launch();
        // With checkActivities(true), startActivity throws ActivityNotFoundException for any
        // intent that nothing resolves, which stands here for a device with no live wallpaper
        // picker.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        activity.findViewById(R.id.main_strobe_button).performClick();

        assertEquals(activity.getString(R.string.wallpaper_cant_load), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rateSendsItsEventAndOpensTheStorePage() {
        MainActivity2 activity = launch();

        activity.findViewById(R.id.screen_button).performClick();

        // last() takes the newest hit, so only a hit sent by the click, or after it, can pass
        // these checks.
        Map<String, String> hit = last(activity.tracker.getHits());
        assertEquals("event", hit.get("type"));
        assertEquals("Rate", hit.get("category"));
        assertEquals("Main", hit.get("action"));
        assertEquals("AppRate", hit.get("label"));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("com.quatato.kav.w2_free", store.getData().getQueryParameter("id"));
    }

    @Test
    public void shareOffersEachInstalledShareAppThePicture() {
        // The provider is registered under the media authority so that media store URIs resolve to
        // it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        installShareApp("com.example.mail");
        installShareApp("com.example.chat");
        MainActivity2 activity = launch();

        activity.findViewById(R.id.ringer_button).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.select_app_to_share),
                chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent first = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Parcelable[] rest = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        // A chooser carries one target in EXTRA_INTENT and the rest in EXTRA_INITIAL_INTENTS, so
        // two share apps leave one extra intent. The package set check accepts either order.
        assertEquals(1, rest.length);
        Intent second = (Intent) rest[0];
        assertEquals(new HashSet<String>(Arrays.asList("com.example.mail", "com.example.chat")),
                new HashSet<String>(Arrays.asList(first.getPackage(), second.getPackage())));
        Uri picture = first.getParcelableExtra(Intent.EXTRA_STREAM);
        // Both intents must carry the same picture URI, and it must have the provider's media
        // authority.
        assertEquals("media", picture.getAuthority());
        assertEquals(picture, second.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(first.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.quatato.kav.w2_free"));
    }

    @Test
    public void shareStillOffersTheTextWhenTheMediaStoreRefusesThePicture() {
        // openFile always throws here, so writing the picture fails; the share must still go ahead
        // with the text but no stream.
        Robolectric.setupContentProvider(FullMediaStore.class, "media");
        installShareApp("com.example.mail");
        MainActivity2 activity = launch();

        activity.findViewById(R.id.ringer_button).performClick();

        Intent only = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertNull(only.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(only.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.quatato.kav.w2_free"));
    }

    @Test
    public void shareWithNoShareAppStartsNothing() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        MainActivity2 activity = launch();

        activity.findViewById(R.id.ringer_button).performClick();

        // When no app accepts an image send, neither a chooser nor any other activity is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void settingsButtonOpensTheSettingsScreen() {
        MainActivity2 activity = launch();

        activity.findViewById(R.id.settings_button).performClick();

        assertEquals(new ComponentName(activity, ClockScreenFreeSettings.class),
                shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void backShowsTheLoadedAdOrLoadsOneThenCloses() {
        MainActivity2 activity = launch();
        // The first launch goes straight to onBackPressed, and the second calls b() first, so the
        // two cover both cases in the test name. Both must finish the activity.
        assertTrue(activity.interstitialAd.a());

        activity.onBackPressed();
        assertFalse(activity.interstitialAd.a());
        assertTrue(activity.isFinishing());

        MainActivity2 other = launch();
        other.interstitialAd.b();
        other.onBackPressed();
        assertTrue(other.interstitialAd.a());
        assertTrue(other.isFinishing());
    }

    @Test
    public void screenViewReachesTheTrackerThatTheAppCreated() {
        launch();

        // The tracker is read from the application singleton, so the screen view must land on the
        // tracker the app created.
        Map<String, String> hit = last(MyApplication.getInstance().getTracker().getHits());
        assertEquals("screenview", hit.get("type"));
        assertEquals("MainActivity", hit.get("screen"));
    }

    private static Map<String, String> last(List<Map<String, String>> hits) {
        // The newest hit is the last element; an empty list throws IndexOutOfBoundsException.
        return hits.get(hits.size() - 1);
    }

    private static void installShareApp(String packageName) {
        ComponentName component = new ComponentName(packageName, packageName + ".Share");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("image/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            // addDataType declares a checked exception, which is rethrown unchecked so the helper
            // needs no throws clause.
            throw new AssertionError(e);
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /** The device's media store, which Robolectric doesn't have: it keeps each picture in a file. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Counts inserted rows for this provider instance; ids start at 1 and grow by one per
         * insert.
         */
        private int images;

        @Override public boolean onCreate() { return true; }
        /**
         * Every insert succeeds and returns the given URI with the next id appended, for example
         * .../1 and then .../2.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return ContentUris.withAppendedId(uri, ++images); }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 1; }
        @Override public int delete(Uri uri, String where, String[] args) { return 1; }
        /**
         * No rows are ever returned; callers get null.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            try {
                // Each open creates a fresh, empty temp file that is deleted when the JVM exits,
                // so bytes written are not there for a later open of the same URI.
                File file = File.createTempFile("image", ".jpg");
                file.deleteOnExit();
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
            } catch (IOException e) {
                // openFile may only declare FileNotFoundException, so an IOException is rewrapped
                // with its message kept.
                throw new FileNotFoundException(e.getMessage());
            }
        }
    }

    /** A media store that can't write the picture, as when storage is full or not allowed. */
    public static class FullMediaStore extends MediaStoreProvider {
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Every open fails while insert still succeeds, so a URI is created but its picture
            // can't be written.
            throw new FileNotFoundException("no room");
        }
    }
}
