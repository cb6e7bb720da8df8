/*
 * Wallpaper service that keeps the clock's drawing state in package-private fields: style indexes
 * and flags, layout positions and pivots, scales, hand angles, paints, bitmaps, a calendar and the
 * face texts. onCreateEngine passes the service itself to each new ClockWallpaperEngine, so every
 * engine it creates works on this one set of fields. Apart from the initial values given below,
 * each field starts at Java's default of zero, false or null.
 */
package com.quatato.kav.w2_free;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.service.wallpaper.WallpaperService;

import java.util.Calendar;

public class ClockScreenFree extends WallpaperService {


    final String versionTag = "104";

    // Drawing state shared with the wallpaper engine
    float clockScale = 0.0F, backgroundScale = 0.0F, dateBoxDistance = 0.0F, displayHeight, clockOffsetY;
    boolean nightFace = false;

    /**
     * dialRadius starts equal to dialSize, because the added offset is zero; updateSettings sets
     * dialSize to the smaller side of the display.
     */
    float dialSize = 33f, dialRadius = dialSize + 0f;
    final float glassSize = 55f;

    float textSize, tickLength, lowerTextX, upperTextX, dotRadius, digitSpacing, dialY, dialX, topOffset, handScale, shadowX, shadowY;
    float tileX, ringLeft, caseLeft;
    float hourLength, minuteLength, secondLength, caseX, caseY, glassX, glassY, scale;
    int hourX, clockBackgroundStyle, clockSize, dialStyle, dateStyle, secondY, dayOfWeek, nightStartHour, lowerTextColor, bottomBandHeight, topBandHeight, currentDay;

    /**
     * bounds, calendar, the canvases, paints and bitmaps all start null, and nothing in this class
     * assigns them.
     */
    Rect bounds;

    Bitmap secondHandBitmap, minuteHandBitmap, hourHandBitmap, glassBitmap, tileBitmap, dialBitmap, facePartBitmap, weekdayBitmap, nightWeekdayBitmap, dayFaceBitmap, nightFaceBitmap, nightDateBitmap, faceBitmap, dateBitmap;
    Calendar calendar;
    Canvas nightFaceCanvas, dayFaceCanvas;
    Paint upperTextPaint, handPaint, lowerTextPaint, rimPaint, dotPaint, lightPaint, nightUpperTextPaint;
    int glassStyle, frameIndex, backgroundStyle, clockAlign, caseStyle;
    /**
     * Perspective and text start shown, rotation and weekday start off, the night theme starts on
     * and night mode starts off.
     */
    boolean visible, nightTheme = true, nightMode = false, showPerspective = true, rotateBackground = false, showWeekday = false, showText = true;
    boolean showGlass;
    int handMovement = 0, themeIndex, upperTextColor;
    float minuteAngle, secondAngle;
    int handStyle;
    float dateSize, upperTextY, glassAlpha, handShadow, amPmSize, caseTop, scaledTextSize, glassTop, weekdayX, weekdayY, dotX, dotY, amPmX, amPmY, batteryX, dialTop, pivotX, dialLeft, usableHeight, markerLength, markerWidth;
    float hourAngle;
    int dayOfMonth;
    /**
     * The only strings given a starting value; every other object field begins null.
     */
    String upperText = "ANDROID", lowerText = "Watch Sq";
    boolean showDate;
    boolean dirty;
    float lowerTextY, displayWidth, shadowOffset;

    // Night face, layout and hand positions that ClockWallpaperEngine computes
    Paint bandPaint, nightLowerTextPaint;
    Bitmap nightHourHandBitmap, nightMinuteHandBitmap, nightSecondHandBitmap;
    int dateAlign, dayStartHour, secondHandStyle;
    boolean portrait;
    float dateLeft, dateTop, weekLeft, weekTop, tileY, ringTop, glassLeft;
    float secondPivotX, secondPivotY, minutePivotX, minutePivotY, hourPivotX, hourPivotY;
    float secondLeft, secondTop, minuteLeft, minuteTop, hourLeft, hourTop;
    float nightSecondPivotX, nightSecondPivotY, nightMinutePivotX, nightMinutePivotY, nightHourPivotX, nightHourPivotY;
    float nightSecondLeft, nightSecondTop, nightMinuteLeft, nightMinuteTop, nightHourLeft, nightHourTop;

    @Override
    public Engine onCreateEngine() {

       // The platform can ask for several engines, for example one for a preview and one for the
       // running wallpaper; all of them receive this same service, so they share these fields,
       // including visible and dirty.
       return new ClockWallpaperEngine(this);
    }
}
