package com.mad.ad;

/**
 * Income range, sent as the "income" request parameter.
 */
public enum AdRequest$Income
{
    LESS_THAN_15, FROM_15_TO_25, FROM_25_TO_40, FROM_40_TO_60, FROM_60_TO_75, FROM_75_TO_100, MORE_THAN_100;

    private static final String LT15_VALUE = "lt15";
    private static final String FROM15TO24_VALUE = "15to24";
    private static final String FROM25TO39_VALUE = "25to39";
    private static final String FROM40TO59_VALUE = "40to59";
    private static final String FROM60TO75_VALUE = "60to75";
    private static final String FROM75TO100_VALUE = "75to100";
    private static final String MORE_THAN_100_VALUE = "mt100";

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
