/*
 * Second step of an upload. Once a destination URL arrives, it starts an upload task that sends
 * the prepared body to that URL and reports the resulting UploadFile to the wrapped callback. If
 * obtaining the URL fails, the failure goes straight to that callback.
 */
package com.ellenor.allklips.common.api;

import android.os.AsyncTask;

import com.ellenor.allklips.common.data.CancelUtil;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.util.CallbackAsyncTask;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;

import retrofit.mime.TypedOutput;

final class AsyncUploadCallback implements ListCallback<String> {

    final MediaUploader uploader;
    final TypedOutput body;
    final ListCallback<UploadFile> callback;

    AsyncUploadCallback(final MediaUploader uploader, final TypedOutput body, final ListCallback<UploadFile> callback) {
        this.uploader = uploader;
        this.body = body;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(final String destinationUrl) {
        final CallbackAsyncTask<String, Void, UploadFile> task = new MediaUploader.UploadTask(body);
        task.setCallback(callback);
        // AsyncTask instances are started through the instrumentation wrapper; any other task type
        // is started with its own execute.
        if (!(task instanceof AsyncTask)) {
            task.execute(destinationUrl);
        } else {
            AsyncTaskInstrumentation.execute((AsyncTask) task, destinationUrl);
        }
    }

    @Override
    public final void onFailure(final Exception e) {
        callback.onFailure(e);
    }

    @Override
    public final void onCancel() {
        CancelUtil.cancel(this);
    }
}
