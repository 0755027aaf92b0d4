/*
 * Tests the messaging service by calling onMessageReceived directly with RemoteMessages built in
 * the test. The events the service posts on the default EventBus are collected in order by the
 * three @Subscribe handlers. setUp saves Ana, id 1000, creates the service, and then registers
 * this test on the bus; tearDown unregisters it. The three tests cover the challenge codes,
 * merging a rival's correction into a stored challenge, and the live invitation notification.
 */
package com.lannenia.valdelia.desafios.comService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import app.model.Category;
import app.model.Game;
import app.model.Game2;
import app.model.Player;
import app.model.Table;
import app.service.ChallengeService;
import app.service.GameApi;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import events.CorreccionPalabraEvent;
import events.DesafioCorregibleEvent;
import events.DesafioCreadoEvent;
import events.DesafioEvent;
import events.DesafioGanadoEvent;
import events.DesafioTerminadoEvent;

import java.util.ArrayList;
import java.util.List;

import model.NameHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class FirebaseMyMessagingServiceTest {

    /**
     * The events in arrival order; the tests assert by index, so order matters.
     */
    private final List<Object> posted = new ArrayList<>();
    private FirebaseMyMessagingService service;

    /**
     * EventBus chooses handlers by the posted event's type; these three cover the types the
     * assertions cast to.
     */
    @Subscribe
    public void on(DesafioEvent event) {
        posted.add(event);
    }

    @Subscribe
    public void on(DesafioCreadoEvent event) {
        posted.add(event);
    }

    @Subscribe
    public void on(NameHolder event) {
        posted.add(event);
    }

    @Before
    public void setUp() {
        // Ana's id 1000 equals the idCreador sent in the first test, which is why the finished
        // event counts as her own challenge.
        GameApi.getInstance().savePlayer(RuntimeEnvironment.getApplication(), new Player("Ana", 1000, null));
        service = Robolectric.setupService(FirebaseMyMessagingService.class);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // The default bus is process-wide, so without unregistering, this instance would keep
        // receiving events in later tests.
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void eachChallengeCodePostsItsEvent() {
        // Five codes give four recorded events, and the assertions fix their order: created,
        // finished, correctable, won.
        for (String code : new String[]{"1", "2", "3", "5", "7"}) {
            service.onMessageReceived(new RemoteMessage.Builder("fcm").addData("code", code)
                    .addData("nombre", "Bea").addData("id", "55").addData("idCreador", "1000").build());
        }
        assertEquals(4, posted.size());
        assertEquals(55L, ((DesafioCreadoEvent) posted.get(0)).getChallengeId());
        assertEquals("Bea", ((DesafioTerminadoEvent) posted.get(1)).getOwnerName());
        assertTrue(((DesafioTerminadoEvent) posted.get(1)).isOwnChallenge());
        assertTrue(posted.get(2) instanceof DesafioCorregibleEvent);
        assertTrue(posted.get(3) instanceof DesafioGanadoEvent);
    }

    @Test
    public void aRivalsCorrectionIsAddedToTheStoredChallenge() {
        Context context = RuntimeEnvironment.getApplication();
        Game game = new Game();
        game.setServerId(56L);
        Game2 round = new Game2();
        // The table is read from JSON with id 7 and an empty cs list; the correction below names
        // the same id 7, which links the two.
        round.putTable(new Category("Animales", 3, 1), new Gson().fromJson("{\"id\":7,\"cs\":[]}", Table.class));
        game.addRound(round);
        ChallengeService.getInstance().saveLocalChallenge(context, game);

        // Code 4 carries in "co" a correction for challenge 56 by Bea, id 2000, with a single
        // entry for table 7.
        service.onMessageReceived(new RemoteMessage.Builder("fcm").addData("code", "4").addData("nombre", "Bea")
                .addData("id", "56").addData("co", "{\"d\":56,\"jugador\":{\"nombre\":\"Bea\",\"id\":2000},"
                        + "\"cs\":[{\"id\":7,\"t\":\"N\",\"m\":\"no existe\"}]}").build());

        // Reads the stored copy back and takes the first table of the first round, which is the
        // only one.
        Table word = ChallengeService.getInstance().getLocalChallenge(context, 56).getRounds().get(0).getTableValues().iterator().next();
        // The single entry in the correction raises the victory number from its start to 1, and
        // the new card is Bea's.
        assertEquals(1, word.getVictoryNumber());
        assertEquals("Bea", word.getCards().get(0).getPlayer().getNombre());
        assertTrue(posted.get(0) instanceof CorreccionPalabraEvent);
    }

    @Test
    public void aLiveInvitationShowsANotificationThatOpensTheMenu() {
        // Code 9 carries an id, a liveServer value and a notification, and no challenge fields.
        service.onMessageReceived(new RemoteMessage.Builder("fcm").addData("code", "9").addData("id", "12")
                .addData("liveServer", "standin").setNotification("Sala", "Te invitan a jugar").build());

        Application app = RuntimeEnvironment.getApplication();
        List<Notification> shown = Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Sesame", shown.get(0).getChannelId());
        // The liveServer value must travel into the notification's content intent as an extra of
        // the same name.
        assertEquals("standin", Shadows.shadowOf(shown.get(0).contentIntent).getSavedIntent().getStringExtra("liveServer"));
        assertTrue(posted.get(0) instanceof NameHolder);
    }
}
