/*
 * Builds a placeholder for a lobby with no salas: an image and a text label, each 70 by 20 units
 * and tilted by -3 degrees. Neither child gets positioning rules, so the label sits over the
 * image. All sizes come from one unit, computed in setUpViews during construction.
 */
package lobby.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannenia.valdelia.R;
import com.bumptech.glide.Glide;

import app.core.ThemeResources;

public class EmptyLobbyView extends RelativeLayout {
    protected float unit;

    public EmptyLobbyView(Context context) {
        super(context);
        setUpViews();
    }

    private void setUpViews() {
        // unit is one hundredth of the smaller screen dimension. On a 1080 by 1920 display it is
        // min(10.8, 19.2) = 10.8 pixels, so the image becomes 756 by 216 pixels.
        unit = getResources().getDisplayMetrics().widthPixels/100f;
        if(unit > getResources().getDisplayMetrics().heightPixels/100f){
            unit = getResources().getDisplayMetrics().heightPixels/100f;
        }

        Typeface defaultTypeface = ThemeResources.getInstance().getNunitoTypeface(getContext());
        ImageView im = new ImageView(getContext());
        addView(im);
        im.setScaleType(ImageView.ScaleType.FIT_XY);
        im.getLayoutParams().width=(int) ((70)*unit);
        im.getLayoutParams().height=(int) ((20)*unit);
        im.setRotation(-3);
        Glide.with(getContext()
                .getApplicationContext())
                .load(R.drawable.papel_rect_bla_200)
                .into(im);

        TextView text = new TextView(getContext());
        text.setPadding((int) (1 * unit), (int) (1 * unit), (int) (1 * unit), (int) (1 * unit));
        addView(text);
        text.setRotation(-3);
        text.getLayoutParams().width=(int) (70*unit);
        text.getLayoutParams().height=(int) (20*unit);
        // The size is in raw pixels (5.5 units), so it follows the screen size and not the user's
        // font scale; at unit 10.8 this is 59 pixels.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 5.5f*unit);
        text.setTypeface(defaultTypeface);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(ThemeResources.getInstance().getGreyColor());
        text.setText(R.string.sin_salas_live);
    }
}
