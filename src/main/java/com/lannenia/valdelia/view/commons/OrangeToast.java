/*
 * Toast view built only from a drawable resource id, drawn with white text on the
 * papel_rect_nar_200 background; ToastView calls both overrides while laying out.
 */
package com.lannenia.valdelia.view.commons;

import android.content.Context;
import android.graphics.Color;

import com.lannenia.valdelia.R;

public class OrangeToast extends ToastView {

    public OrangeToast(Context context, String mensaje, int icono) {
        super(context, mensaje, icono);
    }

    @Override
    protected int getColorTexto() {
        return Color.WHITE;
    }

    @Override
    protected int getResourceFondo() {
        return R.drawable.papel_rect_nar_200;
    }

}
