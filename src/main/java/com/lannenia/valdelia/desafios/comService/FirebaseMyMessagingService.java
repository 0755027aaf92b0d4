/*
 * Handles incoming Firebase data messages. It reads "code", "nombre", "id" and "idCreador", works
 * out whether the current player created the challenge, and posts a matching challenge event on
 * the default EventBus. Code 4 first merges the round result from "co" into the stored challenge.
 * Code 9 instead shows a notification that opens MainActivity with the "id" and "liveServer"
 * values, then posts a NameHolder. Any exception is caught and printed, so processing stops at the
 * failing step without crashing the service.
 */
package com.lannenia.valdelia.desafios.comService;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.lannenia.valdelia.MainActivity;
import com.lannenia.valdelia.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.greenrobot.eventbus.EventBus;

import events.CorreccionPalabraEvent;
import events.DesafioCorregibleEvent;
import events.DesafioCreadoEvent;
import events.DesafioGanadoEvent;
import events.DesafioTerminadoEvent;
import app.model.Player;
import app.model.RoundResult;
import app.service.ApiService;
import app.service.ChallengeService;
import app.service.GameApi;

import model.NameHolder;

public class FirebaseMyMessagingService extends FirebaseMessagingService {
    /**
     * Used as the notification id and incremented after each notification, so later ones don't
     * replace earlier ones. Being static, it restarts at 0 with the process.
     */
    private static int notificationCount = 0;

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        // Only the uploaded flag is reset here, and this service does not store the token value
        // itself.
        FirebaseIdService.setTokenUploaded(getApplicationContext(), false);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("", "From: " + remoteMessage.getFrom());
        try {
            String type = remoteMessage.getData().get("code");
            String owner = remoteMessage.getData().get("nombre");
            // A missing or non-numeric "id" throws here, and the outer catch then skips the whole
            // message.
            Long challengeServerId = Long.parseLong(remoteMessage.getData().get("id"));
            // If "idCreador" is missing or not a number, the parse failure is printed and
            // processing continues with owner id 0.
            Integer challengeOwnerId = 0;
            try {
                challengeOwnerId = Integer.parseInt(remoteMessage.getData().get("idCreador"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // A missing or non-numeric "code" also ends processing. A number that matches no
            // branch below does nothing.
            int messageType = Integer.parseInt(type);

            Player currentPlayer = GameApi.getInstance().getCurrentPlayer(getApplicationContext());
            boolean createdByMe = false;

            // With no current player, every event is posted as not created by this player.
            if(currentPlayer!=null){
                if(currentPlayer.getId().equals(challengeOwnerId)){
                    createdByMe = true;
                }
            }

            if (messageType == 2) {
                EventBus.getDefault().post(new DesafioTerminadoEvent(owner, challengeServerId, createdByMe));
            }
            else if (messageType == 1) {
                EventBus.getDefault().post(new DesafioCreadoEvent(owner, challengeServerId));
            }
            else if (messageType == 5) {
                EventBus.getDefault().post(new DesafioGanadoEvent(owner, challengeServerId, createdByMe));
            }
            else if (messageType == 3) {
                EventBus.getDefault().post(new DesafioCorregibleEvent(owner, challengeServerId, createdByMe));
            }
            else if (messageType == 4) {
                String round = remoteMessage.getData().get("co");
                // The round result arrives as JSON. It is joined into the local challenge before
                // the event is posted, so a subscriber that reloads the local copy, such as the
                // review screen, sees the corrections.
                RoundResult roundResult = ApiService.createGson().fromJson(round, RoundResult.class);
                ChallengeService.getInstance().joinChallenge(getApplicationContext(), roundResult, challengeServerId);
                EventBus.getDefault().post(new CorreccionPalabraEvent(owner, challengeServerId, createdByMe));
            }
            else if(messageType==9){
                String modelName=null;
                String serverAddress=null;
                // "id" is read again as a string. It must already have parsed as a long above for
                // this branch to be reached.
                modelName=remoteMessage.getData().get("id");
                serverAddress=remoteMessage.getData().get("liveServer");
                if(modelName!=null&&serverAddress!=null) {
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    // Opening the notification clears the existing task. Code 9 and both values
                    // travel as extras to MainActivity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("id",modelName);
                    intent.putExtra("liveServer",serverAddress);
                    intent.putExtra("code",9);
                    PendingIntent pendingIntent = null;

                    // From API 31 a mutability flag must be given. With request code 0 and
                    // FLAG_CANCEL_CURRENT, each new notification replaces the previous pending
                    // intent.
                    if (Build.VERSION.SDK_INT >= 31) {
                        pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                                PendingIntent.FLAG_CANCEL_CURRENT|PendingIntent.FLAG_MUTABLE);
                    } else {
                        pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                                PendingIntent.FLAG_CANCEL_CURRENT);
                    }
                    // This id differs from the channel created below; setChannelId on the builder
                    // puts the notification on that channel, as Android O and later require.
                    String channelId = "Seasame";
                    Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    NotificationManager notificationManager =
                            (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    RemoteMessage.Notification notification = remoteMessage.getNotification();
                    String title = notification != null ? notification.getTitle() : null;
                    String body = notification != null ? notification.getBody() : null;

                    // Since android Oreo notification channel is needed.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // The channel is created with low importance. Re-creating an existing
                        // channel does not change its importance, but it does update its name and
                        // description.
                        NotificationChannel channel = new NotificationChannel("Sesame",
                                "Sesame",
                                NotificationManager.IMPORTANCE_LOW);

                        // getNotification() is null for data-only messages; title and body are
                        // then left empty.
                        channel.setDescription(body

                        );
                        channel.enableLights(true);
                        channel.setLightColor(Color.BLUE);
                        channel.enableVibration(true);
                        channel.setVibrationPattern(new long[]{100});
                        notificationManager.createNotificationChannel(channel);
                    }

                    NotificationCompat.Builder notificationBuilder =
                            new NotificationCompat.Builder(this, channelId);
                    notificationBuilder
                                    .setContentTitle(title)
                                    .setContentText(body)
                                    .setSmallIcon(R.drawable.ic_launcher)
                                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                                    .setAutoCancel(true)
                                    .setSound(defaultSoundUri)
                                    .setColor(Color.parseColor("#FFD600"))
                                    .setContentIntent(pendingIntent)
                                    .setChannelId("Sesame")
                                    .setPriority(NotificationCompat.PRIORITY_LOW);

                    // Each notification takes the current counter as its id, and then the counter
                    // is advanced.
                    notificationManager.notify(notificationCount/* ID of notification */, notificationBuilder.build());
                    notificationCount++;
                    // Posted only after the notification is shown, carrying the "id" value.
                    EventBus.getDefault().post(new NameHolder(modelName));
                }
            }
        } catch (Exception ioex) {
            ioex.printStackTrace();
        }
    }
}
