package com.lannenia.valdelia.utils;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;

/**
 * A CircularTextView whose text shrinks to fit its half circle, down to setMinTextSize (pixels).
 */
public class AutoResizeCircularTextView extends CircularTextView {

    private float minTextSize;

    public AutoResizeCircularTextView(Context context) {
        this(context, null);
    }

    public AutoResizeCircularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
        invalidate();
    }

    /**
     * Text width grows with the size, so the size is scaled by how far the text overruns the arc.
     */
    @Override
    protected float textSizeFor(TextPaint paint, String text, float arc) {
        float size = getTextSize();
        paint.setTextSize(size);
        float width = paint.measureText(text);
        // A text that already fits keeps the view's size. So does an empty one, whose width of 0
        // would otherwise be a divisor.
        if (width <= arc || width == 0f) {
            return size;
        }
        // Example: size 40 with a 300 px text on a 200 px arc gives 40 x 200 / 300 = 26.7. A
        // result below the minimum is raised to it.
        return Math.min(size, Math.max(minTextSize, size * arc / width));
    }
}
