package com.lannenia.valdelia;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.lannenia.valdelia.live.services.LiveService;

import app.callback.HttpRequestTask;
import app.model.ApiResponse;
import app.model.Player;
import app.service.GameApi;
import app.service.LoginApi;

import standin.GameApiServer;
import standin.LiveRoomServer;

/**
 * What the app finds on the machine it runs on: the stand-in servers on loopback with the app
 * pointed at them (valdelia.server.url for the game API, which lists the live room server at
 * valdelia.live.port), its in-process services bound as the system binds them, and sounds that
 * play. The app reads its server setting once (AppConfig), so the servers start once and stay
 * up; the tests that use them run in the NATIVE graphics sandbox, where nothing has read the
 * setting before.
 */
public final class Host {

    public static GameApiServer api;

    public static synchronized GameApiServer start() throws Exception {
        if (api == null) {
            System.setProperty("valdelia.live.port", String.valueOf(new LiveRoomServer().start(0)));
            api = GameApiServer.start(0);
            System.setProperty("valdelia.server.url", "https://127.0.0.1:" + api.getPort());
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        bind(ComService.class);
        bind(LiveService.class);
        return api;
    }

    /**
     * The API server restarts on its port and has forgotten every session, as a real one can.
     */
    public static synchronized void restartApi() throws Exception {
        int port = api.getPort();
        api.stop();
        api = GameApiServer.start(port);
    }

    /**
     * Runs the main looper while the servers answer, until the condition holds (10 s at most).
     */
    public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        return condition.getAsBoolean();
    }

    /**
     * Taps the view showing this text, or the nearest of its parents that takes taps.
     */
    public static void tap(View root, String text) {
        View view = find(root, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    public static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Every view of this type under the root, the root included, in layout order.
     */
    public static <T extends View> List<T> all(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(all(((ViewGroup) view).getChildAt(i), type));
        }
        return found;
    }

    /**
     * The texts of every text view under the root, in layout order.
     */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (TextView view : all(root, TextView.class)) {
            texts.add(view.getText().toString());
        }
        return texts;
    }

    /**
     * Runs an API call of the app and waits for its answer; a failure fails the test.
     */
    public static <T> T await(Consumer<HttpRequestTask.HttpCallback<T>> call) throws InterruptedException {
        List<T> answer = new ArrayList<>();
        call.accept(new HttpRequestTask.HttpCallback<T>() {
            public void onSuccess(T value) { answer.add(value); }
            public void onFailure(String result, Exception exception) { throw new AssertionError(result, exception); }
        });
        if (!idleUntil(() -> !answer.isEmpty())) {
            throw new AssertionError("no answer");
        }
        return answer.get(0);
    }

    /**
     * A new player of this name logs in; the app keeps him as its player.
     */
    public static Player login(String name) throws InterruptedException {
        Player me = GameApi.getInstance().getCurrentPlayer(RuntimeEnvironment.getApplication());
        me.setId(null);
        me.getAccounts().clear();
        me.setName(name);
        ApiResponse response = await(cb -> LoginApi.getInstance().login(RuntimeEnvironment.getApplication(), me, cb));
        if (response.getResultCode() != 1) {
            throw new AssertionError("login answered " + response.getResultCode());
        }
        return me;
    }

    private static void bind(Class<? extends Service> type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, type);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, type), Robolectric.buildService(type, intent).create().get().onBind(intent));
    }
}
