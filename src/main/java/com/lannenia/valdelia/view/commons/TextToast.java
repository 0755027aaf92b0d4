/*
 * Toast view built only from an image URL or path string, which ToastView loads circle-cropped;
 * its grey text and papel_rect_bla_200 background match ToastView's own defaults.
 */
package com.lannenia.valdelia.view.commons;

import android.content.Context;

import com.lannenia.valdelia.R;

import app.core.ThemeResources;

public class TextToast extends ToastView {

    public TextToast(Context context, String mensaje, String avatar) {
        super(context, mensaje, avatar);
    }

    @Override
    protected int getColorTexto() {
        return ThemeResources.getInstance().getGreyColor();
    }

    @Override
    protected int getResourceFondo() {
        return R.drawable.papel_rect_bla_200;
    }

}
