/*
 * Static entry points that turn a message and an image, or an app event, into a top-aligned toast
 * with a custom view. Each method builds a ToastView or subclass, hands it to a new Toast through
 * setView, sets the duration and TOP gravity with zero offsets, and shows it; every method except
 * showYellow then plays a sound through SoundManager. No state is kept between calls. Only
 * NullPointerException is caught, and it is printed rather than rethrown, so a null context or
 * event part ends the call quietly, while other exceptions reach the caller.
 */
package com.lannenia.valdelia.view.commons;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.lannenia.valdelia.R;

import app.core.SoundManager;
import events.CorreccionPalabraEvent;
import events.DesafioCorregibleEvent;
import events.DesafioGanadoEvent;
import events.DesafioTerminadoEvent;
import events.LevelUpEvent;

public class ToastHelper {

    /**
     * Shows a YellowToast without any sound, unlike every other method here.
     */
    public static void showYellow(Context context, String mensaje, int icono) {
        try {
            YellowToast toaster = new YellowToast(context, mensaje, icono);
            Toast toast = new Toast(context);
            toast.setView(toaster);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP, 0, 0);
            toast.show();
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Uses the base ToastView with the fixed alert_64 drawable, so callers pass only the text.
     */
    public static void showAlert(Context context, String mensaje) {
        try {
            ToastView toaster = new ToastView(context, mensaje, R.drawable.alert_64);
            Toast toast = new Toast(context);
            toast.setView(toaster);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP, 0, 0);
            toast.show();
            // The sound follows show(), so a failure inside SoundManager leaves the toast already
            // on screen.
            SoundManager.getInstance().playPlin(context);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    public static void showIcon(Context context, String mensaje, int icono) {
        try {
            ToastView toaster = new ToastView(context, mensaje, icono);
            Toast toast = new Toast(context);
            toast.setView(toaster);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP, 0, 0);
            toast.show();
            SoundManager.getInstance().playPlin(context);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The string goes to ToastView's URL constructor, which circle-crops the loaded image instead
     * of showing it as is.
     */
    public static void showIconUrl(Context context, String mensaje, String iconoUrl) {
        try {
            ToastView toaster = new ToastView(context, mensaje, iconoUrl);
            Toast toast = new Toast(context);
            toast.setView(toaster);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP, 0, 0);
            toast.show();
            SoundManager.getInstance().playPlin(context);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same as showIcon except for the LENGTH_LONG duration.
     */
    public static void showIconLong(Context context, String mensaje, int icono) {
        try {
            ToastView toaster = new ToastView(context, mensaje, icono);
            Toast toast = new Toast(context);
            toast.setView(toaster);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP, 0, 0);
            toast.show();
            SoundManager.getInstance().playPlin(context);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }


    public static void showChallengeFix(Context context, DesafioCorregibleEvent evt) {
        try {
            // When isOwnChallenge() is true the plain own-challenge string is used; otherwise the
            // owner variant goes through String.format with getOwnerName() as its single argument,
            // so the name appears only where that resource has a placeholder for it.
            String mensaje = evt.isOwnChallenge() ? context.getResources().getString(R.string.a_corregir_tu_desafio) : String.format(context.getResources().getString(R.string.a_corregir_el_desafio_de), evt.getOwnerName());
            IconToast toaster = new IconToast(context, mensaje, R.drawable.btn_tick_blue_148);
            Toast toast = new Toast(context);
            toast.setView(toaster);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP, 0, 0);
            toast.show();
            SoundManager.getInstance().playPlin(context);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    public static void showChallengeWon(Context context, DesafioGanadoEvent evt) {
        try {
            // Same own-or-other choice as showChallengeFix, but with the star icon and
            // LENGTH_LONG.
            String mensaje = evt.isOwnChallenge() ? context.getResources().getString(R.string.ganaste_tu_desafio) : String.format(context.getResources().getString(R.string.ganaste_el_desafio_de), evt.getOwnerName());
            IconToast toaster = new IconToast(context, mensaje, R.drawable.star);
            Toast toast = new Toast(context);
            toast.setView(toaster);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP, 0, 0);
            toast.show();
            SoundManager.getInstance().playPlin(context);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    public static void showChallengeSent(Context context, String nombre, String avatar) {
        try {
            // The sender name is joined to the te_desafio string with one space; a null name
            // becomes the text "null" under Java string concatenation rather than throwing.
            String mensaje = nombre + " " + context.getResources().getString(R.string.te_desafio);
            // TextToast takes the avatar as a string, so it is loaded through the URL path with a
            // circle crop.
            TextToast toaster = new TextToast(context, mensaje, avatar);
            Toast toast = new Toast(context);
            toast.setView(toaster);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP, 0, 0);
            toast.show();
            SoundManager.getInstance().playPlin(context);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    public static void showChallengeEnded(Context context, DesafioTerminadoEvent evt) {
        try {
            String mensaje = evt.isOwnChallenge() ? context.getResources().getString(R.string.termino_tu_desafio) : String.format(context.getResources().getString(R.string.termino_desafio_de), evt.getOwnerName());
            // The null literal can only match IconToast's String constructor, so this toast takes
            // the URL path with no image source given.
            IconToast toaster = new IconToast(context, mensaje, null);
            Toast toast = new Toast(context);
            toast.setView(toaster);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP, 0, 0);
            toast.show();
            SoundManager.getInstance().playPlin(context);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    public static void showLevelUp(Context context, LevelUpEvent evt) {
        try {
            // The level label fills the subiste_nivel format string; a null level from getLevel()
            // throws NullPointerException, which the catch below absorbs.
            String mensaje = String.format(context.getResources().getString(R.string.subiste_nivel), evt.getLevel().getLabel());
            ToastView toaster = new ToastView(context, mensaje, R.drawable.ic_launcher);
            Toast toast = new Toast(context);
            toast.setView(toaster);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP, 0, 0);
            toast.show();
            SoundManager.getInstance().playPlin(context);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Mirrors showChallengeFix with the correction strings and the same blue tick icon.
     */
    public static void showCorrectionNotice(Context context, CorreccionPalabraEvent evt) {
        try {
            String mensaje = evt.isOwnChallenge() ? context.getResources().getString(R.string.tu_desafio_correccion) : String.format(context.getResources().getString(R.string.desafio_de_correccion), evt.getOwnerName());
            IconToast toaster = new IconToast(context, mensaje, R.drawable.btn_tick_blue_148);
            Toast toast = new Toast(context);
            toast.setView(toaster);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP, 0, 0);
            toast.show();
            SoundManager.getInstance().playPlin(context);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Unlike showYellow, the orange variant does play the sound after showing.
     */
    public static void showOrange(Context context, String mensaje, int icono) {
        try {
            OrangeToast toaster = new OrangeToast(context, mensaje, icono);
            Toast toast = new Toast(context);
            toast.setView(toaster);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP, 0, 0);
            toast.show();
            SoundManager.getInstance().playPlin(context);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

}
