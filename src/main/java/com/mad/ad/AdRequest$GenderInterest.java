package com.mad.ad;

/**
 * Gender sought, sent as the "gendersought" request parameter.
 */
public enum AdRequest$GenderInterest
{
    MALE, FEMALE, BOTH;

    private static final String MALE_VALUE = "m";
    private static final String FEMALE_VALUE = "f";
    private static final String BOTH_VALUE = "b";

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
