/*
 * Adapts ApiCallback failures for subclasses: the inherited onException turns each ApiException
 * into a RequestError and forwards it to the abstract overload they implement.
 */
package com.valnorix.network.request;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;

/**
 * An {@link ApiCallback} whose failure arrives as a {@link RequestError}, the form the after-sale
 * screens handle. It can be passed wherever an ApiCallback of the same type is taken.
 */
public abstract class RequestCallback<T> extends ApiCallback<T> {

    @Override
    public void onException(ApiException e) {
        // An exception that is already a RequestError is passed on as it is, so it is never
        // wrapped twice.
        onException(e instanceof RequestError ? (RequestError) e : new RequestError(e));
    }

    public abstract void onException(RequestError e);
}
