/*
 * Draws an analog clock as a live wallpaper, with a day face and an optional darkened night face.
 * Settings live in a private preference file. Each change only copies a value into fields of the
 * owning ClockScreenFree and sets its dirty flag. The next frame then calls updateSettings, which
 * measures the display and rebuilds every cached bitmap and position. Each frame blits the
 * prebuilt background layer, then draws the text, date and weekday, then rotates the hands from
 * the current time, then paints black bands at the top and bottom. drawFrame reposts itself every
 * 40 ms while visible. All drawing state is shared through clockScreen fields, so the build order
 * (background, case and dial, hands, offsets, night layer) matters.
 */
package com.quatato.kav.w2_free;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.util.Calendar;

/**
 * Live wallpaper engine that draws an analog clock face and redraws it every
 * 40 ms while the wallpaper is visible.
 */
class ClockWallpaperEngine extends WallpaperService.Engine implements SharedPreferences.OnSharedPreferenceChangeListener
{
	/**
	 * The owning wallpaper service; every cached bitmap, paint, position and preference value is
	 * read and written through its fields, so the engine itself holds only the handler, runnable,
	 * surface holder, preferences and visibility flag.
	 */
	final ClockScreenFree clockScreen;
	// Schedules the next repaint tick.
	private final Handler handler = new Handler();
	// Posted runnable that triggers the next frame.
	private final Runnable drawRunnable = new DrawFrameRunnable(this);
	// Surface the wallpaper is drawn on.
	private SurfaceHolder surfaceHolder;
	/**
	 * The same private preference file that applyThemePreset writes to; updateSettings reloads
	 * every key from this instance.
	 */
	private SharedPreferences prefs;
	// Only visible wallpapers should keep repainting.
	private boolean visible = false;

	public ClockWallpaperEngine(ClockScreenFree clockScreen) {
		// Engine is an inner class of WallpaperService, so its super constructor has to be bound
		// to the outer service instance.
		clockScreen.super();
		this.clockScreen = clockScreen;
		// Taken once at construction; drawFrame always locks and posts through this holder.
		this.surfaceHolder = getSurfaceHolder();
		this.prefs = clockScreen.getSharedPreferences("com.quatato.kav.w2_free", Context.MODE_PRIVATE);
		// From here until onDestroy every write to this file calls onSharedPreferenceChanged,
		// including the ones applyThemePreset commits.
		prefs.registerOnSharedPreferenceChangeListener(this);
		// Created once here rather than in updateSettings, because the bands it paints never
		// change colour.
		clockScreen.bandPaint = new Paint();
		clockScreen.bandPaint.setColor(Color.BLACK);
	}

	/**
	 * Draws one frame and, while visible, schedules the next one 40 ms later.
	 */
	final void drawFrame() {
		// An IllegalArgumentException from locking or posting only skips this frame; control still
		// falls through to the rescheduling below.
		try {
			// Locks only the rectangle stored by onSurfaceChanged; lockCanvas yields null while
			// the surface cannot be drawn on, and that frame is then skipped.
			Canvas canvas = this.surfaceHolder.lockCanvas(clockScreen.bounds);
			if (canvas != null) {
				drawScene(canvas);
			}
			// Posting is only legal for a canvas that was actually locked, hence the second null
			// check.
			if (canvas != null) {
				this.surfaceHolder.unlockCanvasAndPost(canvas);
			}
		} catch (IllegalArgumentException ignored) {
		}
		// drawFrame is entered from the runnable, from onSurfaceChanged and from
		// onVisibilityChanged. Clearing any pending callback first keeps at most one queued frame;
		// otherwise each extra entry would add another 40 ms loop and multiply the frame rate.
		this.handler.removeCallbacks(this.drawRunnable);
		if (this.visible) {
			// A 40 ms delay gives about 25 frames per second, which is enough for the smoothly
			// sweeping second hand.
			this.handler.postDelayed(this.drawRunnable, 40L);
		}
	}

	/**
	 * Builds the day-face date and weekday bitmaps from their sprite sheets and
	 * positions them together with the upper and lower text.
	 */
	private void loadScaledBitmaps(float scale) {
		// Called on every settings rebuild and again whenever the day of month changes, so the
		// previous pair is released before new ones are made.
		if (clockScreen.dateBitmap != null) {
			clockScreen.dateBitmap.recycle();
			clockScreen.dateBitmap = null;
		}
		if (clockScreen.weekdayBitmap != null) {
			clockScreen.weekdayBitmap.recycle();
			clockScreen.weekdayBitmap = null;
		}
		Bitmap dateSprite;
		Bitmap weekSprite;
		if (clockScreen.dateStyle == 0) {
			if (clockScreen.nightTheme) {
				clockScreen.dateBitmap = BitmapFactory.decodeResource(clockScreen.getResources(),
						R.drawable.blank).copy(Bitmap.Config.ARGB_8888, true);
			} else {
				clockScreen.dateBitmap = BitmapFactory.decodeResource(clockScreen.getResources(),
						R.drawable.blank).copy(Bitmap.Config.ARGB_8888, true);
			}
			// The weekday bitmap starts as a mutable copy of the date background, so both always
			// have the same size and can share the destination rectangle and the size-based
			// positions below.
			clockScreen.weekdayBitmap = Bitmap.createBitmap(clockScreen.dateBitmap)
					.copy(Bitmap.Config.ARGB_8888, true);
			dateSprite = BitmapFactory.decodeResource(clockScreen.getResources(), R.drawable.blank);
			weekSprite = BitmapFactory.decodeResource(clockScreen.getResources(), R.drawable.blank);
		} else {
			if (clockScreen.nightTheme) {
				clockScreen.dateBitmap = BitmapFactory.decodeResource(clockScreen.getResources(),
						R.drawable.blank).copy(Bitmap.Config.ARGB_8888, true);
			} else {
				clockScreen.dateBitmap = BitmapFactory.decodeResource(clockScreen.getResources(),
						R.drawable.blank).copy(Bitmap.Config.ARGB_8888, true);
			}
			clockScreen.weekdayBitmap = Bitmap.createBitmap(clockScreen.dateBitmap)
					.copy(Bitmap.Config.ARGB_8888, true);
			if (clockScreen.nightTheme) {
				dateSprite = BitmapFactory.decodeResource(clockScreen.getResources(), R.drawable.blank);
			} else {
				dateSprite = BitmapFactory.decodeResource(clockScreen.getResources(), R.drawable.blank);
			}
			if (clockScreen.nightTheme) {
				weekSprite = BitmapFactory.decodeResource(clockScreen.getResources(), R.drawable.blank);
			} else {
				weekSprite = BitmapFactory.decodeResource(clockScreen.getResources(), R.drawable.blank);
			}
		}
		// Canvas can only draw into mutable bitmaps, which is why both targets were made with
		// copy(ARGB_8888, true).
		Canvas dateCanvas = new Canvas(clockScreen.dateBitmap);
		Canvas weekdayCanvas = new Canvas(clockScreen.weekdayBitmap);
		Calendar calendar = Calendar.getInstance();
		// DAY_OF_MONTH (1 to 31) and DAY_OF_WEEK (1 to 7); dayOfMonth is also the day
		// drawTextAndDate compares against to trigger a rebuild.
		clockScreen.dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		clockScreen.dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		// The date sheet holds 50 px cells, ten per row. Day 23 gives column (22 % 10) = 2, so x =
		// 100, and row (23 - 2) / 10 = 2, so y = 100. Day 10 gives x = 450, y = 0; day 11 gives x
		// = 0, y = 50; day 31 gives x = 0, y = 150.
		int dateCellX = (clockScreen.dayOfMonth - 1) % 10 * 50;
		int dateCellY = (clockScreen.dayOfMonth - (clockScreen.dayOfMonth - 1) % 10) / 10 * 50;
		// The weekday sheet is a single row of 50 px cells: Calendar's Sunday (1) maps to x = 0
		// and Saturday (7) to x = 300.
		int weekdayCellX = (clockScreen.dayOfWeek - 1) * 50;
		// Centres the 50 px cell in the target bitmap: a 100 px wide bitmap gives cellLeft 25.
		int cellLeft = clockScreen.dateBitmap.getWidth() / 2 - 25;
		int cellTop = clockScreen.dateBitmap.getWidth() / 2 - 25;
		// Source and destination are both 50 by 50, so the cell is copied without resampling; any
		// scaling happens afterwards on the whole bitmap.
		Rect dateSrc = new Rect(dateCellX, dateCellY, dateCellX + 50, dateCellY + 50);
		Rect weekdaySrc = new Rect(weekdayCellX, 0, weekdayCellX + 50, 50);
		Rect dst = new Rect(cellLeft, cellTop, cellLeft + 50, cellTop + 50);
		dateCanvas.drawBitmap(dateSprite, dateSrc, dst, null);
		weekdayCanvas.drawBitmap(weekSprite, weekdaySrc, dst, null);
		// Scaling happens after the cell is drawn so the digit stays centred. createScaledBitmap
		// truncates sizes: a 100 px bitmap at scale 0.81 becomes 81 px.
		if (scale != 1.0F) {
			clockScreen.dateBitmap = Bitmap.createScaledBitmap(clockScreen.dateBitmap,
					(int) (scale * clockScreen.dateBitmap.getWidth()),
					(int) (scale * clockScreen.dateBitmap.getHeight()), true);
			clockScreen.weekdayBitmap = Bitmap.createScaledBitmap(clockScreen.weekdayBitmap,
					(int) (scale * clockScreen.weekdayBitmap.getWidth()),
					(int) (scale * clockScreen.weekdayBitmap.getHeight()), true);
		}
		// dateAlign 0 puts date and weekday side by side, shifted by plus and minus
		// dateBoxDistance*clockScale from the middle; any other value stacks them, shifted by 19/20
		// of that amount.
		if (clockScreen.dateAlign == 0) {
			// Both bitmaps are centred on the clock centre used by the hands: the horizontal
			// middle, and usableHeight/2 + topOffset + clockOffsetY vertically.
			clockScreen.dateLeft = clockScreen.displayWidth / 2.0F
					+ clockScreen.dateBoxDistance * clockScreen.clockScale - clockScreen.dateBitmap.getWidth() / 2;
			// Vertical centre of the clock, minus half the bitmap height, places the date box at
			// the same height as the hands' pivot.
			clockScreen.dateTop = clockScreen.usableHeight / 2.0F + clockScreen.topOffset
					- clockScreen.dateBitmap.getHeight() / 2 + clockScreen.clockOffsetY;
			// With displayWidth 1080, dateBoxDistance 110 and clockScale 0.81 the shift is 89.1
			// px, so the weekday is centred at 450.9 and the date at 629.1. dateBitmap's width is
			// reused because both bitmaps share one size.
			clockScreen.weekLeft = clockScreen.displayWidth / 2.0F - clockScreen.dateBoxDistance * clockScreen.clockScale
					- clockScreen.dateBitmap.getWidth() / 2;
			clockScreen.weekTop = clockScreen.usableHeight / 2.0F + clockScreen.topOffset
					- clockScreen.dateBitmap.getHeight() / 2 + clockScreen.clockOffsetY;
		} else {
			clockScreen.dateLeft = clockScreen.displayWidth / 2.0F
					- clockScreen.dateBitmap.getWidth() / 2;
			// Stacked layout: the date sits 110 × 0.81 − 5.5 × 0.81 ≈ 84.6 px below the clock
			// centre, and the weekday sits the same distance above it.
			clockScreen.dateTop = clockScreen.usableHeight / 2.0F + clockScreen.topOffset
					- clockScreen.dateBitmap.getHeight() / 2 + clockScreen.clockOffsetY
					+ clockScreen.dateBoxDistance * clockScreen.clockScale
					- clockScreen.dateBoxDistance / 20.0F * clockScreen.clockScale;
			clockScreen.weekLeft = clockScreen.displayWidth / 2.0F
					- clockScreen.dateBitmap.getWidth() / 2;
			clockScreen.weekTop = clockScreen.usableHeight / 2.0F + clockScreen.topOffset
					- clockScreen.dateBitmap.getHeight() / 2 + clockScreen.clockOffsetY
					- clockScreen.dateBoxDistance * clockScreen.clockScale
					+ clockScreen.dateBoxDistance / 20.0F * clockScreen.clockScale;
		}
		// Text size follows the clock scale: with clockScale 0.81 it is 33 × 0.81 ≈ 26.7 px.
		clockScreen.scaledTextSize = 33.0F * clockScreen.clockScale;
		// Day and night paints get the same size, so switching faces never moves or resizes the
		// text.
		clockScreen.upperTextPaint.setTextSize(clockScreen.scaledTextSize);
		clockScreen.lowerTextPaint.setTextSize(clockScreen.scaledTextSize);
		clockScreen.nightUpperTextPaint.setTextSize(clockScreen.scaledTextSize);
		clockScreen.nightLowerTextPaint.setTextSize(clockScreen.scaledTextSize);
		// Both text lines are anchored at the horizontal middle; updateSettings gives the paints
		// CENTER alignment, so the string is centred on this x.
		clockScreen.upperTextX = clockScreen.displayWidth / 2.0F;
		clockScreen.lowerTextX = clockScreen.displayWidth / 2.0F;
		// The upper line sits 33*clockScale above the clock centre and the lower line 55*clockScale
		// below it; side-by-side layout pushes both out by a further dateBoxDistance*clockScale/2.2.
		if (clockScreen.dateAlign == 0) {
			// With clockScale 0.81 and dateBoxDistance 110, the upper baseline sits 26.7 + 40.5 =
			// 67.2 px above the clock centre and the lower baseline 44.6 + 40.5 = 85.1 px below
			// it.
			clockScreen.upperTextY = clockScreen.usableHeight / 2.0F + clockScreen.topOffset
					- 33.0F * clockScreen.clockScale - clockScreen.dateBoxDistance * clockScreen.clockScale / 2.2F
					+ clockScreen.clockOffsetY;
			clockScreen.lowerTextY = clockScreen.usableHeight / 2.0F + clockScreen.topOffset
					+ 55.0F * clockScreen.clockScale + clockScreen.dateBoxDistance * clockScreen.clockScale / 2.2F
					+ clockScreen.clockOffsetY;
		} else {
			clockScreen.upperTextY = clockScreen.usableHeight / 2.0F + clockScreen.topOffset
					- 33.0F * clockScreen.clockScale + clockScreen.clockOffsetY;
			clockScreen.lowerTextY = clockScreen.usableHeight / 2.0F + clockScreen.topOffset
					+ 55.0F * clockScreen.clockScale + clockScreen.clockOffsetY;
		}
	}

