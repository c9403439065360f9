package net.zenlevo.tuition24.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageButton;

/**
 * An image button for stepping back and forth. A tap reports onClick. A press held past the
 * long-press timeout reports onIntervalStart, then onClick every INTERVAL ms while held, and
 * onIntervalEnd when released.
 */
public class RewindAndForwardButton extends ImageButton {

    private static final int INTERVAL = 200;
    private final Handler handler = new Handler();
    private IntervalListener intervalListener;
    private boolean inInterval = false;

    private final Runnable repeat = new Runnable() {
        @Override
        public void run() {
            if (intervalListener != null)
                intervalListener.onClick(RewindAndForwardButton.this);
            handler.postDelayed(this, INTERVAL);
        }
    };

    private final Runnable intervalStart = new Runnable() {
        @Override
        public void run() {
            inInterval = true;
            if (intervalListener != null)
                intervalListener.onIntervalStart(RewindAndForwardButton.this);
            repeat.run();
        }
    };

    public RewindAndForwardButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIntervalListen(IntervalListener listener) {
        intervalListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                handler.postDelayed(intervalStart, ViewConfiguration.getLongPressTimeout());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                handler.removeCallbacks(intervalStart);
                handler.removeCallbacks(repeat);
                if (inInterval) {
                    inInterval = false;
                    if (intervalListener != null)
                        intervalListener.onIntervalEnd(this);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (intervalListener != null)
            intervalListener.onClick(this);
        return handled;
    }

    public interface IntervalListener {
        void onIntervalStart(View view);

        void onIntervalEnd(View view);

        void onClick(View view);
    }
}
