/*
 * Wraps MediaService for fetching video data by id and for obtaining upload URLs, and maps image
 * error codes to messages. Upload-URL replies pass through UrlCallback, which hands only the URL
 * string to the caller.
 */
package com.ellenor.allklips.common.api;

import com.ellenor.allklips.R;
import com.ellenor.allklips.common.remote.service.MediaService;
import com.ellenor.allklips.common.remote.service.UploadUrl;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.klip.VideoData;

@ApiService(apiType = MediaService.class)
public class ImageApi extends BaseApi<MediaService> {
    public ImageApi(final MediaService api) {
        super(api);
    }

    public static int getErrorMessageRes(final int errorCode) {
        // 4002 maps to the unsupported-type message and 4001 to the too-large message; any other
        // code leaves 0.
        int resId = 0;

        switch (errorCode) {
            case 4002:
                resId = R.string.err_unsupported_image_type;
                break;
            case 4001:
                resId = R.string.err_too_large_image;
                break;
        }

        return resId;
    }

    public final void loadYoutubeVideo(final String videoId, final ListCallback<VideoData> callback) {
        api.loadYoutubeVideo(videoId, createCallback(callback));
    }

    public final void requestUploadUrl(final long size, final String mimeType, final String prefix, final ListCallback<String> callback) {
        // UrlCallback is built directly, with a new request id, so the UploadUrl reply is
        // converted before it reaches the callback.
        final UrlCallback urlCallback = new UrlCallback(generateRequestId(), callback);
        api.getUploadUrl(size, mimeType, prefix, urlCallback);
    }

    private static final class UrlCallback extends TransformCallback<UploadUrl, String> {
        UrlCallback(final int requestId, final ListCallback<String> delegate) {
            super(requestId, delegate);
        }

        @Override
        protected final String transform(final UploadUrl data) {
            // A null reply yields a null URL instead of throwing.
            return data == null ? null : data.url;
        }
    }
}
