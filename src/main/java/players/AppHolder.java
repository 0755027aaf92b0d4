/*
 * Keeps app-wide references to the current MainActivity, an open RoomSelectDialog and a LAN
 * listener thread, so other code can navigate, show dialogs and collect discovered servers.
 * setActivity must be called first; every activity-dependent method returns silently while the
 * activity is null. startListening feeds each ListenerThread message into the dialog as a server
 * entry. stopListening or detach drops the dialog, and messages arriving after that are ignored.
 */
package players;

import actions.ActionIds;
import actions.Actions;

import android.content.Intent;

import com.lannenia.valdelia.MainActivity;
import com.lannenia.valdelia.desafios.activities.MainDesafiosActivity;
import com.lannenia.valdelia.lan.activities.JuegoActivity;

import app.connectivity.RoomSelectDialog;

import discovery.ListenerThread;

import game.lan.LanGameManager;

public class AppHolder {

	private MainActivity activity;
	private RoomSelectDialog dialog;
	private Thread listenerThread;
	private static AppHolder instance;

	/**
	 * Singleton instance of the holder, lazy initialized
	 */
	public static AppHolder getInstance() {
		if (instance == null) {
			instance = new AppHolder();
		}
		return instance;
	}

	/**
	 * Clears both references so a finished activity and its dialog are no longer held here; the
	 * listener thread keeps running.
	 */
	public void detach() {
		this.activity = null;
		this.dialog = null;
	}

	public void navigateTo(int action) {
		// GAME starts JuegoActivity with request code 13 and records the action as the LAN game
		// state; CHALLENGES starts MainDesafiosActivity without expecting a result; other actions
		// do nothing.
		if (action == Actions.GAME && activity != null) {
			Intent i = new Intent(activity, JuegoActivity.class);
			activity.startActivityForResult(i, 13);
			LanGameManager.getInstance().setGameState(action);
		}

		if (action == Actions.CHALLENGES && activity != null) {
			Intent i = new Intent(activity, MainDesafiosActivity.class);
                        activity.startActivity(i);
                }	
	}

    /**
     * Shows the room selection dialog, or lets the activity show any other dialog id
     */
    public void showDialog(int id) {
        if (activity == null) {
            return;
        }

        // The room dialog is stored so the listener from startListening can add servers to it.
        if (id == ActionIds.ROOM_SELECT_DIALOG) {
            dialog = new RoomSelectDialog(activity);
            dialog.show();
            return;
        }

        activity.showDialog(id);
    }

	public void startGame() {
		if (activity == null) { 
			return;
		}

		Intent i = new Intent(activity, JuegoActivity.class);
		activity.startActivityForResult(i, 13);
	}

	public void startListening() {
		// Stopping the previous listener also clears dialog, so a room dialog shown before
		// startListening stops receiving servers; it must be shown afterwards.
		stopListening();
		listenerThread = new ListenerThread(new ListenerThread.MessageListener() {
			@Override
			public void onMessage(String message, String ip) {
				if (dialog == null) {
					return;
				}
				// Runs on the listener thread and passes each sender ip and message to addServer.
				dialog.addServer(ip, message);
			}
		});
		listenerThread.start();
	}

	public void stopListening() {
		// Interrupts only a thread not already interrupted; the reference itself stays set.
		if (listenerThread != null && !listenerThread.isInterrupted()) {
			listenerThread.interrupt();
		}
		dialog = null;
	}

	public MainActivity getActivity() {
		return activity;
	}

	public void setActivity(MainActivity activity) {
		this.activity = activity;
	}
}
