/*
 * Holds the error code a store gave for a failed request; AmazonIAP stores a status name,
 * GoogleIAP a numeric response code as text.
 */
package com.nordanix.plugins.ainapppurchase.common;

/**
 * What a store answered to a failed request.
 */
public class RequestContext {

    private final String _errorCode;

    public RequestContext(String errorCode) {
        _errorCode = errorCode;
    }

    public String getErrorCode() {
        return _errorCode;
    }

    @Override
    public String toString() {
        return "RequestContext{errorCode=" + _errorCode + "}";
    }
}
