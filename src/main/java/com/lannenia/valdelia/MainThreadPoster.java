/*
 * Runs when certificates finish loading and hands the ready signal to the activity's main-thread
 * handler.
 */
package com.lannenia.valdelia;

class MainThreadPoster implements Runnable {

    final MainActivity activity;

    MainThreadPoster(MainActivity activity) {
        this.activity = activity;
    }


    @Override
    public void run() {
        activity.mainHandler.post(new ReadyNotifier(this));
    }
}
