/*
 * Main menu page of a word game. Once inflated, it wires its buttons to page transitions, dialogs
 * and activity calls for achievements, leaderboards, purchase and sign-in. Every prepare or resume
 * re-checks whether a saved game exists to enable the resume button, and spins the unlock button
 * while the full version is locked. Showing the page may trigger an interstitial ad, gated by a
 * one-shot skip flag, by whether a game page was ever shown and by a gap since the last ad.
 * Finishing may instead offer a rating dialog, depending on session length and counters kept in
 * SettingsManager.
 */
package by.briretor.balda.pages;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;

import by.briretor.balda.Log;
import by.briretor.balda.R;
import by.briretor.balda.dialogs.DialogExitFragment;
import by.briretor.balda.dialogs.DialogHelpFragment;
import by.briretor.balda.dialogs.DialogSignOutFragment;
import by.briretor.balda.dialogs.DialogVoteFragment;
import by.briretor.balda.dialogs.DialogVoteOfferFragment;
import by.briretor.balda.save.GameManager;
import by.briretor.balda.save.SavedGame;
import by.briretor.balda.settings.SettingsManager;
import by.briretor.balda.view.AnimationAdapter;
import by.briretor.balda.view.PageContainer;

import java.util.Random;

public class MenuPage extends Page {

    private static final String TAG = MenuPage.class.getSimpleName();
    
    /**
     * Minimum gap of 3 * 60 * 1000 = 180000 ms between interstitials, compared against
     * getElapsedSinceLastInterstitial().
     */
    private static final int LAST_AD_THRESHOLD = 3 * 60 * 1000;

    /**
     * Session length of one minute, counted from start, below which finish() neither counts the
     * exit nor offers a rating.
     */
    private static final int PLAYED_TIME_THRESHOLD = 60 * 1000;

    /**
     * Long sessions are only counted until this many exits are stored; after that finish()
     * considers the rating offer.
     */
    private static final int EXITS_THRESHOLD = 2;

    private Button continueGame;
    
    private Button unlockButton;

    private final GameManager gameManager = GameManager.getInstance();

    /**
     * -1 means no ad was shown yet, so the first elapsed value is device uptime plus one
     * millisecond, and only uptime gates the first ad.
     */
    private long lastAdShowTime = -1;
    
    /**
     * Set by skipAdOnce() and cleared by the next requestInterstitial(), so it suppresses exactly
     * one ad check.
     */
    private boolean skipAdOnce = false;

    /**
     * Captured when the page is constructed; finish() measures the session from here, not from the
     * last resume.
     */
    private long start = SystemClock.elapsedRealtime();

