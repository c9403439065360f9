/*
 * Stand-in for rjsv.floatingmenu.floatingmenubutton.FloatingMenuButton of the floatingMenu library
 * (served only by JitPack, not here), with the members of the app's modified copy that
 * TutorLRActivity calls: a round button that can be dragged within its parent (setParentWandH
 * gives the parent's width and height, the track listener hears each move), and that opens and
 * closes a menu of the sub-buttons declared inside it, reporting each change of state.
 */
package rjsv.floatingmenu.floatingmenubutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import rjsv.floatingmenu.floatingmenubutton.listeners.FloatingMenuStateChangeListener;

public class FloatingMenuButton extends FrameLayout {

    /**
     * Distance of the sub-buttons' centres from the button's centre, in dp.
     */
    private static final int RADIUS_DP = 100;

    private final List<View> subButtons = new ArrayList<>();
    private boolean open = false;
    private FloatingMenuStateChangeListener stateChangeListener;
    private OnTrackListener trackListener;
    private double[] parentSize;
    private float downX, downY, startX, startY;
    private boolean dragging = false;

    public FloatingMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (open)
                    closeMenu();
                else
                    openMenu();
            }
        });
    }

    /**
     * The sub-buttons stay in the view tree, hidden, until the menu opens.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            subButtons.add(child);
            child.setVisibility(GONE);
        }
    }

    public void setParentWandH(double[] size) {
        parentSize = size;
    }

    public void setOntrackListen(OnTrackListener listener) {
        trackListener = listener;
    }

    public void setStateChangeListener(FloatingMenuStateChangeListener listener) {
        stateChangeListener = listener;
    }

    /**
     * Shows the sub-buttons on a half circle around the button, in the parent so that they can be
     * tapped outside the button's bounds.
     */
    private void openMenu() {
        if (open || !(getParent() instanceof ViewGroup))
            return;
        ViewGroup parent = (ViewGroup) getParent();
        float radius = RADIUS_DP * getResources().getDisplayMetrics().density;
        float cx = getX() + getWidth() / 2f, cy = getY() + getHeight() / 2f;
        // The half circle opens towards the wider side: to the right of a button in the left
        // half of the parent, to the left otherwise.
        double from = cx < parent.getWidth() / 2f ? -Math.PI / 2 : Math.PI / 2;
        int n = subButtons.size();
        for (int i = 0; i < n; i++) {
            View sub = subButtons.get(i);
            if (sub.getParent() != parent) {
                ((ViewGroup) sub.getParent()).removeView(sub);
                parent.addView(sub);
            }
            sub.setVisibility(VISIBLE);
            sub.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            double angle = from + (n > 1 ? Math.PI * i / (n - 1) : Math.PI / 2);
            sub.setX((float) (cx + radius * Math.cos(angle)) - sub.getMeasuredWidth() / 2f);
            sub.setY((float) (cy + radius * Math.sin(angle)) - sub.getMeasuredHeight() / 2f);
        }
        open = true;
        if (stateChangeListener != null)
            stateChangeListener.onMenuOpened(this);
    }

    public void closeMenu() {
        if (!open)
            return;
        for (View sub : subButtons)
            sub.setVisibility(GONE);
        open = false;
        if (stateChangeListener != null)
            stateChangeListener.onMenuClosed(this);
    }

    /**
     * A drag moves the button, kept inside the parent's size, and closes an open menu; a tap
     * opens or closes the menu.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                startX = getX();
                startY = getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX, dy = event.getRawY() - downY;
                if (!dragging && Math.hypot(dx, dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    dragging = true;
                    closeMenu();
                }
                if (dragging) {
                    float x = startX + dx, y = startY + dy;
                    if (parentSize != null) {
                        x = (float) Math.max(0, Math.min(x, parentSize[0] - getWidth()));
                        y = (float) Math.max(0, Math.min(y, parentSize[1] - getHeight()));
                    }
                    setX(x);
                    setY(y);
                    if (trackListener != null)
                        trackListener.onTrack(x, y);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging)
                    performClick();
                dragging = false;
                return true;
            default:
                dragging = false;
                return true;
        }
    }

    /**
     * Hears the button's position while it is dragged.
     */
    public interface OnTrackListener {
        void onTrack(float x, float y);
    }
}
