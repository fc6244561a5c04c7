/*
 * Collects optional targeting data for an ad request and turns it into URL query parameters.
 * Callers fill an AdRequest.Builder, and its getRequest copies each field into a new AdRequest.
 * createHTTPrequest then asks BaseRequest for the base URL and appends age, location, device,
 * category, keyword and demographic parameters in a fixed order. Location comes from the explicit
 * gps field, or from LocationUtils when none is set, and the locationEnabled flag can switch it
 * off entirely. Each nested enum maps its constants to the short string the server receives as a
 * parameter value.
 */
package com.mad.ad;

import android.content.Context;
import android.location.Location;
import android.os.Build;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import unnamed.DeviceUtils;
import unnamed.LocationUtils;

/**
 * Targeting data sent along with an ad request.
 * Instances are created through {@link AdRequest.Builder#getRequest()}.<br>
 * AdRequest object is mutable and its location settings can be changed anytime.
 */
public final class AdRequest implements Serializable {
    public static final String VERSION = "5228";
    /**
     * Parameter names written into the query string, so changing one changes what the server
     * receives. The two category keys use mixed case, while every other key is lower case.
     */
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

     /**
      * Targeting fields are package-private so the nested Builder and other classes in this
      * package can assign them directly. Enum and date fields left null are skipped by
      * createHTTPrequest. Strings, the Integer and the Boolean are passed to
      * BaseRequest.appendParam as they are, null included.
      */
     Gender gender;
     Set keywords;
     Date birthDay;
     Integer age;
     Income income;
     Education education;

     Set queryStrings;
     /**
      * Marked transient, so it is not written when the request is serialized and is null after
      * deserialization. createHTTPrequest then falls back to LocationUtils as long as location is
      * enabled.
      */
     transient Location gps;
     String city;
     String region;
     String zip;
     String areaCode;
     String primaryCategory;
     String secondaryCategory;
     Boolean javascriptEnabled;
     MaritalStatus maritalStatus;
     GenderInterest genderInterest;
     Ethnicity ethnicity;

    /**
     * Not public, so outside the package a request is obtained through Builder.getRequest.
     * locationEnabled starts as true through its field initializer.
     */
    protected AdRequest() {}

    /**
     * Builds the ad request URL with all targeting parameters set on this request,
     * and stores a readable copy of it in {@code BaseRequest.LAST_REQUEST}.
     */
    public final String createHTTPrequest(Context ctx, Dimension displaySize, String adSpaceId,
                                          int refreshInterval, String mode, boolean isTestMode){
        // BaseRequest supplies the base URL with the display size, ad space, refresh interval,
        // mode and test flag. Every targeting parameter below is appended to it through the same
        // StringBuilder.
        String requestHttpString = BaseRequest.buildRequestUrl(ctx, displaySize, adSpaceId, refreshInterval, mode, isTestMode);
        StringBuilder requestStringBuilder = new StringBuilder(requestHttpString);

        // An explicit gps value wins over the device lookup. LocationUtils is consulted only when
        // gps is null and location is enabled.
        Location currLocation = gps;
        if(gps == null && locationEnabled){
            currLocation = LocationUtils.getLocation(ctx);
        }
        // When location is disabled the value is null even if gps was set explicitly. Otherwise
        // latitude and longitude are joined with a comma, so a location at 52.5, 13.4 becomes
        // "52.5,13.4".
        String gpsString = (locationEnabled && currLocation != null) ? currLocation.getLatitude() + "," + currLocation.getLongitude() : null;

        BaseRequest.appendParam(requestStringBuilder, AGE_KEY, this.age);
        BaseRequest.appendParam(requestStringBuilder, AREA_CODE_KEY, this.areaCode);
        BaseRequest.appendParam(requestStringBuilder, CITY_KEY, this.city);
        BaseRequest.appendParam(requestStringBuilder, GPS_KEY, gpsString);
        BaseRequest.appendParam(requestStringBuilder, JAVASCRIPT_ENABLED_KEY, this.javascriptEnabled);
        BaseRequest.appendParam(requestStringBuilder, CATEGORY_PRIMARY_KEY, this.primaryCategory);
        BaseRequest.appendParam(requestStringBuilder, CATEGORY_SECONDARY_KEY, this.secondaryCategory);
        BaseRequest.appendParam(requestStringBuilder, ZIP_KEY, this.zip);
        // Device make and model are read fresh on each call and are not stored on the request.
        BaseRequest.appendParam(requestStringBuilder, DEVICE_MAKE_KEY, DeviceUtils.getDeviceMake());
        BaseRequest.appendParam(requestStringBuilder, REGION_KEY, this.region);
        BaseRequest.appendParam(requestStringBuilder, DEVICE_MODEL_KEY, Build.MODEL);

        // The whole set is sent as one comma-joined value. For example, keywords {"cars","news"}
        // becomes a single keywords parameter such as "cars,news", in the set's iteration order.
        BaseRequest.appendParam(requestStringBuilder, KEYWORDS_KEY, joinValues(keywords)); // This is a set of values !
        BaseRequest.appendParam(requestStringBuilder, QUERY_STRINGS_KEY, joinValues(queryStrings)); // This is a set of values !
        // Each enum is converted with its own toQueryValue only when present, so an unset
        // attribute adds no parameter at all.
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
        // A fresh formatter is created on every call, so no SimpleDateFormat instance is shared
        // between threads. A birth day of 5 March 1990 is sent as "19900305", using the default
        // time zone.
        if (birthDay != null) {
            // Format users birth day if set in request
            BaseRequest.appendParam(requestStringBuilder, DOB_KEY, new SimpleDateFormat("yyyyMMdd").format(birthDay));
        }
        requestHttpString = requestStringBuilder.toString();
        // Keeps a readable trace for debugging: the current date, then the URL with every "&"
        // replaced by a line break. For example, "u?age=30&zip=1000" becomes "u?age=30" and
        // "zip=1000" on separate lines.
        BaseRequest.LAST_REQUEST = new Date() + "\n" + requestHttpString.replaceAll("&", "\n");
        return requestHttpString;
    }

