/*
 * Receives the reply action from the chat notification and reads the typed text by its RemoteInput
 * key. It keeps at most the first 300 characters and posts the text as a TextWrapper, which
 * LiveService sends as chat.
 */
package com.lannenia.valdelia.live.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.RemoteInput;

import model.TextWrapper;

import org.greenrobot.eventbus.EventBus;

public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle remoteInput=RemoteInput.getResultsFromIntent(intent);

        if (remoteInput != null)  {
            CharSequence text = remoteInput.getCharSequence("TFNotificationReply");

            if(text.length()>300){
                text=text.subSequence(0,300);
            }
            EventBus.getDefault().post(new TextWrapper(text.toString()));
        }

        intent.getIntExtra("keyintenthelp", -1);
        intent.getIntExtra("keyintentmore", -1);
    }
}
