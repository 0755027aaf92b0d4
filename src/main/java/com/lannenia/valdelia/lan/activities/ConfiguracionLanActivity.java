package com.lannenia.valdelia.lan.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.lannenia.valdelia.R;

import app.view.settings.SettingsView;

/**
 * Settings of a LAN room (round time, categories, victory rule), opened by the host from the
 * lobby. SettingsView does the work and closes this screen when it saves.
 */
public class ConfiguracionLanActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because requesting a window feature after the
        // content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The keyboard stays closed until a settings field is touched.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        RelativeLayout rootLayout = new RelativeLayout(this);
        rootLayout.addView(new SettingsView(this));
        rootLayout.setBackgroundResource(R.drawable.madera_media);
        setContentView(rootLayout);
    }
}
