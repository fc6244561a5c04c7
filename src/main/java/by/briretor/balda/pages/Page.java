/*
 * Base for full-screen pages hosted in GameActivity. After inflation it takes the activity and its
 * PageContainer, then calls onInflated. Navigation goes through the container, and most lifecycle
 * hooks are empty. draw clips the page at a bottom edge that onMeasure sets to full height and
 * onTransform moves, so only part of a page can be shown during transitions.
 */
package by.briretor.balda.pages;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import by.briretor.balda.GameActivity;
import by.briretor.balda.statistics.StatisticsFacade;
import by.briretor.balda.view.PageContainer;

public abstract class Page extends RelativeLayout {

    public static final String DIALOG = "dialog";

    protected Context context;
    protected PageContainer animator;
    private GameActivity activity;
    private int bottom;

    public Page(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor the context is not stored and the page stays visible. Otherwise
        // pages start hidden until the container shows them.
        if (!isInEditMode()) {
            this.context = context;
            setVisibility(GONE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (isInEditMode()) {
            return;
        }
        // Any other host throws, because navigation and dialogs depend on GameActivity.
        if (!(getContext() instanceof GameActivity)) {
            throw new RuntimeException("Page can be used only inside GameActivity!");
        }

        this.activity = (GameActivity) getContext();
        this.animator = activity.getPageContainer();

        // Runs only after activity and animator are set, so subclasses can use both here.
        onInflated();
    }

    public abstract void onInflated();

    public GameActivity getActivity() {
        return activity;
    }

    public FragmentManager getSupportFragmentManager() {
        return activity.getSupportFragmentManager();
    }

    public void animateTo(Class<? extends Page> clazz, PageContainer.Direction direction, Bundle data) {
        animator.animateTo(clazz, direction, data);
    }

    public void animateTo(Class<? extends Page> clazz, PageContainer.Direction direction) {
        animateTo(clazz, direction, null);
    }

    protected void animateBack(Bundle data) {
        animator.animateBack(data);
    }

    protected void show(Class<? extends Page> clazz) {
        animator.show(clazz);
    }

    protected void finish() {
        activity.finish();
    }

    public void onBackPressed() {
        animateBack(null);
    }

    public void onShow() {
        activity.bringAdToFront();
    }

    public void onPause() {
        // stub, override if needed
    }

    public void onStop() {
        // stub, override if needed
    }

    public void onPrepare(Bundle data) {
        StatisticsFacade.onPageOpened(activity, this);
    }

    public void onDestroy() {
        // stub, override if needed
    }

    protected Page getCurrent() {
        return animator.getCurrent();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    public void onResume() {
        // stub, override if needed
    }

    @Override
    public void draw(Canvas canvas) {
        if (isInEditMode()) {
            super.draw(canvas);
        } else {
            canvas.save();
            // Rows below bottom are not drawn.
            canvas.clipRect(0, 0, getWidth(), bottom);
            super.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Each measurement resets the visible part to the full height.
        bottom = getMeasuredHeight();
        invalidate();
    }

    public void onTransform(float f) {
        // f is the visible fraction of the height. Example: height 800 and f 0.25 give bottom 200,
        // so only the top quarter is drawn.
        bottom = Math.round(getHeight() * f);
        invalidate();
    }
}
