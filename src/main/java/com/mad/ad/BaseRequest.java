/*
 * Builds the query URL for an ad request out of device data, granted permissions and the caller's
 * placement settings. buildRequestUrl picks the test or production endpoint from the test-mode
 * flag and appends a fixed version and site type. It then adds device identifiers read through
 * DeviceInfo, a comma-separated permissions list and the caller's parameters. Every value after
 * the version passes through appendParam, which drops null or blank values and URL-encodes the
 * rest. When DeviceInfo gives no Android ID, getOrCreateAndroidId supplies a random ID kept in
 * private shared preferences, so the uid stays the same from one request to the next.
 */
package com.mad.ad;

import android.content.Context;
import android.content.pm.PackageManager;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Date;

import unnamed.DeviceInfo;

public final class BaseRequest {
    private static final String DISPLAY_NAME_KEY = "displayname";
    private static final String APP_NAME_KEY = "appname";
    /**
     * Permission labels are the tokens of the "permissions" parameter, each set by one Android
     * permission check in appendPermissions; the photo album label is set by the
     * WRITE_EXTERNAL_STORAGE grant.
     */
    private static final String PERMISSION_NETWORK = "network";
    private static final String PERMISSION_WRITE_CALENDAR = "write_calendar";
    private static final String PERMISSION_READ_CALENDAR = "read_calendar";
    private static final String PERMISSION_PHOTO_ALBUM = "photoalbum";
    private static final String PERMISSION_FINE_LOCATION = "fine_location";
    private static final String PERMISSION_COARSE_LOCATION = "coarse_location";
    private static final String PERMISSION_NETWORK_STATE = "network_state";
    private static final String PERMISSION_WIFI_STATE = "wifi_state";

    /**
     * The test and production endpoints use different paths, but both end in '?', so the first
     * parameter can follow directly without a separator.
     */
    private static final String EMULATOR_ROOT_URL = "https://test-ads.example/";
    private static final String EMULATOR_MOB_URL = EMULATOR_ROOT_URL + "api/service/mob?";
    private static final String PRODUCTION_ROOT_URL = "https://ads.example/";
    private static final String PRODUCTION_MOB_URL = PRODUCTION_ROOT_URL + "mob?";


    // param keys
    private static final String PARAM_VERSION = "v";
    private static final String PARAM_PLACEMENT = "p";
    private static final String PARAM_SITE_TYPE = "sitetype";
    private static final String PARAM_NUM = "num";
    private static final String PARAM_DEV_IP = "devip";
    private static final String PARAM_FORMAT = "format";
    private static final String PARAM_IMEI = "imei";
    private static final String PARAM_DID_SHA1 = "didsha1";
    private static final String PARAM_DID_MD5 = "didmd5";
    private static final String PARAM_ANDROID_ID = "androidid";
    private static final String PARAM_DPID_SHA1 = "dpidsha1";
    private static final String PARAM_DPID_MD5 = "dpidmd5";
    private static final String PARAM_MAC_MD5 = "macmd5";
    private static final String PARAM_MAC_SHA1 = "macsha1";
    private static final String PARAM_UID = "uid";
    private static final String PARAM_OPERATOR = "op";
    private static final String PARAM_CARRIER_CODE = "carriercode";
    private static final String PARAM_CONNECTION_TYPE = "connectiontype";
    private static final String PARAM_HEIGHT = "h";
    private static final String PARAM_WIDTH = "w";
    private static final String PARAM_RESOLUTION = "resolution";
    private static final String PARAM_TEST_MODE = "testmode";

    @Deprecated
    public static String LAST_REQUEST = new Date().toString();