    /**
     * Appends the same parameters, in the same order and with the same location rules, as
     * createHTTPrequest, but onto a caller-supplied base string. It returns the StringBuilder
     * itself and does not touch BaseRequest.LAST_REQUEST.
     */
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

    /**
     * Joins elements with commas and adds no trailing separator. A null input returns null and an
     * empty set returns "". For {"a","b"} it returns "a,b" or "b,a" depending on the set's
     * iteration order.
     */
    private static String joinValues(Iterable values) {
        String joinedValues = null;
        if (values != null) {
            StringBuilder valuesBuilder = new StringBuilder();
            for (Iterator valuesIterator = values.iterator(); valuesIterator.hasNext(); ) {
                // Each element must be a String, otherwise the cast throws ClassCastException. A
                // null element is appended as the text "null".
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
        // Null is ignored, so this setter cannot clear a location once one is set. To stop sending
        // it, use disableLocation instead.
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

    /**
     * Reports the flag that createHTTPrequest checks before adding any location.
     */
    public final boolean isLocationEnabled() {
        return this.locationEnabled;
    }

    /**
     * Marks location data as disabled; no location is sent with the request.
     */
    public final void disableLocation() {
        // The stored gps is kept but neither it nor a device lookup is sent until enableLocation
        // is called.
        locationEnabled = false;
    }

    /**
     * Marks location data as enabled again.
     */
    public final void enableLocation() {
        // After this call a stored gps is sent again, or LocationUtils is queried when none is
        // stored.
        locationEnabled = true;
    }

    /**
     * Package-private accessors; unlike the Builder's setters, they change an already built
     * request in place.
     */
    final Gender getGender() {
        return this.gender;
    }

    final void setGender(Gender gender) {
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

    /**
     * Fluent builder: each setter stores one value and returns the same Builder so calls can be
     * chained. Nothing is validated, and getRequest can be called any number of times.
     */
    public static class Builder
    {
        private Gender gender;
        private Set keywords;
        private Date birthDay;
        private Integer age;
        private Income income;
        private Education education;

        private Set queryStrings;
        private Location gps;
        private String city;
        private String region;
        private String zip;
        private String areaCode;
        private String primaryCategory;
        private String secondaryCategory;
        private Boolean javascriptEnabled;
        private MaritalStatus maritalStatus;
        private GenderInterest genderInterest;
        private Ethnicity ethnicity;

        public Builder setPrimaryCategory(String primaryCategory)
        {
            this.primaryCategory = primaryCategory;
            return this;
        }

        public Builder setSecodaryCategory(String secodaryCategory)
        {
            this.secondaryCategory = secodaryCategory;
            return this;
        }

        public Builder setKeywords(Set keywords)
        {
            this.keywords = keywords;
            return this;
        }

        /**
         * Creates a HashSet on first use, so duplicate keywords collapse into one. If setKeywords
         * was given a set, the keyword is added to that same caller-owned set, and an unmodifiable
         * set would throw UnsupportedOperationException here.
         */
        public Builder addKeyword(String keyword)
        {
            if (keywords == null)
            {
                keywords = new HashSet();
            }
            keywords.add(keyword);
            return this;
        }

        public Builder setBirthDay(Date birthDay)
        {
            this.birthDay = birthDay;
            return this;
        }

        public Builder setGender(Gender gender)
        {
            this.gender = gender;
            return this;
        }

        public Builder setIncome(Income income)
        {
            this.income = income;
            return this;
        }

        public Builder setEducation(Education education)
        {
            this.education = education;
            return this;
        }

        /**
         * Deprecated, but createHTTPrequest still sends any values set here as the comma-joined
         * "qs" parameter.
         */
        @Deprecated
        public Builder setQueryStrings(Set queryStrings)
        {
            this.queryStrings = queryStrings;
            return this;
        }

        @Deprecated
        public Builder addQueryString(String queryString)
        {
            if (queryStrings == null)
            {
                queryStrings = new HashSet();
            }
            queryStrings.add(queryString);
            return this;
        }

        /**
         * Unlike AdRequest.setGps, this stores null as well, which leaves location to the
         * LocationUtils fallback.
         */
        public Builder setGps(Location gps)
        {
            this.gps = gps;
            return this;
        }

        public Builder setRegion(String region)
        {
            this.region = region;
            return this;
        }

        public Builder setCity(String city)
        {
            this.city = city;
            return this;
        }

        public Builder setZip(String zip)
        {
            this.zip = zip;
            return this;
        }

        public Builder setAreaCode(String areaCode)
        {
            this.areaCode = areaCode;
            return this;
        }

        public Builder setJavascriptEnabled(Boolean javascriptEnabled)
        {
            this.javascriptEnabled = javascriptEnabled;
            return this;
        }

        public Builder setMaritalStatus(MaritalStatus maritalStatus)
        {
            this.maritalStatus = maritalStatus;
            return this;
        }

        public Builder setGenderInterest(GenderInterest genderInterest)
        {
            this.genderInterest = genderInterest;
            return this;
        }

        public Builder setAge(Integer age)
        {
            this.age = age;
            return this;
        }

        public Builder setEthnicity(Ethnicity ethnicity)
        {
            this.ethnicity = ethnicity;
            return this;
        }

        /**
         * Copies every builder field into a new request. locationEnabled is not copied, so each
         * new request starts with location enabled.
         */
        public AdRequest getRequest()
        {
            AdRequest request = new AdRequest();
            request.age = age;
            request.areaCode = areaCode;
            request.birthDay = birthDay;
            request.city = city;
            request.education = education;
            request.ethnicity = ethnicity;
            request.gender = gender;
            request.genderInterest = genderInterest;
            request.gps = gps;
            request.income = income;
            request.javascriptEnabled = javascriptEnabled;
            // The set reference is shared rather than copied. A later addKeyword or addQueryString
            // on this builder therefore also changes requests already built from it.
            request.keywords = keywords;
            request.maritalStatus = maritalStatus;
            request.primaryCategory = primaryCategory;
            request.queryStrings = queryStrings;
            request.region = region;
            request.secondaryCategory = secondaryCategory;
            request.zip = zip;
            return request;
        }

    }

    /**
     * Education level, sent as the "education" request parameter.
     */
    public enum Education
    {
        SECONDARY_UNFINISHED, SECONDARY, UNIVERSITY, ADVANCED;

        private static final String LT_SECONDARY_VALUE = "ltsecondary";
        private static final String SECONDARY_VALUE = "secondary";
        private static final String UNIVERSITY_VALUE = "university";
        private static final String ADVANCED_VALUE = "advanced";

        /**
         * Starts from "ltsecondary" and overrides it for the three other constants.
         * SECONDARY_UNFINISHED reaches the default branch and keeps "ltsecondary".
         */
        String toQueryValue()
        {
            String returnVal = LT_SECONDARY_VALUE;
            switch (this)
            {
                case SECONDARY:
                    returnVal = SECONDARY_VALUE;
                    break;
                case UNIVERSITY:
                    returnVal = UNIVERSITY_VALUE;
                    break;
                case ADVANCED:
                    returnVal = ADVANCED_VALUE;
                    break;
                default: break;
            }
            return returnVal;
        }
    }

    /**
     * Ethnicity, sent as the "ethnicity" request parameter.
     */
    public enum Ethnicity
    {
        WHITE, MIDDLE_EASTERN, BLACK, LATINO, SOUTH_ASIAN, ORIENTAL, OTHER;

        private static final String WHITE_VALUE = "white";
        private static final String MIDDLE_EASTERN_VALUE = "middleeastern";
        private static final String BLACK_VALUE = "black";
        private static final String LATINO_VALUE = "latino";
        private static final String SOUTH_ASIAN_VALUE = "southasian";
        private static final String ORIENTAL_VALUE = "oriental";
        private static final String OTHER_VALUE = "other";

        /**
         * WHITE is covered by the initial value and the default branch. Every other constant has
         * its own case, so ORIENTAL returns "oriental".
         */
        String toQueryValue()
        {
            String returnVal = WHITE_VALUE;
            switch (this)
            {
                case MIDDLE_EASTERN:
                    returnVal = MIDDLE_EASTERN_VALUE;
                    break;
                case BLACK:
                    returnVal = BLACK_VALUE;
                    break;
                case LATINO:
                    returnVal = LATINO_VALUE;
                    break;
                case SOUTH_ASIAN:
                    returnVal = SOUTH_ASIAN_VALUE;
                    break;
                case ORIENTAL:
                    returnVal = ORIENTAL_VALUE;
                    break;
                case OTHER:
                    returnVal = OTHER_VALUE;
                    break;
                default:
                    break;
            }
            return returnVal;
        }
    }

    /**
     * Gender, sent as the "gen" request parameter.
     */
    public enum Gender
    {
        MALE, FEMALE, UNKNOWN;

        private static final String MALE_VALUE = "m";
        private static final String FEMALE_VALUE = "f";
        private static final String UNKNOWN_VALUE = "u";

        /**
         * MALE gives "m" and FEMALE gives "f". UNKNOWN falls through to the default branch and
         * keeps "u".
         */
        String toQueryValue()
        {
            String returnVal = UNKNOWN_VALUE;
            switch (this)
            {
                case MALE:
                    returnVal = MALE_VALUE;
                    break;

                case FEMALE:
                    returnVal = FEMALE_VALUE;
                    break;

                default: break;
            }
            return returnVal;
        }
    }

    /**
     * Gender sought, sent as the "gendersought" request parameter.
     */
    public enum GenderInterest
    {
        MALE, FEMALE, BOTH;

        private static final String MALE_VALUE = "m";
        private static final String FEMALE_VALUE = "f";
        private static final String BOTH_VALUE = "b";

        /**
         * BOTH is the initial value and is returned through the default branch as "b". MALE and
         * FEMALE give "m" and "f", the same letters Gender uses.
         */
        String toQueryValue()
        {
            String returnVal = BOTH_VALUE;
            switch (this)
            {
                case MALE:
                    returnVal = MALE_VALUE;
                    break;
                case FEMALE:
                    returnVal = FEMALE_VALUE;
                    break;
                default:
                    break;
            }
            return returnVal;
        }
    }

    /**
     * Income range, sent as the "income" request parameter.
     */
    public enum Income
    {
        LESS_THAN_15, FROM_15_TO_25, FROM_25_TO_40, FROM_40_TO_60, FROM_60_TO_75, FROM_75_TO_100, MORE_THAN_100;

        private static final String LT15_VALUE = "lt15";
        private static final String FROM15TO24_VALUE = "15to24";
        private static final String FROM25TO39_VALUE = "25to39";
        private static final String FROM40TO59_VALUE = "40to59";
        private static final String FROM60TO75_VALUE = "60to75";
        private static final String FROM75TO100_VALUE = "75to100";
        private static final String MORE_THAN_100_VALUE = "mt100";

        /**
         * LESS_THAN_15 keeps the initial "lt15". The other ranges map to the strings held in the
         * constants above, so FROM_15_TO_25 sends "15to24" and MORE_THAN_100 sends "mt100".
         */
        String toQueryValue()
        {
            String returnVal = LT15_VALUE;
            switch (this)
            {
                case FROM_15_TO_25:
                    returnVal = FROM15TO24_VALUE;
                    break;
                case FROM_25_TO_40:
                    returnVal = FROM25TO39_VALUE;
                    break;
                case FROM_40_TO_60:
                    returnVal = FROM40TO59_VALUE;
                    break;
                case FROM_60_TO_75:
                    returnVal = FROM60TO75_VALUE;
                    break;
                case FROM_75_TO_100:
                    returnVal = FROM75TO100_VALUE;
                    break;
                case MORE_THAN_100:
                    returnVal = MORE_THAN_100_VALUE;
                    break;
                default:
                    break;
            }
            return returnVal;
        }
    }

    /**
     * Marital status, sent as the "maritalstatus" request parameter.
     */
    public enum MaritalStatus
    {
        SINGLE, MARRIED, DIVORCED;

        private static final String SINGLE_VALUE = "s";
        private static final String MARRIED_VALUE = "m";
        private static final String DIVORCED_VALUE = "d";

        /**
         * There is no initial value here: the default branch assigns "s" for SINGLE, which also
         * keeps retVal definitely assigned on every path.
         */
        String toQueryValue()
        {
            String retVal;
            switch (this)
            {
                case MARRIED:
                    retVal = MARRIED_VALUE;
                    break;
                case DIVORCED:
                    retVal = DIVORCED_VALUE;
                    break;
                default:
                    retVal = SINGLE_VALUE;
            }
            return retVal;
        }
    }
}
