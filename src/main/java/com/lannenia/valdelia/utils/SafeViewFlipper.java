package com.lannenia.valdelia.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * A ViewFlipper that survives being detached when its internal receiver is already gone: some
 * Android versions throw IllegalArgumentException there; it then just stops flipping.
 */
public class SafeViewFlipper extends ViewFlipper {

    public SafeViewFlipper(Context context) {
        super(context);
    }

    public SafeViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        try {
            super.onDetachedFromWindow();
        } catch (IllegalArgumentException e) {
            // Stops the automatic flipping that super's detach would otherwise have ended.
            stopFlipping();
        }
    }
}
