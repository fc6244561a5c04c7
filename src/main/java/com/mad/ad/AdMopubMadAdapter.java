/*
 * Bridges an ad view (AdStaticView) into a MoPub custom banner event. The app builds a configured
 * adapter, which owns the view and the app listener, and passes getLocalExtra() to MoPub as local
 * extras. MoPub's own instance receives them in loadBanner and drives the configured adapter
 * through extraAdapter. On the first load a background task starts banner rotation and waits up to
 * five seconds on the configured adapter's monitor, which onShowableChanged or dismiss can wake
 * early. The task then reports loaded or NO_FILL from the showable flag. View events go to both
 * the app listener and MoPub's banner listener.
 */
package com.mad.ad;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.View;

import com.mad.ad.simple.BannerLayout;
import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import unnamed.WrapperListener;

/**
 * An instance built with arguments owns the view. An instance built with the no-argument
 * constructor has no view and only forwards to extraAdapter in loadBanner.
 */
public class AdMopubMadAdapter extends CustomEventBanner implements WrapperListener {

  private static final String TAG = "AdMopubMadAdapter";
  /**
   * getLocalExtra stores the adapter under this key and loadBanner reads it back, so both must use
   * the same key.
   */
  private static final String MOPUB_EXTRA_KEY = "mopubExtraKey";

  private Dimension dimension;
  private String spaceId;
  private Context context;

  AdStaticView adView;

  CustomEventBannerListener bannerListener;

  AdMopubMadAdapter extraAdapter;
  /**
   * Starts true, so the first loadBanner starts rotation in the background. It is cleared inside
   * that task, and later loads report the current showable state at once.
   */
  Boolean needsPrepare = true;
  /**
   * Written by the view through onShowableChanged and read by notifyLoadResult to choose
   * onBannerLoaded or NO_FILL.
   */
  private boolean showable = false;

  private Boolean testMode = false;

  AdRequest request = null;

  BannerLayout.AdListener adListener = null;

  public AdMopubMadAdapter() {
  }

  public AdMopubMadAdapter(Context context, Dimension dimension, String spaceId) {
    this.dimension = dimension;
    this.spaceId = spaceId;
    this.context = context;

    createAdView();
  }

  public AdMopubMadAdapter(Context context, Dimension dimension, String spaceId, boolean testMode) {
    this.dimension = dimension;
    this.spaceId = spaceId;
    this.context = context;
    this.testMode = testMode;

    createAdView();
  }

  /**
   * Needs adView, so it only works on an adapter built with arguments.
   */
  public void setRequest(AdRequest request) {
    this.request = request;
    adView.getOptions().setRequest(request);
  }

  /**
   * A rebuilt view keeps the previous view's duration. A duration of 0 counts as unset, so the new
   * view keeps its own default.
   */
  private void createAdView() {
    long duration = 0;
    if (adView != null) {
      duration = adView.getDuration();
    }

    adView = new AdStaticView(context, dimension, spaceId, testMode);
    adView.addWrapperListener(this);
    adView.setVisibility(View.VISIBLE);
    if (duration != 0){
      adView.setDuration(duration);
    }

    // Resize and expand both map to onBannerExpanded, and both closes map to onBannerCollapsed.
    // Response and ready events reach only the app listener.
    adView.setListener(new BannerLayout.AdListener() {
      @Override
      public void onResize() {
        if (adListener != null) {
          adListener.onResize();
        }
        if (bannerListener != null) {
          bannerListener.onBannerExpanded();
        }
      }

      @Override
      public void onExpand() {
        if (adListener != null) {
          adListener.onExpand();
        }
        if (bannerListener != null) {
          bannerListener.onBannerExpanded();
        }
      }

      @Override
      public void onResizeClose() {
        if (adListener != null) {
          adListener.onResizeClose();
        }
        if (bannerListener != null) {
          bannerListener.onBannerCollapsed();
        }
      }

      @Override
      public void onExpandClose() {
        if (adListener != null) {
          adListener.onExpandClose();
        }
        if (bannerListener != null) {
          bannerListener.onBannerCollapsed();
        }
      }

      @Override
      public void onGetResponse(AdResponseStatus status) {
        if (adListener != null) {
          adListener.onGetResponse(status);
        }
      }

      @Override
      public void onReady() {
        if (adListener != null) {
          adListener.onReady();
        }
      }

      @Override
      public void onClick() {
        if (adListener != null) {
          adListener.onClick();
        }
        if (bannerListener != null) {
          bannerListener.onBannerClicked();
        }
      }
    });
  }

  public final Long getDuration() {
    return adView.getDuration();
  }

  /**
   * Сменить тайм-аут между баннерами
   *
   * @param duration длительность
   */
  public final void setDuration(Long duration) {
    adView.setDuration(duration);
  }

  /**
   * Установить обработчик событий баннеров
   *
   * @param listener обработчик
   */
  public final void setListener(BannerLayout.AdListener listener) {
    adListener = listener;
  }

  public final void clearListener() {
    adListener = null;
  }


  public String getSpaceId() {
    return adView.getSpaceId();
  }

  public void setSpaceId(String spaceId) {
    adView.setSpaceId(spaceId);
  }

  public boolean isTestmode() {
    return testMode;
  }

