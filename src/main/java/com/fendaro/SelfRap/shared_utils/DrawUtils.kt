/*
 * Renders audio amplitudes and time rulers into bitmaps, drawing into a bitmap the caller passes
 * in or into a new one from getBitmap. The amplitude functions build two mirrored paths that start
 * and end on the horizontal midline, scaled so the largest sample reaches the bitmap edge. The
 * timed overloads map samples onto a duration axis that stops at currentTime. The ruler functions
 * draw 51 ticks, label every tenth tick through applyTimePattern, and use the white paint from
 * getPaint.
 */
package com.fendaro.SelfRap.shared_utils

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.Rect

/**
 * Draws over whatever inputBitmap already holds, because nothing is cleared first. Both paths
 * start and end on the midline, so the default fill style shades the area between the midline and
 * the envelope.
 */
fun drawAmplitude(
    list: FloatArray,
    context: Context,
    imageWidth: Int,
    imageHeight: Int,
    color: Int,
    inputBitmap: Bitmap? = null
): Bitmap {
    val bitmap = inputBitmap ?: (getBitmap(imageWidth, imageHeight))
    val canvas = Canvas(bitmap)
    val paint = getPaint(context).apply { this.color = color }
    val pathTop = Path()
    val pathBottom = Path()

    pathTop.moveTo(0f, imageHeight.toFloat() / 2f)
    pathBottom.moveTo(0f, imageHeight.toFloat() / 2f)

    val maxAmp = list.maxOrNull()?.takeIf { it > 0f }
    // Each sample is scaled by imageHeight / max, so max maps to imageHeight; an empty or silent
    // list falls back to 1.
    val multiplyHeight = ((imageHeight.toFloat() / (maxAmp ?: 1f)))

    // Samples spread evenly across imageWidth, and the step limits the count to at most 199
    // points. For example, 450 samples give scale 4, visiting indices 0, 4, …, 448 (113 points).
    // Under 100 samples, scale is 0, so every sample is used.
    val partWidth = imageWidth.toFloat() / list.size
    val scale = list.size / 100
    val scaleOrOne = if (scale == 0) 1 else scale
    for (i in list.indices step scaleOrOne) {
        // A sample equal to the maximum lands at y = imageHeight on pathTop and at y = 0 on
        // pathBottom; a zero sample stays on the midline.
        pathTop.lineTo(
            i * partWidth,
            (imageHeight + (list[i] * multiplyHeight)) / 2f
        )
        pathBottom.lineTo(
            i * partWidth,
            (imageHeight - (list[i] * multiplyHeight)) / 2f
        )
    }

    pathTop.lineTo(imageWidth.toFloat(), imageHeight.toFloat() / 2f)
    pathBottom.lineTo(imageWidth.toFloat(), imageHeight.toFloat() / 2f)

    canvas.drawPath(pathTop, paint)
    canvas.drawPath(pathBottom, paint)

    // Draw amplitude timeline
    canvas.drawLine(
        0f,
        imageHeight.toFloat() / 2f,
        imageWidth.toFloat(),
        imageHeight.toFloat() / 2f,
        paint
    )
    return bitmap
}

/**
 * The x axis counts duration units, and the list is stretched over 0 until currentTime, or over
 * the whole duration when currentTime is null. The bitmap is cleared first and the colour defaults
 * to red. A null duration counts as 1, which plots a single point with partWidth equal to
 * imageWidth.
 */
