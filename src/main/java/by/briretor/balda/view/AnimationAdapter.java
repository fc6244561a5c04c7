package by.briretor.balda.view;

import android.view.animation.Animation;

/**
 * Animation listener that does nothing, so a subclass overrides only the callbacks it needs.
 */
public abstract class AnimationAdapter implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