	/**
	 * Writes the preference values that make up the given theme preset.
	 */
	private void applyThemePreset(int theme) {
		// Writes to the same file the listener watches, so each key this preset changes comes back
		// through onSharedPreferenceChanged and marks the cached bitmaps dirty.
		SharedPreferences.Editor editor = clockScreen
				.getSharedPreferences("com.quatato.kav.w2_free", Context.MODE_PRIVATE).edit();
		// Presets 0, 1 and 2 are explicit; any other theme number falls through to the last
		// preset.
		if (theme == 0) {
			editor.putString("pref_background", "0");
			editor.putString("pref_clock_arrow_mh", "0");
			editor.putString("pref_clock_arrow_s", "0");
			editor.putString("pref_clock_background", "0");
			editor.putString("pref_clock_digits", "0");
			editor.putString("pref_case", "0");
			editor.putString("pref_date", "0");
			editor.putString("pref_text_up_color", "2");
			editor.putString("pref_text_down_color", "0");
		} else if (theme == 1) {
			editor.putString("pref_background", "1");
			editor.putString("pref_clock_arrow_mh", "1");
			editor.putString("pref_clock_arrow_s", "1");
			editor.putString("pref_clock_background", "1");
			editor.putString("pref_clock_digits", "1");
			editor.putString("pref_case", "0");
			editor.putString("pref_date", "1");
			editor.putString("pref_text_up_color", "3");
			editor.putString("pref_text_down_color", "0");
		} else if (theme == 2) {
			editor.putString("pref_background", "1");
			editor.putString("pref_clock_arrow_mh", "0");
			editor.putString("pref_clock_arrow_s", "1");
			editor.putString("pref_clock_background", "1");
			editor.putString("pref_clock_digits", "0");
			editor.putString("pref_case", "0");
			editor.putString("pref_date", "1");
			editor.putString("pref_text_up_color", "3");
			editor.putString("pref_text_down_color", "0");
		} else {
			editor.putString("pref_background", "0");
			editor.putString("pref_clock_arrow_mh", "1");
			editor.putString("pref_clock_arrow_s", "0");
			editor.putString("pref_clock_background", "0");
			editor.putString("pref_clock_digits", "1");
			editor.putString("pref_case", "0");
			editor.putString("pref_date", "1");
			editor.putString("pref_text_up_color", "2");
			editor.putString("pref_text_down_color", "2");
		}
		// commit writes synchronously before returning. None of the keys written is pref_theme, so
		// the callbacks this triggers cannot re-enter applyThemePreset.
		editor.commit();
	}

	/**
	 * Reads the changed preference, or every preference when reloadAll is set.
	 * markDirty requests a rebuild of the cached bitmaps on the next frame.
	 */
	private void applyPreference(SharedPreferences preferences, String key,
			boolean markDirty, boolean reloadAll) {
		// key must be non-null because equals is called on it first. pref_theme is matched without
		// reloadAll, so the full reload in updateSettings never reapplies a preset; only an actual
		// change of pref_theme does.
		if (key.equals("pref_theme")) {
			// All numeric settings are stored as strings; a value that is not an integer makes
			// parseInt throw NumberFormatException, which leaves this method uncaught.
			clockScreen.themeIndex = Integer.parseInt(preferences.getString("pref_theme", "0"));
			applyThemePreset(clockScreen.themeIndex);
			// The listener passes true so the next drawScene rebuilds. updateSettings passes false
			// because it is already rebuilding and clears dirty itself at the end.
			if (markDirty) {
				clockScreen.dirty = true;
			}
		}
		// The non-short-circuit | evaluates both sides; with reloadAll true every branch below
		// reads its key, whatever key was passed in.
		if (key.equals("pref_theme_night") | reloadAll) {
			clockScreen.nightTheme = preferences.getBoolean("pref_theme_night", false);
			if (markDirty) {
				clockScreen.dirty = true;
			}
		}
		if (key.equals("pref_night") | reloadAll) {
			// nightMode, together with nightTheme being off, decides whether a separate night
			// layer is built and whether updateNightMode can ever choose it.
			clockScreen.nightMode = preferences.getBoolean("pref_night", false);
			if (markDirty) {
				clockScreen.dirty = true;
			}
		}
		// nightStartHour is the hour night starts (default 22) and dayStartHour below the hour it
		// ends (default 6); see updateNightMode.
		if (key.equals("pref_night_pic_night") | reloadAll) {
			clockScreen.nightStartHour = Integer.parseInt(preferences.getString("pref_night_pic_night", "22"));
			if (markDirty) {
				clockScreen.dirty = true;
			}
		}
		if (key.equals("pref_night_pic_day") | reloadAll) {
			clockScreen.dayStartHour = Integer.parseInt(preferences.getString("pref_night_pic_day", "6"));
			if (markDirty) {
				clockScreen.dirty = true;
			}
		}
		// backgroundStyle 0 selects the lite background drawables, any other value the dark ones.
		if (key.equals("pref_background") | reloadAll) {
			// Read as an integer string; the default "0" picks the lite drawables.
			clockScreen.backgroundStyle = Integer
					.parseInt(preferences.getString("pref_background", "0"));
			if (markDirty) {
				clockScreen.dirty = true;
			}
		}
		if (key.equals("pref_background_perspective_enable") | reloadAll) {
			// When true, the background methods lay the linePaint gradient over the full display.
			clockScreen.showPerspective = preferences.getBoolean("pref_background_perspective_enable",
					true);
			if (markDirty) {
				clockScreen.dirty = true;
			}
		}
		if (key.equals("pref_background_rotation_enable") | reloadAll) {
			// Combined with portrait in loadClockFaceBitmaps to choose which background method and
			// which gradient direction are used.
			clockScreen.rotateBackground = preferences.getBoolean("pref_background_rotation_enable",
					false);
			if (markDirty) {
				clockScreen.dirty = true;
			}
		}
		if (key.equals("pref_case") | reloadAll) {
			clockScreen.caseStyle = Integer.parseInt(preferences.getString("pref_case", "0"));
			if (markDirty) {
				clockScreen.dirty = true;
			}
		}
		if (key.equals("pref_clock_background") | reloadAll) {
			// 0 picks the first case drawable pair, any other value the second pair, for both the
			// day and the night layer.
			clockScreen.clockBackgroundStyle = Integer.parseInt(
					preferences.getString("pref_clock_background", "0"));
			if (markDirty) {
				clockScreen.dirty = true;
			}
		}
		if (key.equals("pref_glass") | reloadAll) {
			clockScreen.glassStyle = Integer.parseInt(preferences.getString("pref_glass", "0"));
			if (markDirty) {
				clockScreen.dirty = true;
			}
		}
		if (key.equals("pref_glass_enable") | reloadAll) {
			// Checked every frame in drawHands, which then draws the glass bitmap over the hands.
			clockScreen.showGlass = preferences.getBoolean("pref_glass_enable", false);
			if (markDirty) {
				clockScreen.dirty = true;
			}
		}
		if (key.equals("pref_clock_digits") | reloadAll) {
			// 0 picks the first dial drawable for the day and night faces, any other value the
			// second.
			clockScreen.dialStyle = Integer.parseInt(
					preferences.getString("pref_clock_digits", "0"));
			if (markDirty) {
				clockScreen.dirty = true;
			}
		}
		if (key.equals("pref_clock_arrow_mh") | reloadAll) {
			// Drives both the minute and hour hand drawables; the second hand has its own style
			// key below.
			clockScreen.handStyle = Integer.parseInt(
					preferences.getString("pref_clock_arrow_mh", "0"));
			if (markDirty) {
				clockScreen.dirty = true;
			}
		}
		if (key.equals("pref_clock_arrow_s") | reloadAll) {
			clockScreen.secondHandStyle = Integer.parseInt(
					preferences.getString("pref_clock_arrow_s", "0"));
			if (markDirty) {
				clockScreen.dirty = true;
			}
		}
		// handMovement 0 makes the hands sweep smoothly in drawHands; any other value makes them
		// step.
		if (key.equals("pref_arrow_sec_move") | reloadAll) {
			clockScreen.handMovement = Integer.parseInt(
					preferences.getString("pref_arrow_sec_move", "1"));
			if (markDirty) {
				clockScreen.dirty = true;
			}
		}
		// clockAlign 1 shifts the clock up, 2 down, any other value centres it
		// (loadClockFaceBitmaps).
		if (key.equals("pref_clock_align") | reloadAll) {
			clockScreen.clockAlign = Integer.parseInt(
					preferences.getString("pref_clock_align", "0"));
			if (markDirty) {
				clockScreen.dirty = true;
			}
		}
		// clockSize picks the scale factor: 1 gives 0.5, 2 gives 0.4, 3 gives 0.3, anything else
		// 0.6.
		if (key.equals("pref_clock_scale") | reloadAll) {
			clockScreen.clockSize = Integer.parseInt(
					preferences.getString("pref_clock_scale", "0"));
			if (markDirty) {
				clockScreen.dirty = true;
			}
		}
		// dateStyle 0 selects the first branch in loadScaledBitmaps and loadDateBitmaps.
		if (key.equals("pref_date") | reloadAll) {
			// Also decides which branch loadScaledBitmaps and loadDateBitmaps take when loading
			// the date and weekday sprite sheets.
			clockScreen.dateStyle = Integer.parseInt(preferences.getString("pref_date", "0"));
			if (markDirty) {
				clockScreen.dirty = true;
			}
		}
		if (key.equals("pref_date_align") | reloadAll) {
			// 0 places date and weekday side by side; any other value stacks them, and also moves
			// the text lines closer to the centre.
			clockScreen.dateAlign = Integer.parseInt(
					preferences.getString("pref_date_align", "0"));
			if (markDirty) {
				clockScreen.dirty = true;
			}
		}
		if (key.equals("pref_date_enable") | reloadAll) {
			// showDate and showWeekday are checked separately in drawTextAndDate; if both are off,
			// the day-change rebuild check is skipped entirely.
			clockScreen.showDate = preferences.getBoolean("pref_date_enable", true);
			if (markDirty) {
				clockScreen.dirty = true;
			}
		}
		if (key.equals("pref_week_enable") | reloadAll) {
			clockScreen.showWeekday = preferences.getBoolean("pref_week_enable", true);
			if (markDirty) {
				clockScreen.dirty = true;
			}
		}
		if (key.equals("pref_text_enable") | reloadAll) {
			clockScreen.showText = preferences.getBoolean("pref_text_enable", true);
			if (markDirty) {
				clockScreen.dirty = true;
			}
		}
		if (key.equals("pref_text_up_color") | reloadAll) {
			// Colour indices 0 to 4 have their own paint pair in updateSettings; any other value
			// uses the last pair.
			clockScreen.upperTextColor = Integer.parseInt(
					preferences.getString("pref_text_up_color", "2"));
			if (markDirty) {
				clockScreen.dirty = true;
			}
		}
		if (key.equals("pref_text_down_color") | reloadAll) {
			clockScreen.lowerTextColor = Integer.parseInt(
					preferences.getString("pref_text_down_color", "0"));
			if (markDirty) {
				clockScreen.dirty = true;
			}
		}
		if (key.equals("pref_text_up") | reloadAll) {
			// Free text drawn at upperTextX/upperTextY; the default is used until the user stores
			// a value.
			clockScreen.upperText = preferences.getString("pref_text_up", "Watch");
			if (markDirty) {
				clockScreen.dirty = true;
			}
		}
		if (key.equals("pref_text_down") | reloadAll) {
			clockScreen.lowerText = preferences.getString("pref_text_down", "Screen");
			if (markDirty) {
				clockScreen.dirty = true;
			}
		}
	}

