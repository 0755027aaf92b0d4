/*
 * Builds a full-screen dialog that offers a Wi-Fi choice and a Bluetooth choice, each shown as a
 * bouncing icon with a caption, plus a medal button below them. Tapping either icon plays a sound,
 * dismisses this dialog and asks the AppHolder singleton to show the dialog for ActionIds.WIFI or
 * ActionIds.BLUETOOTH. The medal opens EstadisticasActivity from the host activity. computeSize
 * sets the width and height fields that every size in createContentView is scaled from.
 * onAttachedToWindow restarts the animations stored in the fields, so createContentView must have
 * run before the dialog is attached.
 */
package app.connectivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lannenia.valdelia.EstadisticasActivity;
import com.lannenia.valdelia.R;
import com.lannenia.valdelia.utils.AutoResizeTextView;
import com.lannenia.valdelia.view.commons.FullScreenDialog;

import app.core.SoundManager;
import app.core.ThemeResources;
import app.core.IdGenerator;
import com.bumptech.glide.Glide;
import actions.ActionIds;
import players.AppHolder;

public class ConnectivityDialog extends FullScreenDialog {
    /**
     * The icons and their animations are fields because the end listeners and onAttachedToWindow
     * must reach them again to restart each bounce.
     */
    private ImageView btIcon;
    private ImageView wifiIcon;
    private Animation wifiAnimation;
    private Animation btAnimation;

    public ConnectivityDialog(Context context) {
        super(context);
    }

