/*
 * Drives the clock wallpaper engine through Robolectric onto a surface backed by a bitmap, then
 * checks the drawn pixels and the angle, style and date fields that the service exposes. Each test
 * stores preferences, calls start to create and show the engine, optionally shifts the clock with
 * setClock, then calls nextFrame to let one 40 ms tick draw. The surface keeps a single bitmap, so
 * every frame paints over the last one, and pixels must be read before the next nextFrame.
 * HostSupport puts the time zone, the shadow's holder and the tracker singleton back after every
 * test.
 */
package com.quatato.kav.w2_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;
import java.util.function.IntPredicate;

/**
 * The wallpaper as the picker runs it, on Robolectric's default 320 x 470 px display: the clock's
 * centre is at (160, 247.5) and the face art is scaled by 320 / 800 x 0.6 = 0.24.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostSupport.WallpaperEngineShadow.class)
public class EngineTest extends HostSupport {

    private ClockScreenFree service;
    private ClockWallpaperEngine engine;
    /**
     * Every frame draws into this holder's one bitmap, and its frames counter goes up on each
     * lockCanvas call.
     */
    private BitmapHolder surface;

    /**
     * Uses commit, which writes synchronously, so the engine sees the value on its next frame.
     * Only Boolean and String values are handled; any other type fails the String cast.
     */
    private static void store(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, (String) value);
        }
        editor.commit();
    }

    /** Creates the engine, gives it a surface of the display's size and shows it, as the picker does. */
    private void start(int width, int height) {
        surface = new BitmapHolder(width, height);
        // This is set before the service exists, because the shadowed getSurfaceHolder hands this
        // holder to every engine created after it.
        WallpaperEngineShadow.holder = surface;
        service = Robolectric.buildService(ClockScreenFree.class).create().get();
        engine = (ClockWallpaperEngine) service.onCreateEngine();
        // The surface size comes first, then visibility. The redraw test shows that nothing is
        // drawn unless both are in place.
        engine.onSurfaceChanged(surface, PixelFormat.RGBA_8888, width, height);
        engine.onVisibilityChanged(true);
    }

    private Bitmap nextFrame() {
        // 40 ms of main-looper time is one redraw period, so each call advances exactly one frame,
        // as the redraw test counts.
        ShadowLooper.idleMainLooper(40, TimeUnit.MILLISECONDS);
        return surface.bitmap;
    }

    private static boolean near(int actual, int expected) {
        // Compares only red, green and blue, each of which may differ by up to 8; alpha is
        // ignored. For example, #FF455E78 matches #FF3D5A80, with differences of 8, 4 and 8.
        return Math.abs(Color.red(actual) - Color.red(expected)) <= 8
                && Math.abs(Color.green(actual) - Color.green(expected)) <= 8
                && Math.abs(Color.blue(actual) - Color.blue(expected)) <= 8;
    }

    private static void assertColour(String what, int expected, Bitmap frame, int x, int y) {
        int actual = frame.getPixel(x, y);
        assertTrue(what + String.format(": #%08X at (%d, %d), not #%08X", actual, x, y, expected),
                near(actual, expected));
    }

    /** Pixels of the upper text line, red by default, above the clock's centre. */
    private static int upperTextPixels(Bitmap frame) {
        // Scans the 50 x 11 block at x 135..184, y 218..228, which lies about 20 to 30 px above
        // the centre at 247.5. It counts pixels whose red exceeds their green by more than 60.
        return count(frame, 135, 185, 218, 229, c -> Color.red(c) - Color.green(c) > 60);
    }

    /** Pixels of the lower text line, near black by default, left of the hands below the centre. */
    private static int lowerTextPixels(Bitmap frame) {
        // Scans 23 x 9 px at x 135..157, y 265..273, counting pixels whose channel sum is under
        // 550 out of a possible 765. The dial colour #FAF7EE sums to 250 + 247 + 238 = 735, so it
        // never counts.
        return count(frame, 135, 158, 265, 274, c -> Color.red(c) + Color.green(c) + Color.blue(c) < 550);
    }

    /**
     * Ranges are half-open: x1 and y1 are excluded, so a block holds (x1 - x0) x (y1 - y0) pixels,
     * and an empty range counts 0.
     */
    private static int count(Bitmap frame, int x0, int x1, int y0, int y1, IntPredicate colour) {
        int count = 0;
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                count += colour.test(frame.getPixel(x, y)) ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void frameShowsTheWholeFaceWithTheHandsAtTheTime() {
        store("pref_arrow_sec_move", "0");
        start(320, 470);
        // At 3:15:30 the minute hand is at 15.5 x 6 = 93 degrees and the hour hand at 3 x 30 + 15
        // x 0.5 = 97.5, so seconds don't move the hour hand. The 30 s put the second hand at 180
        // degrees.
        setClock(0, 3, 15, 30);

        Bitmap frame = nextFrame();

        assertColour("top band", Color.BLACK, frame, 160, 10);
        assertColour("background strip", 0xFFC7D3C0, frame, 5, 257);
        assertColour("background indicator", 0xFFE8EEF4, frame, 5, 277);
        assertColour("case", 0xFFC8CCD2, frame, 70, 247);
        assertColour("outer ring", 0xFF9AA0A8, frame, 77, 247);
        assertColour("dial", 0xFFFAF7EE, frame, 100, 247);
        assertColour("weekday box left of the centre", 0xFFFFE08A, frame, 133, 243);
        assertColour("date box right of it", 0xFFFFE08A, frame, 190, 242);
        assertTrue(upperTextPixels(frame) > 5);
        assertTrue(lowerTextPixels(frame) > 5);
        assertEquals(93f, service.minuteAngle, 0f);
        assertEquals(97.5f, service.hourAngle, 0f);
        // From the centre (160, 247.5), 93 degrees clockwise from twelve is 3 degrees below three
        // o'clock. That is 60 px to the right and 60 x tan 3 degrees, about 3.1 px, down, hence
        // (220, 251).
        assertColour("minute hand at 93 degrees", 0xFF3D5A80, frame, 220, 251);
        // A one-row band at x 157..163, y 300, which lies 52.5 px straight below the centre, must
        // hold at least one pixel of the second hand's colour.
        assertTrue("second hand at 180 degrees", count(frame, 157, 164, 300, 301, c -> near(c, 0xFFD62828)) > 0);
    }

    @Test
    public void gradientShadesTheBackgroundWithItsColours() {
        store("pref_background_perspective_enable", false);
        start(320, 470);
        // Read before the next frame, because nextFrame returns the same bitmap and the following
        // frame repaints it.
        int plain = nextFrame().getPixel(5, 376);

        store("pref_background_perspective_enable", true);
        // Four fifths down the display the gradient is exactly its fifth colour.
        int shade = service.getResources().getColor(R.color.fourth);
        // The expected pixel is the colour alpha-blended over the plain strip: each channel is
        // plain x (1 - a) + shade x a. For example, with a = 0.5, a shade of 200 over a plain 100
        // gives 150.
        float a = Color.alpha(shade) / 255f;
        assertColour("shaded strip", Color.rgb(Math.round(Color.red(plain) * (1 - a) + Color.red(shade) * a),
                Math.round(Color.green(plain) * (1 - a) + Color.green(shade) * a),
                Math.round(Color.blue(plain) * (1 - a) + Color.blue(shade) * a)), nextFrame(), 5, 376);
    }

    @Test
    public void steppedHandsLeaveOutTheFractionOfTheNextUnit() {
        start(320, 470);
        setClock(0, 3, 15, 30);
        Bitmap frame = nextFrame();
        // With no stored setting, 3:15:30 gives a minute hand of 15 x 6 = 90 degrees. The hour
        // hand is 97, not 97.5, so the half degree from 15 x 0.5 is dropped as well.
        assertEquals(90f, service.minuteAngle, 0f);
        assertEquals(97f, service.hourAngle, 0f);
        // 90 degrees lies level with the centre, so the minute hand crosses (220, 247).
        assertColour("minute hand at 90 degrees", 0xFF3D5A80, frame, 220, 247);
    }

    @Test
    public void redrawsEvery40msOnlyWhileVisibleAndWithASurface() {
        start(320, 470);
        // The baseline is taken after start, so only the frames from the two ticks are counted.
        int frames = surface.frames;
        nextFrame();
        nextFrame();
        assertEquals(frames + 2, surface.frames);

        engine.onVisibilityChanged(false);
        // 400 ms would be ten ticks, and none of them may draw while the wallpaper is hidden.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertEquals(frames + 2, surface.frames);

        engine.onVisibilityChanged(true);
        engine.onSurfaceDestroyed(surface);
        // Baselines are read after the engine calls, so only frames from the 400 ms idle are
        // counted. Once the surface or the engine is destroyed, visibility alone must not bring
        // drawing back.
        frames = surface.frames;
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertEquals(frames, surface.frames);

        engine.onVisibilityChanged(true);
        engine.onDestroy();
        frames = surface.frames;
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertEquals(frames, surface.frames);
    }

    @Test
    public void changedSettingsAreDrawnOnTheNextFrame() {
        start(320, 470);
        setClock(0, 3, 15, 30);

        // All four settings are stored while the engine runs. One frame later the test expects the
        // second case style, the bare dial where the date box was, and no text.
        store("pref_clock_background", "1");
        store("pref_date_enable", false);
        store("pref_week_enable", false);
        store("pref_text_enable", false);
        Bitmap frame = nextFrame();

        assertColour("second case", 0xFF707884, frame, 70, 247);
        assertColour("dial where the date was", 0xFFFAF7EE, frame, 190, 242);
        assertEquals(0, upperTextPixels(frame));
        assertEquals(0, lowerTextPixels(frame));
    }

    @Test
    public void nightFaceIsDrawnInTheNightHours() {
        store("pref_night", true);
        start(320, 470);
        setClock(0, 23, 30, 0);
        Bitmap frame = nextFrame();
        assertColour("night case", 0xFF2B2F36, frame, 70, 247);
        assertColour("night dial", 0xFF14181F, frame, 100, 247);

        setClock(0, 12, 0, 0);
        frame = nextFrame();
        assertColour("day dial", 0xFFFAF7EE, frame, 100, 247);
    }

    @Test
    public void nightRunsFromTheNightHourToTheDayHourAcrossMidnight() {
        store("pref_night", true);
        start(320, 470);
        // Boundary times: 21:59 is still day and 22:00 starts night. Night carries past midnight
        // through 5:59, and 6:00 is day again, so the night hour counts as night and the day hour
        // does not.
        int[][] hours = { { 21, 59 }, { 22, 0 }, { 0, 30 }, { 5, 59 }, { 6, 0 } };
        boolean[] night = { false, true, true, true, false };
        for (int i = 0; i < hours.length; i++) {
            setClock(0, hours[i][0], hours[i][1], 0);
            nextFrame();
            assertEquals(hours[i][0] + ":" + hours[i][1], night[i], service.nightFace);
        }

        store("pref_theme_night", true);
        setClock(0, 23, 0, 0);
        nextFrame();
        assertFalse(service.nightFace);
    }

    @Test
    public void dateIsRebuiltWhenTheDayChanges() {
        start(320, 470);
        // The clock moves from 23:59 today to 00:01 tomorrow: only two minutes apart, but across
        // midnight, so the stored day must change on the next frame.
        setClock(0, 23, 59, 0);
        nextFrame();
        int day = service.dayOfMonth;

        setClock(1, 0, 1, 0);
        nextFrame();

        assertNotEquals(day, service.dayOfMonth);
        // Calendar.getInstance reads the same shifted default zone, so both sides see the same
        // moved date.
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), service.dayOfMonth);
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_WEEK), service.dayOfWeek);
    }

    @Test
    @Config(qualifiers = "land")
    public void wideDisplayTilesItsStripsAcrossTheWidth() {
        start(470, 320);
        Bitmap frame = nextFrame();

        assertFalse(service.portrait);
        // The same strip colour appears in column 225 at y 30 and at y 300, with the indicator
        // colour 20 px to its left. This shows that the strips repeat across the wide display.
        assertColour("strip at the top", 0xFFB8C4D0, frame, 225, 30);
        assertColour("same strip at the bottom", 0xFFB8C4D0, frame, 225, 300);
        assertColour("indicator beside it", 0xFFE8EEF4, frame, 205, 30);
    }
}
