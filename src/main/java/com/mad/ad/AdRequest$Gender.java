package com.mad.ad;

/**
 * Gender, sent as the "gen" request parameter.
 */
public enum AdRequest$Gender
{
    MALE, FEMALE, UNKNOWN;

    private static final String MALE_VALUE = "m";
    private static final String FEMALE_VALUE = "f";
    private static final String UNKNOWN_VALUE = "u";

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
