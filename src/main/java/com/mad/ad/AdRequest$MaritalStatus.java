package com.mad.ad;

/**
 * Marital status, sent as the "maritalstatus" request parameter.
 */
public enum AdRequest$MaritalStatus
{
    SINGLE, MARRIED, DIVORCED;

    private static final String SINGLE_VALUE = "s";
    private static final String MARRIED_VALUE = "m";
    private static final String DIVORCED_VALUE = "d";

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
