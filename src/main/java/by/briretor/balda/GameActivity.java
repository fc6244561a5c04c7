/*
 * Hosts the whole game UI in one activity. onCreate sets up the window and a page container that
 * starts on the splash page. Unless the full version is unlocked, it also sets up banner and
 * interstitial ads and in-app billing. On resume, a background task loads achievements, the saved
 * game and the word data, then slides from splash to menu. Billing results from the inventory
 * query or a purchase lead to unlock, which sets the settings flag and tears down the banner. Play
 * Games sign-in state drives the sign-in/out buttons, the achievement client and ad gender
 * targeting, and dialog callbacks are forwarded to the start-game page.
 */
package by.briretor.balda;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.RelativeLayout;
import android.widget.Toast;

import by.briretor.balda.achievement.AchievementManager;
import by.briretor.balda.ad.PersonData;
import by.briretor.balda.dialogs.DialogFirstPlayerFragment;
import by.briretor.balda.dialogs.DialogSecondPlayerFragment;
import by.briretor.balda.dialogs.DialogStartWordFragment;
import by.briretor.balda.pages.MenuPage;
import by.briretor.balda.pages.OnePlayerGame;
import by.briretor.balda.pages.Page;
import by.briretor.balda.pages.SplashPage;
import by.briretor.balda.pages.StartGamePage;
import by.briretor.balda.pages.TwoPlayersGamePage;
import by.briretor.balda.save.GameManager;
import by.briretor.balda.settings.SettingsManager;
import by.briretor.balda.statistics.StatisticsFacade;
import by.briretor.balda.statistics.StatisticsFacadeWrapper;
import by.briretor.balda.util.PackageUtils;
import by.briretor.balda.view.PageContainer;
import by.briretor.kingsquare.billing.IabHelper;
import by.briretor.kingsquare.billing.IabResult;
import by.briretor.kingsquare.billing.Inventory;
import by.briretor.kingsquare.billing.Purchase;
import by.briretor.kingsquare.processor.WordProcessor;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.mediation.customevent.CustomEventExtras;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.google.example.games.basegameutils.BaseGameActivity;
import com.google.example.games.basegameutils.GameHelper;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Implements the three dialog listener interfaces so the dialog fragments can report edited text
 * to the activity. The activity forwards each edit to the StartGamePage held by the page
 * container.
 */
