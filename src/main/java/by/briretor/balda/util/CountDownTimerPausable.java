package by.briretor.balda.util;

import android.os.CountDownTimer;
import android.os.SystemClock;

/**
 * Countdown that can be paused: start() begins it or goes on from where pause() stopped it, and
 * cancel() stops it so that the next start() counts the whole time again. Ticks and the finish
 * come on the thread that started it, as with CountDownTimer.
 */
public abstract class CountDownTimerPausable {

    private final long millisInFuture;
    private final long countDownInterval;
    private long millisRemaining;
    private long stopTime;
    private CountDownTimer timer;

    public CountDownTimerPausable(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
        millisRemaining = millisInFuture;
    }

    /**
     * Does nothing while the countdown is already running.
     */
    public void start() {
        if (timer == null) {
            stopTime = SystemClock.elapsedRealtime() + millisRemaining;
            timer = new CountDownTimer(millisRemaining, countDownInterval) {
                @Override
                public void onTick(long millisUntilFinished) {
                    CountDownTimerPausable.this.onTick(millisUntilFinished);
                }

                @Override
                public void onFinish() {
                    timer = null;
                    millisRemaining = millisInFuture;
                    CountDownTimerPausable.this.onFinish();
                }
            };
            timer.start();
        }
    }

    public void pause() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            millisRemaining = Math.max(0, stopTime - SystemClock.elapsedRealtime());
        }
    }

    public void cancel() {
        pause();
        millisRemaining = millisInFuture;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();
}
