/*
 * Toast view built only from a drawable resource id, showing the theme's orange text over the
 * papel_rect_ama_200 background; ToastView reads both overrides during construction.
 */
package com.lannenia.valdelia.view.commons;

import android.content.Context;

import com.lannenia.valdelia.R;

import app.core.ThemeResources;

public class YellowToast extends ToastView {

    public YellowToast(Context context, String mensaje, int icono) {
        super(context, mensaje, icono);
    }

    @Override
    protected int getColorTexto() {
        return ThemeResources.getInstance().getOrangeColor();
    }

    @Override
    protected int getResourceFondo() {
        return R.drawable.papel_rect_ama_200;
    }

}