public class GameActivity extends BaseGameActivity implements DialogStartWordFragment.EditStartWordDialogListener,
		DialogFirstPlayerFragment.EditFirstPlayerNameDialogListener,
		DialogSecondPlayerFragment.EditSecondPlayerDialogListener {
	
	private static final String TAG = GameActivity.class.getSimpleName();

	/** Request code for leaderboards */
	private static final int REQUEST_LEADERBOARD = 10003;
	/** Request code for achievements */
	private static final int REQUEST_ACHIEVEMENTS = 10002;
	/** In app purchase request code */
    private static final int RC_REQUEST = 10001;
    
    // this set is used to determine, whether we should show or hide the ad
    // here, pages that have ad must NOT be included
    private static final Set<Class<? extends Page>> FORBIDEN_PAGES = Collections
    		.unmodifiableSet(new HashSet<Class<? extends Page>>(
    				Arrays.asList(SplashPage.class, OnePlayerGame.class, TwoPlayersGamePage.class)));
    /**
     * Created in onCreate only when the full version is not unlocked, so every use checks it for
     * null. Its listener requests a new ad after each close.
     */
    private InterstitialAd interstitial;
	/** Banner ad view */
	private AdView adView;

	/**
	 * Taken from the layout in onCreate and read by LoadTask, the banner listener and the
	 * lifecycle methods.
	 */
	private PageContainer pageContainer;

	/** Extras for ad building (color presets) */
	private final CustomEventExtras extras = new CustomEventExtras();
    
	/**
	 * Built before super.onCreate and later used by the banner listener to record ad-open events.
	 */
	private StatisticsFacadeWrapper statistics;

	{
		// The instance initializer runs before any constructor body, so these colour presets are
		// in place before getAdRequest first attaches them to a request.
		extras.setExtra("color_bg", "f5f5f5");
		extras.setExtra("color_text", "000000");
	}
	
	/**
	 * Name says it all
	 * 
	 * @return activity's page container
	 */
	public PageContainer getPageContainer() {
		return pageContainer;
	}
	
	/**
     * Set up Google Play client
     */
    private void initGoogleApiClient() {
        // initialize the GamesHelper
        setRequestedClients(BaseGameActivity.CLIENT_GAMES);
        // The API builder comes from the base game helper and gets the Plus API and profile scope;
        // this method is called before super.onCreate.
        GameHelper myHelper = getGameHelper();
        GoogleApiClient.Builder apiBuilder = myHelper.createApiClientBuilder();
        apiBuilder.addApi(Plus.API);
        apiBuilder.addScope(Plus.SCOPE_PLUS_PROFILE);
    }
    
	/** {@inheritDoc} */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// statistics
		statistics = new StatisticsFacadeWrapper(getApplicationContext());
		// Play Services
		initGoogleApiClient();
		// super.onCreate runs only after the requested clients and the statistics wrapper are set,
		// so that configuration exists when the base game activity initialises.
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawable(null);
		// keep screen on
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        // DENSITY_HIGH is 240 dpi. A 160 dpi screen therefore gets the fullscreen flag, while a
        // 320 dpi screen keeps the status bar.
        if (dm.densityDpi < DisplayMetrics.DENSITY_HIGH) {
        	// perhaps a smartphone, go full screen
        	getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
		setContentView(R.layout.main);

        // mHelper is the base activity's game helper, and its logging follows Consts.DEBUG.
        mHelper.enableDebugLog(Consts.DEBUG, TAG);
        
		// initializes whole UI
		pageContainer = (PageContainer) findViewById(R.id.pageView);
		// now show splash
		pageContainer.show(SplashPage.class);
		// When the separate full-version package is installed, the unlock flag is set before the
		// check below, so all ad and billing setup is skipped on this launch.
		if (PackageUtils.isFullVersionInstalled(getApplicationContext())) {
			// set full version unlock flag
			SettingsManager.getInstance(getApplicationContext()).setFullVersionUnlocked(true);
		}
		// ad stuff
		if (!SettingsManager.getInstance(getApplicationContext()).isFullVersionUnlocked()) {
			// full screen
			interstitial = new InterstitialAd(this);
			interstitial.setAdUnitId(getString(R.string.admob_unit_id_interstitial));
			// After an interstitial is closed, a new one is requested so the next
			// showInterstitialAd can find it loaded. If wantToExit set needToExit, closing the ad
			// also finishes the activity.
			interstitial.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					interstitial.loadAd(getAdRequest());
					if (needToExit) {
						finish();
					}
				}
			});
	        // In-app billing
	        mIabHelper = new IabHelper(this, "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAoEaS/KmjWEEpDDYeGcIuDvlDnZzd3zY/F1yiJ0FaZzsMqjnZ9Y1lQ+H1BFICXIb+o5FaHycjuPXKx62M/8xPPwhio9PqPdxzhc9X/Hbx6SuYJ6z9R8u+WOSs0cK5tykqhjI8cgwSQ4MzvfyfPs0rbnssZz0B6Zc5GmB0WOc+AuW0EKCMamulDAUhPmInWprDu124Bu64U4hLiID+M+e5FnzyvB3k7jkNmVbOrC46BGB4ZQD2RYxiC7A8cdwiFRVoJ1snpahQxq2zazGNg0C7jXaebIo1kxPXIkBWWRlpj1+66yXWw1xmguwija0RQxAXysIr4YEDNOVwzN7N7a62kwIDAQAB");
	        mIabHelper.enableDebugLogging(Consts.DEBUG);
	        // Setup is asynchronous and the inventory query starts only inside this callback after
	        // setup succeeds. On failure it just logs, and mIabHelper stays non-null.
	        mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

				@Override
				public void onIabSetupFinished(IabResult result) {
					Log.d(TAG, "Setup finished.");
					if (!result.isSuccess()) {
						// Oh no, there was a problem.
						Log.w(TAG, "Problem setting up in-app billing: " + result);
						return;
					}
					// Hooray, IAB is fully set up. Now, let's get an inventory of stuff we own.
					Log.d(TAG, "Setup successful. Querying inventory.");
					try {
						mIabHelper.queryInventoryAsync(mGotInventoryListener);
					} catch (IllegalStateException ex) {
						// helper was disposed, nothing to do
					}
				}
	        });
			// adView is assigned only here, so on launches where the full version is already
			// unlocked it stays null and every banner method does nothing.
			adView = (AdView) findViewById(R.id.adView);
	        boolean isFullWidth = getResources().getBoolean(R.bool.use_full_banner);
			// When use_full_banner is false, the banner is fixed to 320x50 dp converted to pixels
			// and anchored bottom centre. For example, at density 1.5 it becomes 480x75 px.
			if (!isFullWidth) {
				// force standard banner size
				int width = (int) (320 * getApplicationContext()
						.getResources().getDisplayMetrics().density);
				int height = (int) (50 * getApplicationContext()
						.getResources().getDisplayMetrics().density);

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						width, height);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				adView.setLayoutParams(params);
				Log.d(TAG, "ad view size forced to " + width + " x " + height);
			}
			Log.d(TAG, "ad size is " + adView.getAdSize());
			// BannerListener broadcasts background show/hide events and re-applies page-based
			// visibility when an ad loads.
			adView.setAdListener(new BannerListener());
		}
		// Cleared on every create, so an exit request from an earlier instance cannot carry over.
		needToExit = false;
	}

	// current IAB helper
	private IabHelper mIabHelper;
	
	// Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Runs after queryInventoryAsync. A non-null purchase for the noads SKU counts as premium,
        // and unlock runs only when the flag is not already set, so a repeat query does not
        // broadcast again.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            if (result.isFailure()) {
                Log.w(TAG,"Failed to query inventory: " + result);
                return;
            }
            else {
                Log.d(TAG, "Query inventory was successful.");
            }

            // Do we have the premium upgrade?
            Purchase premiumPurchase = inventory.getPurchase("by.briretor.balda.noads");
            boolean mIsPremium = premiumPurchase != null;
            Log.d(TAG, "User is " + (mIsPremium ? "PREMIUM" : "NOT PREMIUM"));
            if (mIsPremium) {
            	final SettingsManager settings = SettingsManager.getInstance(getApplicationContext());
            	if (!settings.isFullVersionUnlocked()) {
            		unlock();
            	}
            }
        }
    };
    
    // Callback to handle the purchase
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener 
	   = new IabHelper.OnIabPurchaseFinishedListener() {
	   // Reached through handleActivityResult after the purchase flow. A success for any other SKU
	   // changes nothing.
	   public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
	        Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
	
	        if (result.isFailure()) {
	            Log.w(TAG, "Error purchasing: " + result);
	            return;
	        }
	        
	        Log.d(TAG, "Purchase successful.");
	        
	        if (purchase.getSku().equals("by.briretor.balda.noads")) {
	            Log.d(TAG, "Purchase is premium upgrade. Congratulating user.");
	            // hide ads in runtime
	            unlock();

	            Toast.makeText(getApplicationContext(), R.string.ads_thank_you, Toast.LENGTH_SHORT).show();
	        }
	   }
   };
	
   /**
    * Unlocks the ads. Hides the ad view, frees resources etc.
    */
   public void unlock() {
	   // The flag is set first, so requestAd and bringAdToFront stop touching the banner. Then
	   // HIDE_ADS goes to local receivers, and the banner is hidden, detached from the root view
	   // and destroyed.
	   SettingsManager.getInstance(getApplicationContext()).setFullVersionUnlocked(true);
	   // hide ad view
	   Intent intent = new Intent("by.briretor.balda.HIDE_ADS");
	   LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
	   if (adView != null) {
		   adView.setVisibility(View.GONE);
		   ViewGroup root = (ViewGroup) findViewById(R.id.root);
		   // Exceptions from removing or destroying the banner are swallowed so unlock still
		   // reaches the null assignment below.
		   try {
			   root.removeView(adView);
		   } catch (Exception ex) {
			   // do nothing
		   }
		   try {
			   adView.destroy();
		   } catch (Exception ex) {
			   // we don't care
		   }
		   adView = null;
	   }
   }
   
   /**
    * Starts "remove the ads" purchase flow
    */
   public void startPurchase() {
	   final SettingsManager settings = SettingsManager.getInstance(getApplicationContext());
		// If already unlocked, the user gets a toast and no purchase flow starts.
		if (settings.isFullVersionUnlocked()) {
			Toast.makeText(getApplicationContext(), R.string.ads_already_purchased, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		try {
			// mIabHelper is null when this launch began unlocked, which gives the cannot-purchase
			// toast. The same toast appears for any exception thrown while launching the flow, and
			// RC_REQUEST marks the result for onActivityResult.
			if (mIabHelper != null) {
				String payload = "";
				mIabHelper.launchPurchaseFlow(this, "by.briretor.balda.noads", RC_REQUEST,
						mPurchaseFinishedListener, payload);
			} else {
				Toast.makeText(getApplicationContext(), R.string.ads_cant_purchase, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception ex) {
			Log.e(TAG, "can't start purchase", ex);
			Toast.makeText(getApplicationContext(), R.string.ads_cant_purchase, Toast.LENGTH_SHORT).show();
		}
   }
   
   /** {@inheritDoc} */
   @Override
   protected void onActivityResult(int requestCode, int resultCode,
   	Intent data) {
       // Every activity result, including the leaderboard and achievement screens, is passed to
       // the billing helper when one exists, after super has handled it.
       super.onActivityResult(requestCode, resultCode, data);       

       // in-app billing
       if (mIabHelper != null) {
           mIabHelper.handleActivityResult(requestCode, resultCode, data);
           Log.d(TAG, "onActivityResult handled by IABUtil.");
       }
   }
	
	/**
	 * Draws attention to signing in: it hides sign-out, shows sign-in and wobbles it between -7
	 * and 7 degrees around its centre. 80 ms per pass with 5 reversing repeats gives 6 passes,
	 * about 480 ms.
	 */
	private void animateSignInButton() {
		View button = findViewById(R.id.sign_out_button);
		if (button != null) {
			button.setVisibility(View.GONE);
		}
		button = findViewById(R.id.sign_in_button);
		if (button != null) {
			button.setVisibility(View.VISIBLE);
			Animation anim = new RotateAnimation(-7, 7, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			anim.setInterpolator(new AccelerateDecelerateInterpolator());
			anim.setDuration(80);
			anim.setRepeatCount(5);
			anim.setRepeatMode(Animation.REVERSE);
			button.startAnimation(anim);
		}
	}

	/**
	 * Records whether the user was signed in, then either opens the Play Games achievements screen
	 * or shows a toast and animates the sign-in button.
	 */
	public void showAchievements() {
		if (mHelper.isSignedIn()) {
			StatisticsFacade.onEvent(this, StatisticsFacadeWrapper.ACHIEVEMENT_EVENT, 
					StatisticsFacadeWrapper.SIGNED_IN, "true");
            startActivityForResult(Games.Achievements.getAchievementsIntent(getApiClient()), REQUEST_ACHIEVEMENTS);
		} else {
			StatisticsFacade.onEvent(this, StatisticsFacadeWrapper.ACHIEVEMENT_EVENT, 
					StatisticsFacadeWrapper.SIGNED_IN, "false");
            Toast.makeText(
            		getApplicationContext(), R.string.achievements_not_signed,
                    Toast.LENGTH_SHORT).show();
            animateSignInButton();
		}
	}

	/**
	 * Same flow as showAchievements, using the score event and the all-leaderboards screen.
	 */
	public void showLeaderboards() {
		if (mHelper.isSignedIn()) {
			StatisticsFacade.onEvent(this, StatisticsFacadeWrapper.SCORE_EVENT, 
					StatisticsFacadeWrapper.SIGNED_IN, "true");
            startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(getApiClient()), REQUEST_LEADERBOARD);
		} else {
			StatisticsFacade.onEvent(this, StatisticsFacadeWrapper.SCORE_EVENT, 
					StatisticsFacadeWrapper.SIGNED_IN, "false");
            Toast.makeText(
            		getApplicationContext(), R.string.scores_not_signed,
                    Toast.LENGTH_SHORT).show();
            animateSignInButton();
		}
	}
	
	@Override
	public void beginUserInitiatedSignIn() {
		// Sign-in starts only when not signed in; otherwise the buttons are just brought in line
		// with the current state.
		if (!mHelper.isSignedIn()) {
			super.beginUserInitiatedSignIn();
		} else {
			invalidateGplusButtons();
		}
	}
	
	@Override
	public void signOut() {
		if (mHelper.isSignedIn()) {
			super.signOut();
			// After the base sign-out, onSignInFailed is called directly to swap the buttons and
			// clear the achievement client, and the sign-out event is recorded.
			onSignInFailed();
			StatisticsFacade.onEvent(this, StatisticsFacadeWrapper.SIGN_OUT_EVENT, String.valueOf(true));
		} else {
			invalidateGplusButtons();
		}
	}

	/**
	 * Reads version name from manifest
	 * 
	 * @return as it says
	 */
	@Deprecated
	private String getVersion() {
		// Returns null when the package info lookup throws NameNotFoundException.
		String versionName = null;
		PackageManager manager = getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// nothing to do
		}
		return versionName;
	}

	/**
	 * Loads achievements, the saved game and the word data off the UI thread, then slides from the
	 * splash page to the menu. The work uses the application context, and the activity is held
	 * only through a weak reference, so the task does not keep a finished activity reachable.
	 */
	private static class LoadTask extends AsyncTask<Void, Void, Void> {
		
		/**
		 * Minimum splash duration in milliseconds.
		 */
		private static final long MIN_LOAD_TIME = 2000;
		
		private final Context ctx;
		private final WeakReference<GameActivity> ref;
		
		public LoadTask(GameActivity activity) {
			ctx = activity.getApplicationContext();
			ref = new WeakReference<GameActivity>(activity);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Starting from the negated start time and adding the end time gives the elapsed
			// milliseconds. For example, a 500 ms load sleeps 1500 ms, and a 2500 ms load does not
			// sleep.
			long diff = -SystemClock.elapsedRealtime();
			AchievementManager.init(ctx);
			GameManager.getInstance().loadGame(ctx);
			WordProcessor.getInstance().init(ctx);
			diff += SystemClock.elapsedRealtime();
			if (diff < MIN_LOAD_TIME) {
				final long remainingDiff = MIN_LOAD_TIME - diff;
				try {
					Thread.sleep(remainingDiff);
				} catch (InterruptedException ex) {
					// don't care
				}
			}
			return null;
		}
		
		/** {@inheritDoc} */
		@Override
		protected void onPostExecute(Void result) {
			// The menu animation runs only if the task was not cancelled and the activity is still
			// reachable and has not finished onDestroy.
			if (!isCancelled()) {
				GameActivity activity = ref.get();
				if (activity != null && !activity.destroyed) {
					activity.pageContainer.animateTo(MenuPage.class, PageContainer.Direction.RIGHT);
				}
			}
		}
		
	}

	/** {@inheritDoc} */
	@Override
	protected void onResume() {
		super.onResume();
		// Each resume reloads the banner with current targeting and asks for an interstitial if
		// none is ready.
		requestAd();
		if (interstitial != null && !interstitial.isLoaded()) {
			Log.d(TAG, "interstitial ad requested");
			interstitial.loadAd(getAdRequest());
		}
		if (pageContainer != null) {
			pageContainer.onResume();
			Page current = pageContainer.getCurrent();
			// Only the splash page triggers loading. If the word processor is already initialised,
			// for example by an earlier load in the same process, the menu is shown at once
			// without the task or animation.
			if (current != null && current.getClass() == SplashPage.class) {
				if (WordProcessor.getInstance().isInitialized()) {
					pageContainer.show(MenuPage.class);
				} else {
					new LoadTask(this).execute();
				}
			}
		}
	}
	
	/**
	 * 
	 * @return current {@link AdRequest} to be used with ad
	 * controls. Will contain age and sex info if user shared it
	 */
	public AdRequest getAdRequest() {
		// A new request is built for each load. Gender is added only when PersonData knows it,
		// plus the colour extras.
		AdRequest.Builder builder = new AdRequest.Builder();
		// load personal data
		PersonData personData = PersonData.getInstance(getApplicationContext());
		if (personData.hasKnownGender()) {
			builder.setGender(personData.getAdmobGender());
		}
		// color presets
		builder.addNetworkExtras(extras);
		return builder.build();
	}
	
	/**
	 * Set by wantToExit when finishing must wait for the interstitial to close; read in
	 * onAdClosed.
	 */
	private boolean needToExit = false;
	/** User wants to exit the app, finish() may be called later */
	public void wantToExit() {
		// If neither game page was ever shown, or the menu page is missing, or the last
		// interstitial was under a minute (60,000 ms) ago, the activity finishes at once.
		// Otherwise it shows the interstitial and leaves finish to onAdClosed, or finishes at once
		// if no ad was ready.
		if (pageContainer.getShowsCount(OnePlayerGame.class) <= 0 &&
				pageContainer.getShowsCount(TwoPlayersGamePage.class) <= 0) {
			Log.d(TAG, "no game was played, just exiting");
			finish();
			return;
		}
		MenuPage menu = (MenuPage) pageContainer.getPage(MenuPage.class);
		if (menu == null) {
			Log.e(TAG, "no menu page!");
			finish();
		} else {
			if(menu.getElapsedSinceLastInterstitial() < DateUtils.MINUTE_IN_MILLIS) {
				// do not show ad, exit immediately
				finish();
				return;
			} else if (showInterstitialAd()) {
				// exit only after user closes the ad
				needToExit = true;
			} else {
				// not loaded for some reason, exit immediately
				finish();
			}
		}
	}
	
	/**
	 * Load & show a full screen ad
	 * @return whether ad was shown
	 */
	public boolean showInterstitialAd() {
		// When the ad is not loaded, it requests one for next time and returns false. When
		// interstitial is null, it returns false with no request.
		if (interstitial != null) {
			if (interstitial.isLoaded()) {
				interstitial.show();
				return true;
			}
			interstitial.loadAd(getAdRequest());
		}
		return false;
	}
	
	/**
	 * Updates ad targeting information & reloads the ad 
	 */
	public void requestAd() {
		// Does nothing when there is no banner or the full version is unlocked.
		if (adView != null && !SettingsManager.getInstance(getApplicationContext()).isFullVersionUnlocked()) {
			adView.loadAd(getAdRequest());
		}
	}

	/**
	 * Makes sure the ad is on top, or updates
	 * ad visibility based on current page.
	 */
	public void bringAdToFront() {
		bringAdToFront(false);
	}
	
	/**
	 * Makes sure the ad is on top, or updates
	 * ad visibility based on current page.
	 * @param ignoreForbiddenPages should we consider forbidden pages
	 */
	public void bringAdToFront(boolean ignoreForbiddenPages) {
		// The banner is hidden on pages in FORBIDEN_PAGES (splash and both game pages) and shown
		// and raised above other views on every other page. Passing true shows it on any page.
		// Nothing happens without a banner, when unlocked, or when there is no current page.
		if (adView != null && !SettingsManager.getInstance(getApplicationContext()).isFullVersionUnlocked()) {
			if (pageContainer != null) {
				Page current = pageContainer.getCurrent();
				if (current != null) {
					Class<? extends Page> cl = current.getClass();
					if (ignoreForbiddenPages || !FORBIDEN_PAGES.contains(cl)) {
						// show ad
						adView.setVisibility(View.VISIBLE);
						adView.bringToFront();
					} else {
						// hide
						adView.setVisibility(View.GONE);
					}
				}
			}
		}
	}
	
	/** {@inheritDoc} */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and handed to the page container for page navigation; all other keys go
		// to the base activity.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			pageContainer.onBackPressed();
			return true;
		default:
			return super.onKeyDown(keyCode, event);			
		}
	}

	/** {@inheritDoc} */
	@Override
	protected void onDestroy() {
		// After super, it clears the settings' language listeners, notifies the pages, drops the
		// achievement client, and disposes the billing helper, ignoring an
		// IllegalArgumentException. It then detaches and destroys the banner, logging failures,
		// and only then sets destroyed, which LoadTask checks.
		super.onDestroy();
		SettingsManager.getInstance(this).clearOnLanguageChangeListeners();
		pageContainer.onDestroy();
		AchievementManager.setGamesClient(getApplicationContext(), null);
		if (mIabHelper != null) {
			try {
				mIabHelper.dispose();
			} catch (IllegalArgumentException ex) {
				// already disposed, nothing to do
			}
		}
		if (adView != null) {
			ViewParent parent = adView.getParent();
			if (parent instanceof ViewGroup) {
				try {
				((ViewGroup) parent).removeView(adView);
				} catch (Exception ex) {
					Log.e(TAG, "can't detach ad view", ex);
				}
			}
			try {
				adView.destroy();
			} catch (Exception ex) {
				Log.e(TAG, "can't destroy ad view", ex);
			}
		}
		destroyed = true;
	}
	
	/**
	 * Becomes true at the end of onDestroy and never resets for this instance.
	 */
	private boolean destroyed;
	
	/**
	 * Determines whether {@link #onDestroy()} method
	 * was called.
	 */
	public boolean isActivityDestroyed() {
		return destroyed;
	}

	/** {@inheritDoc} */
	@Override
	protected void onStart() {
		super.onStart();
		// Starts a statistics session that onStop ends. A stored install referrer is sent once and
		// then cleared, so later starts do not resend it.
		StatisticsFacadeWrapper.startSession(this);
		final SettingsManager settings = SettingsManager.getInstance(getApplicationContext());
		String referrer = settings.getInstallReferrer();
		if (referrer != null) {
			Log.d(TAG, "sending install referrer: " + referrer);
			StatisticsFacade.onEvent(this, StatisticsFacadeWrapper.REFERRER_RECEIVED_EVENT, 
					StatisticsFacadeWrapper.INSTALL_REFERRER, referrer);
			settings.setInstallReferrer(null);
		} else {
			Log.d(TAG, "no install referrer to send");
		}
	}
	
	/** {@inheritDoc} */
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/** {@inheritDoc} */
	@Override
	protected void onStop() {
		// Pages are told to stop before the statistics session ends.
		super.onStop();
		if (pageContainer != null) {
			pageContainer.onStop();
		}
		StatisticsFacadeWrapper.endSession(this);
	}
	
	/** {@inheritDoc} */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// A fixed entry is placed in the state bundle before the base class saves its own state.
		outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
		super.onSaveInstanceState(outState);
	}

	/**
	 * Returns null when there is no container or the registered page is not a StartGamePage.
	 */
	private StartGamePage getStartGamePage() {
		StartGamePage startPage = null;
		if (pageContainer != null) {
			Page page = pageContainer.getPage(StartGamePage.class);
			if (page instanceof StartGamePage) {
				startPage = (StartGamePage) page;
			}
		}
		return startPage;
	}
	
	/* implementation of listeners & callbacks */

	@Override
	public void onFinishEditStartWord(String inputText) {
		// Dialog results are dropped when no start page is available.
		StartGamePage startPage = getStartGamePage();
		if (startPage != null) {
			startPage.onFinishEditStartWord(inputText);
		}
	}

	@Override
	public void onFinishEditFirstPlayerName(String inputText) {
		StartGamePage startPage = getStartGamePage();
		if (startPage != null) {
			startPage.onFinishEditFirstPlayerName(inputText);
		}
	}

	@Override
	public void onFinishEditSecondPlayer(String inputText, boolean playWithHuman) {
		StartGamePage startPage = getStartGamePage();
		if (startPage != null) {
			startPage.onFinishEditSecondPlayer(inputText, playWithHuman);
		}
	}

	public void invalidateGplusButtons() {
		// Re-runs whichever sign-in callback matches the current state. On success this also
		// resets the achievement client and records another sign-in event.
		if (mHelper.isSignedIn()) {
			onSignInSucceeded();
		} else {
			onSignInFailed();
		}
	}

	@Override
	public void onSignInFailed() {
		Log.d(TAG, "onSignInFailed");
		// With no client, the achievement manager cannot report to Play Games until a later
		// successful sign-in.
		AchievementManager.setGamesClient(getApplicationContext(), null);
		// Sign in has failed. Show the appropriate UI.
		View button = findViewById(R.id.sign_in_button);
		if (button != null) {
			button.setVisibility(View.VISIBLE);
		}
		button = findViewById(R.id.sign_out_button);
		if (button != null) {
			button.setVisibility(View.GONE);
		}
		
	}

	@Override
	public void onSignInSucceeded() {
		// The achievement manager gets the live API client. The sign-in button becomes INVISIBLE,
		// keeping its layout space, rather than GONE.
		AchievementManager.setGamesClient(getApplicationContext(), getApiClient());
		StatisticsFacade.onEvent(this, StatisticsFacadeWrapper.SIGN_IN_EVENT, String.valueOf(true));
		// Show sign-out button on main menu
		View button = findViewById(R.id.sign_in_button);
		if (button != null) {
			button.setVisibility(View.INVISIBLE);
		}

		button = findViewById(R.id.sign_out_button);
		if (button != null) {
			button.setVisibility(View.VISIBLE);
		}

		// request ad targeting settings
		final PersonData personData = PersonData.getInstance(getApplicationContext());
		// Gender is fetched from the API client only when not already known. If that yields a
		// gender, the banner is reloaded so its request carries it.
		boolean hadGender = personData.hasKnownGender();
		if (!hadGender) {
			personData.setAdTargeting(getApiClient());
			if (personData.hasKnownGender()) {
				Log.d(TAG, "onSignInSucceeded, haven't had gender before, but now have");
				requestAd();
			} else {
				Log.d(TAG, "onSignInSucceeded, haven't had gender before, and don't have now");
			}
		} else {
			Log.d(TAG, "onSignInSucceeded, already had gender");
		}
	}
	
	/**
	 * Tells local receivers to show a background when a banner fails to load and to hide it once
	 * one loads, and records banner opens.
	 */
	private class BannerListener extends AdListener {
		
		/** {@inheritDoc} */
		@Override
		public void onAdFailedToLoad(int errorCode) {
			super.onAdFailedToLoad(errorCode);
			// show background
			Intent showBgIntent = new Intent("by.briretor.balda.SHOW_BG");
			LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(showBgIntent);
		}
		
		/** {@inheritDoc} */
		@Override
		public void onAdOpened() {
			super.onAdOpened();
			Log.d(TAG, "banner ad opened");
			Page current = pageContainer.getCurrent();
			if (current != null) {
				// The event records the simple class name of the page that was current when the
				// banner was opened.
				final String page = current.getClass().getSimpleName();
				statistics.onEvent(StatisticsFacadeWrapper.FULL_SCREEN_AD_EVENT,
						StatisticsFacadeWrapper.PAGE_PARAM, page);
			}
		}

		/** {@inheritDoc} */
		@Override
		public void onAdLoaded() {
			super.onAdLoaded();
			// Visibility is re-applied for the current page before the HIDE_BG broadcast, so a
			// loaded banner still stays hidden on forbidden pages.
			bringAdToFront();
			Log.d(TAG, "received ad");
			// hide background
			Intent hideBgIntent = new Intent("by.briretor.balda.HIDE_BG");
			LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(hideBgIntent);
		}
		
	}

	/**
	 * @return statistics facade wrapper
	 */
	public StatisticsFacadeWrapper getStatistics() {
		return statistics;
	}

}
