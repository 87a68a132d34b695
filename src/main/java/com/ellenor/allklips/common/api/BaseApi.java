/*
 * Tracks every request by a numeric id in one static map that all API clients share. A create
 * method takes the next id, wraps the caller's ListCallback in an ApiCallback and registers it as
 * pending; that wrapper is then handed to the Retrofit call. The wrapper passes the result on
 * unchanged, or reports true for calls whose body is not read. Whichever comes first, the
 * response, the failure or cancel(id), removes the entry, and the cancelled flag keeps the caller
 * to a single outcome.
 */
package com.ellenor.allklips.common.api;

import android.util.SparseArray;

import com.ellenor.allklips.common.data.ListCallback;

import java.util.concurrent.CancellationException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 서버와의 통신을 담당한다.
 */
public abstract class BaseApi<A> {

    // request id 가 콜백 구분을 위해 필요하지만 카운터는 광역적으로 한개만 있어야 한다.
    private static int nextRequestId = 0;

    /** 진행중인 BaseApi 의 콜백 */
    private static SparseArray<ApiCallback<?>> pendingCallbacks = new SparseArray<ApiCallback<?>>();

    /**
     * The service proxy that every call goes through; the constructor never leaves it null.
     */
    public final A api;

    /**
     * Rejects a null service at construction, so api calls never hit a null proxy later.
     */
    public BaseApi(final A api) {
        if (api == null) {
            throw new NullPointerException();
        }
        this.api = api;
    }

    /**
     * For method, which has return type of method is same with caller's.
     * @param callback the caller's callback
     * @param <T> the return type of delegating method is same with caller type.
     * @return the wrapped callback for given delegating callback.
     */
    protected static <T> ApiCallback<T> createCallback(final ListCallback<T> callback) {
        // The id is taken and the callback registered before the request starts, so isPending(id)
        // is already true when the call is issued.
        final PassThroughCallback<T> apiCallback = new PassThroughCallback<T>(generateRequestId(), callback);
        register(apiCallback);
        return apiCallback;
    }

    /**
     * For method, which has not return type. (or Type of Outcome should be Boolean)
     * The retrofit callback is typed to Response.
     * @param callback the caller's callback
     * @return ApiCallback to be used on API creation
     */
    protected static ApiCallback<Response> createBooleanCallback(final ListCallback<Boolean> callback) {
        // Same steps as register(); the id is added to the pending map before the request is sent.
        final int reqId = generateRequestId();
        final ApiCallback<Response> apiCallback = new BooleanCallback(reqId, callback);
        pendingCallbacks.put(reqId, apiCallback);
        return apiCallback;
    }

    /**
     * 이 콜백 객체를 처리중인 객체로 등록한다.
     * @param callback 처리중인 객체
     */
    protected static void register(final ApiCallback<?> callback) {
        // Keyed by requestId; registering a second callback with the same id replaces the first.
        pendingCallbacks.put(callback.requestId, callback);
    }

    /**
     * 해당 id의 요청이 진행중인가?
     * @param callId 검사할 요청 id
     * @return 해당 id의 요청이 진행중이면 true, 아니면 false
     */
    public static boolean isPending(final int callId) {
        // True only from registration until success, failure or cancel removes the entry.
        // Callbacks that were never registered are never pending.
        return pendingCallbacks.indexOfKey(callId) >= 0;
    }

    /**
     * 진행중인 요청을 취소한다.
     * @param callId 취소할 요청 id
     * @return 실제로 취소했으면 true, 아니면 false
     */
    public static boolean cancel(final int callId) {
        // Returns false for unknown, finished or already cancelled ids, so calling it twice is
        // harmless.
        boolean cancelled = false;
        final ApiCallback<?> callback = pendingCallbacks.get(callId);
        if (callback != null) {
            // Removed before onCancel runs, so isPending is already false while the delegate
            // handles the cancellation.
            pendingCallbacks.remove(callId);
            callback.cancel();
            cancelled = true;
        }
        return cancelled;
    }

