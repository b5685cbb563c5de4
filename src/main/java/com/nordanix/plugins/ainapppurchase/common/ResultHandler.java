package com.nordanix.plugins.ainapppurchase.common;

/**
 * Receives each result of a request, then either onDone once or onError.
 */
public interface ResultHandler<T> {

    void onResult(T result);

    void onDone();

    void onError(Throwable t);
}
