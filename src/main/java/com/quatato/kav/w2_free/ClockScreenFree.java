package com.quatato.kav.w2_free;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.service.wallpaper.WallpaperService;

import java.util.Calendar;

/**
 * Wallpaper service whose fields hold the drawing state. Every engine receives this same instance,
 * so engines alive at once share all of these fields.
 */
public class ClockScreenFree extends WallpaperService {


    final String versionTag = "104";

    // Drawing state shared with the wallpaper engine
    float lastX = 0.0F, lastY = 0.0F, touchX = 0.0F, centerX, centerY;
    boolean touched = false;

    /**
     * dialRadius starts equal to dialSize, because the added offset is zero; updateSettings sets
     * dialSize to the smaller side of the display.
     */
    float dialSize = 33f, dialRadius = dialSize + 0f;
    final float glassSize = 55f;

    float textSize, tickLength, tickWidth, labelSize, dotRadius, digitSpacing, dialY, dialX, offsetX, handScale, shadowX, shadowY;
    float secondAngle, minuteAngle, hourAngle;
    float hourLength, minuteLength, secondLength, caseX, caseY, glassX, glassY, scale;
    int hourX, hourY, minuteY, minuteX, secondX, secondY, offsetY, alphaLevel, colorIndex, frameCounter, screenWidth, screenHeight;

    Rect bounds;

    Bitmap secondHandBitmap, minuteHandBitmap, hourHandBitmap, frameBitmap, digitsBitmap, dialBitmap, themeBitmap, logoBitmap, bufferBitmap, glassBitmap, caseBitmap, backgroundBitmap, batteryBitmap, faceBitmap, shadowBitmap;
    Calendar calendar;
    Canvas bufferCanvas, drawCanvas;
    Paint secondPaint, handPaint, textPaint, rimPaint, dotPaint, lightPaint, batteryPaint;
    int frameDelay, frameIndex, viewWidth, lastHour, lastMinute;
    /**
     * Hands and digits start shown, glass and date start hidden, animation starts on and low power
     * starts off.
     */
    boolean visible, animate = true, lowPower = false, showHands = true, showGlass = false, showDate = false, showDigits = true;
    boolean isPreview;
    int colorMode = 0, themeIndex, styleIndex;
    float offsetScaleX, offsetScaleY;
    int tickCount;
    float dateSize, weekdaySize, glassAlpha, handShadow, amPmSize, batteryLevel, dateX, dateY, weekdayX, weekdayY, dotX, dotY, amPmX, amPmY, batteryX, batteryY, pivotX, pivotY, speed, markerLength, markerWidth;
    float density;
    int frameWidth;
    String platformName = "ANDROID", styleName = "Watch Sq";
    boolean drawSeconds;
    boolean dirty;
    float weekdayOffset, dateOffset, shadowOffset;

    // Night face, layout and hand positions that ClockWallpaperEngine computes
    Paint tickPaint, nightDownPaint;
    Bitmap nightHourHandBitmap, nightMinuteHandBitmap, nightSecondHandBitmap;
    int dateAlign, dayStartHour, secondHandStyle;
    boolean portrait;
    float dateLeft, dateTop, weekLeft, weekTop, labelX, labelY, outerRadius;
    float secondPivotX, secondPivotY, minutePivotX, minutePivotY, hourPivotX, hourPivotY;
    float secondLeft, secondTop, minuteLeft, minuteTop, hourLeft, hourTop;
    float nightSecondPivotX, nightSecondPivotY, nightMinutePivotX, nightMinutePivotY, nightHourPivotX, nightHourPivotY;
    float nightSecondLeft, nightSecondTop, nightMinuteLeft, nightMinuteTop, nightHourLeft, nightHourTop;

    @Override
    public Engine onCreateEngine() {

       // Each call builds a fresh engine bound to this service rather than to its own copy of the
       // state.
       return new ClockWallpaperEngine(this);
    }
}