    @Override
    protected View createContentView(Context context) {
        // Inside the anonymous listeners `this` means the listener, so the dialog is captured here
        // for the dismiss calls.
        final ConnectivityDialog dialog = this;
        LinearLayout l1 = new LinearLayout(context);
        l1.setOrientation(LinearLayout.VERTICAL);
        l1.setClipChildren(false);
        l1.setClipToPadding(false);

        AutoResizeTextView txtTitle = new AutoResizeTextView(context);
        txtTitle.setMinTextSize(1);
        txtTitle.setTypeface(ThemeResources.getInstance().getNunitoTypeface(context));
        txtTitle.setText(R.string.dialog_conectividad_titulo);
        txtTitle.setTextColor(Color.BLACK);
        txtTitle.setWidth(width);
        // With the sizes from computeSize on a 1080x1920 window, the title is 1080 wide and 194
        // high (0.15 of 1296), with 54 px side padding.
        txtTitle.setHeight((int) (height * 0.15));
        txtTitle.setPadding((int) (width * 0.05), 0, (int) (width * 0.05), 0);
        txtTitle.setMaxLines(1);
        txtTitle.setId(IdGenerator.nextId());
        txtTitle.setGravity(Gravity.CENTER);
        l1.addView(txtTitle);

        // The cast works only after addView, because adding a child without parameters gives it
        // LinearLayout.LayoutParams; before that getLayoutParams returns null.
        LinearLayout.LayoutParams layoutParamsTxtTitle = (LinearLayout.LayoutParams) txtTitle.getLayoutParams();
        layoutParamsTxtTitle.bottomMargin = (int) (height * 0.05);
        txtTitle.setLayoutParams(layoutParamsTxtTitle);

        LinearLayout l2 = new LinearLayout(context);
        l2.setId(IdGenerator.nextId());
        l2.setOrientation(LinearLayout.HORIZONTAL);
        l2.setGravity(Gravity.CENTER);
        l2.setClipChildren(false);
        l2.setClipToPadding(false);

        LinearLayout lwifi = new LinearLayout(context);
        lwifi.setId(IdGenerator.nextId());
        lwifi.setOrientation(LinearLayout.VERTICAL);
        lwifi.setGravity(Gravity.LEFT);
        lwifi.setClipChildren(false);
        lwifi.setClipToPadding(false);

        LinearLayout lbt = new LinearLayout(context);
        lbt.setId(IdGenerator.nextId());
        lbt.setOrientation(LinearLayout.VERTICAL);
        lbt.setGravity(Gravity.RIGHT);
        lbt.setClipChildren(false);
        lbt.setClipToPadding(false);

        //WIFI
        wifiIcon = new ImageView(context);
        wifiIcon.setId(IdGenerator.nextId());
        wifiIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundManager.getInstance().playPlinF(getContext());
                dialog.dismiss();
                AppHolder.getInstance().showDialog(ActionIds.WIFI);
            }
        });
        lwifi.addView(wifiIcon);

        // The icon is sized after addView for the same reason: each side is width / 2.5, 432 px
        // when width is 1080, so the two icons and their 5% inner margins fit side by side.
        wifiIcon.getLayoutParams().width = (int) (width / 2.5);
        wifiIcon.getLayoutParams().height = (int) (width / 2.5);
        LinearLayout.LayoutParams layoutParamsWifiIcon = (LinearLayout.LayoutParams) wifiIcon.getLayoutParams();
        layoutParamsWifiIcon.rightMargin = (int) (width * 0.05);
        Glide.with(getContext()).load(R.drawable.wifi_logo_256).into(wifiIcon);
        // Each icon loads its own Animation instance so the two can run with different offsets and
        // listeners.
        wifiAnimation = AnimationUtils.loadAnimation(getContext().getApplicationContext(), R.anim.bouncing);
        wifiAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Starting the same animation again from its end callback makes the bounce loop
                // for as long as the view shows, without relying on repeat settings in the
                // resource.
                wifiIcon.startAnimation(wifiAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }


        });
        wifiIcon.startAnimation(wifiAnimation);

        AutoResizeTextView txtLWifi = new AutoResizeTextView(context);
        txtLWifi.setTypeface(ThemeResources.getInstance().getNunitoTypeface(context));
        txtLWifi.setText(R.string.dialog_conectividad_wifi);
        txtLWifi.setTextColor(Color.BLACK);
        // The caption height is scaled from width, not height, so it stays in proportion to the
        // icon above it.
        txtLWifi.setHeight((int) (width * 0.3));
        txtLWifi.setPadding((int) (width * 0.05), 0, (int) (width * 0.05), 0);
        txtLWifi.setMinTextSize(8);
        // Three fixed lines with a minimum text size of 8 let long captions shrink instead of
        // growing the column.
        txtLWifi.setLines(3);
        txtLWifi.setId(IdGenerator.nextId());
        txtLWifi.setGravity(Gravity.CENTER);
        lwifi.addView(txtLWifi);

        //BT
        btIcon = new ImageView(context);
        btIcon.setId(IdGenerator.nextId());
        btIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundManager.getInstance().playPlinF(getContext());
                dialog.dismiss();
                AppHolder.getInstance().showDialog(ActionIds.BLUETOOTH);
            }
        });
        lbt.addView(btIcon);

        btIcon.getLayoutParams().width = (int) (width / 2.5);
        btIcon.getLayoutParams().height = (int) (width / 2.5);
        LinearLayout.LayoutParams layoutParamsBtIcon = (LinearLayout.LayoutParams) btIcon.getLayoutParams();
        layoutParamsBtIcon.leftMargin = (int) (width * 0.05);
        Glide.with(getContext()).load(R.drawable.bt_logo_256).into(btIcon);
        btAnimation = AnimationUtils.loadAnimation(getContext().getApplicationContext(), R.anim.bouncing);
        // Only the first bounce is delayed, so the two icons bounce out of step
        btAnimation.setStartOffset(450);
        btAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                btAnimation.setStartOffset(0);
                // Each restart runs with the zero offset just set, so only the very first
                // bluetooth pass waits.
                btIcon.startAnimation(btAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        btIcon.startAnimation(btAnimation);

        AutoResizeTextView txtLBt = new AutoResizeTextView(context);
        txtLBt.setTypeface(ThemeResources.getInstance().getNunitoTypeface(context));
        txtLBt.setText(R.string.dialog_conectividad_bluetooth);
        txtLBt.setHeight((int) (width * 0.3));
        txtLBt.setPadding((int) (width * 0.05), 0, (int) (width * 0.05), 0);
        txtLBt.setMinTextSize(8);
        txtLBt.setTextColor(Color.BLACK);
        txtLBt.setLines(3);
        txtLBt.setId(IdGenerator.nextId());
        txtLBt.setGravity(Gravity.CENTER);
        lbt.addView(txtLBt);

        l2.addView(lwifi);
        l2.addView(lbt);

        l1.addView(l2);

        ImageView ivMedal = new ImageView(context);
        Glide.with(getContext()).load(R.drawable.btn_medalla_128).into(ivMedal);
        ivMedal.setId(IdGenerator.nextId());
        ivMedal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().playPlinF(getContext());
                // Unlike the icon taps, this does not dismiss the dialog before starting the
                // statistics activity.
                Intent statsIntent = new Intent(AppHolder.getInstance().getActivity(), EstadisticasActivity.class);
                AppHolder.getInstance().getActivity().startActivity(statsIntent);
            }
        });
        l1.addView(ivMedal);

        LinearLayout.LayoutParams layoutParamsMedal = (LinearLayout.LayoutParams) ivMedal.getLayoutParams();
        // The medal is a square one fifth of the dialog width, 216 px when width is 1080, centred
        // in the vertical layout.
        layoutParamsMedal.width = (int) (width * 0.20);
        layoutParamsMedal.height = (int) (width * 0.20);
        layoutParamsMedal.gravity = Gravity.CENTER;
        ivMedal.setLayoutParams(layoutParamsMedal);
        return l1;
    }

    @Override
    protected void computeSize(Rect windowSize) {
        // The dialog is scaled from the shorter window side, so it keeps the same shape in either
        // orientation.
        int size = windowSize.width() < windowSize.height() ? windowSize.width() : windowSize.height();
        width = size;
        // Height is 1.2 times width; a 1080x1920 window gives 1080 by 1296.
        height = (int) (size * 1.2);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Both animations are restarted each time the dialog is attached. If a bluetooth pass has
        // already ended, its offset is 0 by now and the two icons start together.
        btIcon.startAnimation(btAnimation);
        wifiIcon.startAnimation(wifiAnimation);
    }

}
