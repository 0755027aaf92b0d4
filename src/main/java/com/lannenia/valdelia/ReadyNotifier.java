/*
 * On the main thread, marks certificates ready and refreshes live counts, which appear once lobby
 * data is loaded.
 */
package com.lannenia.valdelia;

class ReadyNotifier implements Runnable {
    final MainThreadPoster poster;

    ReadyNotifier(MainThreadPoster poster) {
        this.poster = poster;
    }

    @Override
    public void run() {
        poster.activity.serviceReady = true;
        poster.activity.refreshPlayerCount();
    }
}
