/*
 * Derives a three-state scroll state (idle, touch-dragging, settling) for a ScrollView, which
 * offers no such callback itself. Touch events set the touching flag, and view-tree scroll events
 * move the state to 1 or 2. A delayed main-thread check samples scrollY until it stops changing,
 * and only the transition back to 0 calls AdhocManager.onScrollFinished. The touch listener chains
 * to any listener the view already had, so existing touch handling keeps running.
 */
package com.fentenor;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

public class AdhocScrollListener implements View.OnTouchListener,
        ViewTreeObserver.OnScrollChangedListener {

    private ScrollView scrollView;
    private View.OnTouchListener touchDelegate;
    /**
     * True between ACTION_DOWN and ACTION_UP or ACTION_CANCEL. While it is set, the idle check
     * keeps rescheduling instead of declaring idle.
     */
    private boolean touching = false;
    /**
     * 滑动状态
     * 0 - 无滑动
     * 1 - 正在touch滑动
     * 2 - 正在settle滑动
     */
    private int scrollState = 0;
    /**
     * Milliseconds between scrollY samples. Idle is declared at least two samples after the last
     * scroll event, so about 160 ms.
     */
    private static final int IDLE_DELAY = 80;
    /**
     * Runs on the main looper, so scrollY is read on the UI thread. lastY starts at
     * Integer.MIN_VALUE, so the first sample never matches. Example of a fling released at y=300:
     * the check at 80 ms reads 450, stores it and reschedules; the check at 160 ms reads 450
     * again, matches, resets lastY and goes idle.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        private int lastY = Integer.MIN_VALUE;
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                int y = scrollView.getScrollY();
                Logger.debug("AdhocScrollListener", "handleMessage: lastY =" + lastY + ", y = " + y);
                if (!touching && lastY == y) {
                    lastY = Integer.MIN_VALUE;
                    setScrollState(0); //idle
                } else {
                    lastY = y;
                    scheduleScrollCheck(); //check again late
                }
                return true;
            }
            return false;
        }
    });

    public AdhocScrollListener(ScrollView scrollView) {
        this.scrollView = scrollView;
        if (this.scrollView == null) return;

        // Captures whatever ListenerFactory returns for the view before this object replaces it as
        // the touch listener, so that listener still receives events through onTouch.
        touchDelegate = ListenerFactory.getOnTouchListener(scrollView);
        this.scrollView.setOnTouchListener(this);
        Logger.debug("AdhocScrollListener", "AdhocScrollListener: OnTouchListener = " + View.OnTouchListener.class.getName());

        attachScrollListener();
    }

    void attachScrollListener() {
        scrollView.getViewTreeObserver().addOnScrollChangedListener(this);
    }

    private void handleDownEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Logger.debug("AdhocScrollListener", "handleDownEvent: " + event.getAction());
                touching = true;
                break;
        }
    }

    private void handleUpEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                Logger.debug("AdhocScrollListener", "handleUpEvent: " + event.getAction());
                touching = false;
                // After the finger lifts, the content may keep moving. The check confirms idle
                // only once scrollY has stopped changing.
                scheduleScrollCheck(); // may be just a fling
                break;
        }
    }

    private void scheduleScrollCheck() {
        // Removing any queued message first keeps only one check pending. Each new scroll event
        // pushes the check back by IDLE_DELAY.
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, IDLE_DELAY);
    }

    private void setScrollState(int state) {
        // Callbacks fire only on a real transition. A tap with no scrolling leaves the state at 0,
        // so its idle check reports nothing.
        if (scrollState != state) {
            scrollState = state;
            onScrollStateChanged(scrollView, state);
        }
    }

    public void onScrollStateChanged(ScrollView view, int scrollState) {
        Logger.debug("AdhocScrollListener", "onScrollStateChanged: scroll state = " + scrollState);
        if (scrollState == 0) { //idle
            AdhocManager.getInstance().onScrollFinished();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        handleDownEvent(event);
        handleUpEvent(event);

        // Returns the delegate's consumption result. With no delegate it returns false, so the
        // ScrollView still handles the touch itself.
        if (touchDelegate != null) {
            return touchDelegate.onTouch(v, event);
        }

        return false;
    }

    @Override
    public void onScrollChanged() {
        // Scrolling while no finger is down means a fling or programmatic scroll, so each such
        // event restarts the delayed idle check.
        if (touching) {
            setScrollState(1); //touches down
        } else {
            setScrollState(2); //scrolling
            scheduleScrollCheck(); //check later once in a while
        }
    }
}