  /**
   * testMode is stored even with no view, so a later createAdView passes it to the new view.
   */
  public void setTestmode(boolean testMode) {
    this.testMode = testMode;
    if (adView != null) {
      adView.setTestmode(testMode);
    }
  }

  public boolean isCurrentlyAnimated() {
    return adView.isCurrentlyAnimated();
  }


  @Override
  public void onInvalidate() {
  }

  /**
   * Clearing adView makes later loadBanner calls fail with UNSPECIFIED and stops notifyLoadResult
   * from reporting. The notifyAll releases a task still waiting for its five seconds.
   */
  public void dismiss() {
    if (adView != null) {
      adView.dismiss();
      adView = null;
      // The adapter itself is the monitor the loading task waits on
      synchronized (this) {
        this.notifyAll();
      }
    }
  }

  public void pause() {
    if (adView != null) {
      adView.pause();
    }
  }

  public void resume() {
    if (adView != null) {
      adView.resume();
    }
  }


  /**
   * Pass this map as MoPub local extras so that MoPub's own instance can reach this configured
   * adapter.
   */
  public Map getLocalExtra() {
    Map localExtra = new HashMap();

    localExtra.put(MOPUB_EXTRA_KEY, this);

    return localExtra;
  }

  @Override
  public void loadBanner(Context context, CustomEventBannerListener bannerListener, Map localExtras, Map serverExtras) {
    Log.i(TAG, "Loading MADNET Ad...");
    // A missing key or an object of another type leads to ADAPTER_CONFIGURATION_ERROR below.
    Object obj = localExtras.get(MOPUB_EXTRA_KEY);
    if ((obj != null) && (obj instanceof AdMopubMadAdapter)) {
      extraAdapter = (AdMopubMadAdapter) obj;
      if (extraAdapter.adView == null) {
        bannerListener.onBannerFailed(MoPubErrorCode.UNSPECIFIED);
        return;
      }

      // Setup mediator...
      extraAdapter.bannerListener = bannerListener;

      if (extraAdapter.request == null) {
        // If the app never set a request, a default built request is used.
        extraAdapter.setRequest(new AdRequest.Builder().getRequest());
      }

      AsyncTask<Void, String, Void> asyncTask = new AsyncTask<Void, String, Void>() {
        @Override
        protected Void doInBackground(Void... params) {
          Thread.currentThread().setName("AdMopub AsyncTask");

          Log.i(TAG, "This is first time for MADNET at this container, we must prepare...");
          extraAdapter.needsPrepare = false;
          if ((extraAdapter == null) || (extraAdapter.adView == null)) {
            Log.w(TAG, "Mediator was destroyed - stop all actions");
            return null;
          }
          extraAdapter.adView.showBanners(extraAdapter.request);
          // NOTE: must wait for ready
          if ((extraAdapter == null) || (extraAdapter.adView == null)) {
            Log.w(TAG, "Mediator was destroyed - stop all actions");
            return null;
          }
          synchronized (extraAdapter) {
            try {
              Log.i(TAG, "Rotation launched");
              // Blocks for at most 5000 ms. A notifyAll from onShowableChanged or dismiss on this
              // same object ends the wait early. An interrupt also ends it, and the result is
              // still reported afterwards.
              extraAdapter.wait(5000L);
              Log.i(TAG, "Loading complete, see result below");
            } catch (InterruptedException e) {
            }
          }

          return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
          // Runs on the main thread, so MoPub receives its callback there.
          notifyLoadResult();
        }
      };

      if (extraAdapter.needsPrepare) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
          // A new cached pool keeps this up-to-five-second wait from holding the default executor
          // shared by other AsyncTasks.
          asyncTask.executeOnExecutor(Executors.newCachedThreadPool());
        } else {
          asyncTask.execute();
        }
      } else {
        notifyLoadResult();
      }
    } else {
      // The extras did not carry an adapter instance, so the load fails as a configuration error.
      bannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
      android.util.Log.w(TAG, "You should use an AdMopubMadAdapter instance as extra for CustomEvent");
    }
  }

  /**
   * Reports nothing when there is no configured adapter or its view was dismissed. Otherwise it
   * reports onBannerLoaded or NO_FILL from the showable flag.
   */
  final void notifyLoadResult() {
    if ((extraAdapter != null) && (extraAdapter.adView != null)) {
      if (extraAdapter.showable) {
        Log.i(TAG, "Ad recieved, showing...");
        extraAdapter.bannerListener.onBannerLoaded(extraAdapter.adView);
      } else {
        Log.v(TAG, "MADNET can't show Ad right now... return control to Mopub");
        extraAdapter.bannerListener.onBannerFailed(MoPubErrorCode.NO_FILL);
      }
    }
  }


  @Override
  public void onShowableChanged(boolean showable) {
    this.showable = showable;
    // The view calls this on the configured adapter, which is the same object the loading task
    // waits on, so this wakes that wait.
    synchronized (this) {
      this.notifyAll();
    }
  }

  @Override
  public void onBannerLoaded() {
    // Do nothing
  }

  @Override
  public void onMadAnimationStart() {
    // Do nothing
  }
  @Override
  public void onMadAnimationEnd() {
    // Do nothing
  }
}