	/**
	 * Rotates and draws the hour, minute and second hands of the current face,
	 * then the optional glass overlay.
	 */
	private void drawHands(Canvas canvas) {
		// HOUR is 0 to 11.
		clockScreen.calendar = Calendar.getInstance();
		// Smooth mode adds the fraction of the next unit. At 10:15:30.500 the second hand is 180 +
		// 3 = 183°, the minute hand 90 + 3 = 93°, and the hour hand 300 + 7.5 = 307.5°. The %
		// applies only to the whole-unit product, which never reaches 360.
		if (clockScreen.handMovement == 0) {
			clockScreen.secondAngle = 6
					* clockScreen.calendar.get(Calendar.SECOND) % 360
					+ 6.0F * clockScreen.calendar.get(Calendar.MILLISECOND) / 1000.0F;
			clockScreen.minuteAngle = 6
					* clockScreen.calendar.get(Calendar.MINUTE) % 360
					+ 6.0F * clockScreen.calendar.get(Calendar.SECOND) / 60.0F;
			clockScreen.hourAngle = 30
					* clockScreen.calendar.get(Calendar.HOUR) % 360
					+ 30.0F * clockScreen.calendar.get(Calendar.MINUTE) / 60.0F;
		} else {
			// Stepped mode keeps whole units only. The same 10:15:30.500 gives 180°, 90° and 300 +
			// (int) 7.5 = 307°, so the hour hand still creeps forward one degree every two
			// minutes.
			clockScreen.secondAngle = 6
					* clockScreen.calendar.get(Calendar.SECOND) % 360;
			clockScreen.minuteAngle = 6
					* clockScreen.calendar.get(Calendar.MINUTE) % 360;
			clockScreen.hourAngle = 30
					* clockScreen.calendar.get(Calendar.HOUR)
					% 360
					+ (int) (30.0F * clockScreen.calendar.get(Calendar.MINUTE) / 60.0F);
		}
		// setRotate spins each bitmap about its own centre. postTranslate then moves its top-left
		// corner so that the centre lands on the clock centre computed in the offset methods.
		Matrix secondMatrix = new Matrix();
		Matrix minuteMatrix = new Matrix();
		Matrix hourMatrix = new Matrix();
		// Night pivots and positions come from computeNightHandOffsets, day ones from
		// computeHandOffsets; each set matches the sizes of its own hand bitmaps.
		if (clockScreen.nightFace) {
			secondMatrix.setRotate(clockScreen.secondAngle,
					clockScreen.nightSecondPivotX, clockScreen.nightSecondPivotY);
			minuteMatrix.setRotate(clockScreen.minuteAngle,
					clockScreen.nightMinutePivotX, clockScreen.nightMinutePivotY);
			hourMatrix.setRotate(clockScreen.hourAngle,
					clockScreen.nightHourPivotX, clockScreen.nightHourPivotY);
			secondMatrix.postTranslate(clockScreen.nightSecondLeft,
					clockScreen.nightSecondTop);
			minuteMatrix.postTranslate(clockScreen.nightMinuteLeft,
					clockScreen.nightMinuteTop);
			hourMatrix.postTranslate(clockScreen.nightHourLeft,
					clockScreen.nightHourTop);
		} else {
			secondMatrix.setRotate(clockScreen.secondAngle,
					clockScreen.secondPivotX, clockScreen.secondPivotY);
			minuteMatrix.setRotate(clockScreen.minuteAngle,
					clockScreen.minutePivotX, clockScreen.minutePivotY);
			hourMatrix.setRotate(clockScreen.hourAngle,
					clockScreen.hourPivotX, clockScreen.hourPivotY);
			secondMatrix.postTranslate(clockScreen.secondLeft,
					clockScreen.secondTop);
			minuteMatrix.postTranslate(clockScreen.minuteLeft,
					clockScreen.minuteTop);
			hourMatrix.postTranslate(clockScreen.hourLeft,
					clockScreen.hourTop);
		}
		// The second hand is always drawn last, on top. On the night face the hour hand covers the
		// minute hand; on the day face the minute hand covers the hour hand.
		if (clockScreen.nightFace) {
			// handPaint has bitmap filtering on, which smooths the edges of the rotated hand
			// bitmaps.
			canvas.drawBitmap(clockScreen.nightMinuteHandBitmap, minuteMatrix,
					clockScreen.handPaint);
			canvas.drawBitmap(clockScreen.nightHourHandBitmap, hourMatrix,
					clockScreen.handPaint);
			canvas.drawBitmap(clockScreen.nightSecondHandBitmap, secondMatrix,
					clockScreen.handPaint);
		} else {
			canvas.drawBitmap(clockScreen.hourHandBitmap, hourMatrix,
					clockScreen.handPaint);
			canvas.drawBitmap(clockScreen.minuteHandBitmap, minuteMatrix,
					clockScreen.handPaint);
			canvas.drawBitmap(clockScreen.secondHandBitmap, secondMatrix,
					clockScreen.handPaint);
		}
		// The glass is drawn after the hands so it overlays them, on both faces; its position was
		// set in loadClockFaceBitmaps.
		if (clockScreen.showGlass) {
			canvas.drawBitmap(clockScreen.glassBitmap, clockScreen.glassLeft,
					clockScreen.glassTop, null);
		}
	}

