package com.zalvotec.messagers;

import android.os.Handler;
import android.os.Message;

public class TimerHandler extends Handler {
    protected static final int MSG_UPDATE_TIME = 0;
    protected int updateRateMs;
    protected ITimerController mController;

    public TimerHandler(ITimerController timerActivator) {
        this(timerActivator, 33, true);
    }

    public TimerHandler(ITimerController timerController, int updateRate, boolean startRightAway) {
        mController = timerController;
        updateRateMs = updateRate;
        if (startRightAway)
            start();
    }

    public void start() {
        sendEmptyMessage(MSG_UPDATE_TIME);
    }

    /**
     * Set the minimum time that needs to elapse for an update event to trigger
     * this.
     *
     * @param rate the minimum time delta
     */
    public void setInterval(int rate) {
        updateRateMs = rate;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_UPDATE_TIME:
                mController.tick();
                if (mController.shouldTimerBeRunning()) {
                    // time until the next update, aligned to the update rate
                    long timeTilNext = updateRateMs - System.currentTimeMillis() % updateRateMs;
                    sendEmptyMessageDelayed(MSG_UPDATE_TIME, timeTilNext);
                }
                break;
        }
    }

    public void stop() {
        removeMessages(MSG_UPDATE_TIME);
    }

    /**
     * stop, then try to start the timer
     */
    public void update() {
        removeMessages(MSG_UPDATE_TIME);
        if (mController.shouldTimerBeRunning())
            sendEmptyMessage(MSG_UPDATE_TIME);
    }

    public interface ITimerController{
        public void tick();

        public boolean shouldTimerBeRunning();
    }
}
