package com.mad.ad;

import android.content.Context;
import android.location.Location;
import android.os.Build;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;

import unnamed.DeviceUtils;
import unnamed.LocationUtils;

/**
 * Targeting data sent along with an ad request.
 * Instances are created through {@link AdRequest$Builder#getRequest()}.<br>
 * AdRequest object is mutable and its location settings can be changed anytime.
 */
public final class AdRequest implements Serializable {
    public static final String VERSION = "5228";
    private static final String CATEGORY_PRIMARY_KEY = "Category_primary";
    private static final String CATEGORY_SECONDARY_KEY = "Category_secondary";
    private static final String KEYWORDS_KEY = "keywords";
    private static final String AGE_KEY = "age";
    private static final String DOB_KEY = "dob";
    private static final String GENDER_KEY = "gen";
    private static final String INCOME_KEY = "income";
    private static final String ETHNICITY_KEY = "ethnicity";
    private static final String EDUCATION_KEY = "education";
    private static final String GENDER_SOUGHT_KEY = "gendersought";
    private static final String MARITAL_STATUS_KEY = "maritalstatus";
    private static final String QUERY_STRINGS_KEY = "qs";
    private static final String CITY_KEY = "city";
    private static final String GPS_KEY = "gps";
    private static final String REGION_KEY = "region";
    private static final String ZIP_KEY = "zip";
    private static final String JAVASCRIPT_ENABLED_KEY = "javascriptenabled";
    private static final String DEVICE_MODEL_KEY = "devicemodel";
    private static final String DEVICE_MAKE_KEY = "devicemake";
    private static final String AREA_CODE_KEY = "areacode";

    // Toggled by disableLocation and enableLocation
    private boolean locationEnabled = true;

     AdRequest$Gender gender;
     Set keywords;
     Date birthDay;
     Integer age;
     AdRequest$Income income;
     AdRequest$Education education;

     Set queryStrings;
     transient Location gps;
     String city;
     String region;
     String zip;
     String areaCode;
     String primaryCategory;
     String secondaryCategory;
     Boolean javascriptEnabled;
     AdRequest$MaritalStatus maritalStatus;
     AdRequest$GenderInterest genderInterest;
     AdRequest$Ethnicity ethnicity;

    protected AdRequest() {}

    /**
     * Builds the ad request URL with all targeting parameters set on this request,
     * and stores a readable copy of it in {@code BaseRequest.LAST_REQUEST}.
     */
    public final String createHTTPrequest(Context ctx, Dimension displaySize, String adSpaceId,
                                          int refreshInterval, String mode, boolean isTestMode){
        String requestHttpString = BaseRequest.buildRequestUrl(ctx, displaySize, adSpaceId, refreshInterval, mode, isTestMode);
        StringBuilder requestStringBuilder = new StringBuilder(requestHttpString);

        Location currLocation = gps;
        if(gps == null && locationEnabled){
            currLocation = LocationUtils.getLocation(ctx);
        }
        String gpsString = (locationEnabled && currLocation != null) ? currLocation.getLatitude() + "," + currLocation.getLongitude() : null;

        BaseRequest.appendParam(requestStringBuilder, AGE_KEY, this.age);
        BaseRequest.appendParam(requestStringBuilder, AREA_CODE_KEY, this.areaCode);
        BaseRequest.appendParam(requestStringBuilder, CITY_KEY, this.city);
        BaseRequest.appendParam(requestStringBuilder, GPS_KEY, gpsString);
        BaseRequest.appendParam(requestStringBuilder, JAVASCRIPT_ENABLED_KEY, this.javascriptEnabled);
        BaseRequest.appendParam(requestStringBuilder, CATEGORY_PRIMARY_KEY, this.primaryCategory);
        BaseRequest.appendParam(requestStringBuilder, CATEGORY_SECONDARY_KEY, this.secondaryCategory);
        BaseRequest.appendParam(requestStringBuilder, ZIP_KEY, this.zip);
        BaseRequest.appendParam(requestStringBuilder, DEVICE_MAKE_KEY, DeviceUtils.getDeviceMake());
        BaseRequest.appendParam(requestStringBuilder, REGION_KEY, this.region);
        BaseRequest.appendParam(requestStringBuilder, DEVICE_MODEL_KEY, Build.MODEL);

        BaseRequest.appendParam(requestStringBuilder, KEYWORDS_KEY, joinValues(keywords)); // This is a set of values !
        BaseRequest.appendParam(requestStringBuilder, QUERY_STRINGS_KEY, joinValues(queryStrings)); // This is a set of values !
        if (education != null) {
            BaseRequest.appendParam(requestStringBuilder, EDUCATION_KEY, education.toQueryValue());
        }
        if (ethnicity != null) {
            BaseRequest.appendParam(requestStringBuilder, ETHNICITY_KEY, ethnicity.toQueryValue());
        }
        if (maritalStatus != null) {
            BaseRequest.appendParam(requestStringBuilder, MARITAL_STATUS_KEY, maritalStatus.toQueryValue());
        }
        if (gender != null) {
            BaseRequest.appendParam(requestStringBuilder, GENDER_KEY, gender.toQueryValue());
        }
        if (genderInterest != null) {
            BaseRequest.appendParam(requestStringBuilder, GENDER_SOUGHT_KEY, genderInterest.toQueryValue());
        }
        if (income != null) {
            BaseRequest.appendParam(requestStringBuilder, INCOME_KEY, income.toQueryValue());
        }
        if (birthDay != null) {
            // Format users birth day if set in request
            BaseRequest.appendParam(requestStringBuilder, DOB_KEY, new SimpleDateFormat("yyyyMMdd").format(birthDay));
        }
        requestHttpString = requestStringBuilder.toString();
        BaseRequest.LAST_REQUEST = new Date() + "\n" + requestHttpString.replaceAll("&", "\n");
        return requestHttpString;
    }