	/**
	 * Renders the tiled background into dayFaceBitmap for the landscape layout,
	 * plus the darkened night copy in nightFaceBitmap when night mode is on.
	 */
	private void drawLandscapeBackground(Paint linePaint, float verticalOffset) {
		// Chosen by loadClockFaceBitmaps when rotateBackground or portrait is set. The background
		// tiles outward vertically from the clock centre, and verticalOffset is the clock's
		// clockOffsetY.
		Resources resources = clockScreen.getResources();
		if (clockScreen.dayFaceBitmap != null) {
			clockScreen.dayFaceBitmap.recycle();
			clockScreen.dayFaceBitmap = null;
		}
		if (clockScreen.nightFaceBitmap != null) {
			clockScreen.nightFaceBitmap.recycle();
			clockScreen.nightFaceBitmap = null;
		}
		// A full-display ARGB bitmap; the float sizes are truncated to whole pixels.
		clockScreen.dayFaceBitmap = Bitmap.createBitmap((int) clockScreen.displayWidth,
				(int) clockScreen.displayHeight, Bitmap.Config.ARGB_8888);
		// Opaque black is the backdrop for any area the tiles leave uncovered.
		clockScreen.dayFaceBitmap.eraseColor(Color.BLACK);
		// Dropping nightFaceCanvas here means it stays null unless the night-mode branch at the
		// end recreates it, which is the condition renderStaticLayer relies on.
		if (clockScreen.dayFaceCanvas != null) {
			clockScreen.dayFaceCanvas = null;
		}
		if (clockScreen.nightFaceCanvas != null) {
			clockScreen.nightFaceCanvas = null;
		}
		clockScreen.dayFaceCanvas = new Canvas(clockScreen.dayFaceBitmap);
		if (clockScreen.tileBitmap != null) {
			clockScreen.tileBitmap.recycle();
			clockScreen.tileBitmap = null;
		}
		// The indicator strip is drawn once, centred on the clock; the repeating tiles follow.
		if (clockScreen.backgroundStyle == 0) {
			clockScreen.tileBitmap = BitmapFactory.decodeResource(resources,
					R.drawable.back_land_lite_indi).copy(Bitmap.Config.ARGB_8888, true);
		} else {
			clockScreen.tileBitmap = BitmapFactory.decodeResource(resources,
					R.drawable.back_land_dark_indi).copy(Bitmap.Config.ARGB_8888, true);
		}
		// backgroundScale fits the indicator strip to the display width; the same factor is reused
		// for the tile strip below.
		clockScreen.backgroundScale = (clockScreen.displayWidth / clockScreen.tileBitmap.getWidth());
		// With displayWidth 1080 and a 720 px strip, backgroundScale is 1.5 and the strip becomes
		// exactly 1080 wide.
		clockScreen.tileBitmap = Bitmap.createScaledBitmap(clockScreen.tileBitmap,
				(int) (clockScreen.backgroundScale * clockScreen.tileBitmap.getWidth()),
				(int) (clockScreen.backgroundScale * clockScreen.tileBitmap.getHeight()), true);
		clockScreen.tileX = 0.0F;
		// Centres the strip vertically on the clock centre, including the top offset and the
		// clock's alignment shift.
		clockScreen.tileY = (clockScreen.usableHeight / 2.0F
				- clockScreen.tileBitmap.getHeight() / 2 + clockScreen.topOffset + verticalOffset);
		clockScreen.dayFaceCanvas.drawBitmap(clockScreen.tileBitmap,
				clockScreen.tileX, clockScreen.tileY, null);
		// Each intermediate tile bitmap is recycled as soon as it has been drawn into the layer.
		if (clockScreen.tileBitmap != null) {
			clockScreen.tileBitmap.recycle();
			clockScreen.tileBitmap = null;
		}
		if (clockScreen.backgroundStyle == 0) {
			clockScreen.tileBitmap = BitmapFactory.decodeResource(resources,
					R.drawable.back_land_lite).copy(Bitmap.Config.ARGB_8888, true);
		} else {
			clockScreen.tileBitmap = BitmapFactory.decodeResource(resources,
					R.drawable.back_land_dark).copy(Bitmap.Config.ARGB_8888, true);
		}
		// Reuses the strip's factor, so the tiles keep the same proportions relative to the strip.
		clockScreen.tileBitmap = Bitmap.createScaledBitmap(clockScreen.tileBitmap,
				(int) (clockScreen.backgroundScale * clockScreen.tileBitmap.getWidth()),
				(int) (clockScreen.backgroundScale * clockScreen.tileBitmap.getHeight()), true);
		// Tile the lower half downwards from the center.
		int tileCount = (int) Math
				.ceil((clockScreen.displayHeight / 2.0F - verticalOffset) / (clockScreen.tileBitmap.getHeight() / 2));
		for (int j = 0; j < tileCount; ++j) {
			// Tiles step down by half their height, so each one overlaps the previous by half;
			// tile 0 starts exactly at the clock centre.
			clockScreen.tileY = (clockScreen.usableHeight / 2.0F + clockScreen.tileBitmap.getHeight() * j / 2
					+ clockScreen.topOffset + verticalOffset);
			clockScreen.tileX = 0.0F;
			clockScreen.dayFaceCanvas.drawBitmap(clockScreen.tileBitmap,
					clockScreen.tileX, clockScreen.tileY, null);
		}
		// Mirror vertically and tile the upper half.
		Matrix mirror = new Matrix();
		// A scale of −1 on y flips the tile upside down, so the upper half mirrors the lower one.
		mirror.preScale(1.0F, -1.0F);
		clockScreen.tileBitmap = Bitmap.createBitmap(clockScreen.tileBitmap, 0, 0,
				clockScreen.tileBitmap.getWidth(), clockScreen.tileBitmap.getHeight(), mirror, true);
		// Moving the clock down enlarges the upper area. For example, verticalOffset 387,
		// displayHeight 1920 and a 200 px tile give ceil(1347 / 100) = 14 tiles.
		int mirroredTileCount = (int) Math
				.ceil((verticalOffset + clockScreen.displayHeight / 2.0F) / (clockScreen.tileBitmap.getHeight() / 2));
		for (int m = 0; m < mirroredTileCount; ++m) {
			// Mirrored tile 0 ends exactly at the clock centre, meeting the first lower tile; each
			// further tile is half a height higher.
			clockScreen.tileY = (clockScreen.usableHeight / 2.0F - clockScreen.tileBitmap.getHeight() * m / 2
					- clockScreen.tileBitmap.getHeight() + clockScreen.topOffset + verticalOffset);
			clockScreen.tileX = 0.0F;
			clockScreen.dayFaceCanvas.drawBitmap(clockScreen.tileBitmap,
					clockScreen.tileX, clockScreen.tileY, null);
		}
		// linePaint holds the gradient chosen in loadClockFaceBitmaps; its transparent stops leave
		// the clock area undarkened.
		if (clockScreen.showPerspective) {
			clockScreen.dayFaceCanvas.drawRect(0.0F, 0.0F, clockScreen.displayWidth,
					clockScreen.displayHeight, linePaint);
		}
		Paint overlayPaint = new Paint();
		// The same colour serves both to darken the night-theme layer and to darken the separate
		// night copy.
		overlayPaint.setColor(clockScreen.getResources().getColor(R.color.first));
		// With the night theme the darkening goes into dayFaceBitmap itself.
		if (clockScreen.nightTheme) {
			clockScreen.dayFaceCanvas.drawRect(0.0F, 0.0F, clockScreen.displayWidth, clockScreen.displayHeight, overlayPaint);
		}
		// Otherwise, with night mode on, nightFaceBitmap is a darkened copy shown only in night hours;
		// nightFaceCanvas stays on it so renderStaticLayer can draw the night face onto it.
		if (!clockScreen.nightTheme & clockScreen.nightMode) {
			// Copied before loadClockFaceBitmaps draws the case, dial and ring on the day layer,
			// so the night layer holds only the darkened background until renderStaticLayer adds
			// the night parts.
			clockScreen.nightFaceBitmap = Bitmap.createBitmap(clockScreen.dayFaceBitmap).copy(Bitmap.Config.ARGB_8888, true);
			clockScreen.nightFaceCanvas = new Canvas(clockScreen.nightFaceBitmap);
			clockScreen.nightFaceCanvas.drawRect(0.0F, 0.0F, clockScreen.displayWidth, clockScreen.displayHeight,
					overlayPaint);
		}
		// Releases the last, mirrored tile; tileBitmap is null between rebuilds.
		if (clockScreen.tileBitmap != null) {
			clockScreen.tileBitmap.recycle();
			clockScreen.tileBitmap = null;
		}
	}

