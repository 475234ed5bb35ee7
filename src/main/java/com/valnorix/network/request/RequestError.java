/*
 * ApiException copy that keeps the original's detail and error code and records the original as
 * its cause.
 */
package com.valnorix.network.request;

import com.valnorix.api.ApiException;

/**
 * The failure a {@link RequestCallback} receives: the request's {@link ApiException}, with the same
 * detail and error code.
 */
public class RequestError extends ApiException {

    public RequestError(ApiException cause) {
        super(cause.getDetail());
        errorCode = cause.getErrorCode();
        initCause(cause);
    }
}
