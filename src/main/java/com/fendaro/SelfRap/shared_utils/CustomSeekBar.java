/*
 * Draws a seek bar as a thin gray track with a cyan segment that grows from the horizontal center
 * toward the current progress, then lets AppCompatSeekBar draw its usual track and thumb over it.
 */
package com.fendaro.SelfRap.shared_utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

public class CustomSeekBar extends AppCompatSeekBar {

    private Rect rect;
    private Paint paint;
    /**
     * Thickness of both drawn bars in canvas pixels; with 6 they span 3 pixels above and below the
     * vertical center.
     */
    private int seekBarHeight;

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        rect = new Rect();
        paint = new Paint();
        seekBarHeight = 6;
    }

    public CustomSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        rect = new Rect();
        paint = new Paint();
        seekBarHeight = 6;
    }

    public CustomSeekBar(Context context) {
        super(context);

        rect = new Rect();
        paint = new Paint();
        seekBarHeight = 6;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {

        // draw background

        rect.set(
                this.getThumbOffset(),
                this.getHeight() / 2 - seekBarHeight / 2,
                this.getWidth() - this.getThumbOffset(),
                this.getHeight() / 2 + seekBarHeight / 2
        );

        paint.setColor(Color.GRAY);
        canvas.drawRect(rect, paint);

        // draw info
        if (getProgress() > 50){
            // Progress above 50 extends right from the center: width 400 and progress 75 give x
            // from 200 to 200 + 400*25/100 = 300.
            rect.set(
                    (getWidth() / 2),
                    getHeight() / 2 - seekBarHeight / 2,
                    (getWidth() / 2) + (getWidth() * (getProgress()-50) / 100),
                    (getHeight() / 2 + seekBarHeight / 2)
            );

            paint.setColor(Color.CYAN);
            canvas.drawRect(rect, paint);
        }

        if (getProgress() < 50){
            // Below 50 the segment extends left by the same rule; at progress 50 neither branch
            // draws, leaving only gray.
            rect.set(
                    (getWidth() / 2) - (getWidth() * (50 - getProgress()) / 100),
                    getHeight() / 2 - seekBarHeight / 2,
                    (getWidth() / 2),
                    (getHeight() / 2 + seekBarHeight / 2)
            );

            paint.setColor(Color.CYAN);
            canvas.drawRect(rect, paint);
        }

        // Called last so the default drawing lies on top of the custom bars.
        super.onDraw(canvas);
    }
}
