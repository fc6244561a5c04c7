package com.mad.ad;

/**
 * Ethnicity, sent as the "ethnicity" request parameter.
 */
public enum AdRequest$Ethnicity
{
    WHITE, MIDDLE_EASTERN, BLACK, LATINO, SOUTH_ASIAN, ORIENTAL, OTHER;

    private static final String WHITE_VALUE = "white";
    private static final String MIDDLE_EASTERN_VALUE = "middleeastern";
    private static final String BLACK_VALUE = "black";
    private static final String LATINO_VALUE = "latino";
    private static final String SOUTH_ASIAN_VALUE = "southasian";
    private static final String ORIENTAL_VALUE = "oriental";
    private static final String OTHER_VALUE = "other";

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