    static synchronized String buildRequestUrl(
            Context context,
            Dimension size,
            String placementName,
            int numPlacements,
            String format,
            boolean isInTestMode) {

        // base
        StringBuilder sb;
        if (isInTestMode) {
            sb = new StringBuilder(EMULATOR_MOB_URL);
        } else {
            sb = new StringBuilder(PRODUCTION_MOB_URL);
        }
        // The version is appended by hand with no '&' because it comes right after the '?'; every
        // later parameter goes through appendParam, which adds '&'. A production URL therefore
        // starts "...mob?v=5228&sitetype=2&...".
        sb.append(PARAM_VERSION + "=5228");

        // fixed types
        appendParam(sb, PARAM_SITE_TYPE, "2");

        // different sources
        appendParam(sb, PARAM_DEV_IP, DeviceInfo.getDeviceIp(context));

        // The raw ID may be null, and then appendParam leaves the androidid parameter out.
        String androidId = DeviceInfo.getAndroidId(context);
        appendParam(sb, PARAM_ANDROID_ID, androidId);
        appendParam(sb, PARAM_DPID_SHA1, DeviceInfo.getAndroidIdSha1(context));
        appendParam(sb, PARAM_DPID_MD5, DeviceInfo.getAndroidIdMd5(context));

        // The fallback replaces only the local variable, and only after the androidid parameter
        // has been written, so androidid carries the real value while uid may be built from the
        // stored random ID.
        androidId = getOrCreateAndroidId(context, androidId);
        appendParam(sb, PARAM_UID, DeviceInfo.buildUid(new String[] { androidId }));

        appendParam(sb, PARAM_IMEI, DeviceInfo.getImei(context));
        appendParam(sb, PARAM_DID_SHA1, DeviceInfo.getDeviceIdSha1(context));
        appendParam(sb, PARAM_DID_MD5, DeviceInfo.getDeviceIdMd5(context));
        appendParam(sb, PARAM_MAC_MD5, DeviceInfo.getMacMd5(context));
        appendParam(sb, PARAM_MAC_SHA1, DeviceInfo.getMacSha1(context));
        appendParam(sb, APP_NAME_KEY, DeviceInfo.getAppName(context));
        appendParam(sb, DISPLAY_NAME_KEY, DeviceInfo.getDisplayName(context));
        appendParam(sb, PARAM_OPERATOR, DeviceInfo.getOperator(context));
        appendParam(sb, PARAM_CARRIER_CODE, DeviceInfo.getCarrierCode(context));
        appendParam(sb, PARAM_CONNECTION_TYPE, DeviceInfo.getConnectionType(context));
        appendParam(sb, PARAM_RESOLUTION, DeviceInfo.getResolution(context));
        // permissions
        appendPermissions(context, sb);

        // manual / user inserted params
        appendParam(sb, PARAM_PLACEMENT, placementName);

        // A count of zero is still sent as "0", because appendParam skips only null or blank
        // strings.
        appendParam(sb, PARAM_NUM, "" + numPlacements);
        appendParam(sb, PARAM_FORMAT, format);
        // Always sent, as "true" or "false", unlike the optional values above.
        appendParam(sb, PARAM_TEST_MODE, Boolean.toString(isInTestMode));

        // With a null size, h and w are left out; the zero-sized "custom" dimension sends h=0 and
        // w=0.
        if (size != null) {
            appendParam(sb, PARAM_HEIGHT, String.valueOf(size.getHeigth()));
            appendParam(sb, PARAM_WIDTH, String.valueOf(size.getWidth()));
        }
        sb.toString();
        return sb.toString();
    }
    
    /**
     * Produces the same prefix as buildRequestUrl, up to and including permissions, and returns
     * the builder so the caller can append more parameters.
     */
    private static StringBuilder buildBaseParams(Context context, boolean isInTestMode) {
        // base
        StringBuilder sb;
        if (isInTestMode) {
            sb = new StringBuilder(EMULATOR_MOB_URL);
        } else {
            sb = new StringBuilder(PRODUCTION_MOB_URL);
        }
        sb.append(PARAM_VERSION + "=5228");

        // fixed types
        appendParam(sb, PARAM_SITE_TYPE, "2");

        // different sources
        appendParam(sb, PARAM_DEV_IP, DeviceInfo.getDeviceIp(context));

        String androidId = DeviceInfo.getAndroidId(context);
        appendParam(sb, PARAM_ANDROID_ID, androidId);
        appendParam(sb, PARAM_DPID_SHA1, DeviceInfo.getAndroidIdSha1(context));
        appendParam(sb, PARAM_DPID_MD5, DeviceInfo.getAndroidIdMd5(context));

        androidId = getOrCreateAndroidId(context, androidId);
        appendParam(sb, PARAM_UID, DeviceInfo.buildUid(new String[] { androidId }));

        appendParam(sb, PARAM_IMEI, DeviceInfo.getImei(context));
        appendParam(sb, PARAM_DID_SHA1, DeviceInfo.getDeviceIdSha1(context));
        appendParam(sb, PARAM_DID_MD5, DeviceInfo.getDeviceIdMd5(context));
        appendParam(sb, PARAM_MAC_MD5, DeviceInfo.getMacMd5(context));
        appendParam(sb, PARAM_MAC_SHA1, DeviceInfo.getMacSha1(context));
        appendParam(sb, APP_NAME_KEY, DeviceInfo.getAppName(context));
        appendParam(sb, DISPLAY_NAME_KEY, DeviceInfo.getDisplayName(context));
        appendParam(sb, PARAM_OPERATOR, DeviceInfo.getOperator(context));
        appendParam(sb, PARAM_CARRIER_CODE, DeviceInfo.getCarrierCode(context));
        appendParam(sb, PARAM_CONNECTION_TYPE, DeviceInfo.getConnectionType(context));
        appendParam(sb, PARAM_RESOLUTION, DeviceInfo.getResolution(context));
        // permissions
        appendPermissions(context, sb);

        return sb;
    }

