// Stand-in for Google Sign-In (play-services-base): a frame holding one plain button, clicks go to the frame's listener.
package com.google.android.gms.common;

import android.content.Context;
import android.widget.Button;
import android.widget.FrameLayout;

/**
 * Has no setSize or setColorScheme, unlike the SDK's button.
 */
public final class SignInButton extends FrameLayout {

    public SignInButton(Context context) {
        super(context);
        Button button = new Button(context);
        button.setText("Google");
        button.setOnClickListener(v -> performClick());
        addView(button, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
