package com.mad.ad;

/**
 * Education level, sent as the "education" request parameter.
 */
public enum AdRequest$Education
{
    SECONDARY_UNFINISHED, SECONDARY, UNIVERSITY, ADVANCED;

    private static final String LT_SECONDARY_VALUE = "ltsecondary";
    private static final String SECONDARY_VALUE = "secondary";
    private static final String UNIVERSITY_VALUE = "university";
    private static final String ADVANCED_VALUE = "advanced";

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
