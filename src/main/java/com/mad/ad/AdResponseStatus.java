package com.mad.ad;

/**
 * Outcome of an ad server response.
 */
public enum AdResponseStatus {
    RESPONSE_OK,
    RESPONSE_ERROR,
    RESPONSE_EMPTY
}
