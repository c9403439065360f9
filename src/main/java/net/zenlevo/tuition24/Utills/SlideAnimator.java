/*
 * Toggles a RelativeLayout between two states with top and bottom slide animations, tracking which
 * side is shown and whether a slide is running. slideUp acts only while the top state is current,
 * slideDown only when it is not, and neither starts while a slide is running. The end callback
 * flips the state and sets the stored layout's visibility.
 */
package net.zenlevo.tuition24.Utills;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.inschool.inschool.R;

public class SlideAnimator implements Animation.AnimationListener {

    /**
     * Starts as true, so the first call that has any effect must be slideUp.
     */
    private volatile boolean isTopShown = true;
    /**
     * Set by the start callback and cleared by the end callback; isAnimating exposes it.
     */
    private volatile boolean animating = false;
    private Context context;
    private Animation topAnimation, bottomAnimation;
    /**
     * The last target passed to either slide method; onAnimationEnd changes this view's
     * visibility, so it must be the view being animated.
     */
    RelativeLayout layout;
    public SlideAnimator(Context context) {
        this.context = context;
        loadAnimations();
    }

    private void loadAnimations()
    {
        topAnimation = AnimationUtils.loadAnimation(context, R.anim.move_top);
        bottomAnimation = AnimationUtils.loadAnimation(context, R.anim.move_bottom);

        topAnimation.setAnimationListener(this);
        bottomAnimation.setAnimationListener(this);
    }

    public void cancelAnimations()
    {
        topAnimation.cancel();
        bottomAnimation.cancel();
    }

    public boolean isAnimating()
    {
        return animating;
    }

    public void slideDown(RelativeLayout target)
    {
        if (target == null)
            return;

        // The target is stored before the guard, so even a call that is refused changes which view
        // the next end callback updates.
        layout = target;

        if (isTopShown || animating)
            return;

        // Made visible first, so the slide can be seen after a slide up has left the view GONE.
        target.setVisibility(View.VISIBLE);
        target.startAnimation(bottomAnimation);
    }

    public void slideUp(RelativeLayout target)
    {
        if (target == null)
            return;

        layout = target;

        if (!isTopShown || animating)
            return;

        target.setVisibility(View.VISIBLE);
        target.startAnimation(topAnimation);
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
        animating = true;
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {

    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        if (animation == topAnimation)
        {
            // After sliding up, the layout is hidden and the next allowed call is slideDown.
            isTopShown = false;
            layout.setVisibility(View.GONE);
        }
        else if (animation == bottomAnimation)
        {
            // After sliding down, the layout stays visible and the next allowed call is slideUp.
            isTopShown = true;
            layout.setVisibility(View.VISIBLE);
        }
        animating = false;
    }
}
