/*
 * Plays preloaded slide animations on a view. Four animations are loaded from resources, but only
 * left and right are exposed. getInstance returns the cached instance when one exists; otherwise
 * it builds a new one without storing it.
 */
package net.zenlevo.tuition24.Utills;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.inschool.inschool.R;

public class MoveAnimator {

    private Context context;
    private Animation leftAnimation, rightAnimation, topAnimation, bottomAnimation;
    private static MoveAnimator instance = null;

    public static MoveAnimator getInstance(Context context)
    {
        if (instance != null)
            return instance;

        return new MoveAnimator(context);
    }

    public MoveAnimator(Context context) {
        this.context = context;
        loadAnimations();
    }

    private void loadAnimations()
    {
        // Loaded once per instance, and the same Animation objects are reused for each target
        // view.
        leftAnimation = AnimationUtils.loadAnimation(context, R.anim.move_left);
        rightAnimation = AnimationUtils.loadAnimation(context, R.anim.move_right);

        topAnimation = AnimationUtils.loadAnimation(context, R.anim.move_top);
        bottomAnimation = AnimationUtils.loadAnimation(context, R.anim.move_bottom);
    }

    public void moveLeft(View target)
    {
        // Visibility is not changed, so the view must already be shown for the motion to be seen.
        target.startAnimation(leftAnimation);
    }

    public void moveRight(View target)
    {
        target.startAnimation(rightAnimation);
    }
}
