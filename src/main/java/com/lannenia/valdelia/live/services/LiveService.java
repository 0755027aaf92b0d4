/*
 * Bound Android service that holds one TLS socket connection to a live game room and turns player
 * actions into protocol messages sent over it. Callers bind through LocalBinder and pick a room
 * from the static rooms list with connectToRoom or connectToAnyRoom. After that they use the
 * dispatch methods, which read the current player from the game state owned by the session created
 * on connect. Every outgoing message passes through dispatch. Chat events from the bus raise a
 * notification with a reply box, and replies return as TextWrapper events that are sent as chat.
 */
package com.lannenia.valdelia.live.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.Person;
import androidx.core.app.RemoteInput;
import androidx.core.graphics.drawable.IconCompat;

import com.lannenia.valdelia.R;

import events.InexpectedShutDownEvent;
import model.IdHolder;
import model.ItemWrapper;
import model.TextWrapper;

import app.game.CategoryWord;
import app.game.Card;
import app.game.ChatMessage;
import app.game.FaceInfo;
import app.game.GameManager;
import app.game.PlayerState;
import app.game.RoundStats;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import app.model.Category;
import app.model.ServerInfo;
import app.model.Player;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import game.protocol.JsonProtocolHandler;

import app.session.SessionController;
import app.session.SslSocketClient;

public class LiveService extends Service
{
    /**
     * Static, so it is shared by every instance. findRoom, hasRooms and pickAvailableRoom read it,
     * and pickAvailableRoom also reorders it in place.
     */
    public static List<ServerInfo> rooms=new ArrayList<>();
    private boolean started;
    private  final IBinder binder = new LocalBinder();
    private SslSocketClient client;
    private ConnectionListener listener;
    private SessionController session;
    private boolean notificationsEnabled;
    private boolean active;
    /**
     * Changed only by addToCounter and reset to zero by disconnect.
     */
    private int counter;

    public interface ConnectionListener{
        void onDisconnect();
        void onConnect();
    }

    /**
     * Sends an already encoded message over the socket. When no client exists yet, nothing is sent
     * and an InexpectedShutDownEvent is posted instead.
     */
    private void dispatch(String message) {
        if (client != null) {
            client.send(message);
        } else {
            EventBus.getDefault().post(new InexpectedShutDownEvent());
        }
    }

    /**
     * Reuses an existing client and only retargets its host and port, but always builds a new
     * session, so game state from an earlier room is replaced. start, followed by the listener's
     * onConnect, runs only when the client reports it is not connected.
     */
    private void connect(ServerInfo server) {
        if (client == null) {
            client = new SslSocketClient(server.getIp(), server.getPort());
        }

        client.setHost(server.getIp());
        client.setPort(server.getPort());

        session = new SessionController(client);
        ((JsonProtocolHandler) client.getHandler()).setListener(session);

        client.setListener(
                new app.net.ConnectionListener() {
                @Override
                public void onStop(Exception exception) {
                    if(listener!=null) {
                        listener.onDisconnect();
                    }
                }

                @Override
                public void onError(Exception exception) {
                    EventBus.getDefault().post(new InexpectedShutDownEvent());
                }
            });

        if (!client.isConnected()) {
            client.start();
            if (listener != null) {
                listener.onConnect();
            }
        }

        Log.d("LiveService", "connect");
    }