    /**
     * The counter and map are static and shared by all clients. Ids start at 0 and increase by one
     * per request, so -1 is never handed out.
     */
    protected static int generateRequestId() {
        return nextRequestId++;
    }

    /**
     * Takes Retrofit's success/failure, takes the request out of the pending map and passes the
     * outcome on only while it is not cancelled.
     */
    protected static abstract class ApiCallback<T> implements Callback<T> {
        /** 각각의 요청에 할당된 고유 번호 */
        final int requestId;
        /**
         * Set only by cancel(); once it is true, success and failure still remove the entry but no
         * longer reach the delegate.
         */
        private boolean cancelled;

        protected ApiCallback(final int requestId) {
            this.requestId = requestId;
        }

        private void removeFromPending() {
            pendingCallbacks.remove(requestId);
        }

        protected abstract void onCancel();

        protected abstract void onResult(T t, Response response);

        protected abstract void onError(RetrofitError error);

        /**
         * The flag is set first, so a response that arrives after cancel() is dropped and the
         * delegate gets only the cancellation.
         */
        protected final void cancel() {
            this.cancelled = true;
            removeFromPending();
            // Runs synchronously on the thread that called cancel(id), not on the thread that
            // delivers Retrofit's callbacks.
            onCancel();
        }

        @Override
        public final void success(T t, Response response) {
            // Removed even when cancelled; removing an absent key does nothing.
            removeFromPending();
            if (!cancelled) {
                onResult(t, response);
            }
        }

        @Override
        public final void failure(RetrofitError error) {
            removeFromPending();
            if (!cancelled) {
                onError(error);
            }
        }

    }


    /**
     * Maps the Retrofit result type T to the caller's type U. A cancel reaches the delegate as
     * onFailure with a CancellationException, not as onCancel.
     */
    protected static abstract class TransformCallback<T, U> extends ApiCallback<T> {
        private final ListCallback<U> delegate;

        protected TransformCallback(final int requestId, final ListCallback<U> delegate) {
            super(requestId);
            this.delegate = delegate;
        }

        protected abstract U transform(T data);

        @Override
        protected void onResult(final T t, final Response response) {
            // transform runs only for results that were not cancelled, so a subclass never
            // converts a body that nobody will receive.
            final U transformed = transform(t);
            delegate.onSuccess(transformed);
        }

        @Override
        protected void onError(final RetrofitError error) {
            // The RetrofitError is passed on as it is, so callers can tell a request error from a
            // cancellation by its type.
            delegate.onFailure(error);
        }

        @Override
        protected final void onCancel() {
            // Example: cancel(5) on pending request 5 calls this once, and the delegate's
            // onFailure gets a CancellationException; a late response for 5 is then dropped.
            delegate.onFailure(new CancellationException());
        }
    }


    /**
     * retrofit api type 선언시에, 여기서 생성된 callback을 파라미터로 추가해야한다.
     * @param <T> 전송하려는 api에서 담기 원하는 response 컨텐츠의 타입과 같아야 한다.
     */
    protected static final class PassThroughCallback<T> extends TransformCallback<T, T> {
        protected PassThroughCallback(final int requestId, final ListCallback<T> delegate) {
            super(requestId, delegate);
        }

        @Override
        protected final T transform(final T data) {
            return data;
        }
    }

    /**
     * For endpoints whose body is not read. Any response Retrofit passes to success counts as
     * true; failures go to onFailure.
     */
    protected static final class BooleanCallback extends TransformCallback<Response, Boolean> {
        protected BooleanCallback(final int requestId, final ListCallback delegate) {
            super(requestId, delegate);
        }

        @Override
        protected final Boolean transform(final Response data) {
            // The Response is never read, so any response that reaches success, even one with an
            // empty body, reports true.
            return true;
        }
    }
}
