/*
 * Completion handler for one image resize: success wraps the ImageData as MediaData and hands it,
 * with the stored source, to onMediaSelected; failure logs the exception and shows a toast.
 */
package com.ellenor.allklips.klip;

import com.ellenor.allklips.R;
import com.ellenor.allklips.common.data.CancelUtil;
import com.ellenor.allklips.common.data.ImageData;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.util.Logger;
import com.ellenor.allklips.common.util.ToastBuilder;

/**
 * Receives one resized image and reports it with the source fixed at construction. A result that
 * arrives after the fragment is detached is dropped.
 */
final class MediaResizeCallback implements ListCallback
{
    final MediaPickerFragment fragment;
    final int source;

    MediaResizeCallback(MediaPickerFragment fragment, int source)
    {
        this.fragment = fragment;
        this.source = source;
    }

    @Override
    public final void onSuccess(Object result)
    {
        // The result must be an ImageData, or this cast throws ClassCastException.
        ImageData data = (ImageData)result;

        if(this.fragment.isAdded())
        {
            this.fragment.onMediaSelected(MediaData.fromImage(data), source);
        }
    }

    @Override
    public final void onFailure(Object error)
    {
        Exception ex = (Exception)error;
        // The exception is tracked even when the fragment is already detached; only the toast
        // depends on isAdded.
        Logger.trackException(ex);

        if(this.fragment.isAdded())
        {
            ToastBuilder.showShortMessageRes(R.string.err_resize_image);
        }
    }

    @Override
    public final void onCancel()
    {
        // Cancellation is handed to CancelUtil.cancel with this callback.
        CancelUtil.cancel(this);
    }
}