    /**
     * Builds the notification body from at most the last five chat messages; with 8 messages,
     * subList(3, 8) keeps indices 3 to 7. Each message gets its 1-based position in place of a
     * real timestamp. A sender whose photo is an android.resource URI gets the bundled user icon.
     * Other photos are loaded by Glide as circle-cropped bitmaps, and the code falls back to the
     * bundled icon when loading fails.
     */
    private NotificationCompat.Style buildInboxStyle() {
        List<ChatMessage> msgs = getGameState().getMessages();

        // keep only the last five messages
        msgs = msgs.subList(msgs.size() > 5 ? msgs.size() - 5 : 0, msgs.size());

        NotificationCompat.MessagingStyle style = new NotificationCompat.MessagingStyle("me").setConversationTitle(getResources().getString(R.string.sala_en_vivo));

        final int[] counter = {0};
        for (ChatMessage msg : msgs) {
            counter[0]++;
            Bitmap icon = null;
            if (msg.sender.getFoto().startsWith("android.resource")) {
                Person person = new Person.Builder().setName(msg.sender.getNombre()).setIcon(IconCompat.createWithResource(getApplicationContext(), R.drawable.user128))
                        .setKey(msg.sender.getId().toString()).build();

                style.addMessage(msg.text, counter[0], person);
            } else {
                // get() blocks until Glide finishes. This code is reached from the BACKGROUND-mode
                // subscriber onMensajeChat, not from the main thread.
                Future<Bitmap> bm = Glide.with(getApplicationContext()).asBitmap().apply(RequestOptions.circleCropTransform()).placeholder(R.drawable.user128)
                        .error(R.drawable.user128).load(msg.sender.getFoto()).submit();

                try {
                    icon = bm.get();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                Person person = new Person.Builder().setName(msg.sender.getNombre()).setIcon( icon!=null?IconCompat.createWithBitmap(icon):IconCompat.createWithResource(getApplicationContext(), R.drawable.user128))
                        .setKey(msg.sender.getId().toString()).build();

                style.addMessage(msg.text, counter[0], person);
            }
        }

        return style;
    }

    /**
     * Linear search by exact name that returns the first match. Returns null when no name matches
     * or the list is empty.
     */
    public static ServerInfo findRoom(String key)
    {
        for (ServerInfo serverInfo : rooms) {
            if (serverInfo.getName().equals(key)) {
                return serverInfo;
            }
        }
        return null;
    }

    /**
     * Sorts rooms by slot limit, largest first, then returns the first room that is not marked
     * default. For example, limits 4, 10 and 6 are tried in the order 10, 6, 4. Returns null if
     * every room is default or the list is empty.
     */
    private ServerInfo pickAvailableRoom() {
        Collections.sort(rooms,  (o1, o2) -> compareRooms(o1,o2) );

        for (ServerInfo room : rooms) {
            if (!room.getIsDefault()) {
                return room;
            }
        }

        return null;
    }

    public void connectToAnyRoom() {
        ServerInfo room = null;

        room = pickAvailableRoom();

        // With no eligible room, nothing is connected and IdHolder(-3) is posted on the bus.
        if (room != null) {
            connect(room);
        } else {
            EventBus.getDefault().post(new IdHolder(-3));

            Log.d("LiveService", "sin mas salas disponibles");
        }

    }

    public void connectToRoom(String roomName) {
        ServerInfo room = null;

        room = findRoom(roomName);

        // An unknown name posts IdHolder(-4) instead of connecting.
        if (room != null) {
            connect(room);
        } else {
            EventBus.getDefault().post(new IdHolder(-4));

            Log.d("LiveService", "sin mas salas disponibles");
        }

    }

    /**
     * Cancels the session countdown before stopping the socket, notifies the listener directly,
     * then resets started and counter. client and session stay assigned, so a later connect reuses
     * the same client object.
     */
    public void disconnect() {
        if(session!=null) {
            session.cancelCountdown();
        }

        if(client !=null) {
            client.stop();
        }

        Log.d("LiveService", "disconnect");
        if(listener!=null) {
            listener.onDisconnect();
        }
        started = false;
        counter = 0;
    }

    public void updateOwnPhoto(Player user) {
        // Updates the local player's account id and photo before sending the update. A null user
        // id sets the account id to null.
        getGameState().getCurrentPlayer().setAccountId(user.getId() != null ? user.getId().longValue() : null).setPhoto(user.getFoto());

        String message = JsonProtocolHandler.encodeUpdate(getGameState().getCurrentPlayer().getId(),user);
        dispatch(message);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Create a Notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationChannel channel = new NotificationChannel("TFSimplifiedCodingChannel", "TFSimplifiedCodingChannel", NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("This is a channel for TF Notifications");
            //Set notification LED light
            channel.enableLights(true);
            channel.setLightColor(Color.BLUE);
            //Set the vibration mode for notifications sent to this channel.
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{50 });
            notificationManager.createNotificationChannel(channel);
        }

        // Registering lets onMensajeChat and onMensajeFromNotificacion receive bus events.
        // onDestroy unregisters before it disconnects.
        EventBus.getDefault().register(this);
        Log.d("LiveService", "onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);

        disconnect();

        Log.d("LiveService", "onDestroy");
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMensajeChat(ItemWrapper wrapper) {
        // Does nothing unless setNotificationsEnabled(true) was called. The wrapper's content is
        // never read; the notification always shows the latest messages from the game state. The
        // fixed request code 101 and notification id 200 make each new message replace the
        // previous notification instead of adding another.
        if(notificationsEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            int flag;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // From Android S on, the pending intent must be mutable so the system can attach
                // the typed RemoteInput reply to it.
                flag = PendingIntent.FLAG_MUTABLE | 0x08000000;
            } else {
                flag = PendingIntent.FLAG_UPDATE_CURRENT;
            }
            PendingIntent pendingIntent =PendingIntent.getBroadcast(getApplicationContext(), 101, new Intent(getApplicationContext(), NotificationReceiver.class
            ).putExtra("keyintenthelp", 101), flag);

                // This key must match the key NotificationReceiver uses to read the reply text.
                RemoteInput remoteInput
                        = new RemoteInput.Builder("TFNotificationReply").setLabel(getResources().getString(R.string.escribe_mensaje)).build();



                NotificationCompat.Action replyAction = new NotificationCompat.Action.Builder(android.R.drawable.ic_delete,
                         getResources().getString(R.string.responder), pendingIntent)
                        .addRemoteInput(remoteInput)
                        .build();


               NotificationCompat.Builder notification = new NotificationCompat.Builder(this, "TFSimplifiedCodingChannel")
                        .setSmallIcon(android.R.drawable.ic_dialog_email)
                        .setStyle(buildInboxStyle())

                        .setContentTitle(getResources().getString(R.string.jugadores_dicen))
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent)

                        .addAction(replyAction);

                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(200, notification.build());
        }
    }

