/*
 * Robolectric tests of the home screen on a simulated 360 by 800 dp xhdpi device with native
 * drawing: the launcher opens the menu, a quick tap on the name field keeps the name dialog open,
 * and a login survives the API later refusing its session. Each test starts Host's servers first,
 * then drives real activities and lets the main looper run with Host.idleUntil until the awaited
 * text or started activity appears. The third test chains two activities by hand, taking the
 * intent one started and building the next from it.
 */
package com.lannenia.valdelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.connectivity.MainMenuView;
import app.service.GameApi;
import com.lannenia.valdelia.desafios.activities.MainDesafiosActivity;

/**
 * The start, as the host runs the app: the stand-in servers on loopback, then the launcher
 * activity of the manifest. It prints what the first screen shows and draws it to
 * target/valdelia-start.png (README, "Start").
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp-xhdpi")
public class MainActivityTest {

    @Test
    public void theLauncherOpensTheHomeMenu() throws Exception {
        Host.start();
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class is taken from the manifest's launch intent, so the assertion below checks what
        // the manifest names rather than assuming it.
        Activity home = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        View root = home.getWindow().getDecorView();
        // The live rooms' player count comes once the stand-in API has answered.
        Host.idleUntil(() -> texts(root).contains("0 "));
        // Two more seconds of looper time let the entrance animations reach their end before the
        // texts are read and the window drawn.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        List<String> texts = texts(root);

        assertEquals(MainActivity.class, home.getClass());
        // The first view in the content frame must be the menu itself.
        assertTrue(((ViewGroup) root.findViewById(android.R.id.content)).getChildAt(0) instanceof MainMenuView);
        for (int text : new int[]{R.string.juego_vivo, R.string.jugar_ya, R.string.como_jugar}) {
            assertTrue(texts.toString(), texts.contains(app.getString(text)));
        }
        assertTrue(texts.toString(), texts.contains("0 "));

        System.out.println("First screen, " + home.getClass().getName() + ": " + texts);
        File png = new File("target/valdelia-start.png");
        draw(root, png);
        System.out.println("Drawn to " + png.getAbsolutePath());
    }

    @Test
    public void aTapOnTheNameFieldBeforeItsTickHasLoadedLeavesTheNameDialogOpen() throws Exception {
        Host.start();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opens the name dialog, which becomes the latest dialog read next.
        home.menuListener.onTitleClicked();
        Dialog names = ShadowDialog.getLatestDialog();
        EditText field = Host.all(names.getWindow().getDecorView(), EditText.class).get(0);
        // No looper time passes between opening and tapping, so this bare ACTION_UP at 10,10 lands
        // before anything the dialog posted has run.
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));

        assertTrue(names.isShowing());
    }

    @Test
    public void theOnlineButtonLogsInAndALostSessionSendsThePlayerHomeToLogInAgain() throws Exception {
        Host.start();
        // Read when the sign-in runs; the name set here is the one checked once logged in.
        System.setProperty("valdelia.stub.google.account", "g-ana,Ana,,token-ana");
        System.setProperty("valdelia.stub.firebase.token", "push-ana");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = controller.get();
        View menu = home.getWindow().getDecorView();
        Host.idleUntil(() -> Host.find(menu, "0 ") != null);

        Host.tap(menu, home.getString(R.string.desafio_online));
        Host.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), home.getString(R.string.log_in));
        ShadowActivity shadow = Shadows.shadowOf(home);
        // The started sign-in activity never runs; its result is fed back as RESULT_OK with an
        // empty intent.
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        // Logged in against the stand-in; once the spinner is gone the challenges open.
        assertTrue(Host.idleUntil(() -> shadow.peekNextStartedActivity() != null));
        Intent challenges = shadow.getNextStartedActivity();
        assertEquals(MainDesafiosActivity.class.getName(), challenges.getComponent().getClassName());
        assertTrue(home.loggedIn);
        assertEquals("Ana", GameApi.getInstance().getCurrentPlayer(home).getNombre());

        // After this restart the session the login got is refused, as the challenges screen finds
        // next.
        Host.restartApi();
        // The home screen leaves the front first, as it does when the challenges open on a device.
        controller.pause().stop();
        ActivityController<MainDesafiosActivity> challengesScreen = Robolectric.buildActivity(MainDesafiosActivity.class, challenges).setup();
        MainDesafiosActivity screen = challengesScreen.get();
        // Its first call that needs the session (the push token) is refused: back to the home screen.
        assertTrue(Host.idleUntil(() -> Shadows.shadowOf(screen).peekNextStartedActivity() != null));
        Intent back = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(screen.isFinishing());
        // The finishing screen leaves the front, and with it the challenge events of later tests.
        challengesScreen.pause().stop().destroy();
        // The lost session leaves the app marked to sync when a screen resumes.
        assertTrue(ValdeLiaApp.getInstance().shouldSyncOnResume());

        // Cleared so the wait below can only pass on a new login.
        home.loggedIn = false;
        // The intent the challenges screen sent is delivered to the existing home screen, which
        // then restarts and resumes.
        controller.newIntent(back).restart().resume();
        assertTrue(Host.idleUntil(() -> home.loggedIn));
        assertFalse(ValdeLiaApp.getInstance().shouldSyncOnResume());
    }

    /**
     * Robolectric runs view animations without drawing frames: the entrance animations that have
     * ended are taken off, as the next frame does on a device, before the window is drawn.
     */
    private static void draw(View root, File png) throws Exception {
        clearEnded(root);
        // Sized from the laid-out root, so the activity must already be set up; a zero-size root
        // would make createBitmap fail.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void clearEnded(View view) {
        if (view.getAnimation() != null && view.getAnimation().hasEnded()) {
            view.clearAnimation();
        }
        // The instanceof test is part of the loop condition, so a leaf view stops the recursion
        // with no iterations.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            clearEnded(((ViewGroup) view).getChildAt(i));
        }
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        for (TextView text : Host.all(view, TextView.class)) {
            // isShown also needs every ancestor visible, so text on hidden screens is left out.
            if (text.isShown()) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }
}