    public MenuPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onInflated() {
        // continueGame and unlockButton are kept in fields because onResume, onPause and onPrepare
        // use them, so those calls depend on onInflated having run first.
        continueGame = (Button) findViewById(R.id.menu_btn_resume);
        continueGame.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                continueGame();
            }
        });
        Button newGame = (Button) findViewById(R.id.menu_btn_new_game);
        newGame.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                startNewGame();
            }
        });
        Button voteButton = (Button) findViewById(R.id.menu_btn_rate);
        voteButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogVoteFragment dialog = new DialogVoteFragment();
                dialog.show(getSupportFragmentManager(), "dialog");
            }
        });
        Button achievements = (Button) findViewById(R.id.menu_btn_achievements);
        achievements.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().showAchievements();
            }
        });
        Button leaderboards = (Button) findViewById(R.id.menu_btn_scores);
        leaderboards.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                getActivity().showLeaderboards();
            }
        });
        unlockButton = (Button) findViewById(R.id.menu_btn_unlock);
        unlockButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                getActivity().startPurchase();
            }
        });
        // setLayerType exists only from Honeycomb on, so older devices skip the software layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            unlockButton.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        Button helpButton = (Button) findViewById(R.id.menu_btn_help);
        helpButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                DialogHelpFragment dialog = new DialogHelpFragment();
                dialog.show(getSupportFragmentManager(), "dialog");
            }
        });
        View signInButton = findViewById(R.id.sign_in_button);
        signInButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                getActivity().beginUserInitiatedSignIn();
            }
        });
        View signOutButton = findViewById(R.id.sign_out_button);
        signOutButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                DialogSignOutFragment dialog = new DialogSignOutFragment();
                dialog.show(getSupportFragmentManager(), "dialog");
            }
        });
        getActivity().invalidateGplusButtons();
    }

    private void startNewGame() {
        animateTo(StartGamePage.class, PageContainer.Direction.RIGHT);
    }

    private void continueGame() {
        // The save is fetched again on click. If it is gone, the button is disabled instead of
        // navigating.
        SavedGame game = gameManager.getSavedGame();
        if (game == null) {
            continueGame.setEnabled(false);
        } else {
            // The save's player mode picks the target page. The bundle carries continue_game =
            // true to it.
            Class<? extends Page> c = game.isSinglePlayerGame() ? OnePlayerGame.class : TwoPlayersGamePage.class;
            Bundle data = new Bundle();
            data.putBoolean("continue_game", true);
            animateTo(c, PageContainer.Direction.RIGHT, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        invalidateContinueButton();
        animateUnlockButton();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the endless rotation while paused; onResume starts it again through
        // animateUnlockButton().
        unlockButton.clearAnimation();
    }

    private void animateUnlockButton() {
        if (!SettingsManager.getInstance(context.getApplicationContext()).isFullVersionUnlocked()) {
            // Any running rotation is cleared before a new one starts, because onPrepare and
            // onResume both call this method.
            unlockButton.clearAnimation();
            // First spin: a full turn about the button's centre, 500 ms long, after a 600 ms
            // delay.
            Animation first = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                    0.5f);
            first.setInterpolator(new AccelerateDecelerateInterpolator());
            first.setDuration(500);
            first.setStartOffset(600);
            first.setAnimationListener(new AnimationAdapter() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The endless spin is chained only while the page is visible; a hidden page
                    // stops after the first turn.
                    if (getVisibility() == View.VISIBLE) {
                        RotateAnimation rotate = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                                Animation.RELATIVE_TO_SELF, 0.5f);
                        rotate.setInterpolator(new AccelerateDecelerateInterpolator());
                        rotate.setDuration(500);
                        // Each turn is 500 ms with a 3000 ms start offset, repeating until
                        // clearAnimation() is called in onPause or on the next start.
                        rotate.setStartOffset(3000);
                        rotate.setRepeatCount(Animation.INFINITE);
                        unlockButton.startAnimation(rotate);
                    }
                }
            });
            unlockButton.startAnimation(first);
        }
    }

    public void skipAdOnce() {
        skipAdOnce = true;
    }

    @Override
    public void onShow() {
        super.onShow();
        requestInterstitial();
    }

    private void requestInterstitial() {
        // The flag is consumed here, so only the first onShow after skipAdOnce() is affected.
        if (skipAdOnce) {
            skipAdOnce = false;
            Log.d(TAG, "interstitial ad not shown: skip once");
        } else if (animator.getShowsCount(OnePlayerGame.class) <= 0
                && animator.getShowsCount(TwoPlayersGamePage.class) <= 0) {
            Log.d(TAG, "interstitial ad not shown: game not played");
        } else if (getElapsedSinceLastInterstitial() >= LAST_AD_THRESHOLD) {
            // lastAdShowTime changes only on a successful show, so a failed attempt is retried on
            // the next onShow.
            boolean shown = getActivity().showInterstitialAd();
            if (shown) {
                lastAdShowTime = SystemClock.elapsedRealtime();
                Log.d(TAG, "interstitial ad was shown");
            } else {
                Log.d(TAG, "interstitial ad requested but failed to show");
            }
        } else {
            Log.d(TAG, "interstitial ad not shown: too early");
        }
    }

    public long getElapsedSinceLastInterstitial() {
        // Example: a last ad at uptime 100000 and now 250000 gives 150000, still below the 180000
        // threshold.
        return SystemClock.elapsedRealtime() - lastAdShowTime;
    }

    @Override
    public void onPrepare(Bundle data) {
        super.onPrepare(data);
        invalidateContinueButton();
        animateUnlockButton();
    }

    private void invalidateContinueButton() {
        boolean hasSave = gameManager.getSavedGame() != null ? true : false;
        Log.d(TAG, "save available: " + hasSave);
        continueGame.setEnabled(hasSave);
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the menu directly; it opens the exit dialog.
        DialogExitFragment dialog = new DialogExitFragment();
        dialog.show(getSupportFragmentManager(), "dialog");
    }

    @Override
    protected void finish() {
        // Example: a page built at 5000 ms and finished at 50000 ms gives 45000, under one minute,
        // so it finishes with no offer.
        long elapsed = SystemClock.elapsedRealtime() - start;
        if (elapsed < PLAYED_TIME_THRESHOLD) {
            Log.d(TAG, "session was too short, no offer");
            super.finish();
        } else {
            SettingsManager settings = SettingsManager.getInstance(context);
            int exitsCount = settings.getExitsCount();
            // The first two long sessions only increment the stored count and finish.
            if (exitsCount < EXITS_THRESHOLD) {
                settings.incrementExitsCount();
                super.finish();
            } else {
                int count = settings.getVoteOfferedCount();
                // The offer stops once it was accepted or offered more than five times. This
                // method reads the offered count but never increments it.
                if (settings.isVoteOfferAccepted() || count > 5) {
                    super.finish();
                } else {
                    // the more often the offer was made, the less likely it is shown again
                    int base = count * 5 + 3;
                    // nextInt(base) returns 0 with probability 1/base: 1/3 when count is 0 and
                    // 1/28 when count is 5.
                    int num = new Random().nextInt(base);
                    Log.d("MenuPage", "num: " + num);
                    boolean showed = false;
                    if (num == 0) {
                        DialogVoteOfferFragment dialog = new DialogVoteOfferFragment();
                        dialog.show(getSupportFragmentManager(), "dialog");
                        showed = true;
                    }
                    // When the dialog is shown, the page is not finished here and stays open
                    // behind the dialog.
                    if (!showed) {
                        super.finish();
                    }
                }
            }
        }
    }
    
}