    /**
     * Checks eight permissions in a fixed order, each with checkCallingOrSelfPermission, and adds
     * one label per grant. If an app holds only INTERNET and ACCESS_FINE_LOCATION, the result is
     * "network,fine_location".
     */
    private static void appendPermissions(Context context, StringBuilder sb) {
        StringBuilder sbForPermissions = new StringBuilder();
        if (context.checkCallingOrSelfPermission("android.permission.INTERNET") == PackageManager.PERMISSION_GRANTED) {
            appendCsvItem(PERMISSION_NETWORK, sbForPermissions);
        }
        if (context.checkCallingOrSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            appendCsvItem(PERMISSION_COARSE_LOCATION, sbForPermissions);
        }
        if (context.checkCallingOrSelfPermission("android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            appendCsvItem(PERMISSION_FINE_LOCATION, sbForPermissions);
        }
        if (context.checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE") == PackageManager.PERMISSION_GRANTED) {
            appendCsvItem(PERMISSION_NETWORK_STATE, sbForPermissions);
        }
        if (context.checkCallingOrSelfPermission("android.permission.ACCESS_WIFI_STATE") == PackageManager.PERMISSION_GRANTED) {
            appendCsvItem(PERMISSION_WIFI_STATE, sbForPermissions);
        }
        if (context.checkCallingOrSelfPermission("android.permission.WRITE_CALENDAR") == PackageManager.PERMISSION_GRANTED) {
            appendCsvItem(PERMISSION_WRITE_CALENDAR, sbForPermissions);
        }
        if (context.checkCallingOrSelfPermission("android.permission.READ_CALENDAR") == PackageManager.PERMISSION_GRANTED) {
            appendCsvItem(PERMISSION_READ_CALENDAR, sbForPermissions);
        }
        if (context.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            appendCsvItem(PERMISSION_PHOTO_ALBUM, sbForPermissions);
        }
        // If no permission is granted, the string is empty and appendParam leaves out the whole
        // parameter; otherwise its commas are encoded as %2C.
        appendParam(sb, "permissions", sbForPermissions.toString());
    }

    /**
     * The comma goes in only when the builder already holds an item, so the list has no leading or
     * trailing comma.
     */
    private static void appendCsvItem(String item, StringBuilder sb) {
        if (sb.length() > 0) {
            sb.append(",");
        }
        sb.append(item);
    }

    /**
     * Trims the value before both the blank check and encoding, so " My App " for appname becomes
     * "&appname=My+App". A value of only spaces, or null, adds nothing. The one-argument
     * URLEncoder.encode uses the platform default charset and turns spaces into '+'.
     */
    static void appendParam(StringBuilder sb, String name, Object value) {
        if ((value != null) && (value.toString().trim().length() != 0)) {
            sb.append("&").append(URLEncoder.encode(name)).append("=")
                    .append(URLEncoder.encode(value.toString().trim()));
        }
    }

    /**
     * Returns a non-null androidId unchanged. Otherwise it reads the "androidId" entry from the
     * preferences and creates and stores one only if the entry is missing, so every later call
     * gets the same value.
     */
    private static String getOrCreateAndroidId(Context context, String androidId) {
        if (androidId == null) {
            androidId = context.getSharedPreferences("andKey", Context.MODE_PRIVATE)
                    .getString("androidId", null);
            if (androidId == null) {
                final SecureRandom random = new SecureRandom();
                // BigInteger(32, random) is uniform over 0 to 2^32-1, and toString(16) gives
                // lowercase hex without leading zeros, so the ID is 1 to 8 characters; for
                // example, 255 becomes "ff".
                androidId = new BigInteger(32, random).toString(16);
                // commit writes to storage before returning, so a call that follows reads this ID
                // instead of generating another.
                context.getSharedPreferences("andKey", Context.MODE_PRIVATE).edit()
                        .putString("androidId", androidId).commit();
            }
        }
        return androidId;
    }

}
