package com.quatato.kav.w2_free;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;
import android.view.SurfaceHolder;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * What the host gives the app and Robolectric doesn't: a wallpaper surface with real pixels, and a
 * fresh process for every test (AnalyticsTrackers refuses a second initialisation).
 */
public abstract class HostSupport {

    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void newProcess() throws Exception {
        Field instance = AnalyticsTrackers.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        TimeZone.setDefault(zone);
        WallpaperEngineShadow.holder = null;
    }

    /** The preferences file that the screens and the wallpaper engine share. */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.quatato.kav.w2_free", Context.MODE_PRIVATE);
    }

    /** Makes Calendar read the given local time, days after today's date, by moving the time zone. */
    static void setClock(int days, int hour, int minute, int second) {
        Calendar wanted = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        long now = wanted.getTimeInMillis();
        wanted.add(Calendar.DAY_OF_MONTH, days);
        wanted.set(Calendar.HOUR_OF_DAY, hour);
        wanted.set(Calendar.MINUTE, minute);
        wanted.set(Calendar.SECOND, second);
        wanted.set(Calendar.MILLISECOND, 0);
        TimeZone.setDefault(new SimpleTimeZone((int) (wanted.getTimeInMillis() - now), "test"));
    }

    /** A surface as the compositor would give it, drawing into a bitmap. */
    static class BitmapHolder implements SurfaceHolder {
        final Bitmap bitmap;
        int frames;

        BitmapHolder(int width, int height) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        @Override public Canvas lockCanvas(Rect dirty) { frames++; return new Canvas(bitmap); }
        @Override public Canvas lockCanvas() { return lockCanvas(null); }
        @Override public void unlockCanvasAndPost(Canvas canvas) { }
        @Override public Rect getSurfaceFrame() { return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()); }
        @Override public Surface getSurface() { return null; }
        @Override public boolean isCreating() { return false; }
        @Override public void addCallback(Callback callback) { }
        @Override public void removeCallback(Callback callback) { }
        @Override public void setType(int type) { }
        @Override public void setFixedSize(int width, int height) { }
        @Override public void setSizeFromLayout() { }
        @Override public void setFormat(int format) { }
        @Override public void setKeepScreenOn(boolean screenOn) { }
    }

    /** Hands the engine the test's surface in place of the one no compositor fills here. */
    @Implements(WallpaperService.Engine.class)
    public static class WallpaperEngineShadow {
        static SurfaceHolder holder;

        @Implementation
        protected SurfaceHolder getSurfaceHolder() {
            return holder;
        }
    }
}
