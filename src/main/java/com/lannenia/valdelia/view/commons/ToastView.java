/*
 * Custom toast content: a LinearLayout that inflates tutti_toast and sizes its background, text
 * and icon from a unit equal to one hundredth of the shorter screen side, loading the background
 * and icon with Glide. Both constructors run buildLayout and then start an icon load, either from
 * a drawable id or from a string with a circle crop. Subclasses change only the background
 * drawable and text color through the two protected hooks, which are called from inside the
 * constructor.
 */
package com.lannenia.valdelia.view.commons;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannenia.valdelia.R;

import com.bumptech.glide.Glide;
import app.core.ThemeResources;
import com.bumptech.glide.request.RequestOptions;

public class ToastView extends LinearLayout {
    public ToastView(Context context, String mensaje, String imagen) {
        super(context);
        setIconUrl(context, mensaje, imagen);
    }

    public ToastView(Context context, String mensaje, int imagen) {
        super(context);
        setIconResource(context, mensaje, imagen);
    }

    private ImageView buildLayout(Context context, String mensaje) {
        // Keeps the smaller of width/100 and height/100; on a 1080x1920 screen this gives 10.8, so
        // the toast is 291 px tall and the text 48 px.
        unitSize = this.getResources().getDisplayMetrics().widthPixels / 100f;
        if (this.getResources().getDisplayMetrics().widthPixels / 100f > this.getResources().getDisplayMetrics().heightPixels / 100f)
            unitSize = this.getResources().getDisplayMetrics().heightPixels / 100f;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With no children yet, the container lookup finds nothing, so the inflated view comes
        // back unattached and is added on the next line.
        layout = inflater.inflate(R.layout.tutti_toast,
                (ViewGroup) findViewById(R.id.tutti_toast_container));
        addView(layout);
        // addView must come first: it gives the inflated view LinearLayout params, which it lacks
        // after inflating without a parent.
        layout.getLayoutParams().height = (int) (27f * unitSize);

        messageText = (TextView) layout.findViewById(R.id.tutti_toast_textview);
        iconContainer = (LinearLayout) layout.findViewById(R.id.tutti_toast_img_container);
        ImageView fondo = (ImageView) layout.findViewById(R.id.tutti_toast_fondo);
        fondo.getLayoutParams().width = (int) (100f * unitSize);
        fondo.getLayoutParams().height = (int) (27f * unitSize);
        fondo.setScaleType(ImageView.ScaleType.FIT_XY);
        // These hook calls run during the ToastView constructor, before any subclass constructor
        // body, so overrides can only return values that need no subclass fields.
        Glide.with(getContext()).load(getResourceFondo()).into(fondo);
        messageText.setTextColor(getColorTexto());
        messageText.setTypeface(ThemeResources.getInstance().getNunitoTypeface(getContext()));

        messageText.setText(mensaje);
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (unitSize * 4.5));
        ImageView imageView = new ImageView(context);

        // Adding the ImageView first gives it LinearLayout params, which the top-margin cast below
        // relies on.
        iconContainer.addView(imageView);
        // The cast applies after multiplying, so a unit of 10.8 gives 216 px.
        imageView.getLayoutParams().width = (int) (unitSize * 20);
        imageView.getLayoutParams().height = (int) (unitSize * 20);
        ((LinearLayout.LayoutParams) imageView.getLayoutParams()).topMargin = (int) (unitSize * 2);
        return imageView;
    }


    protected void setIconResource(Context context, String mensaje, int imagen) {
        ImageView imageView = buildLayout(context, mensaje);
        Glide.with(context).load(imagen).placeholder(R.drawable.user128).error(R.drawable.users_128_)
                .into(imageView);
    }

    protected void setIconUrl(Context context, String mensaje, String imagen) {
        ImageView imageView = buildLayout(context, mensaje);
        Glide.with(context).load(imagen).placeholder(R.drawable.user128).apply(RequestOptions.circleCropTransform()).error(R.drawable.users_128_)
                .into(imageView);
    }

    protected int getResourceFondo() {
        return R.drawable.papel_rect_bla_200;
    }

    protected int getColorTexto() {
        return ThemeResources.getInstance().getGreyColor();
    }

    private LinearLayout iconContainer;
    private TextView messageText;
    private View layout;
    private float unitSize;
}
