/*
 * Keeps the device's Firebase messaging token and an "uploaded" flag in the default shared
 * preferences. A new token is stored under "fcm" while "fcm_up" is reset to false in the same
 * commit, so other code can tell the token still needs sending. isTokenUploaded reads that flag,
 * defaulting to false, and setTokenUploaded writes it.
 */
package com.lannenia.valdelia.desafios.comService;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;

public class FirebaseIdService extends FirebaseMessagingService {
    public static String tokenKey = "fcm";
    public static String tokenUploadedKey = "fcm_up";

    public static boolean isTokenUploaded(Context context) {
        SharedPreferences sharedPreferences
                = PreferenceManager.getDefaultSharedPreferences(context);

        return sharedPreferences.getBoolean(tokenUploadedKey, false);
    }
    public static void setTokenUploaded(Context context, Boolean b) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(tokenUploadedKey, b);
        // commit writes synchronously, so the flag is stored before the method returns.
        editor.commit();

    }
    @Override
    public void onNewToken(String s) {
        Log.d("info", "Refreshed token");

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(tokenKey, s);
        editor.putBoolean(tokenUploadedKey, false);
        editor.commit();

    }

}
