package com.lannenia.valdelia.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose text is drawn centred along half a circle of the given radius and centre (view
 * pixels): the upper half read clockwise, or the lower half when setSentidoReloj(false).
 */
public class CircularTextView extends TextView {

    private float radius;
    private float cX;
    private float cY;
    private boolean sentidoReloj = true;

    public CircularTextView(Context context) {
        this(context, null);
    }

    public CircularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    public void setcX(float cX) {
        this.cX = cX;
        invalidate();
    }

    public void setcY(float cY) {
        this.cY = cY;
        invalidate();
    }

    public void setSentidoReloj(boolean sentidoReloj) {
        this.sentidoReloj = sentidoReloj;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = getText().toString();
        // Half a circle is π·r long, so a 100 px radius gives an arc of about 314 px.
        float arc = (float) (Math.PI * radius);
        // A copy, so the size chosen here leaves the TextView's own paint untouched.
        TextPaint paint = new TextPaint(getPaint());
        paint.setColor(getCurrentTextColor());
        paint.setTextSize(textSizeFor(paint, text, arc));
        Path path = new Path();
        // The arc starts at 180°, the left end. It then sweeps 180° clockwise over the top, or
        // -180° under the bottom.
        path.addArc(new RectF(cX - radius, cY - radius, cX + radius, cY + radius), 180f, sentidoReloj ? 180f : -180f);
        // This offset centres the text: a 200 px text on a 314 px arc starts 57 px along. A text
        // longer than the arc gets a negative offset.
        canvas.drawTextOnPath(text, path, (arc - paint.measureText(text)) / 2f, 0f, paint);
    }

    /**
     * The size the text is drawn at along an arc of the given length: the view's text size.
     */
    protected float textSizeFor(TextPaint paint, String text, float arc) {
        return getTextSize();
    }
}
