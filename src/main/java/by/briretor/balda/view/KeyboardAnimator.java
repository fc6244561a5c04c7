/*
 * Slides the keyboard grid in from below while fading out the bottom panel and, after a delay, the
 * word panel; hiding plays the reverse. Each call flips the visible flag at once, so a second call
 * in the same direction returns early. If a call arrives while the keyboard's earlier translation
 * is still running, getScale turns the elapsed part into a fraction. The new animations then start
 * from an offset and run for a duration scaled by that fraction. The hide listener makes the
 * keyboard invisible only if no show has happened since the hide began.
 */
package by.briretor.balda.view;

import android.os.SystemClock;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import by.briretor.balda.Log;

public class KeyboardAnimator {

    private static final String TAG = KeyboardAnimator.class.getSimpleName();
    /**
     * Durations in milliseconds; panel fades are also scaled by the same fraction as the keyboard
     * slide.
     */
    private static final int KEYBOARD_ANIMATION_DURATION = 400;
    private static final int PANEL_ANIMATION_DURATION = 200;
    /**
     * Delay before the word panel fades on show; hideKeyboard also uses it to tell whether that
     * fade had begun.
     */
    private static final int HIDE_WORD_OFFSET = 200;
    private final KeyboardView keyboard;
    private final View bottomPanelView;
    private final View wordPanelView;
    /**
     * Logical state, changed as soon as show or hide is called rather than when the animations
     * finish.
     */
    private boolean visible = false;

    public KeyboardAnimator(KeyboardView keyboard, View bottomPanelView, View wordPanelView) {
        this.keyboard = keyboard;
        this.bottomPanelView = bottomPanelView;
        this.wordPanelView = wordPanelView;
    }

    public void showKeyboard() {
        if (visible) {
            Log.d(TAG, "showKeyboard - already shown");
            return;
        }

        // A finished hide leaves the keyboard INVISIBLE, so it must be made visible before it can
        // be animated.
        if (keyboard.getVisibility() != View.VISIBLE) {
            keyboard.setVisibility(View.VISIBLE);
            Log.d(TAG, "showKeyboard - keyboard was invisible, turned to visible now");
        }

        visible = true;
        // Measured before clearAnimation, because clearing drops the running animation that
        // getScale inspects.
        float scale = getScale(keyboard.getAnimation());
        keyboard.clearAnimation();

        // Starts scale times the height below its place, e.g. height 300 with scale 1 starts 300
        // px down; after a hide that ran 100 ms (scale 0.25) it starts 75 px down and takes 100
        // ms.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, keyboard.getHeight() * scale, 0);
        translateAnimation.setDuration(Math.round(KEYBOARD_ANIMATION_DURATION * scale));
        keyboard.startAnimation(translateAnimation);
        keyboard.setEnabled(true);

        bottomPanelView.clearAnimation();

        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        // fillAfter keeps the panel at alpha 0 after the fade, since the animation does not change
        // the view's own alpha.
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setDuration(Math.round(PANEL_ANIMATION_DURATION * scale));
        bottomPanelView.startAnimation(alphaAnimation);

        wordPanelView.clearAnimation();

        AlphaAnimation wordAnimation = new AlphaAnimation(1, 0);
        wordAnimation.setFillAfter(true);
        wordAnimation.setDuration(Math.round(PANEL_ANIMATION_DURATION * scale));
        wordAnimation.setStartOffset(HIDE_WORD_OFFSET);
        wordPanelView.startAnimation(wordAnimation);

        Log.d(TAG, "showKeyboard - animation started");
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Returns 1 unless the animation has started, has not ended and has run less than 400 ms; then
     * it returns elapsed/400, e.g. 100 ms gives 0.25. A null animation gives 1.
     */
    private static float getScale(Animation animation) {
        float scale = 1.f;

        if (animation != null && animation.hasStarted() && !animation.hasEnded()) {
            long ellapsed = SystemClock.uptimeMillis() - animation.getStartTime();
            if (ellapsed < KEYBOARD_ANIMATION_DURATION) {
                Log.d(TAG, "hideKeyboard - translate animation played only " + ellapsed + " ms");
                scale = ellapsed / ((float) KEYBOARD_ANIMATION_DURATION);
            }
        }
        return scale;
    }

    public void hideKeyboard() {
        if (!visible) {
            Log.d(TAG, "hideKeyboard - already hidden");
            return;
        }

        visible = false;

        float scale = getScale(keyboard.getAnimation());

        // Starts at (1 - scale) times the height, e.g. a show stopped at scale 0.25 starts 0.75 of
        // the height down and reaches full height in 100 ms.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, keyboard.getHeight() * (1 - scale), keyboard.getHeight());
        translateAnimation.setFillAfter(true);
        translateAnimation.setDuration(Math.round(KEYBOARD_ANIMATION_DURATION * scale));
        translateAnimation.setAnimationListener(hideKeyboardListener);
        keyboard.clearAnimation();
        keyboard.startAnimation(translateAnimation);
        // A disabled KeyboardView drops touches in its dispatchTouchEvent.
        keyboard.setEnabled(false);

        bottomPanelView.clearAnimation();

        // Fades the bottom panel back in from 1 - scale, starting after a 200 ms delay.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1 - scale, 1);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setStartOffset(PANEL_ANIMATION_DURATION);
        alphaAnimation.setDuration(Math.round(PANEL_ANIMATION_DURATION * scale));
        bottomPanelView.startAnimation(alphaAnimation);

        float toValue = 1 - scale;
        Animation animation = wordPanelView.getAnimation();
        boolean doAnimation = true;
        // Checks whether the word panel's own delayed fade from showKeyboard is still running.
        if (animation != null && animation.hasStarted() && !animation.hasEnded()) {
            long ellapsedTime = SystemClock.uptimeMillis() - animation.getStartTime();
            if (ellapsedTime > HIDE_WORD_OFFSET) {
                // Resumes from the alpha that fade had reached, e.g. 300 ms elapsed gives 1 -
                // 100/200 = 0.5.
                toValue = 1.f - (ellapsedTime - HIDE_WORD_OFFSET) / (float) PANEL_ANIMATION_DURATION;
            } else {
                // The fade is still inside its delay, so clearing it below restores full opacity
                // and no fade-in is needed.
                doAnimation = false;
            }
        }

        wordPanelView.clearAnimation();
        if (doAnimation) {
            AlphaAnimation hideWordAnimation = new AlphaAnimation(toValue, 1);
            hideWordAnimation.setFillAfter(true);
            hideWordAnimation.setDuration(Math.round(PANEL_ANIMATION_DURATION * scale));
            wordPanelView.startAnimation(hideWordAnimation);
        }
        Log.d(TAG, "hideKeyboard - animation started");
    }

    /**
     * Ends a hide; the visible check keeps the keyboard shown if showKeyboard ran while the slide
     * was playing.
     */
    private final AnimationAdapter hideKeyboardListener = new AnimationAdapter() {
        @Override
        public void onAnimationEnd(Animation animation) {
            Log.d(TAG, "keyboard closed - turning it to invisible, animations has ended");
            if (!visible) {
                keyboard.setVisibility(View.INVISIBLE);
                keyboard.clearAnimation();
            }
        }
    };
}
