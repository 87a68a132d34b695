/*
 * A retrofit Client decorator. The only change it makes is to supply an empty JSON body where a
 * body-requiring method has none.
 */
package com.ellenor.allklips.common.tracking;

import java.io.IOException;

import retrofit.client.Request;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * The HTTP client both RestAdapters share: it hands every request to the client it wraps. Retrofit
 * gives a POST, PUT or PATCH declared without a body (love, follow) a null body, which OkHttp
 * refuses ("method POST must have a request body"), so such a request is sent with an empty one.
 */
public final class Client implements retrofit.client.Client {
    /**
     * Every request, changed or not, is executed by this client.
     */
    private final retrofit.client.Client delegate;

    /**
     * The DummyCache holds no responses, so nothing is looked up in it.
     */
    public Client(final retrofit.client.Client delegate, final DummyCache cache) {
        this.delegate = delegate;
    }

    @Override
    public final Response execute(Request request) throws IOException {
        final String method = request.getMethod();
        // Only a null body on POST, PUT or PATCH is replaced. A GET or DELETE, or any request that
        // already has a body, passes through unchanged.
        if (request.getBody() == null
                && ("POST".equals(method) || "PUT".equals(method) || "PATCH".equals(method))) {
            // Rebuilt with the same URL and headers; the body is zero bytes typed as UTF-8 JSON.
            request = new Request(method, request.getUrl(), request.getHeaders(),
                    new TypedByteArray("application/json; charset=UTF-8", new byte[0]));
        }
        return delegate.execute(request);
    }
}