	/**
	 * Computes the clock scale and vertical offset, renders the background, draws
	 * the case, dial and outer ring onto it and loads the glass and day hands.
	 */
	private void loadClockFaceBitmaps() {
		// Must run after the display is measured and preferences are loaded. It fills clockScale,
		// clockOffsetY and all the part positions that computeHandOffsets, renderStaticLayer and
		// the date layout read afterwards.
		Resources resources = clockScreen.getResources();
		Paint linePaint = new Paint();
		if (clockScreen.facePartBitmap != null) {
			clockScreen.facePartBitmap.recycle();
			clockScreen.facePartBitmap = null;
		}
		// clockBackgroundStyle picks the case drawable pair, and nightTheme picks the dark member
		// of that pair.
		if (clockScreen.clockBackgroundStyle == 0) {
			if (clockScreen.nightTheme) {
				clockScreen.facePartBitmap = BitmapFactory.decodeResource(resources, R.drawable.back_case_dark);
			} else {
				clockScreen.facePartBitmap = BitmapFactory.decodeResource(resources, R.drawable.back_case_lite);
			}
		} else if (clockScreen.nightTheme) {
			clockScreen.facePartBitmap = BitmapFactory.decodeResource(resources, R.drawable.back_case_nite_2);
		} else {
			clockScreen.facePartBitmap = BitmapFactory.decodeResource(resources, R.drawable.back_case_day_2);
		}
		// Artwork is sized for an 800 px dial. For a 1080 px portrait width this gives 1.35, and
		// the default size multiplier 0.6 turns it into 0.81.
		clockScreen.clockScale = clockScreen.dialSize / 800.0F;
		if (clockScreen.clockSize == 1) {
			clockScreen.clockScale = (0.5F * clockScreen.clockScale);
		} else if (clockScreen.clockSize == 2) {
			clockScreen.clockScale = (0.4F * clockScreen.clockScale);
		} else if (clockScreen.clockSize == 3) {
			clockScreen.clockScale = (0.3F * clockScreen.clockScale);
		} else {
			clockScreen.clockScale = (0.6F * clockScreen.clockScale);
		}
		// clockHeight is the clock's height on screen: dialSize in portrait, otherwise the scaled
		// case height.
		float clockHeight = clockScreen.dialSize;
		if (!clockScreen.portrait) {
			clockHeight = clockScreen.facePartBitmap.getHeight() * clockScreen.clockScale;
		}
		// Alignment 1 moves the clock up by half the free height so its top meets the top of the
		// area, 2 moves it down by the same amount: usableHeight 1854 and clockHeight 1080 give
		// 387 px.
		if (clockScreen.clockAlign == 1) {
			clockScreen.clockOffsetY = -(clockScreen.usableHeight / 2.0F - clockHeight / 2.0F);
			// Colours are spread evenly because positions is null: stops fall at 0, 0.2, 0.4, 0.6,
			// 0.8 and 1 of the height. Here the transparent stop is at 0.4, higher up where the
			// clock now is; align 2 puts it at 0.6, and the centred layout keeps 0.4 to 0.6 clear.
			linePaint.setShader(new LinearGradient(0.0F, 0.0F, 0.0F, clockScreen.displayHeight, new int[] { Color.BLACK,
					resources.getColor(R.color.color_selector), Color.TRANSPARENT, resources.getColor(R.color.second),
					resources.getColor(R.color.third), Color.BLACK }, null,
					Shader.TileMode.CLAMP));
		} else if (clockScreen.clockAlign == 2) {
			clockScreen.clockOffsetY = (clockScreen.usableHeight / 2.0F - clockHeight / 2.0F);
			linePaint.setShader(new LinearGradient(0.0F, 0.0F, 0.0F, clockScreen.displayHeight, new int[] { Color.BLACK,
					resources.getColor(R.color.third), resources.getColor(R.color.second), Color.TRANSPARENT,
					resources.getColor(R.color.color_selector), Color.BLACK }, null,
					Shader.TileMode.CLAMP));
		} else {
			clockScreen.clockOffsetY = 0.0F;
			linePaint.setShader(new LinearGradient(0.0F, 0.0F, 0.0F, clockScreen.displayHeight, new int[] { Color.BLACK,
					resources.getColor(R.color.first), Color.TRANSPARENT, Color.TRANSPARENT,
					resources.getColor(R.color.fourth), Color.BLACK }, null,
					Shader.TileMode.CLAMP));
		}
		// When neither rotateBackground nor portrait is set, the gradient runs horizontally and the
		// background tiles across the width; otherwise the vertical gradient and vertical tiling
		// are used.
		if (!clockScreen.rotateBackground & !clockScreen.portrait) {
			// Replaces the vertical gradient with a horizontal one whose clear band, from 0.4 to
			// 0.6 of the width, frames the centred clock.
			linePaint.setShader(new LinearGradient(0.0F, 0.0F, clockScreen.displayWidth, 0.0F, new int[] { Color.BLACK,
					resources.getColor(R.color.second), Color.TRANSPARENT, Color.TRANSPARENT,
					resources.getColor(R.color.second), Color.BLACK }, null,
					Shader.TileMode.CLAMP));
		}
		if (!clockScreen.rotateBackground & !clockScreen.portrait) {
			// Both background methods create dayFaceCanvas, so they must run before the case, dial
			// and ring are drawn onto it.
			drawPortraitBackground(linePaint, clockScreen.clockOffsetY);
		} else {
			drawLandscapeBackground(linePaint, clockScreen.clockOffsetY);
		}
		// Skipped at scale 1, where the decoded bitmap is already the right size.
		if (clockScreen.clockScale != 1.0F) {
			clockScreen.facePartBitmap = Bitmap
					.createScaledBitmap(clockScreen.facePartBitmap,
							(int) (clockScreen.clockScale * clockScreen.facePartBitmap.getWidth()),
							(int) (clockScreen.clockScale * clockScreen.facePartBitmap.getHeight()), true);
		}
		// Case, dial and ring are each centred on the same point; their stored positions are
		// reused by renderStaticLayer for the night parts.
		clockScreen.caseLeft = (clockScreen.displayWidth / 2.0F - clockScreen.facePartBitmap.getWidth() / 2);
		clockScreen.caseTop = (clockScreen.usableHeight / 2.0F - clockScreen.facePartBitmap.getHeight() / 2
				+ clockScreen.clockOffsetY + clockScreen.topOffset);
		clockScreen.dayFaceCanvas.drawBitmap(clockScreen.facePartBitmap, clockScreen.caseLeft, clockScreen.caseTop, null);
		// Only the composited layer is kept, so each part bitmap is released straight after it is
		// drawn.
		if (clockScreen.facePartBitmap != null) {
			clockScreen.facePartBitmap.recycle();
			clockScreen.facePartBitmap = null;
		}
		if (clockScreen.dialStyle == 0) {
			if (clockScreen.nightTheme) {
				clockScreen.facePartBitmap = BitmapFactory.decodeResource(resources, R.drawable.dial_nite_1);
			} else {
				clockScreen.facePartBitmap = BitmapFactory.decodeResource(resources, R.drawable.dial_day_1);
			}
		} else if (clockScreen.nightTheme) {
			clockScreen.facePartBitmap = BitmapFactory.decodeResource(resources, R.drawable.dial_nite_2);
		} else {
			clockScreen.facePartBitmap = BitmapFactory.decodeResource(resources, R.drawable.dial_day_2);
		}
		if (clockScreen.clockScale != 1.0F) {
			clockScreen.facePartBitmap = Bitmap
					.createScaledBitmap(clockScreen.facePartBitmap,
							(int) (clockScreen.clockScale * clockScreen.facePartBitmap.getWidth()),
							(int) (clockScreen.clockScale * clockScreen.facePartBitmap.getHeight()), true);
		}
		clockScreen.dialLeft = (clockScreen.displayWidth / 2.0F - clockScreen.facePartBitmap.getWidth() / 2);
		clockScreen.dialTop = (clockScreen.usableHeight / 2.0F - clockScreen.facePartBitmap.getHeight() / 2
				+ clockScreen.clockOffsetY + clockScreen.topOffset);
		clockScreen.dayFaceCanvas.drawBitmap(clockScreen.facePartBitmap, clockScreen.dialLeft, clockScreen.dialTop, null);
		if (clockScreen.facePartBitmap != null) {
			clockScreen.facePartBitmap.recycle();
			clockScreen.facePartBitmap = null;
		}
		if (clockScreen.nightTheme) {
			clockScreen.facePartBitmap = BitmapFactory.decodeResource(resources, R.drawable.outer_ring_dark);
		} else {
			clockScreen.facePartBitmap = BitmapFactory.decodeResource(resources, R.drawable.outer_ring_lite);
		}
		if (clockScreen.clockScale != 1.0F) {
			clockScreen.facePartBitmap = Bitmap
					.createScaledBitmap(clockScreen.facePartBitmap,
							(int) (clockScreen.clockScale * clockScreen.facePartBitmap.getWidth()),
							(int) (clockScreen.clockScale * clockScreen.facePartBitmap.getHeight()), true);
		}
		clockScreen.ringLeft = (clockScreen.displayWidth / 2.0F - clockScreen.facePartBitmap.getWidth() / 2);
		clockScreen.ringTop = (clockScreen.usableHeight / 2.0F - clockScreen.facePartBitmap.getHeight() / 2
				+ clockScreen.clockOffsetY + clockScreen.topOffset);
		clockScreen.dayFaceCanvas.drawBitmap(clockScreen.facePartBitmap, clockScreen.ringLeft, clockScreen.ringTop, null);
		if (clockScreen.facePartBitmap != null) {
			clockScreen.facePartBitmap.recycle();
			clockScreen.facePartBitmap = null;
		}
		// The glass is not baked into the layer, because drawHands must draw it over the moving
		// hands each frame.
		clockScreen.glassBitmap = BitmapFactory.decodeResource(resources, R.drawable.glass);
		if (clockScreen.clockScale != 1.0F) {
			clockScreen.glassBitmap = Bitmap
					.createScaledBitmap(clockScreen.glassBitmap,
							(int) (clockScreen.clockScale * clockScreen.glassBitmap.getWidth()),
							(int) (clockScreen.clockScale * clockScreen.glassBitmap.getHeight()), true);
		}
		clockScreen.glassLeft = (clockScreen.displayWidth / 2.0F - clockScreen.glassBitmap.getWidth() / 2);
		clockScreen.glassTop = (clockScreen.usableHeight / 2.0F - clockScreen.glassBitmap.getHeight() / 2 + clockScreen.topOffset
				+ clockScreen.clockOffsetY);
		// The three day hand bitmaps are always assigned and released together here, so a non-null
		// second hand means all three can be recycled.
		if (clockScreen.secondHandBitmap != null) {
			clockScreen.hourHandBitmap.recycle();
			clockScreen.hourHandBitmap = null;
			clockScreen.minuteHandBitmap.recycle();
			clockScreen.minuteHandBitmap = null;
			clockScreen.secondHandBitmap.recycle();
			clockScreen.secondHandBitmap = null;
		}
		// Both hand style settings choose between two drawable sets, and nightTheme picks the dark
		// variant within each set.
		if (clockScreen.secondHandStyle == 0) {
			if (clockScreen.nightTheme) {
				clockScreen.secondHandBitmap = BitmapFactory.decodeResource(resources,
						R.drawable.secont_lite_nite_1);
			} else {
				clockScreen.secondHandBitmap = BitmapFactory.decodeResource(resources,
						R.drawable.secont_lite_day_1);
			}
		} else if (clockScreen.nightTheme) {
			clockScreen.secondHandBitmap = BitmapFactory.decodeResource(resources, R.drawable.second_nite_2);
		} else {
			clockScreen.secondHandBitmap = BitmapFactory.decodeResource(resources, R.drawable.second_day_2);
		}
		if (clockScreen.handStyle == 0) {
			if (clockScreen.nightTheme) {
				clockScreen.minuteHandBitmap = BitmapFactory.decodeResource(resources,
						R.drawable.minute_lite_nite_1);
			} else {
				clockScreen.minuteHandBitmap = BitmapFactory.decodeResource(resources,
						R.drawable.minute_lite_day_1);
			}
			if (clockScreen.nightTheme) {
				clockScreen.hourHandBitmap = BitmapFactory.decodeResource(resources, R.drawable.hour_light_night_1);
			} else {
				clockScreen.hourHandBitmap = BitmapFactory.decodeResource(resources, R.drawable.hour_lite_day_1);
			}
		} else {
			if (clockScreen.nightTheme) {
				clockScreen.minuteHandBitmap = BitmapFactory.decodeResource(resources, R.drawable.minute_nite_2);
			} else {
				clockScreen.minuteHandBitmap = BitmapFactory.decodeResource(resources, R.drawable.minute_day_2);
			}
			if (clockScreen.nightTheme) {
				clockScreen.hourHandBitmap = BitmapFactory.decodeResource(resources, R.drawable.hour_night_2);
			} else {
				clockScreen.hourHandBitmap = BitmapFactory.decodeResource(resources, R.drawable.hour_day_2);
			}
		}
		// Hands are scaled by the same clockScale as the dial so their lengths stay proportional
		// to it.
		if (clockScreen.clockScale != 1.0F) {
			clockScreen.secondHandBitmap = Bitmap
					.createScaledBitmap(clockScreen.secondHandBitmap,
							(int) (clockScreen.clockScale * clockScreen.secondHandBitmap.getWidth()),
							(int) (clockScreen.clockScale * clockScreen.secondHandBitmap.getHeight()), true);
			clockScreen.minuteHandBitmap = Bitmap
					.createScaledBitmap(clockScreen.minuteHandBitmap,
							(int) (clockScreen.clockScale * clockScreen.minuteHandBitmap.getWidth()),
							(int) (clockScreen.clockScale * clockScreen.minuteHandBitmap.getHeight()), true);
			clockScreen.hourHandBitmap = Bitmap
					.createScaledBitmap(clockScreen.hourHandBitmap,
							(int) (clockScreen.clockScale * clockScreen.hourHandBitmap.getWidth()),
							(int) (clockScreen.clockScale * clockScreen.hourHandBitmap.getHeight()), true);
		}
		// Runs last because the date layout needs clockScale and clockOffsetY, both computed
		// above.
		loadScaledBitmaps(clockScreen.clockScale);
	}

	/**
	 * Builds the night-face date and weekday bitmaps from their sprite sheets.
	 */
	private void loadDateBitmaps(float scale) {
		// Night counterpart of loadScaledBitmaps. It only builds the bitmaps and reuses the
		// dateLeft, dateTop, weekLeft and weekTop already computed there, which fit because the
		// bitmaps are sized the same way.
		if (clockScreen.nightDateBitmap != null) {
			clockScreen.nightDateBitmap.recycle();
			clockScreen.nightDateBitmap = null;
		}
		if (clockScreen.nightWeekdayBitmap != null) {
			clockScreen.nightWeekdayBitmap.recycle();
			clockScreen.nightWeekdayBitmap = null;
		}
		Bitmap dateSprite;
		Bitmap weekSprite;
		if (clockScreen.dateStyle == 0) {
			clockScreen.nightDateBitmap = BitmapFactory
					.decodeResource(clockScreen.getResources(), R.drawable.blank).copy(Bitmap.Config.ARGB_8888, true);
			clockScreen.nightWeekdayBitmap = Bitmap.createBitmap(clockScreen.nightDateBitmap)
					.copy(Bitmap.Config.ARGB_8888, true);
			dateSprite = BitmapFactory.decodeResource(clockScreen.getResources(), R.drawable.blank);
			weekSprite = BitmapFactory.decodeResource(clockScreen.getResources(), R.drawable.blank);
		} else {
			clockScreen.nightDateBitmap = BitmapFactory
					.decodeResource(clockScreen.getResources(), R.drawable.blank).copy(Bitmap.Config.ARGB_8888, true);
			clockScreen.nightWeekdayBitmap = Bitmap.createBitmap(clockScreen.nightDateBitmap)
					.copy(Bitmap.Config.ARGB_8888, true);
			dateSprite = BitmapFactory.decodeResource(clockScreen.getResources(), R.drawable.blank);
			weekSprite = BitmapFactory.decodeResource(clockScreen.getResources(), R.drawable.blank);
		}
		Canvas dateCanvas = new Canvas(clockScreen.nightDateBitmap);
		Canvas weekdayCanvas = new Canvas(clockScreen.nightWeekdayBitmap);
		Calendar calendar = Calendar.getInstance();
		// Also refreshes the stored day, so the day-change check in drawTextAndDate fires only
		// once per change.
		clockScreen.dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		clockScreen.dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		int dateCellX = (clockScreen.dayOfMonth - 1) % 10 * 50;
		int dateCellY = (clockScreen.dayOfMonth - (clockScreen.dayOfMonth - 1) % 10) / 10 * 50;
		int weekdayCellX = (clockScreen.dayOfWeek - 1) * 50;
		int cellLeft = clockScreen.nightDateBitmap.getWidth() / 2 - 25;
		int cellTop = clockScreen.nightDateBitmap.getWidth() / 2 - 25;
		Rect dateSrc = new Rect(dateCellX, dateCellY, dateCellX + 50, dateCellY + 50);
		Rect weekdaySrc = new Rect(weekdayCellX, 0, weekdayCellX + 50, 50);
		Rect dst = new Rect(cellLeft, cellTop, cellLeft + 50, cellTop + 50);
		dateCanvas.drawBitmap(dateSprite, dateSrc, dst, null);
		weekdayCanvas.drawBitmap(weekSprite, weekdaySrc, dst, null);
		// Scaling uses the same factor as the day bitmaps, so both faces show the date at the same
		// size and position.
		if (scale != 1.0F) {
			clockScreen.nightDateBitmap = Bitmap
					.createScaledBitmap(clockScreen.nightDateBitmap,
							(int) (scale * clockScreen.nightDateBitmap.getWidth()),
							(int) (scale * clockScreen.nightDateBitmap.getHeight()), true);
			clockScreen.nightWeekdayBitmap = Bitmap
					.createScaledBitmap(clockScreen.nightWeekdayBitmap,
							(int) (scale * clockScreen.nightWeekdayBitmap.getWidth()),
							(int) (scale * clockScreen.nightWeekdayBitmap.getHeight()), true);
		}
	}

