/*
 * Hosts the app's pages, inflating each from its view stub on first request, and show leaves only
 * the requested page visible. Moving RIGHT pushes the current page on a back stack; moving LEFT
 * pops entries back to the target class. Transitions are posted to the UI thread and then drawn
 * frame by frame in dispatchDraw. Each frame feeds a progress value to a page's onTransform and
 * paints a scroller strip, and the first frame at or past 600 ms completes the switch through
 * show. While inTransition is set, touches, back presses and new transitions are ignored, and
 * pendingAnimateTo holds transitions until one finishes.
 */
package by.briretor.balda.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import by.briretor.balda.Log;
import by.briretor.balda.R;
import by.briretor.balda.pages.MenuPage;
import by.briretor.balda.pages.OnePlayerGame;
import by.briretor.balda.pages.Page;
import by.briretor.balda.pages.SplashPage;
import by.briretor.balda.pages.StartGamePage;
import by.briretor.balda.pages.TwoPlayersGamePage;
import by.briretor.balda.pages.UsedWordsPage;
import by.briretor.balda.settings.SettingsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class PageContainer extends RelativeLayout {

    private static final String TAG = PageContainer.class.getSimpleName();

    /**
     * Transition length in milliseconds, measured from the first draw after the transition begins.
     */
    public static final int ANIMATION_DURATION = 600;
    private final Drawable scroller;
    private final SettingsManager settings;

    /**
     * Lists every page class getPage can inflate; for any other class getPage returns null, and
     * show or doAnimateTo then throws.
     */
    private static final Map<Class<? extends Page>, Integer> CLASS_TO_STUB_MAP = new HashMap<>();

    static {
        CLASS_TO_STUB_MAP.put(SplashPage.class, R.id.page_splash_stub);
        CLASS_TO_STUB_MAP.put(MenuPage.class, R.id.page_menu_stub);
        CLASS_TO_STUB_MAP.put(StartGamePage.class, R.id.page_start_stub);
        CLASS_TO_STUB_MAP.put(UsedWordsPage.class, R.id.page_used_words_stub);
        CLASS_TO_STUB_MAP.put(OnePlayerGame.class, R.id.page_one_player_game_stub);
        CLASS_TO_STUB_MAP.put(TwoPlayersGamePage.class, R.id.page_two_players_game_stub);
    }

    /**
     * pages already inflated from view stubs and added to container
     */
    private Map<Class<? extends Page>, Page> classToViewMap = new HashMap<>();

    /**
     * Mapping from page class to count of showing that page (increased each time when 'show' method is called with argument
     * which is instance of Class).
     */
    private Map<Class<? extends Page>, Integer> classToShowsCount = new HashMap<>();

    /**
     * Back stack: RIGHT transitions append the page being left, and LEFT transitions remove
     * entries from the end.
     */
    private LinkedList<Page> pageStack = new LinkedList<>();

    public enum Direction {
        RIGHT, LEFT
    }

    /**
     * Set at the start of doAnimateTo and cleared in onTransitionFinished.
     */
    private boolean inTransition = false;

    /**
     * Page shown most recently; it is null until the first show, so transitions and onBackPressed
     * need a show first.
     */
    private Page current;

    /**
     * Inflated pages in inflation order; show and the lifecycle calls iterate this list.
     */
    private List<Page> pages = new ArrayList<>();

    public PageContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        settings = SettingsManager.getInstance(context);
        scroller = getResources().getDrawable(R.drawable.scroller);
    }

    /**
     * Cached pages come back as they are; a stub is replaced by its layout once inflated, so the
     * cache keeps a later call from looking for a stub that is gone.
     */
    public Page getPage(Class<? extends Page> clazz) {
        Page page;
        if (classToViewMap.containsKey(clazz)) {
            page = classToViewMap.get(clazz);
        } else if (!CLASS_TO_STUB_MAP.containsKey(clazz)) {
            Log.e(TAG, "no stub id for class " + clazz.getSimpleName());
            return null;
        } else {
            int stubId = CLASS_TO_STUB_MAP.get(clazz);
            ViewStub stub = (ViewStub) findViewById(stubId);
            page = (Page) stub.inflate();
            pages.add(page);
            classToViewMap.put(clazz, page);
            Log.d(TAG, "page " + clazz.getSimpleName() + " inflated");
        }
        return page;
    }

    /**
     * The count rises before the page is looked up. Then this container is brought to the front of
     * its parent, and the page is made visible and gets onShow. Every other inflated page is set
     * GONE, and onPause is called only on those that were visible.
     */
    public void show(Class<? extends Page> clazz) {
        int currentShowsCount = 0;
        if (classToShowsCount.containsKey(clazz)) {
            currentShowsCount = classToShowsCount.get(clazz);
        }

        currentShowsCount++;
        classToShowsCount.put(clazz, currentShowsCount);

        Page page = getPage(clazz);
        if (page != null) {
            bringToFront();
            Log.d(TAG, "page " + clazz.getSimpleName() + " showed");
            current = page;
            current.setVisibility(VISIBLE);
            current.onShow();
            for (Page p : pages) {
                if (clazz != p.getClass()) {
                    if (p.getVisibility() == VISIBLE) {
                        p.onPause();
                    }
                    p.setVisibility(GONE);
                }
            }
        } else {
            throw new RuntimeException("No page " + clazz.getSimpleName() + " was added to container");
        }
    }

    private final Queue<Runnable> pendingTransitions = new LinkedList<>();

    /**
     * The queued transition starts only when a later transition reaches onTransitionFinished, and
     * each finish starts at most one.
     */
    public void pendingAnimateTo(final Class<? extends Page> clazz, final Direction direction) {
        pendingTransitions.add(new Runnable() {
            @Override
            public void run() {
                animateTo(clazz, direction, null);
            }
        });
    }

    public void animateTo(final Class<? extends Page> clazz, final Direction direction) {
        animateTo(clazz, direction, null);
    }

    /**
     * Posting runs the switch on the UI thread after the current message; data reaches the
     * target's onPrepare.
     */
    public void animateTo(final Class<? extends Page> clazz, final Direction direction, final Bundle data) {
        post(new Runnable() {
            @Override
            public void run() {
                doAnimateTo(clazz, direction, data);
            }
        });
    }

    private void doAnimateTo(Class<? extends Page> clazz, Direction direction, final Bundle data) {
        // A request made during a transition is dropped, not queued.
        if (inTransition) {
            Log.d(TAG, "doAnimateTo: ignored, in transition");
            return;
        }
        inTransition = true;
        // LEFT (or null) pops until an entry of clazz's class is removed or the stack empties;
        // e.g. [Menu, Start, Used] going left to Start pops Used and Start, leaving [Menu].
        if (direction != Direction.RIGHT) {
            Log.d(TAG, "animate to left");
            while (!pageStack.isEmpty()) {
                Class<? extends Page> removed = pageStack.removeLast().getClass();
                Log.d(TAG, removed + " removed from stack");
                if (removed == clazz) {
                    break;
                }
            }
        } else {
            pageStack.add(current);
        }
        next = getPage(clazz);
        if (next != null) {
            next.onPrepare(data);
            if (!settings.isAnimationEnabled()) {
                // shows the next page itself
                onTransitionFinished();
                Log.d(TAG, "doAnimateTo: animation disabled");
            } else {
                doAnimatedTransition(direction);
            }

        } else {
            throw new RuntimeException("No page " + clazz.getSimpleName() + " was added to container");
        }
    }

    /**
     * Sets the target to full progress and makes it current through show, then resets the
     * transition state. It starts at most one pending transition, whose animateTo posts, so it
     * begins after this returns.
     */
    private void onTransitionFinished() {
        next.onTransform(1);
        show(next.getClass());
        next = null;
        currentDirection = null;
        inTransition = false;
        Runnable nextRunnable = pendingTransitions.poll();
        if (nextRunnable != null) {
            nextRunnable.run();
        }
    }

    /**
     * RIGHT puts next above current and LEFT keeps current above next. Clearing animating lets the
     * next dispatchDraw record the start time.
     */
    private void doAnimatedTransition(Direction direction) {
        currentDirection = direction;
        current.setVisibility(VISIBLE);
        next.onTransform(0);
        next.setVisibility(VISIBLE);
        if (currentDirection == Direction.RIGHT) {
            current.bringToFront();
            next.bringToFront();
        } else {
            next.bringToFront();
            current.bringToFront();
        }
        animating = false;
        invalidate();
        Log.d(TAG, "doAnimatedTransition: invalidate()");
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Reports the touch as handled so no child receives it mid-transition.
        if (inTransition) {
            Log.d(TAG, "dispatchTouchEvent: ignored, in transition");
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * True once dispatchDraw has recorded animationStart for the running transition.
     */
    private boolean animating = false;
    private long animationStart;

    /**
     * Each transition frame draws the children, then the strip, then invalidates the strip's area
     * so that another frame follows.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (!inTransition) {
            super.dispatchDraw(canvas);
        } else {
            if (!animating) {
                Log.d(TAG, "dispatchDraw: animation started");
                animating = true;
                animationStart = SystemClock.elapsedRealtime();
            }

            long ellapsed = SystemClock.elapsedRealtime() - animationStart;

            // This frame makes the target current and clears inTransition, then draws it normally.
            if (ellapsed >= ANIMATION_DURATION) {
                Log.d(TAG, "dispatchDraw: animation ended");
                onTransitionFinished();
                super.dispatchDraw(canvas);
            } else {
                float t;
                // RIGHT drives next from 0 to 1, and LEFT drives current from 1 to 0; e.g. 150 ms
                // gives 0.25 going right and 0.75 going left.
                if (currentDirection == Direction.RIGHT) {
                    t = ellapsed / (float) ANIMATION_DURATION;
                    next.onTransform(t);
                } else {
                    t = 1 - (ellapsed / (float) ANIMATION_DURATION);
                    current.onTransform(t);
                }
                super.dispatchDraw(canvas);
                // scroller strip slides down with the transition progress
                int y = Math.round((getHeight() + scroller.getIntrinsicHeight()) * t);
                // The strip's bottom is (height + strip height) times t, e.g. height 1000, strip
                // 40 and t 0.5 give bottom 520 and top 480. Top is clamped to 0..height-1 and
                // bottom to 1..height.
                int top = y - scroller.getIntrinsicHeight();
                if (top <= 0) {
                    top = 0;
                } else if (top >= getHeight()) {
                    top = getHeight() - 1;
                }
                int right = getWidth();
                int bottom = y;
                if (bottom <= 0) {
                    bottom = 1;
                } else if (bottom > getHeight()) {
                    bottom = getHeight();
                }
                scroller.setBounds(0, top, right, bottom);
                scroller.draw(canvas);
                // Invalidating just the strip's rectangle is enough to schedule the next
                // dispatchDraw.
                invalidate(0, top, right, bottom);
            }
        }
    }

    private Direction currentDirection;

    /**
     * Returns false when the stack is empty; otherwise it moves LEFT to the class of the last
     * stacked page, which doAnimateTo then pops.
     */
    public boolean animateBack(Bundle bundle) {
        if (pageStack.isEmpty()) {
            return false;
        } else {
            animateTo(pageStack.getLast().getClass(), Direction.LEFT, bundle);
            return true;
        }
    }

    /**
     * Target page of the running transition, null outside one.
     */
    private Page next;

    /**
     * Back presses reach the current page only outside transitions.
     */
    public void onBackPressed() {
        if (!inTransition) {
            current.onBackPressed();
        } else {
            Log.d(TAG, "onBackPressed: ignored, in transition");
        }
    }

    public Page getCurrent() {
        return current;
    }

    /**
     * Lifecycle calls go only to pages already inflated.
     */
    public void onStop() {
        for (Page page : pages) {
            page.onStop();
        }
    }

    public void onResume() {
        for (Page page : pages) {
            page.onResume();
        }
    }

    public void onDestroy() {
        for (Page page : pages) {
            page.setVisibility(GONE);
            page.onDestroy();
        }
    }

    public Page getNext() {
        return next;
    }

    public boolean isInTransition() {
        return inTransition;
    }

    /**
     * Number of show calls made for clazz, or 0 if it was never shown.
     */
    public int getShowsCount(Class<? extends Page> clazz) {
        if (classToShowsCount.containsKey(clazz)) {
            return classToShowsCount.get(clazz);
        }
        return 0;
    }

}