fun drawAmplitude(
    list: List<Float>,
    imageWidth: Int,
    imageHeight: Int,
    color: Int? = null,
    inputBitmap: Bitmap? = null,
    currentTime: Int? = null,
    duration: Int? = null
): Bitmap {
    val bitmap = inputBitmap ?: (getBitmap(imageWidth, imageHeight))
    val canvas = Canvas(bitmap)
    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
    val paint = Paint().apply {
        strokeWidth = 0f
        this.color = color ?: Color.RED
    }

    val pathTop = Path()
    val pathBottom = Path()

    pathTop.moveTo(0f, imageHeight.toFloat() / 2f)
    pathBottom.moveTo(0f, imageHeight.toFloat() / 2f)

    val maxAmp = list.maxOrNull()?.takeIf { it > 0f }
    val multiplyHeight = ((imageHeight.toFloat() / (maxAmp ?: 1f)))

    // partWidth is pixels per time unit. Because scale = duration / 100, the loop visits about 100
    // time steps.
    val partWidth = imageWidth.toFloat() / (duration ?: 1).toFloat()
    val scale = (duration ?: 1) / 100

    canvas.drawLine(
        0f,
        imageHeight.toFloat() / 2f,
        imageWidth.toFloat(),
        imageHeight.toFloat() / 2f,
        paint
    )

    val scaleOrOne = if (scale == 0) 1 else scale
    for (i in 0 until (duration ?: 1) step scaleOrOne) {
        // An empty list plots no points, which leaves only the midline.
        if (list.isNotEmpty() && (currentTime == null || i < currentTime)) {
            val position = i.toFloat() * partWidth
            // Example: 200 samples, duration 10000 and currentTime 5000 give i = 0, 100, …, 4900,
            // and i = 4900 yields index 196 at x = 0.49 * imageWidth. Because i stays below its
            // divisor, index stays below list.size.
            val index =
                (list.size * (i.toFloat() / ((currentTime ?: duration) ?: 1))).toInt()
            pathTop.lineTo(
                position,
                (imageHeight + (list[index] * multiplyHeight)) / 2f
            )
            pathBottom.lineTo(
                position,
                (imageHeight - (list[index] * multiplyHeight)) / 2f
            )
        }
    }
    // Closing on the midline at currentTime's x makes the filled shape stop at that time, not at
    // the right edge.
    pathTop.lineTo(((currentTime ?: duration) ?: 1) * partWidth, imageHeight.toFloat() / 2f)
    pathBottom.lineTo(((currentTime ?: duration) ?: 1) * partWidth, imageHeight.toFloat() / 2f)

    canvas.drawPath(pathTop, paint)
    canvas.drawPath(pathBottom, paint)

    return bitmap
}

/**
 * Same drawing as the List<Float> overload, for a FloatArray.
 */
fun drawAmplitude(
    list: FloatArray,
    imageWidth: Int,
    imageHeight: Int,
    color: Int? = null,
    inputBitmap: Bitmap? = null,
    currentTime: Int? = null,
    duration: Int? = null
): Bitmap {
    val bitmap = inputBitmap ?: (getBitmap(imageWidth, imageHeight))
    val canvas = Canvas(bitmap)
    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
    val paint = Paint().apply {
        strokeWidth = 0f
        this.color = color ?: Color.RED
    }

    val pathTop = Path()
    val pathBottom = Path()

    pathTop.moveTo(0f, imageHeight.toFloat() / 2f)
    pathBottom.moveTo(0f, imageHeight.toFloat() / 2f)

    val maxAmp = list.maxOrNull()?.takeIf { it > 0f }
    val multiplyHeight = ((imageHeight.toFloat() / (maxAmp ?: 1f)))

    val partWidth = imageWidth.toFloat() / (duration ?: 1).toFloat()
    val scale = (duration ?: 1) / 100

    canvas.drawLine(
        0f,
        imageHeight.toFloat() / 2f,
        imageWidth.toFloat(),
        imageHeight.toFloat() / 2f,
        paint
    )

    val scaleOrOne = if (scale == 0) 1 else scale
    for (i in 0 until (duration ?: 1) step scaleOrOne) {
        if (list.isNotEmpty() && (currentTime == null || i < currentTime)) {
            val position = i.toFloat() * partWidth
            val index =
                (list.size * (i.toFloat() / ((currentTime ?: duration) ?: 1))).toInt()
            pathTop.lineTo(
                position,
                (imageHeight + (list[index] * multiplyHeight)) / 2f
            )
            pathBottom.lineTo(
                position,
                (imageHeight - (list[index] * multiplyHeight)) / 2f
            )
        }
    }
    pathTop.lineTo(((currentTime ?: duration) ?: 1) * partWidth, imageHeight.toFloat() / 2f)
    pathBottom.lineTo(((currentTime ?: duration) ?: 1) * partWidth, imageHeight.toFloat() / 2f)

    canvas.drawPath(pathTop, paint)
    canvas.drawPath(pathBottom, paint)

    return bitmap
}

/**
 * Without inputBitmap or sizes, the new bitmap is one label wide and 1 px high. After clearing,
 * ticks are placed bitmapWidth / 54 apart. The first tick sits half a label in, so its label
 * starts at x = 0.
 */
