package com.nordanix.plugins.ainapppurchase.common;

/**
 * A store request that failed, with what the store answered when it answered.
 */
public class RequestFailedException extends Exception {

    private static final long serialVersionUID = 1L;

    private final RequestContext _context;

    public RequestFailedException(String message) {
        this(message, null);
    }

    public RequestFailedException(String message, RequestContext context) {
        super(message);
        _context = context;
    }

    public RequestContext getContext() {
        return _context;
    }
}
