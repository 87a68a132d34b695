/*
 * Pulls details out of exceptions raised by Retrofit calls: the HTTP status code, and the error
 * body parsed into a response type. Each helper returns a fallback instead of throwing: -1 for the
 * status and null for the body. Callers can therefore pass any Exception, including ones that are
 * not from Retrofit.
 */
package com.ellenor.allklips.common.api;

import com.ellenor.allklips.common.data.ApiResponse;
import com.ellenor.allklips.common.data.ResultResponse;
import com.ellenor.allklips.common.util.Logger;
import com.ellenor.allklips.common.util.ObjectUtils;

import retrofit.RetrofitError;

/**
 * Api 사용시 발생한 오류를 해석한다.
 */
public final class ApiErrors {

    public static int getStatusCode(final Exception exception) {
        // -1 is kept when the exception is not a RetrofitError or carries no HTTP response, for
        // example a network failure before any reply arrived.
        int statusCode = -1;
        if (exception instanceof RetrofitError) {
            final RetrofitError error = (RetrofitError) exception;
            if (error != null && error.getResponse() != null) {
                statusCode = error.getResponse().getStatus();
            }
        }
        return statusCode;
    }

    public static ResultResponse getErrorBody(final Exception exception) {
        ResultResponse body = null;

        if (exception instanceof RetrofitError) {
            final RetrofitError error = (RetrofitError) exception;
            body = parseBody(error, ResultResponse.class);
        }

        return body;
    }

    public static <E extends ApiResponse<?>> E parseBody(final RetrofitError error, final Class<E> type) {
        E body = null;

        if (error != null) {
            try {
                final Object obj = error.getBodyAs(type);
                body = ObjectUtils.cast(obj, type);
            } catch (Exception e) {
                Logger.trackException(e);
            }
        }

        return body;
    }
}