fun drawTimeScale(
    durationMs: Int,
    context: Context,
    inputBitmap: Bitmap? = null,
    bitmapWidth: Int? = null,
    bitmapHeight: Int? = null
): Bitmap {
    val paint = getPaint(context)
    val labelHalfWidth = getTextWidth(paint, "00:00") / 2
    val bitmap =
        inputBitmap ?: getBitmap(bitmapWidth ?: labelHalfWidth * 2, (bitmapHeight
            ?: 1))
    val canvas = Canvas(bitmap)
    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
    val bitmapWidth = bitmap.width
    val bitmapHeight = bitmap.height
    val divider = 50
    val partWidth = bitmapWidth.toFloat() / (divider + 4f)

    // Starting at 9 puts a label on ticks 0, 10, …, 50. That gives six long ticks reaching half
    // height, while the other ticks cover only the bottom third.
    var ticksSinceLabel = 9
    for (i in 0..divider) {
        val partWidthI = partWidth * i
        val x = labelHalfWidth.toFloat() + partWidthI
        if (ticksSinceLabel == 9) {
            canvas.drawLine(
                x, bitmapHeight.toFloat(),
                x, (bitmapHeight / 2).toFloat(), paint
            )
            // Example: width 540 and durationMs 60000 give partWidth 10, so tick 10 reads 100 *
            // 60000 / 540 = 11111 ms, shown as "00:11". The text is centred on x, with its
            // baseline above the long tick.
            canvas.drawText(
                (partWidthI * durationMs / bitmapWidth).toInt().applyTimePattern(),
                x - labelHalfWidth.toFloat(), (bitmapHeight / 2).toFloat() - (labelHalfWidth / 2),
                paint
            )

            ticksSinceLabel = 0
        } else {
            canvas.drawLine(
                x, bitmapHeight.toFloat(),
                x, (bitmapHeight / 1.5).toFloat(), paint
            )

            ticksSinceLabel++
        }
    }
    return bitmap
}

/**
 * Uses the same tick scheme on a new bitmap that is screenWidth plus half a label wide. Because
 * partWidth uses integer division, 1080 / 50 = 21, so ticks end at 1050 px and the last label
 * reads 1050 / 1080 of durationMs.
 */
fun drawTimeScale(durationMs: Int, context: Context, screenWidth: Int): Bitmap {
    val paint = getPaint(context)
    val labelHalfWidth = getTextWidth(paint, "00:00") / 2
    val bitmap = getBitmap(screenWidth + labelHalfWidth, pxFromDp(context.resources, 30f).toInt())
    val canvas = Canvas(bitmap)
    val bitmapHeight = bitmap.height
    val divider = 50
    val partWidth = screenWidth / divider

    var ticksSinceLabel = 9
    for (i in 0..divider) {
        val partWidthI = partWidth.toFloat() * i
        val x = labelHalfWidth.toFloat() + partWidthI
        if (ticksSinceLabel == 9) {
            canvas.drawLine(
                x, bitmapHeight.toFloat(),
                x, (bitmapHeight / 2).toFloat(), paint
            )
            canvas.drawText(
                (partWidthI * durationMs / screenWidth).toInt().applyTimePattern(),
                x - labelHalfWidth.toFloat(), (bitmapHeight / 2).toFloat() - (labelHalfWidth / 2),
                paint
            )

            ticksSinceLabel = 0
        } else {
            canvas.drawLine(
                x, bitmapHeight.toFloat(),
                x, (bitmapHeight / 1.5).toFloat(), paint
            )

            ticksSinceLabel++
        }

    }

    return bitmap
}

private fun getPaint(context: Context): Paint {
    return Paint().apply {
        strokeWidth = 0F
        color = Color.WHITE
        textSize = pxFromDp(context.resources, 8f)
    }
}

@SuppressLint("Recycle")
private fun getTextWidth(paint: Paint, text: String): Int {
    val rect = Rect()
    paint.getTextBounds(text, 0, 5, rect)
    return rect.width()
}

/**
 * ARGB_8888 keeps an alpha channel, so areas cleared with PorterDuff CLEAR stay transparent.
 */
fun getBitmap(width: Int, height: Int): Bitmap =
    Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