	/**
	 * Draws the upper and lower text and the date and weekday bitmaps,
	 * rebuilding the bitmaps when the day of month has changed.
	 */
	private void drawTextAndDate(Canvas canvas) {
		// Text uses positions and sizes set by loadScaledBitmaps; the strings are drawn as stored,
		// with no length check.
		if (clockScreen.showText) {
			// nightFace selects the night paints for both text lines.
			if (clockScreen.nightFace) {
				canvas.drawText(clockScreen.upperText, clockScreen.upperTextX,
						clockScreen.upperTextY, clockScreen.nightUpperTextPaint);
				canvas.drawText(clockScreen.lowerText, clockScreen.lowerTextX,
						clockScreen.lowerTextY, clockScreen.nightLowerTextPaint);
			} else {
				canvas.drawText(clockScreen.upperText, clockScreen.upperTextX,
						clockScreen.upperTextY, clockScreen.upperTextPaint);
				canvas.drawText(clockScreen.lowerText, clockScreen.lowerTextX,
						clockScreen.lowerTextY, clockScreen.lowerTextPaint);
			}
		}
		// The non-short-circuit | evaluates both flags; either one enables the day-change check
		// and drawing below.
		if (clockScreen.showDate | clockScreen.showWeekday) {
			// currentDay takes the current day of month; a change from dayOfMonth rebuilds the
			// day and night date bitmaps, so the date changes at midnight without a settings
			// change.
			clockScreen.currentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
			// For example, at the switch from the 31st to the 1st, currentDay 1 differs from
			// dayOfMonth 31, so both bitmap pairs are rebuilt on the first frame of the new day.
			if (clockScreen.currentDay != clockScreen.dayOfMonth) {
				loadScaledBitmaps(clockScreen.clockScale);
				loadDateBitmaps(clockScreen.clockScale);
			}
			// When nightFace is true, the night date bitmaps exist, because renderStaticLayer
			// builds them under the same condition that allows the night face.
			if (clockScreen.nightFace) {
				if (clockScreen.showDate) {
					canvas.drawBitmap(clockScreen.nightDateBitmap, clockScreen.dateLeft, clockScreen.dateTop, null);
				}
				if (clockScreen.showWeekday) {
					canvas.drawBitmap(clockScreen.nightWeekdayBitmap, clockScreen.weekLeft, clockScreen.weekTop, null);
				}
			} else {
				if (clockScreen.showDate) {
					canvas.drawBitmap(clockScreen.dateBitmap, clockScreen.dateLeft, clockScreen.dateTop, null);
				}
				if (clockScreen.showWeekday) {
					canvas.drawBitmap(clockScreen.weekdayBitmap, clockScreen.weekLeft, clockScreen.weekTop, null);
				}
			}
		}
	}

	/**
	 * Renders the tiled background into dayFaceBitmap for the portrait layout,
	 * plus the darkened night copy in nightFaceBitmap when night mode is on.
	 */
	private void drawPortraitBackground(Paint linePaint, float verticalOffset) {
		// Chosen when neither rotateBackground nor portrait is set. The background tiles outward
		// horizontally from the screen's middle, mirroring the vertical method's structure.
		Resources resources = clockScreen.getResources();
		if (clockScreen.dayFaceBitmap != null) {
			clockScreen.dayFaceBitmap.recycle();
			clockScreen.dayFaceBitmap = null;
		}
		if (clockScreen.nightFaceBitmap != null) {
			clockScreen.nightFaceBitmap.recycle();
			clockScreen.nightFaceBitmap = null;
		}
		clockScreen.dayFaceBitmap = Bitmap.createBitmap((int) clockScreen.displayWidth,
				(int) clockScreen.displayHeight, Bitmap.Config.ARGB_8888);
		// Opaque black fills any area the strip and tiles leave uncovered.
		clockScreen.dayFaceBitmap.eraseColor(Color.BLACK);
		if (clockScreen.dayFaceCanvas != null) {
			clockScreen.dayFaceCanvas = null;
		}
		clockScreen.dayFaceCanvas = new Canvas(clockScreen.dayFaceBitmap);
		// As in the vertical method, nightFaceCanvas is recreated below only in night mode with
		// the night theme off.
		if (clockScreen.nightFaceCanvas != null) {
			clockScreen.nightFaceCanvas = null;
		}
		if (clockScreen.tileBitmap != null) {
			clockScreen.tileBitmap.recycle();
			clockScreen.tileBitmap = null;
		}
		if (clockScreen.backgroundStyle == 0) {
			clockScreen.tileBitmap = BitmapFactory.decodeResource(resources,
					R.drawable.back_por_lite_indi).copy(Bitmap.Config.ARGB_8888, true);
		} else {
			clockScreen.tileBitmap = BitmapFactory.decodeResource(resources,
					R.drawable.back_por_dark_indi).copy(Bitmap.Config.ARGB_8888, true);
		}
		// backgroundScale fits the indicator strip to the full display height.
		clockScreen.backgroundScale = (clockScreen.displayHeight / clockScreen.tileBitmap.getHeight());
		// For example, displayHeight 1080 and a 720 px tall strip give scale 1.5.
		clockScreen.tileBitmap = Bitmap
				.createScaledBitmap(clockScreen.tileBitmap,
						(int) (clockScreen.backgroundScale * clockScreen.tileBitmap.getWidth()),
						(int) (clockScreen.backgroundScale * clockScreen.tileBitmap.getHeight()), true);
		// The strip is centred horizontally and fills the full height from the top edge.
		clockScreen.tileX = (clockScreen.displayWidth / 2.0F - clockScreen.tileBitmap.getWidth() / 2);
		clockScreen.tileY = 0.0F;
		clockScreen.dayFaceCanvas.drawBitmap(clockScreen.tileBitmap,
				clockScreen.tileX, clockScreen.tileY, null);
		if (clockScreen.tileBitmap != null) {
			clockScreen.tileBitmap.recycle();
			clockScreen.tileBitmap = null;
		}
		if (clockScreen.backgroundStyle == 0) {
			clockScreen.tileBitmap = BitmapFactory.decodeResource(resources,
					R.drawable.back_por_lite).copy(Bitmap.Config.ARGB_8888, true);
		} else {
			clockScreen.tileBitmap = BitmapFactory.decodeResource(resources,
					R.drawable.back_por_dark).copy(Bitmap.Config.ARGB_8888, true);
		}
		clockScreen.tileBitmap = Bitmap
				.createScaledBitmap(clockScreen.tileBitmap,
						(int) (clockScreen.backgroundScale * clockScreen.tileBitmap.getWidth()),
						(int) (clockScreen.backgroundScale * clockScreen.tileBitmap.getHeight()), true);
		// Tile the right half outwards from the center.
		int tileCount = (int) Math.ceil(clockScreen.displayWidth / 2.0F
				/ (clockScreen.tileBitmap.getWidth() / 2));
		for (int j = 0; j < tileCount; ++j) {
			// Tile 0 starts at the horizontal middle; each next tile overlaps the previous one by
			// half.
			clockScreen.tileX = (clockScreen.displayWidth / 2.0F + clockScreen.tileBitmap.getWidth() * j / 2);
			clockScreen.tileY = 0.0F;
			clockScreen.dayFaceCanvas.drawBitmap(clockScreen.tileBitmap,
					clockScreen.tileX, clockScreen.tileY, null);
		}
		// Mirror horizontally and tile the left half.
		Matrix mirror = new Matrix();
		// A scale of −1 on x flips the tile left to right, so the left half mirrors the right.
		mirror.preScale(-1.0F, 1.0F);
		clockScreen.tileBitmap = Bitmap.createBitmap(clockScreen.tileBitmap, 0, 0,
				clockScreen.tileBitmap.getWidth(), clockScreen.tileBitmap.getHeight(), mirror, true);
		int mirroredTileCount = (int) Math.ceil(clockScreen.displayWidth / 2.0F
				/ (clockScreen.tileBitmap.getWidth() / 2));
		for (int m = 0; m < mirroredTileCount; ++m) {
			// Mirrored tile 0 ends exactly at the middle; each further tile sits half a width
			// further left.
			clockScreen.tileX = (clockScreen.displayWidth / 2.0F - clockScreen.tileBitmap.getWidth() * m
					/ 2 - clockScreen.tileBitmap.getWidth());
			clockScreen.tileY = 0.0F;
			clockScreen.dayFaceCanvas.drawBitmap(clockScreen.tileBitmap,
					clockScreen.tileX, clockScreen.tileY, null);
		}
		if (clockScreen.showPerspective) {
			clockScreen.dayFaceCanvas.drawRect(0.0F, 0.0F, clockScreen.displayWidth,
					clockScreen.displayHeight, linePaint);
		}
		Paint overlayPaint = new Paint();
		overlayPaint.setColor(clockScreen.getResources().getColor(R.color.first));
		// With the night theme, the darkening overlay goes straight into the day layer.
		if (clockScreen.nightTheme) {
			clockScreen.dayFaceCanvas.drawRect(0.0F, 0.0F, clockScreen.displayWidth, clockScreen.displayHeight, overlayPaint);
		}
		// Otherwise, with night mode on, the darkened copy becomes a separate night layer that
		// renderStaticLayer completes.
		if (!clockScreen.nightTheme & clockScreen.nightMode) {
			clockScreen.nightFaceBitmap = Bitmap.createBitmap(clockScreen.dayFaceBitmap).copy(Bitmap.Config.ARGB_8888, true);
			clockScreen.nightFaceCanvas = new Canvas(clockScreen.nightFaceBitmap);
			clockScreen.nightFaceCanvas.drawRect(0.0F, 0.0F, clockScreen.displayWidth, clockScreen.displayHeight,
					overlayPaint);
		}
		if (clockScreen.tileBitmap != null) {
			clockScreen.tileBitmap.recycle();
			clockScreen.tileBitmap = null;
		}
	}