    private StringBuilder appendParams(Context ctx, String httpRequestBase){
        StringBuilder retBuilder = new StringBuilder(httpRequestBase);

        Location currLocation = gps;
        if(gps == null && locationEnabled){
            currLocation = LocationUtils.getLocation(ctx);
        }
        String gpsString = (locationEnabled && currLocation != null) ? currLocation.getLatitude() + "," + currLocation.getLongitude() : null;

        BaseRequest.appendParam(retBuilder, AGE_KEY, this.age);
        BaseRequest.appendParam(retBuilder, AREA_CODE_KEY, this.areaCode);
        BaseRequest.appendParam(retBuilder, CITY_KEY, this.city);
        BaseRequest.appendParam(retBuilder, GPS_KEY, gpsString);
        BaseRequest.appendParam(retBuilder, JAVASCRIPT_ENABLED_KEY, this.javascriptEnabled);
        BaseRequest.appendParam(retBuilder, CATEGORY_PRIMARY_KEY, this.primaryCategory);
        BaseRequest.appendParam(retBuilder, CATEGORY_SECONDARY_KEY, this.secondaryCategory);
        BaseRequest.appendParam(retBuilder, ZIP_KEY, this.zip);
        BaseRequest.appendParam(retBuilder, DEVICE_MAKE_KEY, DeviceUtils.getDeviceMake());
        BaseRequest.appendParam(retBuilder, REGION_KEY, this.region);
        BaseRequest.appendParam(retBuilder, DEVICE_MODEL_KEY, Build.MODEL);

        BaseRequest.appendParam(retBuilder, KEYWORDS_KEY, joinValues(keywords)); // This is a set of values !
        BaseRequest.appendParam(retBuilder, QUERY_STRINGS_KEY, joinValues(queryStrings)); // This is a set of values !
        if (education != null) {
            BaseRequest.appendParam(retBuilder, EDUCATION_KEY, education.toQueryValue());
        }
        if (ethnicity != null) {
            BaseRequest.appendParam(retBuilder, ETHNICITY_KEY, ethnicity.toQueryValue());
        }
        if (maritalStatus != null) {
            BaseRequest.appendParam(retBuilder, MARITAL_STATUS_KEY, maritalStatus.toQueryValue());
        }
        if (gender != null) {
            BaseRequest.appendParam(retBuilder, GENDER_KEY, gender.toQueryValue());
        }
        if (genderInterest != null) {
            BaseRequest.appendParam(retBuilder, GENDER_SOUGHT_KEY, genderInterest.toQueryValue());
        }
        if (income != null) {
            BaseRequest.appendParam(retBuilder, INCOME_KEY, income.toQueryValue());
        }
        if (birthDay != null) {
            // Format users birth day if set in request
            BaseRequest.appendParam(retBuilder, DOB_KEY, new SimpleDateFormat("yyyyMMdd").format(birthDay));
        }
        return retBuilder;
    }

    private static String joinValues(Iterable values) {
        String joinedValues = null;
        if (values != null) {
            StringBuilder valuesBuilder = new StringBuilder();
            for (Iterator valuesIterator = values.iterator(); valuesIterator.hasNext(); ) {
                String currentElement = (String) valuesIterator.next();
                valuesBuilder.append(currentElement);
                if (valuesIterator.hasNext()) {
                    valuesBuilder.append(",");
                }
            }
            joinedValues = valuesBuilder.toString();
        }
        return joinedValues;
    }

    /**
     * Set's location to be added to the request, overriding any default location provided by SDK.
     * A null location is ignored.
     */
    public final void setGps(Location gps) {
        if(gps != null){
            this.gps = gps;
        }
    }

    /**
     * Returns the location variable to be added to the Request.<br>
     * @return Currently set GPS.
     */
    public final Location getGps() {
        return this.gps;
    }

    public final boolean isLocationEnabled() {
        return this.locationEnabled;
    }

    /**
     * Marks location data as disabled; no location is sent with the request.
     */
    public final void disableLocation() {
        locationEnabled = false;
    }

    /**
     * Marks location data as enabled again.
     */
    public final void enableLocation() {
        locationEnabled = true;
    }

    final AdRequest$Gender getGender() {
        return this.gender;
    }

    final void setGender(AdRequest$Gender gender) {
        this.gender = gender;
    }

    final Set getKeywords() {
        return this.keywords;
    }

    final void setKeywords(Set keywords) {
        this.keywords = keywords;
    }

    final Date getBirthDay() {
        return this.birthDay;
    }

    final void setBirthDay(Date birthDay) {
        this.birthDay = birthDay;
    }

    final Integer getAge() {
        return this.age;
    }

    final void setAge(Integer age) {
        this.age = age;
    }

}
