/*
 * Splash page that, on its first draw, posts a task asking the page container for the menu,
 * game-setup and single-player pages, which the logs describe as preloading them into the cache.
 * Back closes the activity.
 */
package by.briretor.balda.pages;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import by.briretor.balda.Log;

public class SplashPage extends Page {

    private final static String TAG = SplashPage.class.getSimpleName();
    
    private boolean loaded = false;

    public SplashPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onInflated() {
        // stub
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The flag limits preloading to the first draw.
        if (!loaded) {
            loaded = true;
            Log.d(TAG, "preloading pages into cache...");
            preload();
        }
    }
    
    private void preload() {
        Runnable runnable = new Runnable() {
            
            @Override
            public void run() {
                animator.getPage(MenuPage.class);
                animator.getPage(StartGamePage.class);
                animator.getPage(OnePlayerGame.class);
                Log.d(TAG, "preloading pages finished");
            }
        };
        // Posting runs the requests on the UI thread after the current draw completes.
        post(runnable);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back leaves the activity instead of animating to a previous page.
        finish();
    }
}
