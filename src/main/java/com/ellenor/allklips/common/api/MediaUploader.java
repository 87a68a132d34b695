/*
 * Starts an upload from a file or a content URI and reports the outcome to a ListCallback. Each
 * entry point wraps its source in a SourceOutput and passes it to upload(). upload() measures the
 * source, then asks requestUploadUrl for a storage URL, giving it an AsyncUploadCallback that
 * carries the body and the caller's callback. UploadTask posts the body to that URL through a
 * RestAdapter built for that one call. UploadResult collects the outcome. The source is opened
 * twice, once to measure it and once to send it, so it must give the same bytes both times.
 */
package com.ellenor.allklips.common.api;

import android.net.Uri;

import com.ellenor.allklips.common.api.manager.ApiClient;
import com.ellenor.allklips.common.api.service.StorageApi;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.io.FileSource;
import com.ellenor.allklips.common.io.OpenableSource;
import com.ellenor.allklips.common.io.UriSource;
import com.ellenor.allklips.common.remote.service.MediaService;
import com.ellenor.allklips.common.tracking.Client;
import com.ellenor.allklips.common.tracking.DummyCache;
import com.ellenor.allklips.common.util.CallbackAsyncTask;
import com.ellenor.allklips.common.util.IoUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.concurrent.Executor;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedOutput;

/**
 * Uploads a picture in two steps: the server hands out a one-time upload URL for the file's size,
 * type and folder (requestUploadUrl), then UploadTask posts the file there as the multipart part "file".
 * The upload URL itself authorizes the upload, so the access token is not sent to storage.
 */
public class MediaUploader extends ImageApi {

    public MediaUploader(final MediaService api) {
        super(api);
    }

    /**
     * Uploads into the "klips" folder. fileName becomes the multipart file name and is the
     * fallback for guessing the type. The token is not read here.
     */
    public final void uploadFile(final String token, final File file, final String fileName, final ListCallback<UploadFile> callback) {
        upload("klips", new SourceOutput(new FileSource(file), fileName), callback);
    }

    /**
     * The file's own name, such as "cat.png", is the upload name and the hint for its type.
     */
    public final void uploadFile(final String token, final File file, final ListCallback<UploadFile> callback) {
        uploadFile(token, file, file.getName(), callback);
    }

    /**
     * The last path segment can be null, for example for a URI with no path. The type then comes
     * from the content's first bytes only, or falls back to "application/octet-stream".
     */
    public final void uploadFromUri(final String token, final Uri uri, final ListCallback<UploadFile> callback) {
        upload("klips", new SourceOutput(new UriSource(uri), uri.getLastPathSegment()), callback);
    }

    /**
     * A source that cannot be read fails at once, before any request.
     */
    final void upload(final String prefix, final SourceOutput body, final ListCallback<UploadFile> callback) {
        // measure() must finish before the URL request, because until then length() is 0 and
        // mimeType() is null.
        try {
            body.measure();
        } catch (IOException e) {
            callback.onFailure(e);
            return;
        }
        // For a 120000-byte PNG, the server is asked for an upload URL for 120000 bytes of
        // "image/png" in the given folder.
        requestUploadUrl(body.length(), body.mimeType(), prefix, new AsyncUploadCallback(this, body, callback));
    }

    /**
     * Posts the body to the upload URL it is executed with, off the main thread.
     */
    public static class UploadTask extends CallbackAsyncTask<String, Void, UploadFile> {
        /**
         * Runs every Runnable at once on the calling thread, so Retrofit adds no threads of its
         * own.
         */
        private static final Executor DIRECT = Runnable::run;
        /**
         * Read again by writeTo each time Retrofit writes the request.
         */
        private final TypedOutput body;

        public UploadTask(final TypedOutput body) {
            this.body = body;
        }

        /**
         * urls[0] is the upload URL and serves as the endpoint of a new adapter on every call.
         * Only the first URL is used.
         */
        @Override
        protected UploadFile doInBackground(final String... urls) {
            // Both executors run in place, so the callback has its answer when uploadFile returns.
            final RestAdapter adapter = new RestAdapter.Builder()
                    .setEndpoint(urls[0])
                    .setClient(new Client(new OkClient(ApiClient.createHttpClient()), new DummyCache()))
                    .setConverter(new GsonConverter(ApiClient.createGson()))
                    .setExecutors(DIRECT, DIRECT)
                    .build();
            // Because the callback runs before uploadFile returns, the holder's fields are already
            // filled when they are read below.
            final UploadResult result = new UploadResult();
            adapter.create(StorageApi.class).uploadFile(null, body, result);
            // On failure, file stays null and the RetrofitError goes into the task's inherited
            // error field. On success, error stays null.
            error = result.error;
            return result.file;
        }
    }

    /**
     * A plain result holder. Exactly one of its methods runs per upload, and it sets only its own
     * field.
     */
    private static final class UploadResult implements Callback<UploadFile> {
        UploadFile file;
        RetrofitError error;

        @Override
        public final void success(final UploadFile uploadFile, final Response response) {
            file = uploadFile;
        }

        @Override
        public final void failure(final RetrofitError error) {
            this.error = error;
        }
    }

    /**
     * A file or a content URI as an upload body. measure() reads it once for its length and, from
     * its first bytes or else its name, its type.
     */
    static final class SourceOutput implements TypedOutput {
        /**
         * Opened once by measure() and again by every writeTo().
         */
        private final OpenableSource source;
        private final String fileName;
        /**
         * Stays null until measure() has run.
         */
        private String mimeType;
        /**
         * Counted by measure(); 0 before it runs, and also for an empty source.
         */
        private long length;

        SourceOutput(final OpenableSource source, final String fileName) {
            this.source = source;
            this.fileName = fileName;
        }

        final void measure() throws IOException {
            // The buffered stream supports mark and reset, which guessContentTypeFromStream needs.
            // With a plain stream it returns null. It resets after peeking, so the peeked bytes
            // are still counted below.
            final InputStream in = new BufferedInputStream(source.open());
            try {
                mimeType = URLConnection.guessContentTypeFromStream(in);
                // The name is consulted only when the bytes give no answer. A PNG named "a.txt"
                // stays "image/png", but an empty "x.jpg" becomes "image/jpeg".
                if (mimeType == null && fileName != null) {
                    mimeType = URLConnection.guessContentTypeFromName(fileName);
                }
                if (mimeType == null) {
                    mimeType = "application/octet-stream";
                }
                // The length comes from reading every byte. A 20 MB file is read in full here and
                // again when it is sent.
                final byte[] buffer = new byte[8192];
                long count = 0;
                for (int read; (read = in.read(buffer)) != -1; ) {
                    count += read;
                }
                length = count;
            } finally {
                // Closed even when reading fails. The IOException still reaches upload(), which
                // reports it to the callback.
                IoUtils.closeQuietly(in);
            }
        }

        @Override
        public final String fileName() {
            return fileName;
        }

        @Override
        public final String mimeType() {
            return mimeType;
        }

        @Override
        public final long length() {
            return length;
        }

        @Override
        public final void writeTo(final OutputStream out) throws IOException {
            // Opens a fresh stream for each write. The bytes must match what measure() counted, or
            // the declared length will be wrong.
            final InputStream in = source.open();
            try {
                IoUtils.copyFully(in, out);
            } finally {
                IoUtils.closeQuietly(in);
            }
        }
    }
}