    public void setOwnVote(int vote) {
        // Updates the local status in the session first, when one exists, and then sends the
        // estimate to the server.
        if(session!=null) {
            session.updatePlayerStatus(getGameState().getCurrentPlayer().getId(), vote);
        }
        String message = JsonProtocolHandler.encodeEstimate(getGameState().getCurrentPlayer().getId(), vote);

        dispatch(message);
    }

    /**
     * The arguments are swapped, so rooms sort in descending order of slot limit.
     */
    private static int compareRooms(ServerInfo a, ServerInfo b) {
        return Integer.compare(b.getSlotLimit(), a.getSlotLimit());
    }

    public static  boolean hasRooms() {
        return rooms.size()>0;
    }

    public void setConnectionListener(ConnectionListener mListener) {
        this.listener = mListener;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    public void setNotificationsEnabled(boolean enable) {
        this.notificationsEnabled = enable;
    }

    /**
     * Needs a prior connect, because session stays null until the first connect.
     */
    public void requestStart() {
        session.finishRound();
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    public void addToCounter(int i) {
        counter += i;
    }

    public void sendList(List<Card> cards) {
        getGameState().setCards(cards);
    }

    public int getCounter() {
        return counter;
    }

    /**
     * Returns null before the first connect. Every method that calls
     * getGameState().getCurrentPlayer() therefore needs a connection first.
     */
    public GameManager getGameState() {
        return session != null ? session.getRoom() : null;
    }

    public void dispatchRoomEvent(RoundStats info) {
        String message = JsonProtocolHandler.encodeClientInfo(info);
        dispatch(message);
    }

    public class LocalBinder extends Binder
    {
        public LiveService getService() {
            return LiveService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMensajeFromNotificacion(TextWrapper textWrapper)    {
        sendChatMessage(textWrapper.getText());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system does not restart the service after killing it, and starting it does nothing
        // beyond this; work is driven through the bound interface.
        return START_NOT_STICKY;
    }

    public void dispatchPlayerEvent(PlayerState info) {
        // Sends a kick message built from the id of the given player.
        dispatch(JsonProtocolHandler.encodeKick(info.getId()));
    }

    public void dispatchReadyEvent() {
        dispatch(JsonProtocolHandler.encodeApprove(getGameState().getCurrentPlayer().getId()));
    }

    public void dispatchAnswer(Integer wordId,Category value) {
        dispatch(JsonProtocolHandler.encodeNewReview(getGameState().getCurrentPlayer().getId(), wordId, value));
    }

    public void dispatchVote(Integer wordId, Category value) {
        dispatch(JsonProtocolHandler.encodeOldReview(getGameState().getCurrentPlayer().getId(), wordId, value));
    }

    public void dispatchStop(){
        String message = JsonProtocolHandler.encodeSale(getGameState().getCurrentPlayer().getId());
        dispatch(message);
    }

    public void sendChatMessage(String message) {
        message = JsonProtocolHandler.encodeChat(getGameState().getCurrentPlayer().getId(), message);
        dispatch(message);
    }

    public void dispatchRoomInfo(FaceInfo info) {
        String message = JsonProtocolHandler.encodeInvite(info);
        dispatch(message);
    }

    public void submitWords(List<CategoryWord> playerMap) {
        String message = JsonProtocolHandler.encodePlayerSummaries(playerMap);
        dispatch(message);
    }

    public boolean isStarted() {
        return started;
    }
}
