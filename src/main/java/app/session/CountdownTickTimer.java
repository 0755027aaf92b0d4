/*
 * Android CountDownTimer that posts the remaining seconds once per interval, as LimitHolder when
 * useLimit is set and IndexHolder otherwise, then posts 0 and clears its owner's reference when
 * time runs out.
 */
package app.session;

import android.os.CountDownTimer;

import java.util.Date;

import events.EventDispatcher;

import model.IndexHolder;
import model.LimitHolder;

class CountdownTickTimer extends CountDownTimer {

    final SessionController owner;
    final boolean useLimit;
    final int seconds;
    final Date startTime;

    CountdownTickTimer(SessionController owner, long millisInFuture, long countDownInterval, boolean useLimit, int seconds, Date startTime) {
        super(millisInFuture, countDownInterval);
        this.owner = owner;
        this.useLimit = useLimit;
        this.seconds = seconds;
        this.startTime = startTime;
    }

    @Override
    public void onFinish() {

        if ( useLimit ) {
            EventDispatcher.getInstance().post(new LimitHolder(0));
        } else {
            EventDispatcher.getInstance().post(new IndexHolder(0));
        }

        // Clears SessionController.countdownTimer once the run completes, so its null checks see
        // no active timer.
        owner.countdownTimer = null;

    }

    @Override
    public void onTick(long millisUntilFinished) {
        Date now = new Date();
        // Remaining time comes from the wall clock against startTime, not from
        // millisUntilFinished; the cast binds to the difference before integer division, so
        // seconds 30 with 12,400 ms elapsed gives 30 - 12 = 18.
        if ( useLimit ) {
            EventDispatcher.getInstance().post(new LimitHolder(seconds - (int) (now.getTime() - startTime.getTime()) / 1000));
        } else {
            EventDispatcher.getInstance().post(new IndexHolder(seconds - (int) (now.getTime() - startTime.getTime()) / 1000));
        }
    }
}
