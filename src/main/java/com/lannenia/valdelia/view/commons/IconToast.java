/*
 * Toast view offering both the URL and the resource-id constructor, with grey text and the
 * papel_rect_bla_200 background, the same values ToastView already returns by default.
 */
package com.lannenia.valdelia.view.commons;

import android.content.Context;

import com.lannenia.valdelia.R;

import app.core.ThemeResources;

public class IconToast extends ToastView {

    public IconToast(Context context, String mensaje, String avatar) {
        super(context, mensaje, avatar);
    }

    public IconToast(Context context, String mensaje, int icono) {
        super(context, mensaje, icono);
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