	/**
	 * Draws the night case, dial and outer ring onto nightFaceBitmap and loads the
	 * night hands and night date bitmaps.
	 */
	private void renderStaticLayer() {
		// Needs nightFaceCanvas, which exists only with night mode on and the night theme off;
		// updateSettings calls this under exactly that condition, after loadClockFaceBitmaps has
		// set the positions.
		Resources resources = clockScreen.getResources();
		// Each night part reuses the facePartBitmap slot and is released after drawing, as in
		// loadClockFaceBitmaps.
		if (clockScreen.facePartBitmap != null) {
			clockScreen.facePartBitmap.recycle();
			clockScreen.facePartBitmap = null;
		}
		// Only dark and night drawables are used here, whatever nightTheme says;
		// clockBackgroundStyle still selects which pair.
		if (clockScreen.clockBackgroundStyle == 0) {
			clockScreen.facePartBitmap = BitmapFactory.decodeResource(resources, R.drawable.back_case_dark);
		} else {
			clockScreen.facePartBitmap = BitmapFactory.decodeResource(resources, R.drawable.back_case_nite_2);
		}
		if (clockScreen.clockScale != 1.0F) {
			clockScreen.facePartBitmap = Bitmap
					.createScaledBitmap(clockScreen.facePartBitmap,
							(int) (clockScreen.clockScale * clockScreen.facePartBitmap.getWidth()),
							(int) (clockScreen.clockScale * clockScreen.facePartBitmap.getHeight()), true);
		}
		// Drawn at the day case position, so the night and day faces line up.
		clockScreen.nightFaceCanvas.drawBitmap(clockScreen.facePartBitmap, clockScreen.caseLeft, clockScreen.caseTop, null);
		if (clockScreen.facePartBitmap != null) {
			clockScreen.facePartBitmap.recycle();
			clockScreen.facePartBitmap = null;
		}
		if (clockScreen.dialStyle == 0) {
			clockScreen.facePartBitmap = BitmapFactory.decodeResource(resources, R.drawable.dial_nite_1);
		} else {
			clockScreen.facePartBitmap = BitmapFactory.decodeResource(resources, R.drawable.dial_nite_2);
		}
		if (clockScreen.clockScale != 1.0F) {
			clockScreen.facePartBitmap = Bitmap
					.createScaledBitmap(clockScreen.facePartBitmap,
							(int) (clockScreen.clockScale * clockScreen.facePartBitmap.getWidth()),
							(int) (clockScreen.clockScale * clockScreen.facePartBitmap.getHeight()), true);
		}
		clockScreen.nightFaceCanvas.drawBitmap(clockScreen.facePartBitmap, clockScreen.dialLeft, clockScreen.dialTop, null);
		if (clockScreen.facePartBitmap != null) {
			clockScreen.facePartBitmap.recycle();
			clockScreen.facePartBitmap = null;
		}
		clockScreen.facePartBitmap = BitmapFactory.decodeResource(resources, R.drawable.outer_ring_dark);
		if (clockScreen.clockScale != 1.0F) {
			clockScreen.facePartBitmap = Bitmap
					.createScaledBitmap(clockScreen.facePartBitmap,
							(int) (clockScreen.clockScale * clockScreen.facePartBitmap.getWidth()),
							(int) (clockScreen.clockScale * clockScreen.facePartBitmap.getHeight()), true);
		}
		clockScreen.nightFaceCanvas.drawBitmap(clockScreen.facePartBitmap, clockScreen.ringLeft, clockScreen.ringTop, null);
		if (clockScreen.facePartBitmap != null) {
			clockScreen.facePartBitmap.recycle();
			clockScreen.facePartBitmap = null;
		}
		// The three night hand bitmaps are set and released together, so a non-null second hand
		// means all three exist.
		if (clockScreen.nightSecondHandBitmap != null) {
			clockScreen.nightHourHandBitmap.recycle();
			clockScreen.nightHourHandBitmap = null;
			clockScreen.nightMinuteHandBitmap.recycle();
			clockScreen.nightMinuteHandBitmap = null;
			clockScreen.nightSecondHandBitmap.recycle();
			clockScreen.nightSecondHandBitmap = null;
		}
		if (clockScreen.secondHandStyle == 0) {
			clockScreen.nightSecondHandBitmap = BitmapFactory.decodeResource(resources, R.drawable.secont_lite_nite_1);
		} else {
			clockScreen.nightSecondHandBitmap = BitmapFactory.decodeResource(resources, R.drawable.second_nite_2);
		}
		if (clockScreen.handStyle == 0) {
			clockScreen.nightMinuteHandBitmap = BitmapFactory.decodeResource(resources, R.drawable.minute_lite_nite_1);
			clockScreen.nightHourHandBitmap = BitmapFactory.decodeResource(resources, R.drawable.hour_light_night_1);
		} else {
			clockScreen.nightMinuteHandBitmap = BitmapFactory.decodeResource(resources, R.drawable.minute_nite_2);
			clockScreen.nightHourHandBitmap = BitmapFactory.decodeResource(resources, R.drawable.hour_night_2);
		}
		// Night hands get the same clockScale as the day hands.
		if (clockScreen.clockScale != 1.0F) {
			clockScreen.nightSecondHandBitmap = Bitmap
					.createScaledBitmap(clockScreen.nightSecondHandBitmap,
							(int) (clockScreen.clockScale * clockScreen.nightSecondHandBitmap.getWidth()),
							(int) (clockScreen.clockScale * clockScreen.nightSecondHandBitmap.getHeight()), true);
			clockScreen.nightMinuteHandBitmap = Bitmap
					.createScaledBitmap(clockScreen.nightMinuteHandBitmap,
							(int) (clockScreen.clockScale * clockScreen.nightMinuteHandBitmap.getWidth()),
							(int) (clockScreen.clockScale * clockScreen.nightMinuteHandBitmap.getHeight()), true);
			clockScreen.nightHourHandBitmap = Bitmap
					.createScaledBitmap(clockScreen.nightHourHandBitmap,
							(int) (clockScreen.clockScale * clockScreen.nightHourHandBitmap.getWidth()),
							(int) (clockScreen.clockScale * clockScreen.nightHourHandBitmap.getHeight()), true);
		}
		// Night date bitmaps are built only here, under the night-layer condition.
		loadDateBitmaps(clockScreen.clockScale);
		// Offsets come after scaling, because the pivots are half the scaled bitmap sizes.
		computeNightHandOffsets();
	}

	/**
	 * Draws a full frame: background, text and date, hands, and the black bands
	 * at the top and bottom. Cached bitmaps are rebuilt first when dirty is set;
	 * nightFace selects the night background.
	 */
	private void drawScene(Canvas canvas) {
		// dirty is set by the preference listener, so rebuilding waits for the next frame, and a
		// burst of changes between frames costs one rebuild.
		if (clockScreen.dirty) {
			updateSettings();
		}
		// Checked every frame, so the face switches at the configured hour without any settings
		// change.
		updateNightMode();
		// The day layer already contains case, dial and ring, so each frame only adds the moving
		// parts.
		if (clockScreen.nightFace) {
			// nightFaceBitmap exists whenever nightFace can be true, since both depend on the same
			// night-mode condition.
			canvas.drawBitmap(clockScreen.nightFaceBitmap, 0.0F, 0.0F, null);
		} else {
			canvas.drawBitmap(clockScreen.dayFaceBitmap, 0.0F, 0.0F, null);
		}
		// Order sets the stacking: text and date under the hands, and the bands over everything.
		drawTextAndDate(canvas);
		drawHands(canvas);
		// The top band is topBandHeight (25 dp) tall, the same as topOffset, by which everything else
		// is moved down.
		canvas.drawRect(0.0F, 0.0F, clockScreen.displayWidth, clockScreen.topBandHeight,
				clockScreen.bandPaint);
		// The bottom band starts at the display height and reaches bottomBandHeight (60 dp) beyond it.
		canvas.drawRect(0.0F, clockScreen.displayHeight, clockScreen.displayWidth,
				clockScreen.bottomBandHeight + clockScreen.displayHeight, clockScreen.bandPaint);
	}

