package com.lannenia.valdelia.utils;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text until it fits its box. The size last given to setTextSize is the
 * largest it uses; setMinTextSize (pixels) the smallest.
 */
public class AutoResizeTextView extends TextView {

    private float maxTextSize;
    private float minTextSize;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The size from XML or the theme is the first maximum.
        maxTextSize = getTextSize();
    }

    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
        requestLayout();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        // Only a size set from outside becomes the maximum. The fitted sizes go through
        // super.setTextSize in onMeasure and leave the maximum alone.
        maxTextSize = getTextSize();
    }

    /**
     * Picks the size for the space the parent offers before measuring, so a wrap_content view grows
     * back when its text gets shorter. An unspecified width or height never limits the text.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An unspecified width becomes 0, so fittingTextSize returns the maximum. An unspecified
        // height becomes Integer.MAX_VALUE, so only the width limits the size.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? 0 : MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : MeasureSpec.getSize(heightMeasureSpec);
        float size = fittingTextSize(width - getCompoundPaddingLeft() - getCompoundPaddingRight(),
                height - getCompoundPaddingTop() - getCompoundPaddingBottom());
        // Only a changed size is set, because setting it requests another layout.
        if (size != getTextSize()) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * The largest size, to half a pixel, at which the text fits width x height, but not below the
     * minimum (nor below 1 px) and never above the size set.
     */
    protected float fittingTextSize(int width, int height) {
        CharSequence text = getText();
        // When there is no room, no text, or the text fits at full size, the maximum is returned
        // without a search.
        if (width <= 0 || height <= 0 || text.length() == 0 || fits(text, maxTextSize, width, height)) {
            return maxTextSize;
        }
        // A minimum above the maximum gives the maximum. With max 40 and min 10, six halvings
        // bring the gap to 0.5 or less. The result is the last size that fit, or the minimum even
        // if the text overflows at it.
        float low = Math.min(Math.max(minTextSize, 1f), maxTextSize);
        float high = maxTextSize;
        while (high - low > 0.5f) {
            float mid = (low + high) / 2f;
            if (fits(text, mid, width, height)) {
                low = mid;
            } else {
                high = mid;
            }
        }
        return low;
    }

    private boolean fits(CharSequence text, float size, int width, int height) {
        // A copy, so that measuring leaves the view's own paint at its size.
        TextPaint paint = new TextPaint(getPaint());
        paint.setTextSize(size);
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setLineSpacing(getLineSpacingExtra(), getLineSpacingMultiplier())
                .setIncludePad(getIncludeFontPadding())
                .build();
        int maxLines = getMaxLines();
        // getMaxLines gives -1 when the limit is a height rather than a line count, so only a
        // positive count is checked.
        if (maxLines > 0 && layout.getLineCount() > maxLines) {
            return false;
        }
        return layout.getHeight() <= height;
    }
}
