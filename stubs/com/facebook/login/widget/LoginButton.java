// Stand-in for the Facebook SDK (facebook-login): a plain button that logs in through LoginManager, or out when logged in.
package com.facebook.login.widget;

import android.content.Context;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class LoginButton extends Button {

    private List<String> permissions = Collections.emptyList();

    public LoginButton(Context context) {
        super(context);
        showState();
        setOnClickListener(v -> {
            if (AccessToken.getCurrentAccessToken() != null)
                LoginManager.getInstance().logOut();
            else
                LoginManager.getInstance().logInWithReadPermissions(null, permissions);
            showState();
        });
    }

    public void setPermissions(String... permissions) {
        this.permissions = Arrays.asList(permissions);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        LoginManager.getInstance().registerCallback(callbackManager, callback);
    }

    private void showState() {
        // These are fixed Spanish labels, whereas the real button takes its log-in and log-out
        // text from the SDK's localized string resources.
        setText(AccessToken.getCurrentAccessToken() != null ? "Cerrar sesión" : "Continuar con Facebook");
    }
}
