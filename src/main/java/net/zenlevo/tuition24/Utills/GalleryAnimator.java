/*
 * Shows a view with a slide-in animation and hides it at once. Both animations are loaded once per
 * instance; the instance listens only to the right-hand one, whose end sets the view field to
 * GONE.
 */
package net.zenlevo.tuition24.Utills;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.inschool.inschool.R;

public class GalleryAnimator implements Animation.AnimationListener {

    private Context context;
    private Animation leftAnimation, rightAnimation;
    private View view;

    public GalleryAnimator(Context context) {
        this.context = context;
        loadAnimations();
    }

    public static GalleryAnimator create(Context context)
    {
        return new GalleryAnimator(context);
    }

    private void loadAnimations()
    {
        // Loaded with the constructor's context, and the same two Animation objects are reused for
        // every view this instance animates.
        leftAnimation = AnimationUtils.loadAnimation(context, R.anim.gallery_left);
        rightAnimation = AnimationUtils.loadAnimation(context, R.anim.gallery_right);

        // Only rightAnimation reports to this listener, so the end callback acts only for it.
        rightAnimation.setAnimationListener(this);
    }

    public void hide(View target)
    {
        target.setVisibility(View.GONE);
    }

    public void show(View target)
    {
        target.setVisibility(View.VISIBLE);
        // The view is made visible first so that the slide plays on a shown view.
        target.startAnimation(leftAnimation);
    }

    @Override
    public void onAnimationStart(Animation animation)
    {

    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        // The identity check picks out the right-hand animation; the left one ends with no action
        // here.
        if (animation == rightAnimation)
            view.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {

    }
}