	/**
	 * Reloads all preferences, measures the display, creates the paints, picks
	 * the text colors and rebuilds every cached bitmap.
	 */
	private void updateSettings() {
		// Reset before the reload; loadClockFaceBitmaps and the background methods compute them
		// again. dateBoxDistance is the date and weekday boxes' distance from the clock centre, in
		// 800 px dial pixels, which clockScale scales.
		clockScreen.clockScale = 0.0F;
		clockScreen.backgroundScale = 0.0F;
		clockScreen.dateBoxDistance = 110.0F;
		// "zero" matches no handled key, so with reloadAll true every setting except pref_theme is
		// read. markDirty is false because dirty is cleared at the end of this method.
		applyPreference(prefs, "zero", false, true);
		Resources resources = clockScreen.getResources();
		// Display pixels, not surface size, drive the layout; onSurfaceChanged's width and height
		// only bound the locked canvas.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((WindowManager) clockScreen.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(displayMetrics);
		clockScreen.displayWidth = displayMetrics.widthPixels;
		clockScreen.usableHeight = displayMetrics.heightPixels;
		clockScreen.displayHeight = displayMetrics.heightPixels;
		// With density 2.625 the top band is ceil(65.6) = 66 px and the bottom band ceil(157.5) =
		// 158 px.
		clockScreen.topBandHeight = ((int) Math
				.ceil(25.0F * resources.getDisplayMetrics().density));
		clockScreen.bottomBandHeight = ((int) Math
				.ceil(60.0F * resources.getDisplayMetrics().density));
		// Equal to the top band height, so all content starts just below the band.
		clockScreen.topOffset = ((int) Math
				.ceil(25.0F * resources.getDisplayMetrics().density));
		// usableHeight becomes the height below the top band; displayHeight keeps the full height.
		clockScreen.usableHeight -= clockScreen.topOffset;
		// For a 1080 × 1920 display at density 2.625, usableHeight is 1854, so portrait is set and
		// dialSize is 1080; on a landscape display the usable height limits the dial instead.
		if (clockScreen.displayWidth < clockScreen.usableHeight) {
			clockScreen.portrait = true;
			clockScreen.dialSize = clockScreen.displayWidth;
		} else {
			clockScreen.portrait = false;
			clockScreen.dialSize = clockScreen.usableHeight;
		}
		clockScreen.dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		clockScreen.dotPaint.setTextSize(25.0F);
		clockScreen.dotPaint.setColor(Color.WHITE);
		// Bitmap filtering smooths the hands when they are rotated by non-right angles.
		clockScreen.handPaint = new Paint();
		clockScreen.handPaint.setFilterBitmap(true);
		// Paints must exist before loadClockFaceBitmaps, because loadScaledBitmaps replaces this
		// 30 px size with 33 × clockScale.
		clockScreen.upperTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		clockScreen.upperTextPaint.setTextSize(30.0F);
		clockScreen.upperTextPaint.setTextAlign(Paint.Align.CENTER);
		clockScreen.lowerTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		clockScreen.lowerTextPaint.setTextSize(30.0F);
		clockScreen.lowerTextPaint.setTextAlign(Paint.Align.CENTER);
		clockScreen.nightUpperTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		clockScreen.nightUpperTextPaint.setTextSize(30.0F);
		clockScreen.nightUpperTextPaint.setTextAlign(Paint.Align.CENTER);
		clockScreen.nightLowerTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		clockScreen.nightLowerTextPaint.setTextSize(30.0F);
		clockScreen.nightLowerTextPaint.setTextAlign(Paint.Align.CENTER);
		// Refreshes nightFace against the night and day hours just reloaded.
		updateNightMode();
		loadClockFaceBitmaps();
		// Needs the scaled hand bitmaps and clockOffsetY, so it must follow loadClockFaceBitmaps.
		computeHandOffsets();
		// The day paint gets the night colour when the night theme is on, and the night paint
		// always gets it. For index 2 all three settings give the same colour.
		if (clockScreen.upperTextColor == 0) {
			clockScreen.upperTextPaint.setColor(clockScreen.getResources().getColor(R.color.five));
			if (clockScreen.nightTheme) {
				clockScreen.upperTextPaint.setColor(clockScreen.getResources().getColor(R.color.six));
			}
			clockScreen.nightUpperTextPaint.setColor(clockScreen.getResources().getColor(R.color.six));
		} else if (clockScreen.upperTextColor == 1) {
			clockScreen.upperTextPaint.setColor(clockScreen.getResources().getColor(R.color.seven));
			if (clockScreen.nightTheme) {
				clockScreen.upperTextPaint.setColor(clockScreen.getResources().getColor(R.color.eight));
			}
			clockScreen.nightUpperTextPaint.setColor(clockScreen.getResources().getColor(R.color.eight));
		} else if (clockScreen.upperTextColor == 2) {
			clockScreen.upperTextPaint.setColor(clockScreen.getResources().getColor(R.color.nine));
			if (clockScreen.nightTheme) {
				clockScreen.upperTextPaint.setColor(clockScreen.getResources().getColor(R.color.nine));
			}
			clockScreen.nightUpperTextPaint.setColor(clockScreen.getResources().getColor(R.color.nine));
		} else if (clockScreen.upperTextColor == 3) {
			clockScreen.upperTextPaint.setColor(clockScreen.getResources().getColor(R.color.ten));
			if (clockScreen.nightTheme) {
				clockScreen.upperTextPaint.setColor(clockScreen.getResources().getColor(R.color.eleven));
			}
			clockScreen.nightUpperTextPaint.setColor(clockScreen.getResources().getColor(R.color.eleven));
		} else if (clockScreen.upperTextColor == 4) {
			clockScreen.upperTextPaint.setColor(clockScreen.getResources().getColor(R.color.twelve));
			if (clockScreen.nightTheme) {
				clockScreen.upperTextPaint.setColor(clockScreen.getResources().getColor(R.color.thirteen));
			}
			clockScreen.nightUpperTextPaint.setColor(clockScreen.getResources().getColor(R.color.thirteen));
		} else {
			clockScreen.upperTextPaint.setColor(clockScreen.getResources().getColor(R.color.fourteen));
			if (clockScreen.nightTheme) {
				clockScreen.upperTextPaint.setColor(clockScreen.getResources().getColor(R.color.fifteen));
			}
			clockScreen.nightUpperTextPaint.setColor(clockScreen.getResources().getColor(R.color.fifteen));
		}
		// Same mapping as the upper line, applied to the lower paints.
		if (clockScreen.lowerTextColor == 0) {
			clockScreen.lowerTextPaint.setColor(clockScreen.getResources().getColor(R.color.five));
			if (clockScreen.nightTheme) {
				clockScreen.lowerTextPaint.setColor(clockScreen.getResources().getColor(R.color.six));
			}
			clockScreen.nightLowerTextPaint.setColor(clockScreen.getResources().getColor(R.color.six));
		} else if (clockScreen.lowerTextColor == 1) {
			clockScreen.lowerTextPaint.setColor(clockScreen.getResources().getColor(R.color.seven));
			if (clockScreen.nightTheme) {
				clockScreen.lowerTextPaint.setColor(clockScreen.getResources().getColor(R.color.eight));
			}
			clockScreen.nightLowerTextPaint.setColor(clockScreen.getResources().getColor(R.color.eight));
		} else if (clockScreen.lowerTextColor == 2) {
			clockScreen.lowerTextPaint.setColor(clockScreen.getResources().getColor(R.color.nine));
			if (clockScreen.nightTheme) {
				clockScreen.lowerTextPaint.setColor(clockScreen.getResources().getColor(R.color.nine));
			}
			clockScreen.nightLowerTextPaint.setColor(clockScreen.getResources().getColor(R.color.nine));
		} else if (clockScreen.lowerTextColor == 3) {
			clockScreen.lowerTextPaint.setColor(clockScreen.getResources().getColor(R.color.ten));
			if (clockScreen.nightTheme) {
				clockScreen.lowerTextPaint.setColor(clockScreen.getResources().getColor(R.color.eleven));
			}
			clockScreen.nightLowerTextPaint.setColor(clockScreen.getResources().getColor(R.color.eleven));
		} else if (clockScreen.lowerTextColor == 4) {
			clockScreen.lowerTextPaint.setColor(clockScreen.getResources().getColor(R.color.twelve));
			if (clockScreen.nightTheme) {
				clockScreen.lowerTextPaint.setColor(clockScreen.getResources().getColor(R.color.thirteen));
			}
			clockScreen.nightLowerTextPaint.setColor(clockScreen.getResources().getColor(R.color.thirteen));
		} else {
			clockScreen.lowerTextPaint.setColor(clockScreen.getResources().getColor(R.color.fourteen));
			if (clockScreen.nightTheme) {
				clockScreen.lowerTextPaint.setColor(clockScreen.getResources().getColor(R.color.fifteen));
			}
			clockScreen.nightLowerTextPaint.setColor(clockScreen.getResources().getColor(R.color.fifteen));
		}
		// Same condition that created nightFaceCanvas in the background methods.
		if (!clockScreen.nightTheme & clockScreen.nightMode) {
			renderStaticLayer();
		}
		// Cleared only after the whole rebuild, so a frame that fails partway leaves dirty set and
		// the rebuild is retried on the next frame.
		clockScreen.dirty = false;
	}

	/**
	 * Selects the night face between the configured night and day hours when
	 * night mode is enabled and the night theme is not; otherwise the day face.
	 */
	private void updateNightMode() {
		// The night face is possible only in night mode with the night theme off, the same
		// condition that builds nightFaceBitmap.
		if (!((!clockScreen.nightTheme) & clockScreen.nightMode)) {
			clockScreen.nightFace = false;
		} else {
			int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			// Mapping midnight to 24 lets the hour 0 pass the "at or after nightStartHour" test.
			if (hour == 0) {
				hour = 24;
			}
			// With the defaults 22 and 6: hours 22, 23, 0 (as 24) and 0 to 5 are night; hours 6 to
			// 21 are day. The | evaluates both comparisons.
			if (hour < clockScreen.dayStartHour | hour >= clockScreen.nightStartHour) {
				clockScreen.nightFace = true;
			} else {
				clockScreen.nightFace = false;
			}
		}
	}

	/**
	 * Computes the rotation pivots and screen positions of the day hands.
	 */
	private void computeHandOffsets() {
		// Pivots are the integer half sizes: a 41 × 600 hand gives a pivot of 20, 300.
		clockScreen.secondPivotX = (clockScreen.secondHandBitmap.getWidth() / 2);
		clockScreen.secondPivotY = (clockScreen.secondHandBitmap.getHeight() / 2);
		clockScreen.minutePivotX = (clockScreen.minuteHandBitmap.getWidth() / 2);
		clockScreen.minutePivotY = (clockScreen.minuteHandBitmap.getHeight() / 2);
		clockScreen.hourPivotX = (clockScreen.hourHandBitmap.getWidth() / 2);
		clockScreen.hourPivotY = (clockScreen.hourHandBitmap.getHeight() / 2);
		// Putting the top-left corner at centre minus pivot places the pivot on the clock centre.
		// For example, 540 − 20 = 520 horizontally, and 927 + 66 + 0 = 993 is the vertical centre
		// for usableHeight 1854.
		clockScreen.secondLeft = (clockScreen.displayWidth / 2.0F - clockScreen.secondPivotX);
		clockScreen.secondTop = (clockScreen.usableHeight / 2.0F - clockScreen.secondPivotY
				+ clockScreen.topOffset + clockScreen.clockOffsetY);
		clockScreen.minuteLeft = (clockScreen.displayWidth / 2.0F - clockScreen.minutePivotX);
		clockScreen.minuteTop = (clockScreen.usableHeight / 2.0F - clockScreen.minutePivotY
				+ clockScreen.topOffset + clockScreen.clockOffsetY);
		clockScreen.hourLeft = (clockScreen.displayWidth / 2.0F - clockScreen.hourPivotX);
		clockScreen.hourTop = (clockScreen.usableHeight / 2.0F - clockScreen.hourPivotY
				+ clockScreen.topOffset + clockScreen.clockOffsetY);
	}

	/**
	 * Computes the rotation pivots and screen positions of the night hands.
	 */
	private void computeNightHandOffsets() {
		// Same arithmetic as computeHandOffsets, applied to the night hand bitmaps, which must
		// already be scaled.
		clockScreen.nightSecondPivotX = (clockScreen.nightSecondHandBitmap.getWidth() / 2);
		clockScreen.nightSecondPivotY = (clockScreen.nightSecondHandBitmap.getHeight() / 2);
		clockScreen.nightMinutePivotX = (clockScreen.nightMinuteHandBitmap.getWidth() / 2);
		clockScreen.nightMinutePivotY = (clockScreen.nightMinuteHandBitmap.getHeight() / 2);
		clockScreen.nightHourPivotX = (clockScreen.nightHourHandBitmap.getWidth() / 2);
		clockScreen.nightHourPivotY = (clockScreen.nightHourHandBitmap.getHeight() / 2);
		clockScreen.nightSecondLeft = (clockScreen.displayWidth / 2.0F - clockScreen.nightSecondPivotX);
		clockScreen.nightSecondTop = (clockScreen.usableHeight / 2.0F - clockScreen.nightSecondPivotY
				+ clockScreen.topOffset + clockScreen.clockOffsetY);
		clockScreen.nightMinuteLeft = (clockScreen.displayWidth / 2.0F - clockScreen.nightMinutePivotX);
		clockScreen.nightMinuteTop = (clockScreen.usableHeight / 2.0F - clockScreen.nightMinutePivotY
				+ clockScreen.topOffset + clockScreen.clockOffsetY);
		clockScreen.nightHourLeft = (clockScreen.displayWidth / 2.0F - clockScreen.nightHourPivotX);
		clockScreen.nightHourTop = (clockScreen.usableHeight / 2.0F - clockScreen.nightHourPivotY
				+ clockScreen.topOffset + clockScreen.clockOffsetY);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing visible first stops any drawFrame that still runs from rescheduling itself.
		this.visible = false;
		this.handler.removeCallbacks(this.drawRunnable);
		// Registered in the constructor; a destroyed engine must not rebuild or reapply presets.
		prefs.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences,
			String key) {
		// Only one key is applied and marked dirty here; the expensive rebuild waits for the next
		// drawScene.
		applyPreference(preferences, key, true, false);
	}

	@Override
	public void onSurfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		super.onSurfaceChanged(holder, format, width, height);
		// This rectangle limits lockCanvas in drawFrame to the current surface size.
		clockScreen.bounds = new Rect(0, 0, width, height);
		// A size or orientation change invalidates every cached bitmap and position, so they are
		// rebuilt right away rather than on the next frame.
		updateSettings();
		drawFrame();
	}

	@Override
	public void onSurfaceDestroyed(SurfaceHolder surfaceHolder) {
		super.onSurfaceDestroyed(surfaceHolder);
		// The surface can no longer be locked, so the pending frame is cancelled and no new one is
		// scheduled.
		this.visible = false;
		this.handler.removeCallbacks(this.drawRunnable);
	}

	@Override
	public void onVisibilityChanged(boolean visible) {
		// Stored before drawFrame, because drawFrame reads it to decide whether to schedule the
		// next frame.
		this.visible = visible;
		if (this.visible) {
			drawFrame();
		} else {
			// Hidden wallpapers stop repainting; showing it again restarts the loop through
			// drawFrame.
			this.handler.removeCallbacks(this.drawRunnable);
		}
	}
}
