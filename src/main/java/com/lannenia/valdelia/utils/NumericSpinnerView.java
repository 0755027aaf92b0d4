/*
 * Shows a horizontal row of three TextViews, "-", the value and "+", in which the value takes the
 * leftover width. Clicks go through change, which checks the bounds before calling setValue.
 * setValue writes any number unchecked, so min, max and step only govern the buttons. setWidth and
 * setHeight need the view to have layout params already, that is, to have been added to a parent.
 */
package com.lannenia.valdelia.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A number between min and max with "-" and "+" buttons that move it by step. A step that would
 * leave the range keeps the value and tells the listener instead.
 */
public class NumericSpinnerView extends LinearLayout {

    public interface OnLimitReachedListener {
        void onLimitReached(int value);
    }

    private final TextView minus;
    private final TextView text;
    private final TextView plus;
    private int value;
    /**
     * Unbounded until setMin and setMax are called.
     */
    private int min = Integer.MIN_VALUE;
    private int max = Integer.MAX_VALUE;
    private int step = 1;
    private OnLimitReachedListener listener;

    public NumericSpinnerView(Context context) {
        this(context, null);
    }

    public NumericSpinnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        minus = addPart("-", new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        text = addPart("0", new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        plus = addPart("+", new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        // The lambdas read step at click time, so a later setStep takes effect.
        minus.setOnClickListener(v -> change(-step));
        plus.setOnClickListener(v -> change(step));
    }

    private TextView addPart(String label, LayoutParams params) {
        TextView part = new TextView(getContext());
        part.setText(label);
        part.setGravity(Gravity.CENTER);
        addView(part, params);
        return part;
    }

    private void change(int delta) {
        // With value 9, max 10 and step 2, 11 exceeds max: the value stays 9 and the listener gets
        // 9, with no partial step to 10.
        if (value + delta < min || value + delta > max) {
            if (listener != null) {
                listener.onLimitReached(value);
            }
            return;
        }
        setValue(value + delta);
    }

    public void setWidth(int width) {
        // getLayoutParams is null until the view has a parent.
        getLayoutParams().width = width;
        requestLayout();
    }

    /**
     * The buttons are square and the text takes 60% of the height.
     */
    public void setHeight(int height) {
        // For a height of 100 px, both buttons are 100 px wide and all three labels use 60 px
        // text.
        getLayoutParams().height = height;
        minus.getLayoutParams().width = height;
        plus.getLayoutParams().width = height;
        for (TextView part : new TextView[]{minus, text, plus}) {
            part.setTextSize(TypedValue.COMPLEX_UNIT_PX, height * 0.6f);
        }
        requestLayout();
    }

    /**
     * No range check here; a value outside min..max is shown as given.
     */
    public void setValue(int value) {
        this.value = value;
        text.setText(String.valueOf(value));
    }

    public int getValue() {
        return value;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public TextView getText() {
        return text;
    }

    public void setListener(OnLimitReachedListener listener) {
        this.listener = listener;
    }
}
