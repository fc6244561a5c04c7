/*
 * Serves WapStart Plus1 banners as an AdMob mediation custom banner event. requestBannerAd builds
 * a Plus1BannerView and a Plus1BannerAsker configured from the JSON server parameter (location and
 * refresh delay). It registers the asker with a GameActivity host, starts it and hands the view to
 * the mediation listener at once, before any banner has downloaded. destroy undoes this by pausing
 * the asker with banner removal enabled and unregistering it. Click and download events come back
 * through WapStartTrackClickListener and WapStartDownloadListener.
 */
package by.briretor.balda.ad;

import android.app.Activity;
import android.location.Location;
import android.text.TextUtils;

import by.briretor.balda.AppLog;
import by.briretor.balda.GameActivity;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import ru.wapstart.plus1.sdk.Plus1BannerAsker;
import ru.wapstart.plus1.sdk.Plus1BannerRequest;
import ru.wapstart.plus1.sdk.Plus1BannerView;

public class WapStartCustomEvent implements CustomEventBanner {

    static final String TAG = WapStartCustomEvent.class.getSimpleName();

    private Plus1BannerAsker asker;
    private WeakReference<GameActivity> activityRef;

    @Override
    public void destroy() {
        AppLog.debug(TAG, "destroy");
        try {
            // If no request ever ran, asker is null and the NullPointerException is caught and
            // logged here along with any other pause failure.
            asker.setRemoveBannersOnPause(true);
            asker.onPause();
        } catch (Exception e) {
            AppLog.debug(TAG, "can't pause asker", e);
        }

        if (activityRef != null) {
            GameActivity activity = activityRef.get();
            if (activity != null) activity.unregisterBannerAsker(asker);
        }
    }

    /**
     * Fallback used whenever the server parameter does not yield both coordinates.
     */
    private static Location defaultLocation() {
        Location location = new Location("");
        location.setLatitude(55.75);
        location.setLongitude(37.6167);
        return location;
    }

    /**
     * Reads "lat" and "lon" from a JSON object string, so {"lat":10.5,"lon":-3} gives latitude
     * 10.5 and longitude -3. A null or empty string, text that is not JSON, or a missing or
     * non-numeric key each return defaultLocation() instead of throwing.
     */
    private static Location parseLocation(String extra) {
        if (TextUtils.isEmpty(extra)) {
            AppLog.debug(TAG, "no extra, default location");
            return defaultLocation();
        }

        JSONObject json;
        try {
            json = new JSONObject(extra);
        } catch (JSONException e) {
            AppLog.debug(TAG, "extra is not json, default location", e);
            return defaultLocation();
        }

        double lat;
        try {
            lat = json.getDouble("lat");
        } catch (JSONException e) {
            AppLog.warn(TAG, "extra has no latitude: " + extra);
            return defaultLocation();
        }

        double lon;
        try {
            lon = json.getDouble("lon");
        } catch (JSONException e) {
            AppLog.warn(TAG, "extra has no longitude: " + extra);
            return defaultLocation();
        }

        Location location = new Location("");
        location.setLatitude(lat);
        location.setLongitude(lon);
        AppLog.debug(TAG, "custom location: " + lat + ", " + lon);
        return location;
    }

    /**
     * Parses the same JSON as parseLocation, but for the integer key "ref". {"ref":60} gives 60,
     * {"lat":1} gives 30, and a fractional {"ref":45.9} is truncated by getInt to 45. No range
     * check is applied, so zero or negative values are passed to the asker unchanged.
     */
    private static int parseRefreshDelay(String extra) {
        if (TextUtils.isEmpty(extra)) {
            AppLog.debug(TAG, "no extra, default refresh delay");
            return 30;
        }

        JSONObject json;
        try {
            json = new JSONObject(extra);
        } catch (JSONException e) {
            AppLog.debug(TAG, "extra is not json, default refresh delay", e);
            return 30;
        }

        int refresh;
        try {
            refresh = json.getInt("ref");
        } catch (JSONException e) {
            AppLog.warn(TAG, "extra has no refresh delay: " + extra);
            return 30;
        }

        AppLog.debug(TAG, "custom refresh delay: " + refresh);
        return refresh;
    }

    @Override
    public void requestBannerAd(CustomEventBannerListener listener, Activity activity,
                                String label, String serverParameter,
                                AdSize adSize, MediationAdRequest request, Object customEventExtra) {
        AppLog.debug(TAG, "requestBannerAd");
        // Any exception while building or starting the asker is reported to mediation as a failed
        // load instead of propagating.
        try {

            Plus1BannerView banner = new Plus1BannerView(activity);
            banner.addListener(new WapStartTrackClickListener(this, listener));

            // The same server parameter supplies both the location and the refresh delay, so it is
            // parsed once for each.
            Location location = parseLocation(serverParameter);
            asker = new Plus1BannerAsker(new Plus1BannerRequest()
                    .setApplicationId(10140)
                    .setLocation(location), banner);
            asker.disableAutoDetectLocation();

            asker.setRefreshDelay(parseRefreshDelay(serverParameter));

            // Only a GameActivity host gets the asker registered and a weak reference stored.
            // Other hosts still get a banner, but destroy then has nothing to unregister.
            if (activity instanceof GameActivity) {
                activityRef = new WeakReference<GameActivity>((GameActivity) activity);
                ((GameActivity) activity).registerBannerAsker(asker);
            }

            asker.setDownloadListener(new WapStartDownloadListener(this, activity, listener));

            // The view is reported as received right after the refresh starts. A later download
            // failure reaches mediation only through WapStartDownloadListener.
            asker.onResume();
            asker.refreshBanner();
            listener.onReceivedAd(banner);

        } catch (Exception e) {
            listener.onFailedToReceiveAd();
            AppLog.debug(TAG, "error while creating wapstart request", e);
        }
    }
}
